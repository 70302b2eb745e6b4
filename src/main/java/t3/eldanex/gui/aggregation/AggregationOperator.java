/*
 * Each constant ties a pipeline stage operator name to the lowest server version that offers it
 * and to its specification templates. The constructor wraps the description in a block comment
 * above the skeleton to make the default template, records where the caret belongs in it, and puts
 * it first in the template list before any example templates. getCompatibleOperators filters the
 * constants by server version in declaration order, and fromOperatorName maps a stage's stored
 * operator text back to its constant.
 */
package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import t3.utils.connman.version.MongoServerVersion;

/**
 * The aggregation pipeline stage operators the stage editors offer, with the server version each
 * needs and the specification templates they fill in. The first template of an operator, its
 * default, starts with a comment that describes the operator's parameters.
 */
public enum AggregationOperator {
    /**
     * Arguments are the operator name, the major and minor numbers of the lowest server version,
     * the parameter description, whose extra lines start with "\n * " so they fit the block
     * comment, and the skeleton; any further OperatorTemplate arguments become extra templates.
     */
    ADD_FIELDS("$addFields", 3, 4, "newField - The new field name.\n * expression - The new field expression.", "{\n  newField: expression\n}"),
    BUCKET("$bucket", 3, 4, "groupBy - The expression to group by.\n * boundaries - An array of the lower boundaries for each bucket.\n * default - The bucket name for documents that do not fall within the specified boundaries.\n * output - Fields to include in the output documents in addition to _id.", "{\n  groupBy: expression,\n  boundaries: [ lowerbound1, lowerbound2 ],\n  default: literal,\n  output: {\n    outputN: { accumulator }\n  }\n}"),
    BUCKET_AUTO("$bucketAuto", 3, 4, "groupBy - The expression to group by.\n * buckets - The number of buckets.", "{\n  groupBy: expression,\n  buckets: number\n}"),
    COLL_STATS("$collStats", 3, 4, "latencyStats - Adds latency statistics to the output.\n * storageStats - Adds storage statistics to the output.\n * count - Adds the count of documents to the output.", "{\n  latencyStats: { histograms: false },\n  storageStats: { },\n  count: { }\n}"),
    /**
     * The skeleton is a quoted string rather than a "{\n  " block, so the caret goes to the start
     * of the skeleton, before the opening quote.
     */
    COUNT("$count", 3, 4, "Provide the field name for the count.", "\"count\""),
    FACET("$facet", 3, 4, "outputFieldN - The first output field.\n * stageN - The first aggregation stage.", "{\n  outputField1: [ stage1, stage2 ]\n}"),
    GEO_NEAR("$geoNear", 2, 4, "near - The point to search near.\n * distanceField - The field to store the distance in.\n * maxDistance - The maximum distance in meters.\n * spherical - Whether to use spherical geometry.", "{\n  near: { type: \"Point\", coordinates: [ longitude, latitude ] },\n  distanceField: \"distance\",\n  maxDistance: 2,\n  spherical: true\n}"),
    GRAPH_LOOKUP("$graphLookup", 3, 4, "from - The collection to search.\n * startWith - The expression to start the search with.\n * connectFromField - The field whose value is matched.\n * connectToField - The field matched against.\n * as - The name of the array field added to each document.", "{\n  from: \"collection\",\n  startWith: expression,\n  connectFromField: \"field\",\n  connectToField: \"field\",\n  as: \"output\"\n}"),
    /**
     * GROUP and MATCH are the only constants with an extra template, which comes second in the
     * list, after the default.
     */
    GROUP("$group", 2, 2, "_id - The id of the group.\n * fieldN - The first field name.", "{\n  _id: expression,\n  fieldN: { accumulator: expression }\n}", new OperatorTemplate("Count per value", "{\n  _id: \"$field\",\n  count: { $sum: 1 }\n}")),
    INDEX_STATS("$indexStats", 3, 2, "No parameters.", "{\n  \n}"),
    LIMIT("$limit", 2, 2, "Provide the number of documents to limit.", "10"),
    LOOKUP("$lookup", 3, 2, "from - The target collection.\n * localField - The local join field.\n * foreignField - The target join field.\n * as - The name of the array field added to each document.", "{\n  from: \"collection\",\n  localField: \"field\",\n  foreignField: \"field\",\n  as: \"output\"\n}"),
    MATCH("$match", 2, 2, "query - The query in MQL.", "{\n  \n}", new OperatorTemplate("Equality", "{\n  field: \"value\"\n}")),
    MERGE("$merge", 4, 2, "into - The target collection.\n * on - The fields that identify a document.\n * whenMatched - The action for a matching document.\n * whenNotMatched - The action for a new document.", "{\n  into: \"collection\",\n  on: \"_id\",\n  whenMatched: \"merge\",\n  whenNotMatched: \"insert\"\n}"),
    OUT("$out", 2, 6, "Provide the name of the output collection.", "\"collection\""),
    PROJECT("$project", 2, 2, "specifications - The fields to include or exclude.", "{\n  field: 1\n}"),
    REDACT("$redact", 2, 6, "expression - Any valid expression that resolves to $$DESCEND, $$PRUNE or $$KEEP.", "{\n  $cond: { if: expression, then: \"$$DESCEND\", else: \"$$PRUNE\" }\n}"),
    REPLACE_ROOT("$replaceRoot", 3, 4, "newRoot - The document that replaces the input document.", "{\n  newRoot: \"$field\"\n}"),
    REPLACE_WITH("$replaceWith", 4, 2, "replacementDocument - The document that replaces the input document.", "\"$field\""),
    SAMPLE("$sample", 3, 2, "size - The number of documents to sample.", "{\n  size: 10\n}"),
    SET("$set", 4, 2, "field - The field name.\n * expression - The field's new value.", "{\n  field: expression\n}"),
    /**
     * Its minimum, 5.0, is the highest of any constant, so getCompatibleOperators keeps it only
     * for a version that passes isAtLeast against 5.0.
     */
    SET_WINDOW_FIELDS("$setWindowFields", 5, 0, "partitionBy - The expression to partition by.\n * sortBy - The fields to sort by within a partition.\n * output - The fields to add, each with its window operator.", "{\n  partitionBy: expression,\n  sortBy: { field: 1 },\n  output: {\n    outputField: { windowOperator: expression }\n  }\n}"),
    SKIP("$skip", 2, 2, "Provide the number of documents to skip.", "10"),
    SORT("$sort", 2, 2, "Provide any number of field/order pairs.", "{\n  field: 1\n}"),
    SORT_BY_COUNT("$sortByCount", 3, 4, "expression - The expression to group by.", "\"$field\""),
    UNION_WITH("$unionWith", 4, 4, "coll - The collection whose documents are added.\n * pipeline - The pipeline run on that collection.", "{\n  coll: \"collection\",\n  pipeline: [ ]\n}"),
    UNSET("$unset", 4, 2, "Provide the field name or the array of field names to remove.", "\"field\""),
    UNWIND("$unwind", 2, 2, "path - The path of the array field to unwind.\n * includeArrayIndex - The name of the field for the array index.\n * preserveNullAndEmptyArrays - Whether to output documents for null or empty arrays.", "{\n  path: \"$field\",\n  preserveNullAndEmptyArrays: false\n}");

    private final String operatorName;
    /**
     * Built from the constant's major and minor numbers and compared only in
     * getCompatibleOperators.
     */
    private final MongoServerVersion minimumVersion;
    /**
     * The default template: the description comment followed by the specification skeleton.
     */
    private final String templateDescription;
    /**
     * Where the caret goes in the default template: at the start of the skeleton's first line
     * inside its braces, or at the start of the skeleton.
     */
    private final int cursorPosition;
    /**
     * Holds the default template first, then the constructor's examples in argument order; it is
     * filled once per constant.
     */
    private final List<OperatorTemplate> templates = new ArrayList<>();

    AggregationOperator(String operatorName, int major, int minor, String description, String skeleton,
                        OperatorTemplate... examples) {
        this.operatorName = operatorName;
        this.minimumVersion = MongoServerVersion.ofMajorMinor(major, minor);
        this.templateDescription = "/**\n * " + description + "\n */\n" + skeleton;
        // The text ends with the skeleton, so the skeleton starts at the total length minus the
        // skeleton's length; for LIMIT, with skeleton "10", that is two characters before the end.
        int skeletonStart = templateDescription.length() - skeleton.length();
        // Skipping four characters (the brace, the newline and two spaces) puts the caret on the
        // indented first line. For MATCH, whose skeleton "{\n  \n}" has length 6, the caret lands
        // two characters before the end, just before "\n}". Skeletons without that prefix, such as
        // "10", put it at their first character.
        this.cursorPosition = skeleton.startsWith("{\n  ") ? skeletonStart + 4 : skeletonStart;
        // The default template carries the full commented text, so choosing it restores exactly
        // the string that isTemplateDescription compares against.
        this.templates.add(new OperatorTemplate(StagePreset.DEFAULT.toString(), templateDescription));
        this.templates.addAll(Arrays.asList(examples));
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    /**
     * Whether the specification is still the untouched default template.
     */
    public boolean isTemplateDescription(String specification) {
        // The comparison is exact: any change, even added whitespace, makes it false, and a null
        // specification also gives false.
        return templateDescription.equals(specification);
    }

    /**
     * The operator's templates, the default first. The database and collection the stage runs on
     * do not change them.
     */
    public List<OperatorTemplate> getOperatorSpecificationTemplates(MongoServerVersion version, String database, String collection) {
        // Returns the constant's own list, not a copy, so every caller shares the same list.
        return templates;
    }

    /**
     * @return the operator of the name ("$match"), or null for a name it does not know
     */
    public static AggregationOperator fromOperatorName(String operatorName) {
        // A linear scan over all constants with a case-sensitive exact match; "$Match" or a null
        // name matches nothing and falls through to null.
        for (AggregationOperator operator : values()) {
            if (operator.operatorName.equals(operatorName)) {
                return operator;
            }
        }
        return null;
    }

    /**
     * The operators that the server version supports, in alphabetical order.
     */
    public static List<AggregationOperator> getCompatibleOperators(MongoServerVersion version, String database, String collection) {
        // Keeps declaration order, which is what gives the alphabetical listing; when the version
        // passes no operator's minimum, the list is empty.
        List<AggregationOperator> operators = new ArrayList<>();
        for (AggregationOperator operator : values()) {
            if (version.isAtLeast(operator.minimumVersion)) {
                operators.add(operator);
            }
        }
        return operators;
    }
}
