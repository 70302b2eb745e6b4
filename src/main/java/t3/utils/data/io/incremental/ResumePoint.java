package t3.utils.data.io.incremental;

/**
 * Where an incremental export resumes: the field the documents are ordered by and the value of
 * that field in the last document exported. A point whose stored value could not be read back
 * (e.g. not decryptable) is invalid.
 */
public class ResumePoint {

    private final String field;
    private final Object value;
    private final boolean valid;

    public ResumePoint(String field, Object value, boolean valid) {
        this.field = field;
        this.value = value;
        this.valid = valid;
    }

    /**
     * The field the export resumes on.
     */
    public String getValue() {
        return field;
    }

    /**
     * The last exported value of the field, as shown to the user.
     */
    public String getDisplayValue() {
        return String.valueOf(value);
    }

    /** The last exported value of the field, as the next run compares it. */
    Object getLastValue() {
        return value;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Whether the point holds a value to resume from.
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * The point as listed for choosing: field and value.
     */
    public String getLabel() {
        return field + " : " + getDisplayValue();
    }
}
