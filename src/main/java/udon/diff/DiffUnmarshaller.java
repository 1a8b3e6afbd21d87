/*
 * Parses diff text back into DiffFormat values. It works over a Lexer shared with an
 * ObjectUnmarshaller, which reads keys, values, digits, strings and arrays at the current
 * position. diff_ picks the node kind from the first character and recurses for map values.
 * Sequences are read as hunk headers, each followed by its data.
 */
package udon.diff;

import java.io.IOException;

import udon.object.ObjectUnmarshaller;
import udon.util.AbstractUnmarshaller;
import udon.util.Lexer;

public class DiffUnmarshaller extends AbstractUnmarshaller {

	final DiffFormat format;
	final ObjectUnmarshaller obj;
	
	public DiffUnmarshaller(Lexer lexer, DiffFormat format, ObjectUnmarshaller obj) throws IOException {
		super(lexer);
		this.format = format;
		this.obj = obj;
	}

	public Object unmarshal() throws IOException {
		return diff();
	}

	public Object diff() throws IOException {
		white();
		Object r = diff_();
		white();
		return r;
	}
	
	public Object diff_() throws IOException {
		// Stays NONE when the input starts with '>', which gives an entry with no left side.
		Object l = Differ.NONE;
		switch(ch()) {
		// After the left value, the '>' branch reads a right value only where '>' follows.
		case '<': 
			next();
			l = obj.value();
			// Without a following '>', the result is a left-only entry. Otherwise the code falls
			// into the '>' case to read the right side.
			if (ch() != '>')
				return format.diff_entry_new(l, Differ.NONE);
		case '>':
			next();
			Object r = obj.value();
			return format.diff_entry_new(l, r);
		case '{':
			return map();
		default:
			// Any other character that is not a digit must start the null literal; word() rejects
			// everything else.
			if (isDigit()) 
				return sequence();
			else
				return word(); 
		}
	}

	Object word() throws IOException {
		switch (ch()) {
		case 'n':
			next('n');
			next('u');
			next('l');
			next('l');		
			return format.diff_null_new();
		default: 
			throw e("Unexpected '" + (char) ch() + "'");
		}
	}

	Object map() throws IOException {
		Object map = format.diff_map_new();
		next('{');
		white();
		// Empty diff maps and duplicate keys are both errors. Each value is parsed recursively by
		// diff().
		if (ch() == '}') { throw e("Diff map empty."); }
		while (true) {
			Object key = obj.key();
			white();
			next(':');
			if(format.diff_map_has(map, key)) {
				throw e("Duplicate key '" + key + "'");
			}
			format.diff_map_put(map, key, diff());
			white();
			if(ch() == '}') { next('}'); return map; }
			next(',');
			white();
		}		
	}

	public int lineNumber() throws IOException {
		StringBuilder sb = new StringBuilder(4);
		// Digits are gathered by the object unmarshaller and then parsed with Integer.parseInt.
		obj.digits(sb);
		return Integer.parseInt(sb.toString());
	}

	/**
	 * A missing ",end" makes a one-line range: "3<5" gives 3..3 and 5..5, "2,4x6" gives 2..4 and
	 * 6..6.
	 */
	public Hunk hunkRange() throws IOException {
		int leftStart = lineNumber();
		int leftEnd;
		if (ch() == ',') {
			next();
			leftEnd = lineNumber();
		} else {
			leftEnd = leftStart;
		}
		char type = (char)ch();
		if (type != '<' && type != '>' && type != 'x') {
			throw e("Expected '>','<' or 'x', got '" + type + "'");
		} else {
			next();
		}
		int rightStart = lineNumber();
		int rightEnd;
		if (ch() == ',') {
			next();
			rightEnd = lineNumber();
		} else {
			rightEnd = rightStart;
		}
		return new Hunk(leftStart, leftEnd, type, rightStart, rightEnd);
	}

	public Object sequence() throws IOException {
		Hunk first = hunkRange();
		white();
		// The opening character of the first hunk's data decides text or list for the whole
		// sequence. Further hunks are read while the next character is a digit.
		if (ch()!= '"' && ch() != '[') throw e("Expected '\"' or '['");
		boolean text = ch() == '"';
		Object seq = format.diff_seq_new(text);
		sequenceCont(seq, text, first);
		white();
		while (isDigit()) {
			Hunk h = hunkRange();
			sequenceCont(seq, text, h);
			white();
		}
		return seq;
	}
	
	Object sequenceData(boolean text) throws IOException {
		return text ? obj.string() : obj.array();
	}

	public void sequenceCont(Object seq, boolean text, Hunk h) throws IOException {
		switch (h.type) {
			case '<':
				h.left = sequenceData(text);
				break;
			case '>':
				h.right = sequenceData(text);
				break;
			// An 'x' hunk carries left data, then a comma, then right data.
			case 'x': 
				h.left = sequenceData(text);
				white();
				next(',');
				white();
				h.right = sequenceData(text);
				break;
			default:
				throw e("not a hunk type: " + h.type);
		}
		format.diff_seq_add(seq, h);
	}
}
