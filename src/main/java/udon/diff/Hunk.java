/*
 * Holds one changed region from a sequence diff: inclusive index ranges on the left and right
 * sides, a type character, and the left and right contents that Differ fills in after
 * construction. An end index of -1 marks a side with no elements, which hasLeft and hasRight test
 * and apply relies on.
 */
package udon.diff;

import org.incava.util.diff.Difference;

public class Hunk
{
  public final int leftStart, leftEnd;
  public final char type; // '<' left only, '>' right only, 'x' both
  public final int rightStart, rightEnd;
  public Object left = Differ.NONE;
  public Object right = Differ.NONE;

  Hunk (int leftStart,
      int leftEnd,
      char type,
      int rightStart,
      int rightEnd)
  {
    this.leftStart = leftStart;
    // A right-only hunk has no left elements, so its left end is forced to -1 whatever was passed;
    // the right end is handled the same way.
    this.leftEnd = type == '>' ? -1 : leftEnd;
    this.type = type;
    this.rightStart = rightStart;
    this.rightEnd = type == '<' ? -1 : rightEnd;
  }

  public Hunk (Difference d)
  {
    leftStart = d.getDeletedStart ();
    leftEnd = d.getDeletedEnd ();
    rightStart = d.getAddedStart ();
    rightEnd = d.getAddedEnd ();
    boolean l = leftEnd != -1;
    boolean r = rightEnd != -1;
    // The type follows from which ends are -1: both present gives 'x', only the left gives '<',
    // otherwise '>'.
    type = l && r ? 'x' : l ? '<' : '>';
  }

  public boolean hasLeft ()
  {
    return leftEnd != -1;
  }

  public boolean hasRight ()
  {
    return rightEnd != -1;
  }

  public boolean hasLeftRange ()
  {
    // True only when the left range spans more than one element, e.g. 3..5 but not 4..4.
    return hasLeft () && leftEnd != leftStart;
  }

  public boolean hasRightRange ()
  {
    return hasRight () && rightEnd != rightStart;
  }
}
