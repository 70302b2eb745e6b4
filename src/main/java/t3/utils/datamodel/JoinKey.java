package t3.utils.datamodel;

/**
 * One pair of a join's key: a column of the parent dataset equal to a column of the joined one.
 */
public class JoinKey {

    private final String parentColumn;
    private final String childColumn;

    public JoinKey(String parentColumn, String childColumn) {
        this.parentColumn = parentColumn;
        this.childColumn = childColumn;
    }

    public String getParentColumn() {
        return parentColumn;
    }

    public String getChildColumn() {
        return childColumn;
    }
}
