/*
 * Static entry points for diffing, patching, printing and parsing plain Java values (CharSequence,
 * Boolean, List, Map, Number and null). They wire two format objects into the generic machinery:
 * OBJECT maps those Java types onto the object model, and DIFF maps diff nodes onto the nested
 * Diff classes. Each call builds its own Differ, marshaller, printer or unmarshaller, so no state
 * is kept between calls. When diff text is written or read, the diff layer and the object layer
 * share one Writer or one Lexer, so embedded values appear inline in the diff syntax.
 */
package udon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import udon.diff.DiffFormat;
import udon.diff.DiffMarshaller;
import udon.diff.DiffType;
import udon.diff.DiffUnmarshaller;
import udon.diff.Differ;
import udon.diff.Hunk;
import udon.object.ObjectFormat;
import udon.object.ObjectMarshaller;
import udon.object.ObjectPrettyPrinter;
import udon.object.ObjectType;
import udon.object.ObjectUnmarshaller;
import udon.util.Lexer;
import udon.util.UDONException;

public class UDON {

	/**
	 * A new Differ is built on each call from the two shared formats, and the result is a diff
	 * value made of Diff classes.
	 */
	public static Object diff(Object l, Object r) throws IOException {
		return new Differ(DIFF, OBJECT).diff(l, r);
	}
	
	/**
	 * The boolean sets the direction: true applies the diff starting from the left value, and
	 * applyBackward passes false to start from the right value instead.
	 */
	public static Object applyForward(Object left, Object diff) throws IOException {
		return new Differ(DIFF, OBJECT).apply(left, diff, true);
	}

	public static Object applyBackward(Object right, Object diff) throws IOException {
		return new Differ(DIFF, OBJECT).apply(right, diff, false);
	}
	
	public static ObjectMarshaller newMarshaller(Writer w) {
		return new ObjectMarshaller(OBJECT, w);	
	}

	public static ObjectUnmarshaller newUnmarshaller(Reader r) throws IOException {
		return new ObjectUnmarshaller(new Lexer(r), OBJECT);	
	}
	
	public static ObjectUnmarshaller newUnmarshaller(String s) throws IOException {
		return newUnmarshaller(new StringReader(s));
	}

	public static void prettyPrint(Writer w, Object o) throws IOException {
		new ObjectPrettyPrinter(OBJECT, w).marshal(o);
	}

	/**
	 * Any IOException becomes an unchecked Error whose message includes whatever was written
	 * before the failure. prettyPrintSafe returns that text as its result instead of throwing.
	 */
	public static String prettyPrint(Object o) {
		StringWriter w = new StringWriter();
		try {
			new ObjectPrettyPrinter(OBJECT, w).marshal(o);
		} catch (IOException e) {
			throw new Error("Could not serialise complete serialisation: " + w.toString(), e);
		}
		return w.toString();
	}

	public static String prettyPrintSafe(Object o) {
		StringWriter w = new StringWriter();
		try {
			new ObjectPrettyPrinter(OBJECT, w).marshal(o);
		} catch (IOException e) {
			return "Could not serialise complete serialisation: " + e.getMessage() + ":\n" + w.toString();
		}
		return w.toString();
	}
	
	/**
	 * A StringWriter is used, so IOException is turned into an unchecked Error rather than
	 * declared.
	 */
	public static String marshal(Object o) {
		try {
			StringWriter w = new StringWriter();
			UDON.newMarshaller(w).marshal(o);
			return w.toString();
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	/**
	 * Calls objectInner instead of marshal. This is the writing counterpart of unmarshalBraceless.
	 */
	public static String marshalBraceless(Object o) {
		try {
			StringWriter w = new StringWriter();
			UDON.newMarshaller(w).objectInner(o);
			return w.toString();
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	/**
	 * The DiffMarshaller and its ObjectMarshaller write to the same StringWriter, so diff markup
	 * and embedded values come out interleaved in order.
	 */
	public static String marshalDiff(Object o) {
		try {
			StringWriter w = new StringWriter();
			new DiffMarshaller(DIFF, new ObjectMarshaller(OBJECT, w), w).marshal(o);
			return w.toString();
		} catch (IOException e) {
			throw new Error(e);
		}
	}
	
	public static Object unmarshal(InputStream is) throws IOException {
		// InputStreamReader without a charset argument decodes with the platform default charset.
		return unmarshal(new InputStreamReader(is));
	}

	public static Object unmarshal(Reader r) throws IOException {
		return newUnmarshaller(r).unmarshal();
	}

	public static Object unmarshalInner(String s) throws IOException {
		return newUnmarshaller(s).unmarshal();
	}

	/**
	 * A parse failure is rethrown with the whole input text in its message; any other IOException
	 * becomes an unchecked Error.
	 */
	public static Object unmarshal(String s) throws UDONException {
		try {
			return newUnmarshaller(s).unmarshal();
		} catch (UDONException e) {
			throw new UDONException("Unable to parse: " + s, e);
		} catch (IOException e) {
			throw new Error("Unable to parse: " + s + "\n" + e.getMessage());
		}
	}

	public static Object unmarshalSafe(String s) {
		try {
			return newUnmarshaller(s).unmarshal();
		} catch (IOException e) {
			throw new Error("Unable to parse: " + s + "\n" + e.getMessage());
		}
	}
	
	public static Object unmarshalBraceless(String s) throws IOException {
		return newUnmarshaller(s).objectBraceless();
	}
	
	public static Object unmarshalDiff(String s) throws IOException {
		// One Lexer is shared, so the diff and object unmarshallers advance through the same input
		// position.
		Lexer l = new Lexer(s);
		return new DiffUnmarshaller(l, DIFF, new ObjectUnmarshaller(l, OBJECT)).unmarshal();
	}

	public static Object deepCopy(Object o) {
		return OBJECT.deepCopy(o);
	}
	
	/**
	 * objectType checks null first, then the Java interfaces. Any other class, such as a Character
	 * or a custom bean, throws a RuntimeException, which stops marshalling and diffing of that
	 * value.
	 */
	public static final ObjectFormat OBJECT = new ObjectFormat() {
		@Override
		public ObjectType objectType(Object o) {
			if (o == null)
				return ObjectType.Null;
			if (o instanceof CharSequence) {
				return ObjectType.String;
			}
			if (o instanceof Boolean) {
				return ObjectType.Bool;
			}
			if (o instanceof List) {
				return ObjectType.Array;
			}
			if (o instanceof Map) {
				return ObjectType.Map;
			}
			if (o instanceof Number) {
				return ObjectType.Number;
			}
			throw new RuntimeException("Unknown object: " + o.getClass().getName());
		}
		@Override
		public void array_add(Object o, Object v) {
			((List) o).add(v);
		}
		@Override
		public Object array_get(Object o, int i) {
			return ((List) o).get(i);
		}
		@Override
		public int array_length(Object o) {
			return ((List) o).size();
		}
		@Override
		public Object array_new() {
			return new ArrayList<Object>();
		}
		@Override
		public Object array_new(List l) {
			return new ArrayList<Object>(l);
		}
		@Override
		public Object boolean_new(boolean b) {
			return Boolean.valueOf(b);
		}
		@Override
		public boolean boolean_toBoolean(Object b) {
			return ((Boolean) b).booleanValue();
		}
		@Override
		public Object null_new() {
			return null;
		}
		// Non-integer numbers are parsed as Double. number_newInteger uses Integer.parseInt, so a
		// value such as 3000000000 throws NumberFormatException.
		@Override
		public Object number_new(String s) {
			return Double.parseDouble(s);
		}
		@Override
		public Object number_newInteger(String s) {
			return Integer.parseInt(s);
		}
		@Override
		public String number_toString(Object o) {
			return o.toString();
		}
		@Override
		public boolean object_has(Object o, Object k) {
			return ((Map) o).containsKey(k);
		}
		@Override
		public Object object_get(Object o, Object k) {
			return ((Map) o).get(k);
		}
		@Override
		public Set object_keys(Object o) {
			return ((Map) o).keySet();
		}
		// A LinkedHashMap keeps keys in insertion order, so parsed maps keep the key order of the
		// input text.
		@Override
		public Object object_new() {
			return new LinkedHashMap();
		}
		@Override
		public void object_put(Object o, Object k, Object v) {
			((Map)o).put(k, v);
		}
		@Override
		public void object_remove(Object o, Object k) {
			((Map)o).remove(k);
		}
		@Override
		public int object_size(Object o) {
			return ((Map)o).size();
		}
		@Override
		public Object string_new(String s) {
			return s;
		}
		@Override
		public String string_toString(Object o) {
			return ((CharSequence)o).toString();
		}
		// Lists and maps are rebuilt recursively. Strings, numbers, booleans and null are returned
		// as they are. A copied map is a HashMap, so it does not keep the key order of a
		// LinkedHashMap source.
		@Override
		public Object deepCopy(Object o) {
			ObjectType t = objectType(o);
			switch (t) {
			case Array: {
				List l = (List) o;
				List r = new ArrayList(l.size());
				for (Object c: l) {
					r.add(deepCopy(c));
				}
				return r;
			}
			case Map: {
				Map r = new HashMap();
				Map m = (Map)o;
				for (Object k: m.keySet()) {
					r.put(k, deepCopy(m.get(k)));
				}
				return r;
			}
			default:
				break;
			}
			return o;
		}
		@Override
		public boolean dataEqual(Object a, Object b) {
			if (a == null && b == null) {
				return true;
			}
			if (a == null || b == null) {
				return false;
			}
			return a.equals(b);
		}		
	};
	
	/**
	 * diffType returns null for anything that is not a Diff class, including null itself. The Seq
	 * text flag chooses between Text and List.
	 */
	public static final DiffFormat DIFF = new DiffFormat() {
		@Override
		public DiffType diffType(Object o) {
			if (o instanceof Diff.Entry) {
				return DiffType.Entry;
			}
			if (o instanceof Diff.Map) {
				return DiffType.Map;
			}
			if (o instanceof Diff.Seq) {
				Diff.Seq ds = (Diff.Seq) o;
				return ds.text? DiffType.Text:DiffType.List;
			}
			return null;
		}
		@Override
		public Object diff_entry_new(Object l, Object r) {
			return new Diff.Entry(l, r);
		}
		@Override
		public Object diff_entry_l(Object e) {
			return ((Diff.Entry) e).left;
		}
		@Override
		public Object diff_entry_r(Object e) {
			return ((Diff.Entry) e).right;
		}
		@Override
		public Object diff_map_new() {
			return new Diff.Map();
		}
		@Override
		public Set diff_map_keys(Object o) {
			return ((Diff.Map)o).keySet();
		}
		@Override
		public boolean diff_map_has(Object m, Object k) {
			return ((Diff.Map)m).containsKey(k);
		}
		@Override
		public Object diff_map_get(Object m, Object k) {
			return ((Diff.Map)m).get(k);
		}
		@Override
		public void diff_map_put(Object m, Object k, Object e) {
			((Diff.Map)m).put(k, e);
		}
		@Override
		public Object diff_seq_new(boolean text) {
			return new Diff.Seq(text);
		}
		@Override
		public void diff_seq_add(Object s, Hunk h) {
			((Diff.Seq)s).add(h);
		}
		@Override
		public Iterator<Hunk> diff_seq_iterator(Object s) {
			return ((Diff.Seq)s).hunks.iterator();
		}
		@Override
		public Object diff_null_new() {
			return null;
		}
	};
	
	/**
	 * Concrete diff nodes that the DIFF format builds and reads.
	 */
	public static class Diff {		
		/**
		 * Differ.NONE, compared by identity, marks a side that is absent. An entry with only a
		 * left side records a removed value, and one with only a right side records an added
		 * value.
		 */
		public static class Entry {
			private final Object left;
			private final Object right;
			public Entry(Object left, Object right) {
				this.left = left;
				this.right = right;
			}
			public boolean hasLeft() {
				if (left != Differ.NONE) return true;
				return false;
			}
			public boolean hasRight() {
				if (right != Differ.NONE) return true;
				return false;
			}
			public Object left() {
				if (!hasLeft()) return Differ.NONE;
				return left;
			}
			public Object right() {
				if (!hasRight()) return Differ.NONE;
				return right;
			}
		}
		
		/**
		 * A HashMap of entries, map diffs and hunk sequences, so marshalled diff keys come out in
		 * no fixed order.
		 */
		public static class Map extends HashMap<Object, Object> {}
		
		/**
		 * Hunks are kept in the order they were added. The text flag, fixed at construction, tells
		 * whether the hunk data are strings or lists.
		 */
		public static class Seq {
			final boolean text;
			public final List<Hunk> hunks = new LinkedList<Hunk>();
			public Seq(boolean text) {
				this.text = text;
			}
			public void add(Hunk hunk) {
				hunks.add(hunk);
			}
		}
	}

	/**
	 * Delegates to unmarshal(String). Key order is kept because OBJECT builds maps as
	 * LinkedHashMap.
	 */
	public static Object unmarshalOrdered(String s) throws IOException {
		return unmarshal(s);
	}
}
