/*
 * Base for wrappers around a single value, with equality and hash based on the concrete class and
 * the wrapped value; subclasses define how the value is written into a StringBuilder.
 */
package t3.utils.export;

public abstract class ValueHolder {

    protected final Object value;

    protected ValueHolder(final Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        // Throws NullPointerException when the wrapped value is null, unlike equals and hashCode.
        return value.toString();
    }

    public String toDisplayString() {
        return toString();
    }

    public abstract void appendTo(StringBuilder sb);

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Holders of different subclasses never compare equal, even when their values are equal,
        // because of this class check.
        if (o == null || getClass() != o.getClass()) return false;

        final ValueHolder that = (ValueHolder) o;

        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
