/*
 * Wraps an ObjectFormat so code can build and inspect values without knowing their concrete
 * representation. Every method passes its arguments straight to the matching format method and
 * returns that method's result unchanged. The methods are grouped by value kind through their
 * prefixes, covering booleans, null, numbers, strings, keyed objects and arrays. ObjectMarshaller
 * and its subclass read values only through these methods, so handing in a different format
 * changes the representation they walk.
 */
package udon.object;

import java.util.Set;

public class ObjectBase {

    /**
     * The one format every call goes to; it is set in the constructor and never reassigned.
     */
    private final ObjectFormat obj;

    public ObjectBase(final ObjectFormat obj) {
        this.obj = obj;
    }

    public ObjectType objectType(Object o) {
        return obj.objectType(o);
    }

    public Object b_new(boolean b) {
        return obj.boolean_new(b);
    }

    public boolean b_toBoolean(Object b) {
        return obj.boolean_toBoolean(b);
    }

    public Object null_new() {
        return obj.null_new();
    }

    public Object n_new(String s) {
        return obj.number_new(s);
    }

    public Object n_newInteger(String s) {
        return obj.number_newInteger(s);
    }

    public String n_toString(Object o) {
        return obj.number_toString(o);
    }

    public Object s_new(String s) {
        return obj.string_new(s);
    }

    public String s_toString(Object o) {
        return obj.string_toString(o);
    }

    public Object o_get(Object o, Object k) {
        return obj.object_get(o, k);
    }

    public boolean o_has(Object o, Object k) {
        return obj.object_has(o, k);
    }

    public Set o_keys(Object o) {
        return obj.object_keys(o);
    }

    public Object o_new() {
        return obj.object_new();
    }

    public void o_put(Object o, Object k, Object v) {
        obj.object_put(o, k, v);
    }

    public void o_remove(Object o, Object k) {
        obj.object_remove(o, k);
    }

    public int o_size(Object o) {
        return obj.object_size(o);
    }

    public void a_add(Object o, Object v) {
        obj.array_add(o, v);
    }

    public Object a_get(Object o, int i) {
        return obj.array_get(o, i);
    }

    public int a_length(Object o) {
        return obj.array_length(o);
    }

    public Object a_new() {
        return obj.array_new();
    }

}
