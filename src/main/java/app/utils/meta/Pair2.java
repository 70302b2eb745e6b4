/*
 * Mutable holder for two untyped values, with a dirty flag that starts false.
 */
package app.utils.meta;

public class Pair2 {
    public Object first;
    public Object second;
    public boolean dirty = false;

    public Pair2(){}

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
