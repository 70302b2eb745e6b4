package t3.utils.mapping;

/**
 * A column of a dataset, by the dataset's name and the column's name.
 */
public class ChildEntry {

    private final String datasetName;
    private final String childName;

    public ChildEntry(String datasetName, String childName) {
        this.datasetName = datasetName;
        this.childName = childName;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public String getChildName() {
        return childName;
    }

    /** As shown in lists, e.g. "orders.total". */
    @Override
    public String toString() {
        return datasetName + "." + childName;
    }
}
