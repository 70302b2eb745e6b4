package t3.eldanex.gui.aggregation;

/**
 * A named specification text that a stage editor can fill in for an aggregation operator.
 */
public class OperatorTemplate {
    private final String name;
    private final String specification;

    public OperatorTemplate(String name, String specification) {
        this.name = name;
        this.specification = specification;
    }

    public String getName() {
        return name;
    }

    public String getSpecification() {
        return specification;
    }
}
