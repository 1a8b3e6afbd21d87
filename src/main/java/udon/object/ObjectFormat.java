/*
 * Defines what a value representation must supply. Values travel as plain Object, objectType says
 * which kind a value is, and the other methods create, read or change values of one kind. The
 * unmarshaller sends numbers with no fraction or exponent to number_newInteger and all other
 * numbers to number_new.
 */
package udon.object;

import java.util.List;
import java.util.Set;

public interface ObjectFormat {
    ObjectType objectType(Object obj);


    Object deepCopy(Object obj);
    boolean dataEqual(Object a, Object b);

    Object null_new();

    Object boolean_new(boolean b);
    boolean boolean_toBoolean(Object b);


    Object number_new(String s);
    Object number_newInteger(String s);
    String number_toString(Object o);


    String string_toString(Object o);
    Object string_new(String s);


    Object object_new();
    Object object_get(Object o, Object k);
    boolean object_has(Object o, Object k);
    Set object_keys(Object object); // keys are strings
    void object_put(Object o, Object k, Object v); // key is string
    void object_remove(Object o, Object k);
    int object_size(Object obj);


    Object array_new();
    Object array_new(List l);
    void array_add(Object o, Object v);
    Object array_get(Object o, int i);
    int array_length(Object o);

}
