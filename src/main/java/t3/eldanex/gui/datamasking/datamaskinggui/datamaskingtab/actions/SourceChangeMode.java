package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * What a change of a data masking unit's source does to its masking configuration, as the user
 * picks it in the source change dialog (in this order).
 */
enum SourceChangeMode
{
    DEFAULT("Keep the current configuration"),
    CREATE_NEW_CONFIGURATION("Scan the new source and create a default configuration");

    private final String description;

    SourceChangeMode(String description)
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
