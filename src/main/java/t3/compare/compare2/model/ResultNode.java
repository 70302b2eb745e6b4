package t3.compare.compare2.model;

import org.eclipse.jface.viewers.StyledString;

/**
 * One row of the results of a comparison: what was counted (differing, identical, on one side
 * only) and how many documents.
 */
public class ResultNode {

    private final String key;
    private final String value;

    public ResultNode(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public StyledString getStyledLabel() {
        return new StyledString(value);
    }
}
