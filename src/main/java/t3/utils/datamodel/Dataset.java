package t3.utils.datamodel;

/**
 * A dataset of a data model: a table, a SQL query or a placeholder, known by its unique name.
 */
public abstract class Dataset {

    private final String name;

    protected Dataset(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
