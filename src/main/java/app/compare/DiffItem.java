package app.compare;

import java.util.Optional;

/**
 * One reported difference. Source or target is empty when the node exists on one side only. Both
 * are present when the values differ.
 */
public class DiffItem
{
    private Optional source;
    final DocumentComparator comparator;
    private Optional target;

    public DiffItem(final DocumentComparator c, final Optional s, final Optional t)
    {
        this.comparator = c;
        this.source = s;
        this.target = t;
    }

    /**
     * Gets the value of the source property.
     *
     * @return a Optional object.
     */
    public Optional getSource()
    {
        return source;
    }

    /**
     * Gets the value of the target property.
     *
     * @return a Optional object.
     */
    public Optional getTarget()
    {
        return target;
    }
}
