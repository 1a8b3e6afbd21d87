/*
 * Holds one DiffFormat and forwards each short-named call to it. Subclasses can then build and
 * read diff entries, maps and hunk sequences without knowing how those values are represented.
 * Prefix de_ covers entries, dm_ covers maps and ds_ covers sequences.
 */
package udon.diff;

import java.util.Iterator;
import java.util.Set;

public class DiffBase {

	private final DiffFormat diff;
	
	public DiffBase(DiffFormat diff) {
		this.diff = diff;
	}
	
	public DiffType diffType(Object o) {
		return diff.diffType(o);
	}
	
	public Object de_new(Object a, Object b) {
		return diff.diff_entry_new(a, b);
	}
	
	public Object de_l(Object e) {
		return diff.diff_entry_l(e);
	}
	
	public Object de_r(Object e) {
		return diff.diff_entry_r(e);
	} 

	public Object dm_new() {
		return diff.diff_map_new();
	} 
	
	public Set dm_keys(Object o) {
		return diff.diff_map_keys(o);
	}
	
	public boolean dm_has(Object o, Object k) {
		return diff.diff_map_has(o, k);
	}

	public Object dm_get(Object o, Object k) {
		return diff.diff_map_get(o, k);
	}
	
	public void dm_put(Object o, Object k, Object e) {
		diff.diff_map_put(o, k, e);
	}
	
	public Object ds_new(boolean text) {
		return diff.diff_seq_new(text);
	}
	
	public void ds_add(Object s, Hunk h) {
		diff.diff_seq_add(s, h);
	}
	
	public Iterator<Hunk> ds_iterator(Object s) {
		return diff.diff_seq_iterator(s);
	}
}
