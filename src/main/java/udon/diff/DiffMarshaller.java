/*
 * Writes a diff value as text. Map keys and embedded values are delegated to an ObjectMarshaller
 * that must write to the same Writer, so the two outputs interleave correctly. Maps and entries
 * recurse through marshal.
 */
package udon.diff;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import udon.object.ObjectMarshaller;

public class DiffMarshaller extends DiffBase {

	final Writer writer;
	final ObjectMarshaller obj;
	
	public DiffMarshaller(DiffFormat format, ObjectMarshaller obj, Writer writer) {
		super(format);
		this.obj = obj;
		this.writer = writer;
	}

	public void marshal(Object o) throws IOException {
		// Null is written as the literal that DiffUnmarshaller.word accepts.
		if (o == null) {
			writer.write("null");
			return;
		}
		DiffType t = diffType(o);
		switch(t) {
		case Map:
			writer.append('{');
			boolean first = true;
			// Keys come out in the diff map's iteration order, separated by commas; each value
			// recurses into marshal.
			for (Iterator keys = dm_keys(o).iterator(); keys.hasNext(); ) {
				if (first) {
					first = false;
				} else {
					writer.append(',');
				}
				Object k = keys.next();
				obj.key(k);
				writer.append(':');
				Object v = dm_get(o, k);
				marshal(v);				
			}
			writer.append('}');
			break;
		case Entry:
			// A side equal to Differ.NONE is omitted. For example, entry(1,2) writes "<1>2" and
			// entry(NONE,2) writes ">2".
			Object l = de_l(o), r = de_r(o);		
			if (l != Differ.NONE) {
				writer.write("<");
				obj.marshal(l);
			}
			if (r != Differ.NONE) {
				writer.write(">");
				obj.marshal(r);
			}
			break;
		case List: 
		case Text:
			// Hunks are written back to back with no separator. For example, a hunk spanning 2..4
			// on the left, type x and 6..6 on the right writes "2,4x6", then its left data, a
			// comma and its right data.
			for (Iterator<Hunk> hunks = ds_iterator(o); hunks.hasNext(); ) {
				Hunk h = hunks.next();
				writer.write(h.leftStart + "");
				if (h.hasLeftRange()) {
					writer.write(","+h.leftEnd);
				}
				writer.write(h.type);					
				writer.write(h.rightStart+"");
				if (h.hasRightRange()) {
					writer.write(","+h.rightEnd);
				}
				if (h.type != '>') {
					obj.marshal(h.left);
				}
				if (h.type == 'x') 
					writer.write(',');
				if (h.type != '<') {
					obj.marshal(h.right);
				}
			}
			break;
		default:
			throw new RuntimeException("Not supported: " + t);
		}
	}
}
