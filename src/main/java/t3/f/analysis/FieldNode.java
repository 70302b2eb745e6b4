package t3.f.analysis;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

import app.utils.document.FieldType;
import t3.schema.analysis.dto.ArrayNodeDto;
import t3.schema.analysis.dto.ChartLabelHost;
import t3.schema.analysis.dto.FieldSnapshot;

/**
 * Base of the analysis tree. Each node carries a count, a ratio, visits and a tag, and its parent
 * is null only at the root.
 */
public abstract class FieldNode {
    protected FieldNode() {
        this.parent = null;
    }

    FieldNode(final FieldNode parent) {
        this.parent = parent;
    }

    FieldNode parent;
    public final FieldNode getParent() {
        return parent;
    }

    long count = 0L;
    public final long getCount() {
        return count;
    }
    double ratio = 0.0;
    public final double getRatio() {
        return ratio;
    }

    /**
     * Recomputes the ratio of this node.
     */
    public abstract void updateRatio();

    /**
     * Updates the statistics derived from the counts of this node.
     */
    abstract void updateStats();

    /**
     * Returns true if this node has any children.
     * @return true if this node has any children; otherwise false.
     */
    public abstract boolean hasChildren();

    long visits = 0;
    public long getVisits() {
        return visits;
    }

    public void incrementVisits() {
        visits += 1;
    }

    /**
     * Returns the list of parent fields of this field. $root.foo.bar -> [$root, $root.foo, $root.foo.bar].
     *
     * @return The array of parent fields of this field, in the order of parentage,
     * the root + 1st-level parent + 2nd-level parent etc.
     */
    public List getPath() {
        // Each ancestor is inserted at index 0, so the root ends up first and this field last.
        final ArrayList<FieldNode> result = new ArrayList<>();

        FieldNode c = this;
        do {
            result.add(0, c);
            c = c.getParent();
        } while (c != null);

        return result;
    }

    /**
     * Never null, because both the setter and readDto map null to "".
     */
    private String tag = "";
    public String getTag() {
        return Strings.nullToEmpty(tag);
    }

    public void setTag(final String tag) {
        this.tag = Strings.nullToEmpty(tag);
    }

    public abstract ArrayNodeDto toDto();

    protected final void writeDto(final ArrayNodeDto result) {

        result.tag = tag;
        result.visits = visits;
        result.count = count;
        result.ratio = ratio;
    }

    /**
     * Picks the node class from the DTO class. Value DTOs need a DocumentField parent, or the cast
     * fails. Any other DTO type throws NotImplementedException.
     */
    public static FieldNode create(final FieldNode parent, final ArrayNodeDto dto) {
        final FieldNode result;

        if (dto instanceof ChartLabelHost) {
            final ChartLabelHost x = (ChartLabelHost) dto;
            result = new DocumentField(parent, x.name).loadDto(x);
        } else if (dto instanceof FieldSnapshot) {
            result = FieldFactory.createNode((DocumentField) parent,
                    FieldType.fromString(((FieldSnapshot) dto).type));
            result.readDto(dto);
        } else {
            throw new NotImplementedException("Not implemented.");
        }

        return result;
    }

    public void readDto(final ArrayNodeDto dto) {
        this.tag = Strings.nullToEmpty(dto.tag);
        this.visits = dto.visits;
        this.count = dto.count;
        this.ratio = dto.ratio;
    }

}
