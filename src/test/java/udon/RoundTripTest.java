package udon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static udon.UDONTest.read;

import java.io.IOException;

import org.junit.Test;

/**
 * Diffs written as text read back and apply the same; written values read back equal.
 */
public class RoundTripTest {

	@Test
	public void diffTextReadsBackAndAppliesBothWays() throws IOException {
		String l = "{k:1, gone:true, nest:{x:1, y:[1]}, l:[1,2,3,4], t:\"a\\nb\\nc\"}";
		String r = "{k:\"2\", add:null, nest:{x:2, y:[1]}, l:[0,2,4,5], t:\"a\\nB\\nc\\nd\"}";
		Object d = UDON.unmarshalDiff(UDON.marshalDiff(UDON.diff(read(l), read(r))));
		assertEquals(read(r), UDON.applyForward(read(l), d));
		assertEquals(read(l), UDON.applyBackward(read(r), d));
	}

	@Test
	public void slipsWhereThePartsMeet() throws IOException {
		// a replacing hunk, a removed key and nested diffs read back
		assertEquals(read("[1,9]"), UDON.applyForward(read("[1,2]"), UDON.unmarshalDiff("1x1[2],[9]")));
		assertEquals(read("{b:2}"), UDON.applyForward(read("{a:1,b:2}"), UDON.unmarshalDiff("{a:<1}")));
		assertEquals(read("{a:{b:2}}"), UDON.applyForward(read("{a:{b:1}}"), UDON.unmarshalDiff("{a:{b:<1>2}}")));
		assertEquals(read("{t:\"a\\nB\"}"),
				UDON.applyForward(read("{t:\"a\\nb\"}"), UDON.unmarshalDiff("{t:1x1\"b\",\"B\"}")));
		// equal strings of several lines give no diff; one that adds only a last newline gives it back
		assertNull(UDON.diff("a\nb", "a\nb"));
		assertNull(UDON.diff(read("{t:\"a\\nb\"}"), read("{t:\"a\\nb\"}")));
		assertEquals("a\nb\n", UDON.applyForward("a\nb", UDON.unmarshalDiff(UDON.marshalDiff(UDON.diff("a\nb", "a\nb\n")))));
		// control characters and capital hex escapes read back
		StringBuilder control = new StringBuilder();
		for (char c = 0; c < 0x20; c++)
			control.append(c);
		assertEquals(control.toString(), read(UDON.marshal(control.toString())));
		assertEquals("\u00C9", read("\"\\u00C9\""));
	}
}
