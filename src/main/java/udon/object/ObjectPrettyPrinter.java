/*
 * Writes values as indented text, reusing the parent's escaping. Each array element and map entry
 * goes on its own line, indented four spaces per nesting level, and map keys come out sorted. The
 * indent field is shared between marshal, which raises it around children, and objectInner, which
 * reads it for each entry. For example, a top-level array of 1 and 2 prints as '[', then '    1,',
 * then '    2', then ']', each on its own line.
 */
package udon.object;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeSet;

public class ObjectPrettyPrinter extends ObjectMarshaller {
    /**
     * Current nesting depth; indent() writes four spaces for each level after every newline.
     */
    private int indent = 0;
    public ObjectPrettyPrinter(ObjectFormat obj, Writer writer) {
        super(obj, writer);
    }

    /**
     * Writes the newline first, so callers put a separator such as ',' before calling it and the
     * separator ends the previous line.
     */
    private void indent() throws IOException {
        writer.append("\n");
        for (int i = 0; i < indent; i++) {
            writer.append("    ");
        }
    }

    private void write(String s) throws IOException {
        writer.append(s);
    }

    @Override
    public void marshal(Object o) throws IOException {
        final ObjectType t = objectType(o);
        switch (t) {
            case Null:
                write("null");
                break;
            case Bool:
                write(b_toBoolean(o) ? "true" : "false");
                break;
            case String:
                write(escape(s_toString(o)));
                break;
            case Number:
                write(n_toString(o));
                break;
            case Array:
                final int l = a_length(o);
                // Empty arrays stay on one line, with no newline and no change to indent.
                if (l == 0) {
                    write("[]");
                } else {
                    write("[");
                    indent++;
                    for (int i = 0; i < l; i++) {
                        if (i > 0) writer.append(',');
                        indent();
                        marshal(a_get(o, i));
                    }
                    // Lowered before the last indent() so the closing bracket lines up with the
                    // line that opened the array.
                    indent--;
                    indent();
                    write("]");
                }
                break;
            case Map:
                if (o_keys(o).size() == 0) {
                    write("{}");
                } else {
                    write("{");
                    indent++;
                    objectInner(o);
                    indent--;
                    indent();
                    write("}");
                }
                break;
            case Binary:
                throw new RuntimeException("Not supported");
        }
    }


    @Override
    public void objectInner(Object o) throws IOException {
        boolean first = true;
        // Copying the keys into a TreeSet sorts them by natural order, which fixes the output
        // order whatever order the map keeps; the keys must therefore be mutually comparable.
        for (final Iterator iter = new TreeSet(o_keys(o)).iterator(); iter.hasNext();) {

            if (first) {
                first = false;
            } else {
                writer.append(',');
            }

            indent();

            final Object k = iter.next();
            key(k);
            writer.append(": ");

            final Object v = o_get(o, k);
            marshal(v);
        }
    }

    @Override
    public void key(Object o) throws IOException {
        String k = s_toString(o);
        write(escape(k));
    }
}
