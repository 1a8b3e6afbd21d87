/*
 * Exercises the public UDON entry points the way a calling program would: reading text, braceless
 * reading and writing, compact and pretty writing, deep copy, diffing and applying diffs both
 * ways. It then checks the parse errors those entry points report. The static read helper wraps
 * UDON.unmarshal and is shared with RoundTripTest through a static import, so both test classes
 * parse input the same way.
 */
package udon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import udon.diff.DiffType;
import udon.diff.Differ;
import udon.diff.Hunk;
import udon.util.UDONException;

/**
 * One test for each job, called as a user's program calls UDON, then the parse errors they rest on.
 */
public class UDONTest {

	static Object read(String s) throws IOException {
		return UDON.unmarshal(s);
	}

	@Test
	public void readsTextInEveryForm() throws IOException {
		// The input mixes unquoted and quoted keys, trailing commas, a triple-quoted string
		// holding a newline and a quote, escapes, and an empty triple-quoted string.
		String s = "{b: 1, a: [1.5, -2e1, true, null,], \"c\": \"\"\"x\n\"y\"\"\", d: \"\\t\\u00e9\\\"\", e: \"\"\"\"\"\",}\n";
		Map m = (Map) read(s);
		// Keys come back in source order b, a, c, d, e, not sorted.
		assertEquals(Arrays.asList("b", "a", "c", "d", "e"), new ArrayList<Object>(m.keySet()));
		assertEquals(1, m.get("b"));
		assertEquals(Arrays.asList(1.5, -20.0, true, null), m.get("a"));
		assertEquals("x\n\"y", m.get("c"));
		assertEquals("\t\u00e9\"", m.get("d"));
		assertEquals("", m.get("e"));
		// Every other entry point must yield a map equal to the plain unmarshal of the same text.
		assertEquals(m, UDON.unmarshal(new StringReader(s)));
		assertEquals(m, UDON.unmarshal(new ByteArrayInputStream(s.getBytes())));
		assertEquals(m, UDON.unmarshalSafe(s));
		assertEquals(m, UDON.unmarshalInner(s));
		assertEquals(m, UDON.unmarshalOrdered(s));
		assertEquals(m, UDON.newUnmarshaller(s).unmarshal());
	}

	@Test
	public void readsAndWritesBracelessObject() throws IOException {
		Object m = UDON.unmarshalBraceless("a:1, b:[true]");
		assertEquals(read("{a:1, b:[true]}"), m);
		// Keys come out quoted with no spaces and no enclosing braces.
		assertEquals("\"a\":1,\"b\":[true]", UDON.marshalBraceless(m));
	}

	@Test
	public void writesCompactTextThatReadsBack() throws IOException {
		Object v = read("{s:\"q\\\"/\\\\\\n\", l:[1, 2.5, null, false, {}], e:[]}");
		String text = "{\"s\":\"q\\\"\\/\\\\\\n\",\"l\":[1,2.5,null,false,{}],\"e\":[]}";
		assertEquals(text, UDON.marshal(v));
		StringWriter w = new StringWriter();
		UDON.newMarshaller(w).marshal(v);
		assertEquals(text, w.toString());
		assertEquals(v, read(text));
	}

	@Test
	public void prettyPrintsSortedAndIndented() throws IOException {
		Object v = read("{b:[1,{}], a:{x:[]}}");
		// Keys come out sorted (a before b) with four-space indents, and empty {} and [] stay on
		// one line.
		String expected = "{\n    \"a\": {\n        \"x\": []\n    },\n    \"b\": [\n        1,\n        {}\n    ]\n}";
		assertEquals(expected, UDON.prettyPrint(v));
		assertEquals(expected, UDON.prettyPrintSafe(v));
		StringWriter w = new StringWriter();
		UDON.prettyPrint(w, v);
		assertEquals(expected, w.toString());
	}

	@Test
	public void deepCopyLeavesOriginalAlone() throws IOException {
		Map original = (Map) read("{a:[1,{b:2}], c:\"s\"}");
		Map copy = (Map) UDON.deepCopy(original);
		assertEquals(original, copy);
		((Map) ((List) copy.get("a")).get(1)).put("b", 3);
		((List) copy.get("a")).add(4);
		assertEquals(read("{a:[1,{b:2}], c:\"s\"}"), original);
	}

	@Test
	public void diffsMapsListsAndText() throws IOException {
		Object left = read("{same:1, ch:1, gone:true, nest:{x:1, y:2}, l:[1,2,3], t:\"a\\nb\"}");
		Object right = read("{same:1, ch:2, add:null, nest:{x:1, y:3}, l:[1,3,4], t:\"a\\nc\"}");
		// Equal inputs give a null diff rather than an empty one.
		assertNull(UDON.diff(read("{a:[1,{b:2}], s:\"x\"}"), read("{a:[1,{b:2}], s:\"x\"}")));
		Object d = UDON.diff(left, right);
		assertEquals(DiffType.Map, UDON.DIFF.diffType(d));
		// The unchanged key "same" is left out of the diff keys.
		assertEquals(new HashSet<Object>(Arrays.asList("ch", "gone", "add", "nest", "l", "t")), UDON.DIFF.diff_map_keys(d));
		Object ch = UDON.DIFF.diff_map_get(d, "ch");
		assertEquals(1, UDON.DIFF.diff_entry_l(ch));
		assertEquals(2, UDON.DIFF.diff_entry_r(ch));
		// Differ.NONE marks the side where a key is absent.
		assertSame(Differ.NONE, UDON.DIFF.diff_entry_r(UDON.DIFF.diff_map_get(d, "gone")));
		assertSame(Differ.NONE, UDON.DIFF.diff_entry_l(UDON.DIFF.diff_map_get(d, "add")));
		Object nest = UDON.DIFF.diff_map_get(d, "nest");
		assertEquals(DiffType.Map, UDON.DIFF.diffType(nest));
		assertEquals(1, UDON.DIFF.diff_map_keys(nest).size());
		Iterator<Hunk> hunks = UDON.DIFF.diff_seq_iterator(UDON.DIFF.diff_map_get(d, "l"));
		// For [1,2,3] to [1,3,4], the first hunk removes 2 and the second adds [4].
		assertEquals('<', hunks.next().type);
		Hunk added = hunks.next();
		assertEquals('>', added.type);
		assertEquals(Arrays.asList(4), added.right);
		Object t = UDON.DIFF.diff_map_get(d, "t");
		assertEquals(DiffType.Text, UDON.DIFF.diffType(t));
		// Text is diffed by line: "a\nb" against "a\nc" gives one hunk from "b" to "c".
		Hunk line = UDON.DIFF.diff_seq_iterator(t).next();
		assertEquals("b", line.left);
		assertEquals("c", line.right);
	}

	@Test
	public void appliesDiffBothWays() throws IOException {
		String l = "{k:1, gone:[1], nest:{x:1}, l:[1,2,3,4], t:\"a\\nb\\nc\\n\"}";
		String r = "{k:2, add:{}, nest:{x:2}, l:[0,2,4,5], t:\"a\\nc\\nd\\n\\n\\n\"}";
		Object d = UDON.diff(read(l), read(r));
		assertEquals(read(r), UDON.applyForward(read(l), d));
		assertEquals(read(l), UDON.applyBackward(read(r), d));
	}

	/**
	 * Unmarshal wraps the positioned error in an outer one that quotes the whole input; the inner
	 * error is kept as the cause.
	 */
	static void assertParseError(String input, String cause) {
		try {
			UDON.unmarshal(input);
			fail("parsed: " + input);
		} catch (UDONException e) {
			assertEquals("Unable to parse: " + input, e.getMessage());
			assertTrue(e.getCause() instanceof UDONException);
			assertEquals(cause, e.getCause().getMessage());
		}
	}

	@Test
	public void badTextSaysWhatAndWhere() {
		// The column counts from 1, so it points at the second value: {=1, a=2, :=3, 1=4, ,=5,
		// a=6, :=7, 2=8.
		assertParseError("{a:1,a:2}", "Duplicate key 'a' at line 1, column 8");
		assertParseError("[\"ab", "Unterminated string at line 1, column 5");
		assertParseError("[1] x", "Expected end, got x at line 1, column 5");
		assertParseError("{a:1\n b:2}", "Expected ',', got 'b' at line 2, column 2");
	}

	@Test
	public void badDiffTextIsRejected() {
		for (String bad : new String[] { "{}", "{a:>1,a:>2}", "1~1[2]" }) {
			try {
				UDON.unmarshalDiff(bad);
				fail("parsed: " + bad);
			} catch (IOException e) {
				// Catching IOException would also let plain I/O failures through, so each failure
				// is checked to be a UDONException.
				assertTrue(bad, e instanceof UDONException);
			}
		}
	}
}
