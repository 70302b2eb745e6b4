package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Which fields the mapping tree shows; the tab's combo lists them in declaration order.
 */
public enum FieldFilter
{
    ALL("All fields"),
    MASKED("Masked fields"),
    UNMASKED("Unmasked fields");

    private final String description;

    FieldFilter(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * The position of the filter in the combo.
     */
    public int getIndex()
    {
        return ordinal();
    }

    /**
     * Whether the tree shows the field under this filter: a field is shown when it or a field
     * below it passes, so the path to a shown field stays visible.
     */
    public boolean accepts(FieldMapping field)
    {
        switch (this) {
            case MASKED:
                return field.isMasked() || field.getChildren().stream().anyMatch(this::accepts);
            case UNMASKED:
                return !field.isMasked() || field.getChildren().stream().anyMatch(this::accepts);
            default:
                return true;
        }
    }
}
