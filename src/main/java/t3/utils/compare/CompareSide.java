package t3.utils.compare;

/**
 * The two sides of a comparison: the source (left) and the target (right).
 */
public enum CompareSide {
    SOURCE,
    TARGET
}
