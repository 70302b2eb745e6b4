/*
 * Builds a report about analyzed schema fields as rows of name, value and description, each
 * written through the subclass's addRow. describeResult covers a whole field: document totals for
 * the root, or path, occurrence and probability rows worded by what kind of parent the field has.
 * describeFieldType and describeArrayElements cover one typed variant of a field. All three add
 * type-distribution rows through addTypeRows and then reach describeElements, which adds array
 * size rows and lets a ReportVisitor add the node's type-specific rows; describeResult reaches it
 * only for a field with a single child. describeNumericStats adds minimum, maximum, average and
 * zero-count rows for one numeric measure, and every public method returns the writer so calls can
 * be chained.
 */
package app.chart.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.f.analysis.ArrayNode;
import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.TypedFieldNode;
import t3.f.analysis.ObjectNode;
import t3.f.analysis.SavedAnalysis;
import t3.schema.analysis.stats.NumericNode;
import t3.f.distribution.TypeDistributionCharts;
import app.utils.TextUtils;
import t3.utils.gui.chart.style.TypeProbability;

public abstract class SchemaReportWriter
{
    /**
     * Templates below are filled with String.format; "%1s" and "%2s" are plain %s with a minimum
     * width, not argument indexes, so arguments are consumed in order (here the path first, then
     * the wording).
     */
    private static String valueFilterFormat = "This represents the instances where \"%1s\" is %2s.";

    private static String arrayElementSummaryFormat =
            "This is a summary of all elements of type %1s found in array \"%2s\" across all documents.";

    private static String totalDocumentsCollectionDesc = "The total number of documents in this collection.";
    private static String totalDocumentsViewDesc = "The total number of documents in this view.";
    private static String matchingDocsCollectionDesc = "The number of matching documents analyzed in this collection.";
    private static String matchingDocsViewDesc = "The number of matching documents analyzed in this view.";
    private static String fieldNameDesc = "The name of the field.";
    private static String fieldPathDesc = "The complete path name of the field.";
    private static String occurrencesFormat = "The total number of times the %s \"%s\" was found across all documents.";

    private static String occurrencesOfTypeFormat =
            "The total number of times the %s \"%s\" was found to have field type %s across all documents.";

    private static String elementTypeOccurrencesFormat =
            "The total number of elements of \"%1s\" that were found with type %2s across all documents.";

    private static String globalProbabilityDesc = "The global (path) probability of this field.";
    private static String globalFieldTypeProbabilityDesc = "The global (path) probability of this field type.";
    private static String globalElementTypeProbabilityDesc = "The global (path) probability of this array element type.";
    private static String docProbabilityFormat = "This represents the probability that a document contains this field \"%1s\".";

    /**
     * This and the next five templates take three arguments, and the calls in describeResult pass
     * the parent path as both the first and the third, with the member or element name in between.
     */
    private static String subdocumentProbabilityFormat =
            "This represents the probability with which the sub-document \"%s\" contains a field \"%s\".\n\n"
                    + "Note: This is subtly different from the Member-of-Parent Probability, which considers the member probability across all found instances (i.e. not just Object instances) of the parent field \"%s\".";

    private static String objectElementProbabilityFormat =
            "This represents the probability with which an Object element of "
                    + "\"%s\" contains a field \"%s\".\n\n"
                    + "Note: This is subtly different from the Member-of-Element Probability, which considers the member probability across all found elements (i.e. not just Object elements) of the array \"%s\".";

    private static String arrayElementProbabilityFormat =
            "This represents the probability with which the array \"%s\" contains an element \"%s\".\n\n"
                    + "Note: This is subtly different from the Element-of-Parent "
                    + "probability, which considers the member probability across all found instances "
                    + "(i.e. not just Array instances) of the parent field \"%s\".";

    private static String parentMemberProbabilityFormat =
            "This represents the probability that the parent field \"%s\" contains a field \"%s\".\n\n"
                    + "Note: This is subtly different from the In-Subdocument Probability, which only considers "
                    + "the member probability across Object instances of the parent field \"%s\".";

    private static String objectElementMemberFormat =
            "This represents the probability that an element of \"%s\" contains a field \"%s\".\n\n"
                    + "Note: This is subtly different from the In-Object-Element Probability, which only considers the "
                    + "element probability across Object elements of the array \"%s\".";

    private static String arrayParentFormat =
            "This represents the probability that the parent field \"%s\" contains an element \"%s\".\n\n"
                    + "Note: This is subtly different from the In-Array Probability, which only considers "
                    + "the member probability across Array instances of the parent field \"%s\".";

    private static String fieldTypesFormat =
            "The different field types the %s \"%s\" was found to have across documents.";

    /**
     * Used as a prefix with the type name appended directly, so type "String" gives the
     * description "Field type :String".
     */
    private static String fieldTypeLabel = "Field type :";
    private static String arrayElementTypeLabel = "Array element type :";
    private static String typeProbabilityFormat = "The probability with which the field \"%s\" was found to have type %s, across all documents.";

    private static String elementTypeProbabilityFormat =
            "The probability with which an element of array \"%1s\" is found to be of type %2s.";

    private static String avgElementsFormat = "The average number of elements contained in Array %s of \"%s\".";
    private static String totalElementsFormat = "The total number of elements found across all Array %s of \"%s\".";
    private static String elementTypesFormat = "The various element types found across all Array %s of \"%s\".";
    private static String docsContainingFormat = "The number of documents that contain \"%s\".";
    private static String docsContainingTypeFormat = "The number of documents that contain \"%s\" with type %s.";
    private static String docsContainingElementTypeFormat = "The number of documents that contain elements of \"%s\" with type %s.";
    private static String minValueFormat = "The minimum value found in all %s instances of this field.";
    private static String maxValueFormat = "The maximum value found in all %s instances of this field.";
    private static String avgValueFormat = "The average value found in all %s instances of this field.";
    private static String zeroCountFormat = "The number of times %s instances of this field were 0 across all documents.";
    private static String emptyStringDesc = "The number of String instances of this field that are empty.";
    /**
     * Unlike the private templates above, these are package-private or public, so other classes
     * can reach them.
     */
    static String whitespaceStringDesc = "The number of String instances of this field that contain only white-space.";
    static String trueBoolDesc = "The number of Bool instances of this field that are true.";
    static String falseBoolDesc = "The number of Bool instances of this field that are false.";
    public static final String latestDateDescription = "The latest date value stored.";
    public static final String earliestDateDescription = "The earliest date value stored.";

    /**
     * Describes a single field.
     *
     * @param f the field
     * @param r the analysis result
     * @return the writer instance
     */
    public SchemaReportWriter describeResult(DocumentField f, SavedAnalysis r)
    {
        // The root stands for the analyzed document set, so it gets document totals instead of
        // path and probability rows; whether the source is a view only changes the wording.
        if (f.isRoot()) {
            addRow("Number of Matching Documents Analyzed", String.valueOf(f.getCount()),
                    r.getSource().isView() ? matchingDocsViewDesc : matchingDocsCollectionDesc);

            // The analysis keeps the collection's document count in its duration; a negative one is
            // shown as "unknown" instead of a number.
            addRow("Total Number of Documents in " + (r.getSource().isView() ? "View" : "Collection"),
                    r.getDuration() < 0L ? "unknown" : String.valueOf(r.getDuration()),
                    r.getSource().isView() ? totalDocumentsViewDesc : totalDocumentsCollectionDesc);
        } else {
            // The shortened full path is used both as the row value and inside the descriptions
            // below; it is reassigned to the parent's path once a parent branch is taken.
            String name = InspectorPanel.shorten(f.getFullPath());

            addRow("Path Name", name, fieldPathDesc);

            // Chooses the noun for the description, e.g. an array element at "tags" gives 'The
            // total number of times the element "tags" was found across all documents.'
            String typeObject = f.isArrayElement() ? "element" : "field";
            addRow("Total Occurrences", String.valueOf(f.getCount()), String.format(occurrencesFormat, typeObject, name));
            addRow("Total Containing Documents", String.valueOf(f.getVisits()), String.format(docsContainingFormat, name));
            // getRatio goes through formatPercent, so a ratio of 0.4567 shows as "45.7%".
            addRow("Global Probability", formatPercent(f.getRatio()), globalProbabilityDesc);

            // Every branch below adds getParentRatio under an "In-..." label and, when the parent
            // is not the root, getDocRatio under a "...-of-..." label; the branch only decides the
            // wording and which name of the field appears in it.
            DocumentField p = f.getParentField();

            // A missing or root parent means a top-level field, which gets only the single
            // In-Document row.
            if ((p != null) && !p.isRoot()) {
                // A parent that summarizes array elements means the field is a member of object
                // elements of that array, checked before the field's own array-element flag.
                if (p.isArrayElementsSummary()) {
                    name = InspectorPanel.shorten(p.getFullPath());

                    addRow("In-Object-Element Probability", formatPercent(f.getParentRatio()),
                            String.format(objectElementProbabilityFormat, name, InspectorPanel.shorten(f.getName()), name));

                    addRow("Member-of-Element Probability", formatPercent(f.getDocRatio()),
                            String.format(objectElementMemberFormat, name, InspectorPanel.shorten(f.getName()), name));
                } else if (f.isArrayElement()) {
                    name = InspectorPanel.shorten(p.getFullPath());

                    addRow("In-Array Probability", formatPercent(f.getParentRatio()),
                            String.format(arrayElementProbabilityFormat, name, InspectorPanel.shorten(f.getRawName()), name));

                    addRow("Element-of-Parent Probability", formatPercent(f.getDocRatio()),
                            String.format(arrayParentFormat, name, InspectorPanel.shorten(f.getRawName()), name));
                } else {
                    name = InspectorPanel.shorten(p.getFullPath());

                    addRow("In-Subdocument Probability", formatPercent(f.getParentRatio()),
                            String.format(subdocumentProbabilityFormat, name, InspectorPanel.shorten(f.getName()), name));

                    addRow("Member-of-Parent Probability", formatPercent(f.getDocRatio()),
                            String.format(parentMemberProbabilityFormat, name, InspectorPanel.shorten(f.getName()), name));
                }
            } else {
                addRow("In-Document Probability", formatPercent(f.getParentRatio()),
                        String.format(docProbabilityFormat, InspectorPanel.shorten(f.getName())));
            }
        }

        // Type-distribution rows are added for every field, the root included, after its own rows.
        addTypeRows(f);

        // Only a field with exactly one child has that child described in the same report, under
        // the field's path, so findFirst().get() always has a value here; with zero or several
        // children no per-type rows are added.
        if (f.getChildren().size() == 1) {
            describeElements(f.getChildren().stream().findFirst().get(), InspectorPanel.shorten(f.getFullPath()));
        }
        return this;
    }

    /**
     * Describes the array elements of the given field.
     *
     * @param f the array elements analysis field
     * @param d the array field
     * @return the writer object
     */
    public SchemaReportWriter describeArrayElements(TypedFieldNode f, DocumentField d)
    {
        // Path and name come from the array field d, while the type, counts and ratios come from
        // the typed element node f.
        String path = InspectorPanel.shorten(d.getFullPath());
        String name = InspectorPanel.shorten(d.getName());

        addRow("Type", "Summary of array elements", String.format(arrayElementSummaryFormat, f.getTypeName(), path));
        addRow("Name", name, fieldNameDesc);
        addRow("Path Name", path, fieldPathDesc);
        // The description is the label plus the type name, e.g. "Array element type :String".
        addRow("Array Element Type", f.getTypeName(), arrayElementTypeLabel + f.getTypeName());
        addRow("Total Occurrences", String.valueOf(f.getCount()), String.format(elementTypeOccurrencesFormat, path, f.getTypeName()));
        addRow("Total Containing Documents", String.valueOf(f.getVisits()), String.format(docsContainingElementTypeFormat, path, f.getTypeName()));
        addRow("Global Probability", formatPercent(f.getRatio()), globalElementTypeProbabilityDesc);

        // getRatio2 is reported separately from the global getRatio of the row above, under the
        // element-type heading.
        addRow("Element Type Probability", formatPercent(f.getRatio2()),
                String.format(elementTypeProbabilityFormat, path, f.getTypeName()));

        addTypeRows(f);

        // Element rows are named by the array's shortened path rather than the element node's own.
        describeElements(f, path);
        return this;
    }

    /**
     * Adds an optional heading row with an empty value, then one sentence row with no key and no
     * description per collected type probability; with an empty distribution it returns before the
     * heading, so no label appears without rows beneath it.
     */
    private void addTypeRows(FieldNode f)
    {
        List<TypeProbability> dx = new ArrayList<>();
        Optional<String> label = TypeDistributionCharts.typeLabel(f);
        // The distribution list starts empty and is filled by collectDistribution; the label is
        // looked up separately and may be absent.
        TypeDistributionCharts.collectDistribution(f, dx);

        if (dx.isEmpty()) {
            return;
        }

        if (label.isPresent()) {
            addRow(label.get(), "", null);
        }

        for (TypeProbability t : dx) {
            // The "Not set" entry is worded as the chance that the field is absent; every other
            // entry is worded as the chance of that type, with the number formatted by
            // TextUtils.formatProbability.
            if (t.getKey() == "Not set") {
                addRow(null, "This field does not occur with " + TextUtils.formatProbability(t.getProbability().doubleValue()) + " probability.", null);
            } else {
                addRow(null, "The type '" + t.getKey() + "' occurs with " + TextUtils.formatProbability(t.getProbability().doubleValue()) + " probability.", null);
            }
        }
    }

    /**
     * Describes a field type summary.
     *
     * @param typeNode the field type summary analysis field
     * @param f  the field
     * @return the writer instance
     */
    public SchemaReportWriter describeFieldType(TypedFieldNode typeNode, DocumentField f)
    {
        String name = InspectorPanel.shorten(f.getFullPath());
        String fieldName = InspectorPanel.shorten(f.getName());
        String item;
        String desc;

        // Object and array nodes get fixed wording; any other node uses its type name, so type
        // "String" at path "a.b" gives "String instance" and 'This represents the instances where
        // "a.b" is of type String.'
        if (typeNode instanceof ObjectNode) {
            item = "Sub-document instance";

            desc = String.format(valueFilterFormat, name, "a sub-document");
        } else if (typeNode instanceof ArrayNode) {
            item = "Array instance";

            desc = String.format(valueFilterFormat, name, "an array");
        } else {
            item = typeNode.getTypeName() + " instance";

            desc = String.format(valueFilterFormat, name, "of type " + typeNode.getTypeName());
        }

        addRow("Type", item, desc);
        addRow("Name", fieldName, fieldNameDesc);
        addRow("Path Name", name, fieldPathDesc);
        addRow("Field Type", typeNode.getTypeName(), fieldTypeLabel + typeNode.getTypeName());

        // The noun is "element" when the field itself is an array element and "field" otherwise,
        // as in describeResult.
        addRow("Total Occurrences", String.valueOf(typeNode.getCount()),
                String.format(occurrencesOfTypeFormat, f.isArrayElement() ? "element" : "field", name, typeNode.getTypeName()));

        addRow("Total Containing Documents", String.valueOf(typeNode.getVisits()), String.format(docsContainingTypeFormat, name, typeNode.getTypeName()));

        addRow("Global Probability", formatPercent(typeNode.getRatio()), globalFieldTypeProbabilityDesc);

        // getRatio2 is reported as the per-type probability, next to the global getRatio of the
        // row above.
        addRow("Type Probability", formatPercent(typeNode.getRatio2()),
                String.format(typeProbabilityFormat, name, typeNode.getTypeName()));

        addTypeRows(typeNode);

        // Element rows reuse the field's shortened full path as their name.
        describeElements(typeNode, name);
        return this;
    }

    /**
     * Describes the elements of a field of the given name.
     *
     * @param f    the elements' parent field
     * @param name the name of the elements
     * @return the writer instance
     */
    public SchemaReportWriter describeElements(TypedFieldNode f, String name)
    {
        // Only array nodes get element-count rows; other nodes go straight to the visitor below.
        if (f instanceof ArrayNode) {
            ArrayNode arrayNode = (ArrayNode) f;
            // A node that summarizes array elements is worded as nested "elements", any other
            // array node as "instances", e.g. 'The average number of elements contained in Array
            // instances of "tags".'
            String type = arrayNode.isArrayElementsSummary() ? "elements" : "instances";

            // "%1.2f" always shows two decimals, so an average of 2.5 appears as "2.50".
            addRow("Average Number of Elements", String.format("%1.2f", arrayNode.getAverageElementCount()),
                    String.format(avgElementsFormat, type, name));

            addRow("Total Elements", String.valueOf(arrayNode.getTotalElementCount()), String.format(totalElementsFormat, type, name));
        }

        // Every node, array or not, is passed a ReportVisitor bound to this writer and node
        // through applyOptions, so the rows that depend on the node's type come from that visitor.
        f.applyOptions(new ReportVisitor(this, f));
        return this;
    }

    /**
     * Subclasses decide how rows are rendered; the key and description may be null and the value
     * may be empty, as in the rows added by addTypeRows.
     */
    protected abstract void addRow(String key, String value, String desc);

    /**
     * Formats a percentage.
     *
     * @param d the percentage (0.0-1.0)
     * @return the formatted percentage String
     */
    private static String formatPercent(double d)
    {
        // Scales the fraction by 100 and keeps one decimal, with "%%" writing a literal percent
        // sign, so 0.1234 becomes "12.3%".
        return String.format("%1.1f%%", d * 100.0d);
    }

    /**
     * Adds four rows named after the node's measure, e.g. a measure named "Value" gives "Minimum
     * Value", "Maximum Value", "Average Value" and "Value is 0", each description naming the
     * field's type; the values are printed with String.valueOf, without rounding.
     */
    public SchemaReportWriter describeNumericStats(TypedFieldNode f, NumericNode n)
    {
        addRow("Minimum " + n.getMeasureName(), String.valueOf(n.getMinimum()), String.format(minValueFormat, f.getTypeName()));
        addRow("Maximum " + n.getMeasureName(), String.valueOf(n.getMaximum()), String.format(maxValueFormat, f.getTypeName()));
        addRow("Average " + n.getMeasureName(), String.valueOf(n.getAverage()), String.format(avgValueFormat, f.getTypeName()));
        addRow(n.getMeasureName() + " is 0", String.valueOf(n.getZeroCount()), String.format(zeroCountFormat, f.getTypeName()));
        return this;
    }
}
