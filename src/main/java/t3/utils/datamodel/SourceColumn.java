package t3.utils.datamodel;

/**
 * A column of a dataset, by the dataset's name and the column's name.
 */
public class SourceColumn {

    private String datasetName;
    private final String columnName;

    public SourceColumn(String datasetName, String columnName) {
        this.datasetName = datasetName;
        this.columnName = columnName;
    }

    public String getDatasetName() {
        return datasetName;
    }

    void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public String getColumnName() {
        return columnName;
    }
}
