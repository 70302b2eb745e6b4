package t3.utils.gridfs;

/**
 * The fields of a GridFS files collection that the GridFS view can sort by.
 */
public enum GridFsSortField {
    NAME("filename"),
    SIZE("length"),
    ID("_id"),
    UPLOAD_DATE("uploadDate");

    private final String fieldName;

    GridFsSortField(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * @return the name of the field in the files collection
     */
    public String getFieldName() {
        return fieldName;
    }
}
