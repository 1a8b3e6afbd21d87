/*
 * Computes and applies structural differences between two values, with how values are built and
 * inspected supplied by an ObjectFormat and how the resulting diff is represented supplied by a
 * DiffFormat. diff walks both values recursively: maps are compared key by key, arrays and
 * multi-line strings through the Diff library into sequences of Hunk objects, and anything else
 * becomes an entry holding both sides. apply replays such a diff onto a value, forward to turn the
 * left side into the right side or backward to undo it. NONE marks a value absent on one side, and
 * a null diff means no difference.
 */
package udon.diff;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.incava.util.diff.Diff;
import org.incava.util.diff.Difference;

import udon.object.ObjectFormat;
import udon.object.ObjectType;

public class Differ {

  // marks a value that is absent on one side
  public static final Object NONE = new Object ();

  final ObjectFormat obj;
  final DiffFormat diff;
  
  public Differ (DiffFormat diff, ObjectFormat obj) {
    this.diff = diff;
    this.obj = obj;
  }


  private static String join (String[] arr, int start, int end) {
    int len = 1;
    for (int i = start; i < end; i++)
      len += arr[i].length () + 1;
    StringBuffer sb = new StringBuffer (len);
    for (int i = start; i < end; i++) {
      if (i > start)
        sb.append ("\n");
      sb.append (arr[i]);
    }
    return sb.toString ();
  }

  /**
   * Inverse of stringList: joins lines with newlines, so ["a",""] becomes "a\n" and an empty list
   * becomes "".
   */
  private static String join (List<String> list) {
    int len = 0;
    for (String s : list)
      len += s.length () + 1;
    StringBuffer sb = new StringBuffer (len);
    Iterator<String> iter = list.iterator ();
    if (iter.hasNext ())
      sb.append (iter.next ());
    while (iter.hasNext ()) {
      sb.append ("\n");
      sb.append (iter.next ());
    }
    return sb.toString ();
  }

  

  /**
   * Splits into a mutable list of lines so apply can remove and insert. Trailing empty lines are
   * kept, so "a\n" yields "a" and "", and join gives the text back.
   */
  private List<String> stringList (Object o) {
    String[] ss = s_toString (o).split ("\n", -1);
    List<String> list = new LinkedList<String> ();
    for (String s : ss)
      list.add (s);
    return list;
  }

  /**
   * Returns null when a and b do not differ, otherwise a diff object built through the DiffFormat;
   * a map diff holds one nested diff per differing key.
   */
  public Object diff (Object a, Object b) {
    
    // A missing side cannot be compared further, so it always becomes a whole entry such as (NONE,
    // value), which apply reads as an add or a remove.
    if (a == NONE || b == NONE)
      return de_new (a, b);
    
    ObjectType t_a = objectType (a);
    ObjectType t_b = objectType (b);
    if (t_a == t_b) {
      switch (t_a) {
        case String: {
          // The -1 limit keeps trailing empty strings, so "a\n" and "a" split into different line
          // arrays and the difference in the final newline survives.
          String[] s_a = s_toString (a).split ("\n", -1);
          String[] s_b = s_toString (b).split ("\n", -1);
          // A string without a newline splits into one element, so "ab" against "ac" skips the
          // line diff and ends in a single entry below.
          if (s_a.length < 2 && s_b.length < 2)
            break; // compare using data equality
          List<Difference> diffs = new Diff (s_a, s_b).diff ();
          // No differing lines means equal strings, so the data equality check below gives null.
          if (diffs.size () == 0)
            break;
          Object  seq = ds_new (true);
          for (Difference d : diffs) {
            Hunk h = new Hunk (d);
            if (h.hasLeft ())
              h.left = join (s_a, d.getDeletedStart (), d.getDeletedEnd () + 1);
            if (h.hasRight ())
              h.right = join (s_b, d.getAddedStart (), d.getAddedEnd () + 1);
            ds_add (seq, h);
          }
          return seq;
        }
        case Array: {
          List l_a = (List) a;
          List l_b = (List) b;
          List<Difference> diffs = new Diff (l_a, l_b).diff ();
          if (diffs.size () == 0)
            return null;
          Object seq = ds_new (false);
          for (Difference d : diffs) {
            Hunk h = new Hunk (d);
            if (h.hasLeft ())
              h.left = l_a.subList (d.getDeletedStart (), d.getDeletedEnd () + 1);
            if (h.hasRight ())
              h.right = l_b.subList (d.getAddedStart (), d.getAddedEnd () + 1);
            ds_add (seq, h);
          }
          return seq;
        }
        case Map: {
          Object diffs = dm_new ();
          // The key set is the union of both maps, so a key on only one side is diffed against
          // NONE and recorded as an added or removed entry.
          Set keys = new HashSet ();
          keys.addAll (o_keys (a));
          keys.addAll (o_keys (b));
          for (Object k : keys) {
            Object va = o_has (a, k) ? o_get (a, k) : NONE;
            Object vb = o_has (b, k) ? o_get (b, k) : NONE;
            Object vdiff = diff (va, vb);
            if (vdiff != null)
              o_put (diffs, k, vdiff);
          }
          // An empty map diff is reported as null so a parent map does not store a key whose
          // values are equal.
          if (o_size (diffs) > 0)
            return diffs;
          else
            return null;
        }
      }
    }
    // Reached for scalar types, for single-line strings, and whenever the two values have
    // different object types.
    if (obj.dataEqual (a, b))
      return null;
    return de_new (a, b);
  }


  /**
   * Always throws, so the declared return value is never produced.
   */
  public RuntimeException e (String msg) {
    throw new RuntimeException (msg);
  }
  

  /**
   * A null diff leaves o unchanged; forward applies the left-to-right change and false applies the
   * reverse, swapping the roles of each hunk's left and right.
   */
  public Object apply (Object o, Object diff, boolean forward) {
    
    if (diff == null)
      return o;
    
    DiffType dt = diffType (diff);
    switch (dt) {
      case Entry:
        return forward ? de_r (diff) : de_l (diff);
      case List: {
        // Works on a copy of the input list, whereas the Map case below changes o in place and
        // returns it.
        LinkedList list = new LinkedList ((List) o);
        Iterator<Hunk> hunks = ds_iterator (diff);
        // correction is the net number of elements removed or inserted so far, turning a
        // source-side index into an index in the partly edited list.
        int correction = 0;
        while (hunks.hasNext ()) {
          Hunk h = hunks.next ();
          // Deleting from a range on the source side: the left range when going forward, the right
          // range when going back.
          if (forward ? h.hasLeft () : h.hasRight ()) {
            int delStart = forward ? h.leftStart : h.rightStart;
            int delEnd = forward ? h.leftEnd : h.rightEnd;
            int delLength = delEnd - delStart + 1;
            for (int i = 0; i < delLength; i++)
              list.remove (delStart + correction);
            correction -= delLength;
          }
          if (forward ? h.hasRight () : h.hasLeft ()) {
            int addStart = forward ? h.rightStart : h.leftStart;
            int addEnd = forward ? h.rightEnd : h.leftEnd;
            int addLength = addEnd - addStart + 1;
            Object addO = forward ? h.right : h.left;
            List addList = addO == NONE ? Collections.EMPTY_LIST : (List) addO;
            // The insert index is on the target side and needs no correction, because the hunks
            // before it have already made the list's prefix match the target; e.g. [x,y,z] with
            // hunk 1..1 to 1..1 removes y at index 1, then inserts w at index 1.
            list.addAll (addStart, addList);
            correction += addLength;
          }
        }
        return a_new (list);
      }
      case Map:
        for (Object k : dm_keys (diff)) {
          // A key missing from o is passed on as NONE, and a NONE result removes the key, so entry
          // diffs can add or delete keys.
          Object v = o_has (o, k) ? o_get (o, k) : NONE;
          Object vdiff = dm_get (diff, k);
          v = apply (v, vdiff, forward);
          if (v == NONE)
            o_remove (o, k);
          else
            o_put (o, k, v);
        }
        return o;
      case Text: {
        // Text is edited as a list of lines with the same index bookkeeping as the List case.
        List<String> list = stringList (o);
        Iterator<Hunk> hunks = ds_iterator (diff);
        int correction = 0;
        while (hunks.hasNext ()) {
          Hunk h = hunks.next ();
          if (forward ? h.hasLeft () : h.hasRight ()) {
            int delStart = forward ? h.leftStart : h.rightStart;
            int delEnd = forward ? h.leftEnd : h.rightEnd;
            int delLength = delEnd - delStart + 1;
            for (int i = 0; i < delLength; i++)
              list.remove (delStart + correction);
            correction -= delLength;
          }
          if (forward ? h.hasRight () : h.hasLeft ()) {
            int addStart = forward ? h.rightStart : h.leftStart;
            int addEnd = forward ? h.rightEnd : h.leftEnd;
            int addLength = addEnd - addStart + 1;
            Object addO = forward ? h.right : h.left;
            // Hunk text holds several lines joined by newlines, so it is split back into lines
            // before insertion.
            List addList = addO == NONE ? Collections.EMPTY_LIST : stringList (addO);
            list.addAll (addStart, addList);
            correction += addLength;
          }
        }
        return join (list);
      }
      default:
        // Any other diff type is rejected.
        throw new Error ();
    }
  }



  /**
   * Each value operation is delegated to obj, so diff and apply work on any representation that
   * ObjectFormat can handle.
   */
  public ObjectType objectType (Object o) { return obj.objectType (o); }

  public Object b_new (boolean b) { return obj.boolean_new (b); }
  public boolean b_toBoolean (Object b) { return obj.boolean_toBoolean (b); }
  public Object null_new () { return obj.null_new (); }
  public Object n_new (String s) { return obj.number_new (s); }
  public Object n_newInteger (String s) { return obj.number_newInteger (s); }
  public String n_toString (Object o) { return obj.number_toString (o); }
  public Object s_new (String s) { return obj.string_new (s); }
  public String s_toString (Object o) { return obj.string_toString (o); }
  public Object o_get (Object o, Object k) { return obj.object_get (o, k); }
  public boolean o_has (Object o, Object k) { return obj.object_has (o, k); }
  public Set o_keys (Object o) { return obj.object_keys (o); }
  public Object o_new () { return obj.object_new (); }
  public void o_put (Object o, Object k, Object v) { obj.object_put (o, k, v); }
  public void o_remove (Object o, Object k) { obj.object_remove (o, k); }
  public int o_size (Object o) { return obj.object_size (o); }
  public void a_add (Object o, Object v) { obj.array_add (o, v); }
  public Object a_get (Object o, int i) { return obj.array_get (o, i); }
  public int a_length (Object o) { return obj.array_length (o); }
  public Object a_new () { return obj.array_new (); }
  public Object a_new (List l) { return obj.array_new (l); }


  /**
   * Diff objects are created and read only through the DiffFormat held in diff.
   */
  public DiffType diffType (Object o) { return diff.diffType (o); }
  public Object   de_new (Object a, Object b) { return diff.diff_entry_new (a, b); }
  public Object de_l (Object e) { return diff.diff_entry_l (e); }
  public Object de_r (Object e) { return diff.diff_entry_r (e); }
  public Object   dm_new () { return diff.diff_map_new (); }
  public Set    dm_keys (Object o) { return diff.diff_map_keys (o); }
  public boolean dm_has (Object o, Object k) { return diff.diff_map_has (o, k); }
  public Object   dm_get (Object o, Object k) { return diff.diff_map_get (o, k); }
  public void   dm_put (Object o, Object k, Object e) { diff.diff_map_put (o, k, e); }
  public Object   ds_new (boolean text) { return diff.diff_seq_new (text); }
  public void   ds_add (Object s, Hunk h) { diff.diff_seq_add (s, h); }
  public Iterator<Hunk> ds_iterator (Object s) { return diff.diff_seq_iterator (s); }


}
