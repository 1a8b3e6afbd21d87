/*
 * Parses text from a Lexer by recursive descent and builds the result through an ObjectFormat, so
 * one parser can fill any value representation. Beyond plain JSON it accepts unquoted keys,
 * triple-quoted strings, trailing commas in arrays and objects, and a top-level object without
 * braces. The methods that read a whole value start with ch() on that value's first character and
 * finish on the character after it. This is why value_ can choose a method by looking at one
 * character.
 */
package udon.object;

import java.io.IOException;

import udon.util.AbstractUnmarshaller;
import udon.util.Lexer;

public class ObjectUnmarshaller extends AbstractUnmarshaller {

    final ObjectFormat obj;

    public ObjectUnmarshaller(final Lexer lexer, final ObjectFormat obj) {
        super(lexer);
        this.obj = obj;
    }

    /**
     * value() has already skipped trailing whitespace, so any character left means extra content:
     * for "1 2" the check sees '2' and fails.
     */
    public Object unmarshal() throws IOException {
        final Object r = value();
        if (ch() != -1) {
            throw e("Expected end, got " + (char) ch());
        }
        return r;
    }

    /**
     * Entered with ch() on 'e' or 'E'. It keeps that letter and an optional sign, then reads the
     * digits, and the text always goes to number_new.
     */
    Object numberExp(StringBuilder sb) throws IOException {
        sb.append((char) ch());
        next();
        if (ch() == '-' || ch() == '+') {
            sb.append((char) ch());
            next();
        }
        digits(sb);
        return obj.number_new(sb.toString());
    }

    public void digits(StringBuilder sb) throws IOException {
        while (isDigit()) {
            sb.append((char) ch());
            next();
        }
    }

    /**
     * Collects the characters of the number as text and leaves conversion to the format. For
     * "-12.5e3" the builder holds "-12", then "-12.5", then goes through numberExp to number_new.
     * "42" goes to number_newInteger, and "3e2" skips the fraction branch and still reaches
     * number_new.
     */
    Object number() throws IOException {
        final StringBuilder sb = new StringBuilder(20);
        if (ch() == '-') {
            sb.append('-');
            next('-');
        }
        digits(sb);
        if (ch() == '.') {
            sb.append('.');
            next();
            digits(sb);
            if (ch() == 'e' || ch() == 'E') {
                return numberExp(sb);
            } else {
                return obj.number_new(sb.toString());
            }
        } else if (ch() == 'e' || ch() == 'E') {
            return numberExp(sb);
        } else {
            return obj.number_newInteger(sb.toString());
        }
    }

    /**
     * Whitespace is consumed on both sides, so callers can test ch() directly for ',', ']', ':' or
     * the closing character.
     */
    public Object value() throws IOException {
        white();
        final Object r = value_();
        white();
        return r;
    }

    public Object value_() throws IOException {
        switch (ch()) {
            case '{':
                return object();
            case '[':
                return array();
            case '\"':
                return string();
            case '-':
                return number();
            default:
                // Any character not handled above, digit or not, ends up in word(), which throws
                // for anything other than t, f or n.
                if (isDigit()) {
                    return number();
                } else {
                    return word();
                }
        }
    }

    Object word() throws IOException {
        // The first letter selects the literal, and the remaining letters are each passed to next
        // as the expected character.
        switch (ch()) {
            case 't': // true
                next('t'); next('r'); next('u'); next('e');
                return obj.boolean_new(true);
            case 'f': // false
                next('f'); next('a'); next('l'); next('s'); next('e');
                return obj.boolean_new(false);
            case 'n': // null
                next('n'); next('u'); next('l'); next('l');
                return obj.null_new();
            default:
                throw e("Unexpected '" + (char) ch() + "'");
        }
    }

    /**
     * Advances first and then reads one character. Only '0'-'9', 'a'-'f' and 'A'-'F' map to
     * values; anything else gives -1.
     */
    int hexDigit() throws IOException {
        next();
        switch (ch()) {
            case '0': return 0;
            case '1': return 1;
            case '2': return 2;
            case '3': return 3;
            case '4': return 4;
            case '5': return 5;
            case '6': return 6;
            case '7': return 7;
            case '8': return 8;
            case '9': return 9;
            case 'a': case 'A': return 10;
            case 'b': case 'B': return 11;
            case 'c': case 'C': return 12;
            case 'd': case 'D': return 13;
            case 'e': case 'E': return 14;
            case 'f': case 'F': return 15;
            default: return -1;
        }
    }

    char escapedChar() throws IOException {
        next(); // go to next character
        switch (ch()) {
            case '"':
            case '\\':
            case '/':
                return (char) ch();
            case 'b':
                return '\b';
            case 'f':
                return '\f';
            case 'n':
                return '\n';
            case 'r':
                return '\r';
            case 't':
                return '\t';
            case 'u':
                int uffff = 0;
                for (int i = 0; i < 4; i++) {
                    int hex = hexDigit();
                    // Stops early at the first character that is not a hex digit, keeping the
                    // value gathered so far.
                    if (hex == -1) break;
                    uffff = uffff * 16 + hex;
                }
                return (char) uffff;
            default:
                throw e("Invalid escape char: " + ch());
        }
    }

    /**
     * Entered with ch() on the opening quote. A second quote followed by anything but a third
     * means an empty string. Three quotes open a string that may span lines and ends at the next
     * three quotes; backslash escapes are still decoded inside it.
     */
    public String string_() throws IOException {
        final StringBuffer sb = new StringBuffer();
        next('\"');
        if ('"' == ch()) { // '""' ... possibly multi-line string
            next();
            if ('"' == ch()) { // '"""'
                next();
                for (;;) {
                    // Three quotes end the string, even right after the opening ones. One or two
                    // quotes not followed by a third are kept as text, and the character after
                    // them is handled below.
                    if ('"' == ch()) {
                        next();
                        if ('"' == ch()) {
                            next();
                            if ('"' == ch()) {
                                next();
                                break;
                            }
                            sb.append('"');
                        }
                        sb.append('"');
                    }
                    // Reached only once any pending quotes have been handled, so end of input
                    // inside a triple-quoted string is reported here.
                    if (ch() == -1) {
                        throw e("Unterminated string");
                    }
                    if (ch() == '\\') {
                        sb.append(escapedChar());
                    } else {
                        sb.append((char) ch());
                    }
                    next();
                }
            } else { // '""'
                return "";
            }
        } else {
            // Single-quoted form: reads up to the next unescaped quote and moves past it. End of
            // input before that quote is an error.
            for (;;) {
                if (ch() == -1) {
                    throw e("Unterminated string");
                }
                if (ch() == '"') {
                    next();
                    break;
                }
                if (ch() == '\\') {
                    sb.append(escapedChar());
                } else {
                    sb.append((char) ch());
                }
                next();
            }
        }
        return sb.toString();
    }

    public Object string() throws IOException {
        return obj.string_new(string_());
    }

    /**
     * A key is either a quoted string, in any of the forms string_ accepts, or an unquoted run of
     * identifier characters.
     */
    public Object key() throws IOException {
        if (ch() == '"') {
            return string();
        } else {
            return obj.string_new(key_());
        }
    }

    /**
     * Collects characters while Character.isJavaIdentifierPart accepts them: "foo_1: 2" gives
     * "foo_1" and stops with ch() on ':'. The first character has to pass the same test, or the
     * key is rejected.
     */
    String key_() throws IOException {
        final StringBuffer sb = new StringBuffer();
        if (!Character.isJavaIdentifierPart(ch())) {
            throw e("Cannot start unquoted key with: " + (char) ch());
        }
        sb.append((char) ch());
        for (;;) {
            next();
            if (!Character.isJavaIdentifierPart(ch())) break;
            sb.append((char) ch());
        }
        return sb.toString();
    }

    /**
     * value() swallows whitespace after each element, so ch() sits directly on ',' or ']' when it
     * is tested. A ']' right after a comma ends the array as well.
     */
    public Object array() throws IOException {
        Object array = obj.array_new();
        next('[');
        white();
        if (ch() == ']') {
            next(']');
            return array;
        }
        for (;;) {
            obj.array_add(array, value());
            if (ch() == ']') {
                next(']');
                return array;
            }
            next(',');
            white();
            if (ch() == ']') {
                // allow trailing comma
                next(']');
                return array;
            }
        }
    }

    /**
     * last is the closing character, or -1 to read until end of input. It returns with ch() on
     * last without consuming it, so the caller decides what follows.
     */
    private Object objectInner(int last) throws IOException {
        final Object object = obj.object_new();
        white();
        if(ch() == last) {
            return object;
        }
        for (;;) {
            final Object key = key();
            white();
            next(':');
            // Checked after the ':' but before the value, so "{a:1,a:2}" fails on the second a
            // before reading 2.
            if (obj.object_has(object, key)) {
                throw e("Duplicate key '" + key + "'");
            }
            obj.object_put(object, key, value());
            white();
            if(ch() == last) {
                return object;
            }
            next(',');
            white();
            // A comma directly before the closing character is accepted.
            if(ch() == last) {
                return object;
            }
        }
    }

    /**
     * objectInner stops on the '}' without consuming it, so next('}') here moves past it.
     */
    public Object object() throws IOException {
        next('{');
        Object object = objectInner('}');
        next('}');
        return object;
    }

    /**
     * Reads a top-level object written without braces, such as "a: 1, b: 2", until end of input.
     */
    public Object objectBraceless() throws IOException {
        return objectInner(-1);
    }
}
