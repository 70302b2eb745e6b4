package t3.utils.plan.ui;

import java.util.Objects;

/**
 * Immutable pair of ints with value equality, usable as a map or set key.
 */
public class IntPair {
   public final int first;
   public final int second;

   public IntPair(int first, int second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      // Exact-class check, so a subclass instance never equals an IntPair even with the same
      // values.
      if (o == null || getClass() != o.getClass()) return false;
      final IntPair p = (IntPair) o;
      return (first == p.first) && (second == p.second);
   }

   @Override
   public int hashCode() {
      return Objects.hash(first, second);
   }
}
