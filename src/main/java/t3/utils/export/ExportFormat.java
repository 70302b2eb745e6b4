package t3.utils.export;

/**
 * The formats that documents can be exported to (and shown in): the JSON variants, CSV, Excel,
 * SQL, BSON dumps and another collection.
 */
public enum ExportFormat {
    JSON("JSON", true),
    JSON_MONGO_SHELL("JSON - mongo shell", true),
    JSON_MONGOSH("JSON - mongosh", true),
    JSON_SIMPLE_MULTILINE("JSON - simple", true),
    JSON_PURE_MULTILINE("JSON - pure", true),
    JSON_MONGOEXPORT("JSON - mongoexport", true),
    CSV("CSV", false),
    EXCEL("Excel", false),
    SQL("SQL", false),
    MONGODUMP("BSON - mongodump folder", false),
    BSON_ARCHIVE("BSON - mongodump archive", false),
    COLLECTION("Another collection", false);

    /** Whether this is one of the JSON formats. */
    public final boolean isJson;

    private final String descriptionTitle;

    ExportFormat(String descriptionTitle, boolean isJson) {
        this.descriptionTitle = descriptionTitle;
        this.isJson = isJson;
    }

    /**
     * The format's name as shown to users.
     */
    public String getDescriptionTitle() {
        return descriptionTitle;
    }
}
