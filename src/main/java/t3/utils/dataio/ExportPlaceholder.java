package t3.utils.dataio;

//for tokens like ${date} or ${time}
public enum ExportPlaceholder {

    /**
     * Each constant holds its literal token, which getKey and toString both return, so a constant
     * can stand where the token text is expected.
     */
    DATE("${date}"),
    TIME("${time}"),
    DATETIME("${datetime}"),
    EXPORT_SOURCE("${exportsource}");

    private String plhKey;

    ExportPlaceholder(String t) {
        plhKey = t;
    }

    public String getKey() {
        return plhKey;
    }

    @Override
    public String toString() {
        return plhKey;
    }
}
