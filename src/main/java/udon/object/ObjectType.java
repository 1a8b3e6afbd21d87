/*
 * Lists the kinds of value a format can report; description gives a readable label, naming Array
 * and Map by the two kinds each stands for.
 */
package udon.object;

public enum ObjectType {
    Null, Bool, String, Number, Array, Map, Binary;

    public String description() {
        switch (this) {
            case Null: return "null";
            case Bool: return "Bool";
            case String: return "String";
            case Number: return "Number";
            case Array: return "List or Tuple";
            case Map: return "Map or Struct";
            case Binary: return "Binary";
            default: throw new Error();
        }
    }
}
