/*
 * Names the four places a map-reduce job can put its output, each with a label shown to users and
 * a help text, and maps a typed label or constant name back to its action.
 */
package t3.utils.jobs;

/**
 * Where a map-reduce job puts its output.
 */
public enum OutputAction {
    INLINE("Inline", "Returns the results to the client; they must fit into one BSON document."),
    REPLACE("Replace", "Replaces the contents of the output collection with the results."),
    MERGE("Merge", "Adds the results to the output collection; a result replaces a document with the same key."),
    REDUCE("Reduce", "Adds the results to the output collection; for a key that exists, the reduce function is applied to the new and the existing document.");

    private final String label;
    private final String help;

    OutputAction(String label, String help) {
        this.label = label;
        this.help = help;
    }

    public String getHelp() {
        return help;
    }

    /**
     * @return the action of the label or name (in any case), or null for none
     */
    public static OutputAction fromString(String text) {
        for (OutputAction action : values()) {
            // Both forms match regardless of case, so "merge", "Merge" and "MERGE" all give MERGE.
            if (action.label.equalsIgnoreCase(text) || action.name().equalsIgnoreCase(text)) {
                return action;
            }
        }
        // Null text also ends here, since equalsIgnoreCase(null) is false.
        return null;
    }

    /**
     * Shows the label, such as "Inline", rather than the constant name.
     */
    @Override
    public String toString() {
        return label;
    }
}
