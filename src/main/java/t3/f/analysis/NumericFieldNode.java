/*
 * Groups the numeric values of one field under a single node with four typed children (int, long,
 * decimal and double), and sends each value both to this node's own statistics and to the child
 * matching its runtime class. Only children whose count is positive take part: stream() filters
 * them, and getType, the ratio sums, hasChildren and getChildren all build on it. addCount raises
 * this node's count and one child's count, then remembers that child so incrementVisits can
 * forward visits to it. Snapshots are written with type NUMBER and the four child snapshots
 * nested; readDto reads them back and sets MULTIPLE again.
 */
package t3.f.analysis;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.utils.DecimalNumber;

import t3.schema.analysis.dto.FieldSnapshot;
import t3.schema.analysis.dto.ArrayNodeDto;
import t3.schema.analysis.dto.NumericSnapshot;
import app.utils.NumberUtils2;
import app.utils.document.FieldType;

public class NumericFieldNode extends TypedFieldNode
{

    /**
     * One child per numeric FieldType, each built from the same df; all four stay in place even
     * while their counts are zero.
     */
    private TypedFieldNode intChild, longChild, decimalChild, numberChild;

    // the child that the last count went to
    private TypedFieldNode counted;

    public NumericFieldNode( DocumentField df )
    {
        super( df, FieldType.MULTIPLE );

        intChild = FieldFactory.createField( df, FieldType.NUMBER_INT );
        longChild = FieldFactory.createField( df, FieldType.NUMBER_LONG );
        decimalChild = FieldFactory.createField( df, FieldType.NUMBER_DECIMAL );
        numberChild = FieldFactory.createField( df, FieldType.NUMBER );
    }

    // ----------------------------------------------------------------------------

    @Override
    public FieldType getType()
    {
        // More than one counted child gives MULTIPLE, exactly one gives that child's type, and
        // none falls back to NUMBER; for example, only intChild counted yields NUMBER_INT.
        return stream().count() > 1 ? FieldType.MULTIPLE :
                stream().map( TypedFieldNode::getType ).findAny().orElse( FieldType.NUMBER);
    }

    /**
     * Each counted child's ratio is refreshed before it is summed, so this node's ratio covers
     * only the children that received values.
     */
    @Override
    public void updateRatio()
    {
        ratio = stream().mapToDouble( ch -> { ch.updateRatio(); return ch.getRatio(); } ).sum();
    }

    /**
     * Children are always streamed in the fixed order int, long, decimal, number, which sets the
     * order of getChildren and the choice of addCount's findFirst.
     */
    public Stream<TypedFieldNode> stream()
    { return Stream.of( intChild, longChild, decimalChild, numberChild ).filter( ch -> ch.getCount() > 0 ); }

    @Override
    public String getTypeName()
    { return "Numeric"; }

    /**
     * Like updateRatio: refreshes each counted child's ratio2 and keeps their sum instead of
     * computing a share of its own.
     */
    @Override
    void updateStats()
    { ratio2 = stream().mapToDouble( ch -> { ch.updateStats(); return ch.getRatio2(); } ).sum(); }

    @Override
    public double getRatio2()
    { return ratio2; }

    @Override
    public boolean hasChildren()
    { return stream().findAny().isPresent(); }

    @Override
    public boolean isArrayElementsSummary()
    { return false; }

    @Override
    public boolean isArrayElement()
    { return false; }

    @Override
    public String toString()
    { return "Numeric"; }

    // ----------------------------------------------------------------------------

    @Override
    protected void propagateValue( Object value )
    {
        // A value that cannot be turned into a number becomes the Integer 0, so it is counted as
        // an int zero and not dropped.
        value = NumberUtils2.toNumberOptional( value ).orElse( 0 );

        // This node's own statistics see every value before the per-type child gets its copy.
        super.propagateValue( value );

        // Dispatch goes by the runtime class after conversion; a Number of any other class, such
        // as Float, reaches no child.
        if ( value instanceof DecimalNumber )
        {
            decimalChild.propagateValue(value);
        }
        else if ( value instanceof Double )
        {
            numberChild.propagateValue( (Number)value );
        }
        else if ( value instanceof Integer )
        {
            intChild.propagateValue( (Number)value );
        }
        else if ( value instanceof Long )
        {
            longChild.propagateValue( (Number)value );
        }
    }

    // ----------------------------------------------------------------------------

    public TypedFieldNode[] getChildren()
    { return stream().collect( Collectors.toList() ).toArray( new TypedFieldNode[ 0 ] ); }

    /**
     * The node count always grows; a type outside the four numeric cases changes no child count,
     * because the switch has no default.
     */
    public void addCount( FieldType type, long addCount )
    {
        count += addCount;
        switch ( type ) {
            case NUMBER_INT:intChild.count += addCount;break;
            case NUMBER_LONG:longChild.count += addCount;break;
            case NUMBER_DECIMAL:decimalChild.count += addCount;break;
            case NUMBER:numberChild.count += addCount;break;
        }
        // counted becomes null when no counted child has this type, for example when addCount is
        // zero and that child's count is still zero, and later visits then stay on this node.
        counted = stream().filter( ch -> ch.getType() == type ).findFirst().orElse( null );
    }

    /** A visit of this node is one of the child that the last count went to. */
    @Override
    public void incrementVisits()
    {
        // The node visit is recorded first; the child visit is added only when addCount found a
        // matching child.
        super.incrementVisits();
        if ( counted != null )
        { counted.incrementVisits(); }
    }

    // ----------------------------------------------------------------------------

    public NumericSnapshot numericSnapshot()
    {
        NumericSnapshot dto = new NumericSnapshot();
        fillNumericSnapshot(dto);
        return dto;
    }

    /**
     * The type is switched to NUMBER only while the base fields are written; the finally block
     * restores MULTIPLE even if fillSnapshot throws. All four children are then written, including
     * those with zero count.
     */
    protected final void fillNumericSnapshot(NumericSnapshot dto)
    {
        // stored as NUMBER, the in-memory type stays MULTIPLE
        type = FieldType.NUMBER;
        try {
            super.fillSnapshot(dto);
        } finally {
            type = FieldType.MULTIPLE;
        }

        dto.longChild = longChild.snapshot();
        dto.decimalChild = decimalChild.snapshot();
        dto.intChild = intChild.snapshot();
        dto.numberChild = numberChild.snapshot();
    }

    @Override
    public void readDto( ArrayNodeDto d )
    {
        // A DTO that is not a NumericSnapshot fails the cast here. super.readDto sets type from
        // the stored NUMBER, so the next step restores MULTIPLE before each child reads its own
        // nested snapshot.
        NumericSnapshot dto = (NumericSnapshot)d;
        super.readDto( dto );

        type = FieldType.MULTIPLE;
        longChild.readDto( dto.longChild );
        decimalChild.readDto( dto.decimalChild );
        intChild.readDto( dto.intChild );
        numberChild.readDto( dto.numberChild );
    }

    /**
     * snapshot and toDto both give the nested NumericSnapshot, so a parent serializing this node
     * keeps the per-type children.
     */
    @Override
    public FieldSnapshot snapshot()
    { return numericSnapshot(); }

    @Override
    public ArrayNodeDto toDto()
    {
        return numericSnapshot();
    }
}
