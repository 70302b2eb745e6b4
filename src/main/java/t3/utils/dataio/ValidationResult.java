package t3.utils.dataio;

/**
 * Holds the document count that JsonValidationTask sets after validation.
 */
class ValidationResult implements CountSource {
    int documentCount = 0;

    public ValidationResult() {
    }

    @Override
    public int getCount() {
        return this.documentCount;
    }
}
