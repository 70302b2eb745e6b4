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
     * Whether the tree shows the field under this filter.
     */
    public boolean accepts(FieldSelection field)
    {
        switch (this) {
            case MASKED:
                return field.isMasked();
            case UNMASKED:
                return !field.isMasked();
            default:
                return true;
        }
    }
}
