package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * What a change of a data masking unit's source does to its masking configuration, as the user
 * picks it in the source change dialog (in this order).
 */
enum AggregationBuilder
{
    DEFAULT("Keep the current configuration"),
    CREATE_NEW_CONFIGURATION("Scan the new source and create a default configuration");

    private final String description;

    AggregationBuilder(String description)
    {
        this.description = description;
    }

    String getDescription()
    {
        return description;
    }

    int getIndex()
    {
        return ordinal();
    }
}
