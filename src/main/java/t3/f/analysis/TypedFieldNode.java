/*
 * Represents one observed type of a document field, holding a list of statistics that receive each
 * value propagated to the node. ratio2 is the node's share of its DocumentField parent's count
 * (refreshRatio); ratio scales that by the parent's ratio, or by the grandparent's for
 * array-element summaries, so parents must update before their children. snapshot writes the base
 * fields, the type name, ratio2 and each statistic's DTO; readDto restores them and offers the
 * stored statistic DTOs to the existing statistics.
 */
package t3.f.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.utils.document.FieldType;
import t3.schema.analysis.dto.FieldSnapshot;
import t3.schema.analysis.dto.ArrayNodeDto;
import t3.schema.analysis.stats.FieldStatistic;
import t3.schema.analysis.stats.NodeVisitor;

public class TypedFieldNode extends FieldNode
{
    /**
     * Filled through addChild; each value from propagateValue goes to every entry, and snapshots
     * list their DTOs in this order.
     */
    protected final List<FieldStatistic> children = new ArrayList<>();
    private ChartEntry entry;

    /**
     * Package-visible so NumericFieldNode can swap it while snapshotting and reset it after
     * reading.
     */
    FieldType type;
    double ratio2 = 0.0;

    // ----------------------------------------------------------------------------

    TypedFieldNode( DocumentField parent, FieldType ft )
    {
        super( parent );
        type = ft;
    }

    /**
     * Leaves type null; fillSnapshot then writes a null type, while getTypeName and toString need
     * it set.
     */
    TypedFieldNode()
    {}

    // ----------------------------------------------------------------------------

    public FieldType getType()
    { return type; }

    public String getTypeName()
    { return type.toString(); }

    protected void refreshRatio()
    {
        // Any parent that is not a DocumentField, null included, gives 0; otherwise it is the
        // share of the parent's count, for example 30 of 120 gives 0.25. Double division makes a
        // zero parent count give NaN or infinity instead of an exception.
        if ( parent == null || !(parent instanceof DocumentField) )
        { ratio2 = 0; }
        else
        { ratio2 = (double)count / (double)parent.count; }
    }

    public double getRatio2()
    { return ratio2; }

    public ArrayNode getArrayParent()
    {
        // Returns the grandparent only when it is an ArrayNode, and null for every other shape of
        // the chain.
        if ( parent == null || parent.parent == null || !(parent.parent instanceof ArrayNode) )
        { return null; }
        return (ArrayNode)parent.parent;
    }

    // ----------------------------------------------------------------------------

    @Override
    void updateStats()
    { refreshRatio(); }

    @Override
    public boolean hasChildren()
    { return false; }

    // ----------------------------------------------------------------------------

    public FieldSnapshot snapshot()
    {
        FieldSnapshot dto = new FieldSnapshot();
        fillSnapshot(dto);
        return dto;
    }

    /**
     * The base fields come first, then the type name (null when unset) and ratio2; each statistic
     * adds its own DTO.
     */
    protected final void fillSnapshot(FieldSnapshot dto)
    {
        super.writeDto( dto );
        dto.type = Optional.ofNullable( type ).map( FieldType::toString ).orElse( null );
        dto.ratio2 = ratio2;

        dto.children.addAll( children.stream().map( FieldStatistic::toDto ).collect( Collectors.toList() ) );
    }

    @Override
    public void readDto( ArrayNodeDto d )
    {
        FieldSnapshot dto = (FieldSnapshot)d;
        super.readDto( dto );
        // Each statistic is offered the stored child DTOs in order and stops at the first whose
        // readDto returns true; a statistic that accepts none keeps its current state.
        children.forEach( ch -> dto.children.stream().anyMatch( ch::readDto ) );

        ratio2 = dto.ratio2;
        // A missing stored type becomes UNKNOWN rather than null.
        type = Optional.ofNullable( dto.type ).map( FieldType::fromString ).orElse( FieldType.UNKNOWN );
    }

    // ----------------------------------------------------------------------------

    @Override
    public void updateRatio()
    {
        // A root node has no parent ratio to scale by, so ratio is ratio2 itself. Otherwise ratio2
        // is scaled by the parent's ratio, for example 0.5 times 0.4 gives 0.2; for array-element
        // summaries the parent is skipped and the grandparent's ratio is used.
        if ( parent == null )
        {
            ratio = ratio2;
            return;
        }

        if (isArrayElementsSummary())
            ratio = parent.parent.ratio * ratio2;
        else
            ratio = parent.ratio * ratio2;
    }

    public boolean isArrayElementsSummary()
    {
        // Checks only the nearest DocumentField ancestor's kind, so deeper ancestors never affect
        // the result.
        DocumentField df = findObjectAncestor();
        return (df != null && df.kind == FieldKind.ARRAY_ELEMENTS_SUMMARY);
    }

    public boolean isArrayElement()
    {
        DocumentField df = findObjectAncestor();
        return (df != null && df.kind == FieldKind.ARRAY_ELEMENT);
    }

    public DocumentField findObjectAncestor()
    {
        // Walks up through getParent and stops at the first DocumentField; null if the chain ends
        // first.
        for ( FieldNode p = parent; p != null; p = p.getParent() )
        {
            if ( p instanceof DocumentField )
            { return (DocumentField)p; }
        }

        return null;
    }

    // ----------------------------------------------------------------------------

    @Override
    public String toString()
    { return type.toString(); }

    public Stream<FieldStatistic> childStream()
    { return children.stream(); }

    /**
     * Keeps statistics whose class is clazz or a subclass of it; the consumer is cast without a
     * check, so its type must accept whatever clazz selects.
     */
    public final void forEachChild( Class<?> clazz, Consumer<? extends FieldStatistic> consumer )
    {
        childStream().filter( f -> clazz.isAssignableFrom( f.getClass() ) )
                .forEach( f ->  ((Consumer<FieldStatistic>)consumer).accept( f ) );
    }

    /**
     * Hands the visitor to every statistic in list order.
     */
    public final void applyOptions( NodeVisitor nf)
    {
        childStream().forEach( f -> f.accept( nf ) );
    }

    public final void addChild(FieldStatistic report) {
        children.add(report);
    }

    void setEntry( ChartEntry entry )
    { this.entry = entry; }

    ChartEntry getEntry()
    { return entry; }

    /**
     * Each statistic receives the value once per call, with no filtering here.
     */
    protected void propagateValue( Object value )
    { children.forEach( ff -> ff.addValue( value ) ); }

    // ----------------------------------------------------------------------------

    @Override
    public ArrayNodeDto toDto()
    { return snapshot(); }
}
