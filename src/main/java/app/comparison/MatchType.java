package app.comparison;

/**
 * How a field of a comparison is found in the documents: at its exact path, anywhere it occurs,
 * or not at all (for fields that only match documents or are ignored).
 */
public enum MatchType {
    ABSOLUTE_PATH,
    ANY_OCCURRENCE,
    N_A
}
