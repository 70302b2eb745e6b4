package app.utils.document;

/**
 * A value held inside another object; comparisons and encoders look at the held value.
 */
public interface ValueWrapper {
    Object getValue();
}
