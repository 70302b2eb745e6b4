package t3.utils.datamodel;

/**
 * A dataset that is named but not yet bound to a table or query; it can never be read.
 */
public class Placeholder extends Dataset {

    public Placeholder(String name) {
        super(name);
    }
}
