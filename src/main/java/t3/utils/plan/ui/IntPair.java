/*
 * Immutable pair of ints compared by value: two pairs are equal when both x and y match, and
 * hashCode combines the same fields.
 */
package t3.utils.plan.ui;

import java.util.Objects;

public class IntPair {
   public final int x;
   public final int y;

   public IntPair(int first, int second) {
      this.x = first;
      this.y = second;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final IntPair p = (IntPair) o;
      return (x == p.x) && (y == p.y);
   }

   @Override
   public int hashCode() {
      return Objects.hash(x, y);
   }
}
