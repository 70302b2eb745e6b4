package t3.eldanex.gui.reschema;

/**
 * How the documents whose fields are shown are picked: a quick sample, all documents, the first,
 * last or random documents up to a count, or no scan at all.
 */
public enum ChangeMode {
    QUICK,
    FULL,
    FIRST,
    LAST,
    RANDOM,
    DO_NOT_SCAN
}
