package t3.utils.datamodel;

/**
 * A dataset of a data model: a table, a SQL query or a placeholder, known by its unique name.
 */
public abstract class Source2 {

    private final String name;

    protected Source2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
