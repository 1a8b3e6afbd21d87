/*
 * Abstracts how diff values are built and inspected: entries with optional left and right sides,
 * maps from object keys to nested diffs, and hunk sequences flagged as text or list. UDON.DIFF
 * implements it with the UDON.Diff classes.
 */
package udon.diff;

import java.util.Iterator;
import java.util.Set;

public interface DiffFormat {
	
	public DiffType diffType(Object o);
	
	public Object diff_entry_new(Object l, Object r);
	
	public Object diff_entry_l(Object e);
	
	public Object diff_entry_r(Object e);
	
	public Object diff_map_new();
	
	public Set diff_map_keys(Object m);
	
	public void diff_map_put(Object m, Object k, Object e);
	
	public boolean diff_map_has(Object m, Object k);
	
	public Object diff_map_get(Object m, Object k);
	
	public Object diff_seq_new(boolean text);
	
	public void diff_seq_add(Object s, Hunk h);
	
	public Iterator<Hunk> diff_seq_iterator(Object s);
	
	/* Value for the null literal in a diff */
	public Object diff_null_new();
}
