/*
 * Turns schema-analysis nodes into JavaFX chart nodes, all sized by the width and height given at
 * construction and passed the showPercent flag. collectDistribution reduces a field node to type
 * names with probabilities, weighting child ratio2 values by how often each field occurs and
 * adding a Not set share for missing fields, then sorts them. createChart draws that list as a bar
 * chart when it has more than four types and as a pie otherwise. The other create methods chart
 * array distributions, histogram bars, binary subtype counts, boolean counts and a five-value
 * report, and toChartEntry gives known type names fixed colors.
 */
package t3.f.distribution;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.eclipse.swt.graphics.RGB;

import t3.f.analysis.ArrayNode;
import t3.schema.analysis.HistogramBar;
import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.NumericFieldNode;
import t3.f.analysis.ObjectNode;
import t3.f.analysis.TypedFieldNode;
import t3.schema.analysis.stats.ArrayDistribution;
import t3.schema.analysis.stats.ChartNode;
import t3.schema.analysis.stats.ColumnNode;
import t3.schema.analysis.stats.NodeKind;
import t3.schema.analysis.stats.NumericNode;
import app.utils.TextUtils;
import app.utils.document.BinarySubType;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.chart.style.ShareChartBuilder;
import t3.utils.gui.chart.style.ChartDataBuilder;
import t3.utils.gui.chart.style.TypeProbability;

public class TypeDistributionCharts
{
    /**
     * Key for the share of parent documents lacking the field; colorFor also gives it its own
     * color.
     */
    public static final String NOT_SET_LABEL = "Not set";
    private final double width;
    private final double height;
    private final boolean showPercent;

    //--------------------------------------------------------------------------------------------------------------------

    public TypeDistributionCharts( double width, double height, boolean showPercent )
    {
        this.width = width;
        this.height = height;
        this.showPercent = showPercent;
    }

    //--------------------------------------------------------------------------------------------------------------------

    public static Optional<String> typeLabel( FieldNode f )
    {
        // Checks run in the same order as collectDistribution, so the title matches the
        // distribution drawn; other node kinds get no title.
        String label;

        if ( f instanceof ObjectNode )
        {
            label = "Type distribution for object instance";
        }
        else if ( f instanceof NumericFieldNode )
        {
            label = "Type distribution for numeric instance";
        }
        else if ( f instanceof ArrayNode )
        {
            label = "Type distribution for array elements";
        }
        else if ( f instanceof DocumentField )
        {
            label = "Type distribution";
        }
        else
        {
            return Optional.empty();
        }

        return Optional.of( label );
    }

    //--------------------------------------------------------------------------------------------------------------------

    public static void collectDistribution( FieldNode f, List<TypeProbability> data )
    {
        // Cleared first so a reused list holds no stale entries, even on the early returns that
        // leave it empty.
        data.clear();

        // Keyed by type name; compute adds the contributions of different fields that share a
        // type.
        HashMap<String, Double> map = new HashMap<>();

        if ( f instanceof ObjectNode )
        {
            accumulate( ((ObjectNode) f).getFields(), map );
        }
        else if ( f instanceof NumericFieldNode )
        {
            NumericFieldNode nfn = (NumericFieldNode) f;
            // Child ratio2 values are divided by their sum so the shares add up to 1; int 0.3 and
            // double 0.1 give 0.75 and 0.25.
            double total = Arrays.stream( nfn.getChildren() ).mapToDouble( TypedFieldNode::getRatio2 ).sum();

            map.putAll( Arrays.stream( nfn.getChildren() ).collect(
                    Collectors.toMap( tfn -> tfn.getType().toString(), tfn -> tfn.getRatio2() / total ) ) );
        }
        else if ( f instanceof ArrayNode )
        {
            accumulate( ((ArrayNode) f).getElementFields(), map );
        }
        else if ( f instanceof DocumentField )
        {
            DocumentField df = (DocumentField) f;

            // At the root the first child must be an ObjectNode, or the cast fails; a root with no
            // children leaves the data empty.
            if ( df.getParentField() == null )
            {
                Optional<?> obj = df.getChildren().stream().findFirst();
                if ( !obj.isPresent() )
                {
                    return;
                }
                accumulate( ((ObjectNode) obj.get()).getFields(), map );
            }
            else
            {
                // Each child's share is scaled by the parent ratio; with parent ratio 0.8, String
                // at 0.75 and Int32 at 0.25 give 0.6 and 0.2, and Not set then adds 0.2.
                df.getChildren().forEach( tfn -> map.compute( tfn.getTypeName(), ( k, v ) ->
                        tfn.getRatio2() * df.getParentRatio() + Optional.ofNullable( v ).orElse( 0.0 )
                ) );
            }
            // the field is missing in part of the parent's documents
            if (df.getParentField() != null && df.getParentRatio() < 1.0)
            {
                map.put(NOT_SET_LABEL, 1.0 - df.getParentRatio());
            }
        }
        else
        { return; }

        if ( map.isEmpty() )
        { return; }

        // Sorted by probability, highest first; ties go in reverse name order, so String precedes
        // Int32 at equal values.
        data.addAll( map.entrySet().stream()
                .sorted(( a,  b) -> {
                    int c = Double.compare( b.getValue(), a.getValue() );
                    if ( c == 0 )
                    { return b.getKey().compareTo( a.getKey() ); }
                    return c;
                } )
                .map( TypeDistributionCharts::toChartEntry ).collect( Collectors.toList() ) );
    }

    public Optional<Node> createChart( FieldNode f )
    {
        List<TypeProbability> data = new ArrayList<>();

        collectDistribution( f, data );
        if ( data.isEmpty() )
        { return Optional.empty(); }

        // More than four types become a bar chart at full size; up to four become a pie with a
        // fixed range of 0 to 1, one category, and a scaled height of 120.
        if ( data.size() > 4 )
        {
            return Optional.of(
                    new ShareChartBuilder( showPercent ).setData( ChartDataBuilder.ofEntries( data ).build() )
                            .setLabelFormat( ( name, value ) ->
                                    "The type '" + name + "' occurs with " + value + " probability." )
                            .enableLegend().setSize( width, height )
                            .setHeight( height ).enableGrid().buildBarChart()
            );
        }

        return Optional.of(
                new ShareChartBuilder( showPercent ).setData( ChartDataBuilder.ofEntries( data ).build() )
                        .setCategory( ( f2 ) -> "Type" )
                        .setTooltipFormat( ( entry, pair, value ) ->
                                "The type '" + entry.getKey() + "' occurs with " + value + " probability." )
                        .enableLegend().setRange( 0.0, 1.0 ).setSize( width, SwtUtils.scaleSize( 120 ) )
                        .setHeight( SwtUtils.scaleSize( 120 ) ).enableGrid().buildPieChart()
        );
    }

    /**
     * Only names known to colorFor get a color; all others keep the builder's default.
     */
    private static TypeProbability toChartEntry( Map.Entry<String, Double> entry )
    {
        TypeProbability item = new TypeProbability( entry.getKey(), entry.getValue() );
        colorFor(entry.getKey()).ifPresent(item::setColor);
        return item;
    }

    private static Optional<RGB> colorFor( String type )
    {
        // Matches the type names written into the map, plus NOT_SET_LABEL; any other name gets no
        // color.
        switch (type) {
            case "String" :
                return Optional.of(new RGB(0x2, 0x3e, 0x9));
            case "Object" :
                return Optional.of(new RGB(0x68, 0xc9, 0x73));
            case "Array" :
                return Optional.of(new RGB(0x5, 0xbe, 0x1b));
            case "Bool" :
                return Optional.of(new RGB(0x38, 0x5b, 0x3c));
            case "Double" :
                return Optional.of(new RGB(0x3e, 0x38, 0x0));
            case "Int32" :
                return Optional.of(new RGB(0xc9, 0xbf, 0x63));
            case "Int64" :
                return Optional.of(new RGB(0xbe, 0xab, 0x0));
            case NOT_SET_LABEL :
                return Optional.of(new RGB(0xaf, 0xa6, 0xbf));
        }

        return Optional.empty();
    }

    // weights each field's type ratios by the field's share of all given fields
    private static void accumulate( Collection<DocumentField> fields, HashMap<String, Double> map )
    {
        // total sums every field's parent ratio, so each contribution is ratio2 times that field's
        // share of it. Field A at 0.6 all String and field B at 0.2 all Int32 give a total of 0.8,
        // String 0.75 and Int32 0.25.
        double total = fields.stream().map( DocumentField::getParentRatio )
                .reduce( 0.0, (acc, r) -> acc + r );

        fields.forEach( df -> df.getChildren().forEach( tfn ->
                map.compute( tfn.getTypeName(), ( k, v ) ->
                        tfn.getRatio2() * df.getParentRatio() / total + Optional.ofNullable( v ).orElse( 0.0 )
                ) ) );
    }

    //--------------------------------------------------------------------------------------------------------------------

    public Optional<Node> createArrayChart( ArrayDistribution sec )
    {
        // Copied into a new list so the padding below leaves the entries of sec untouched.
        List<Map.Entry<String, Double>> data = sec.getEntries().stream().collect( Collectors.toList() );
        if (data.isEmpty()) {
            return Optional.empty();
        }
        // pad with empty bars so the chart always shows at least ten
        while (data.size() < 10) {
            data.add(new AbstractMap.SimpleEntry<>("", 0.0));
        }

        // Each value becomes a share of sec.getTotal(); the label format receives the label and
        // that share in that order.
        Node vbox = new ShareChartBuilder( showPercent).setValues( ChartDataBuilder.ofValues( data.stream()
                .map( e -> new AbstractMap.SimpleEntry<>( e.getKey(), e.getValue() / sec.getTotal() ) )
                .collect( Collectors.toList() ) ) ).setSize( width, height )
                .setHeight( height )
                .setLabelFormat( ( lbl, value ) -> String.format( sec.getFormat(), lbl, value ) )
                .enableAnimation().enableZoom().enableLegend().buildChart();

        return Optional.of( vbox );
    }

    //--------------------------------------------------------------------------------------------------------------------

    public Optional<Node> createPairChart( NumericNode node )
    {
        // A node without histogram entries yields no chart.
        Optional<List<HistogramBar>> entries = node.findEntries();
        if (!entries.isPresent()) {
            return Optional.empty();
        }

        // The HistogramBar itself is the entry key, so the tooltip can cast the key back and
        // read both compared values. The category text comes from getLabel.
        Node vbox = new ShareChartBuilder( showPercent ).setValues( ChartDataBuilder.ofEntries( entries.get().stream()
                .map( thePair -> new TypeProbability( thePair, thePair.getValue() ) )
                .collect( Collectors.toList() ) ) )
                .setCategory( (Function<HistogramBar, Object>) HistogramBar::getLabel )
                .setTooltipFormat( ( entry, tuple, value ) ->
                {
                    // The cast holds because each entry's key was set to its HistogramBar above;
                    // the format receives the value, then the described left and right values.
                    HistogramBar pair = (HistogramBar) entry.getKey();
                    String left = TextUtils.describe( pair.leftValue );
                    String right = TextUtils.describe( pair.rightValue );

                    return String.format( node.getFormat(), value, left, right );
                } ).setSize( width, height )
                .setHeight( height ).enableAnimation().enableZoom()
                .enableTooltips().enableLegend().buildChart();

        return Optional.of( vbox );
    }

    //--------------------------------------------------------------------------------------------------------------------

    public Optional<Node> createByteChart( ChartNode chart )
    {
        // Each subtype count is divided by the sum of all counts, and the key's byte value is
        // mapped to its subtype name.
        long total = chart.getSubTypeCounts().values().stream().mapToLong( l -> l ).sum();

        Node vbox = new ShareChartBuilder( showPercent )
                .setData( ChartDataBuilder.ofValues( chart.getSubTypeCounts().entrySet().stream().collect(
                        Collectors.toMap( e -> BinarySubType.getName( e.getKey().byteValue() ), e -> (double) e.getValue() / (double) total )
                ).entrySet() ).build() )
                .enableLegend().setSize( width, height ).setHeight( height )
                .enableGrid().setLabelFormat( ( lbl, value ) -> String.format( chart.getFormat(), lbl, value ) ).buildBarChart();

        return Optional.of( vbox );
    }

    //--------------------------------------------------------------------------------------------------------------------

    public Optional<Node> createBooleanChart( ColumnNode chart )
    {
        // ImmutableMap keeps insertion order, so the entry put first is drawn first.
        ImmutableMap<Boolean,Double> counts = ImmutableMap.of( true, chart.getTrueCount() / chart.getTotal(), false,
                chart.getFalseCount() / chart.getTotal() );
        ImmutableSet<Map.Entry<Boolean, Double>> set = counts.entrySet();

        // the more frequent value comes first
        if (chart.getTrueCount() < chart.getFalseCount()) {
            counts = ImmutableMap.of( false, chart.getFalseCount() / chart.getTotal(), true,
                    chart.getTrueCount() / chart.getTotal() );
            set = counts.entrySet();
        }

        Node vbox = new ShareChartBuilder( showPercent )
                .setData( ChartDataBuilder.ofValues( set ).build() )
                .setLabelFormat( ( lbl, value ) -> "The value '" + lbl + "' occurs with " + value + " probability." )
                .setSize( width, height ).setHeight( height ).enableGrid().enableLegend()
                .buildBarChart();

        // Only this chart is wrapped in a padded box, using a scaled padding of 20.
        return Optional.of( wrap(new Insets(SwtUtils.scalePadding( 20 )), vbox ) );
    }

    //--------------------------------------------------------------------------------------------------------------------

    private static Region wrap( Insets padding, Node chart )
    {
        // The chart node is the box's single child.
        VBox vbox = new VBox();
        vbox.getChildren().add( chart );
        vbox.setPadding( padding );

        return vbox;
    }

    //--------------------------------------------------------------------------------------------------------------------

    public Optional<Node> createRegion(NodeKind k) {
        // Copies the five values from k into ReportData and renders the ReportSection; the region
        // gets the configured width and a fixed unscaled minimum height of 400, and is always
        // present.
        ReportData v = new ReportData();
        v.fourthValue = k.getFourthValue();
        v.thirdValue = k.getThirdValue();
        v.firstValue = k.getFirstValue();
        v.secondValue = k.getSecondValue();
        v.fifthValue = k.getFifthValue();

        ReportSection rs = new ReportSection(v);

        Region r = rs.render();
        r.setMinSize(width, 400);
        return Optional.of(r);
    }
}
