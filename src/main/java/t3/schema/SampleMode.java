package t3.schema;

/**
 * Which documents of the source a schema analysis reads.
 */
public enum SampleMode {
    ALL_DOCS,
    FIRST_DOCS,
    LAST_DOCS,
    RANDOM_DOCS
}
