/*
 * Lists four tool tab kinds, each paired with the fixed lowercase key that getStoreKey returns.
 */
package t3.eldanex.gui.history;

public enum ToolTabType {
    SQLTAB("sqltab"),
    AGGREGATION("aggregation"),
    MAPREDUCE("mapreduce"),
    INTELLISHELL("intellishell");

    private final String storeKey;

    ToolTabType(String storeKey) {
        this.storeKey = storeKey;
    }

    public String getStoreKey() {
        return storeKey;
    }
}
