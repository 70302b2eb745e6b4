package app.compare;

import app.utils.document.DocNode;

/**
 * An immutable pair of source and target nodes. Either side may be null, and equals and hashCode
 * handle that.
 */
public class NodePair
{
    private final DocNode source;
    private final DocNode target;

    public static NodePair of(final DocNode source, final DocNode target)
    {
        return new NodePair(source, target);
    }

    private NodePair(final DocNode source, final DocNode target)
    {
        this.source = source;
        this.target = target;
    }

    public DocNode getSource()
    {
        return source;
    }

    public DocNode getTarget()
    {
        return target;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        final NodePair that = (NodePair)o;

        // Two pairs are equal when each side is equal or both sides are null. This matches
        // hashCode, so pairs work as set and map keys as far as DocNode's own equality
        // allows.
        if (source != null ? !source.equals(that.source) : that.source != null)
            return false;

        if (target != null ? !target.equals(that.target) : that.target != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // A null side hashes as 0. For example, (null, null) gives 0 and (s, null) gives 31 times
        // the hash of s.
        int result = source != null ? source.hashCode() : 0;
        result = 31 * result + (target != null ? target.hashCode() : 0);

        return result;
    }

    @Override
    public String toString()
    {
        return "SourceTargetFieldPair{" +
                "sourceField=" + source +
                ", targetField=" + target +
                '}';
    }
}
