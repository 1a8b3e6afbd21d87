package udon.object;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

public class ObjectMarshaller extends ObjectBase {
    final Writer writer;
    public ObjectMarshaller(ObjectFormat obj, final Writer writer) {
        super(obj);
        this.writer = writer;
    }

    public void arrayStart() throws IOException {
        writer.append('[');
    }

    public void arrayEnd() throws IOException {
        writer.append(']');
    }

    public void objectStart() throws IOException {
        writer.append('{');
    }

    public void objectEnd() throws IOException {
        writer.append('}');
    }

    public void objectEntry(Object k, Object v) throws IOException {
        key(k);
        writer.append(':');
        marshal(v);
    }

    public void marshal(Object o) throws IOException {
        final ObjectType t = objectType(o);
        switch (t) {
            case Null:
                writer.write("null");
                break;
            case Bool:
                writer.write(b_toBoolean(o) ? "true" : "false");
                break;
            case String:
                writer.write(escape(s_toString(o)));
                break;
            case Number:
                writer.write(n_toString(o));
                break;
            case Array:
                arrayStart();
                final int length = a_length(o);
                for (int i = 0; i < length; i++) {
                    if (i > 0) writer.append(',');
                    marshal(a_get(o, i));
                }
                arrayEnd();
                break;
            case Map:
                objectStart();
                objectInner(o);
                objectEnd();
                break;
            case Binary:
                throw new RuntimeException("Not supported");
        }
    }

    public void objectInner(Object o) throws IOException {
        boolean first = true;
        for (final Iterator iter = o_keys(o).iterator(); iter.hasNext();) {

            if (first) {
                first = false;
            } else {
                writer.append(',');
            }

            final Object k = iter.next();
            final Object v = o_get(o, k);
            objectEntry(k, v);
        }
    }

    public void key(Object o) throws IOException {
        String k = s_toString(o);
        writer.write(escape(k));
    }

    static String escape(String s) {
        StringBuffer sb = new StringBuffer(s.length() + 1 + s.length() / 16);
        sb.append("\"");
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                default:
                    if (ch >= '\u0000' && ch <= '\u001F') {
                        String ss = Integer.toHexString(ch);
                        sb.append("\\u");
                        for (int k = 0; k < 4 - ss.length(); k++) {
                            sb.append('0');
                        }
                        sb.append(ss.toUpperCase());
                    } else {
                        sb.append(ch);
                    }
            }
        }
        sb.append("\"");
        return sb.toString();
    }
}
