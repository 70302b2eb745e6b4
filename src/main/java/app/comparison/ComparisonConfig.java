/*
 * Describes a whole comparison run: source and target CollectionConfigs, how documents are paired
 * (by _id or by a list of match fields), which fields are compared under a CompareMode, and
 * numeric options such as batch size, number equivalence and float tolerance. Three constructors
 * chain from the most specific down to the seven-argument form, which supplies the defaults. toMap
 * writes format version 2 as a LinkedHashMap of strings, Booleans, lists and nested collection
 * maps, and fromMapV2 reads that form back; copy uses the pair. fromMap reads legacy maps and
 * fills any gap with defaults, and registerConverters aliases every field for XStream.
 */
package app.comparison;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.maps.MapUtil;
import t3.utils.text.StringEscapers;

/**
 * Contains the configuration data for comparing collection
 */
public class ComparisonConfig {

    // format version written by toMap
    private static final int jm = 2;

    // default precision level for numbers
    public static final double jp = 0.000001d;

    // default batch size
    public static final int jo = 1000;

    // static field set for default MatchableFields
    public static final FieldMatcherList jn = new FieldMatcherList();
    static {
        // Default match list with a single "_id" entry of type N_A; it is one shared static
        // instance that getEffectiveMatchFields returns as is when matching on id.
        jn.addField(new FieldMatcher("_id", MatchType.N_A));
    }

    // source and target collections
    private final CollectionConfig jq;
    private final CollectionConfig jr;

    // if matching is based on id
    private boolean js;

    // fields to match if matching is not based on id
    private final FieldMatcherList jt;

    /**
     * Chooses which list is compared: ALL_FIELDS uses neither list, SPECIFIC_FIELDS uses jv, and
     * any other mode uses jw as exclusions, as getComparisonDescription shows.
     */
    private CompareMode ju;

    // list of fields to use for comparison, if mode is set to specific fields
    private final FieldMatcherList jv;

    // list of fields to not compare if all fields are to be compared except specific ones
    private final FieldMatcherList jw;

    // batch size
    private int jx;

    // are numbers equivalent
    private boolean jy;

    // are floats compared with a tolerance level
    private boolean jz;

    // what tolerance level should be used for float equality
    private double jA;

    // should nulls and missing fields be treated as same, 'true' by default
    private boolean jB;

    /**
     * Base constructor: null field lists become new empty lists, so the three list fields are
     * never null afterwards. Batch size starts at jo (1000), number equivalence is off and
     * null-as-missing is on, while jz stays false and jA stays 0.0 by Java defaults rather than
     * jp.
     */
    public ComparisonConfig(CollectionConfig sourceConfig,
                     CollectionConfig targetConfig,
                     boolean matchOnId,
                     FieldMatcherList matchFields,
                     CompareMode compareMode,
                     FieldMatcherList comparisonFields,
                     FieldMatcherList ignoredFields) {
        // Source and target configs are stored as given, not copied.
        this.jq = sourceConfig;
        this.jr = targetConfig;
        this.js = matchOnId;
        this.jt = (matchFields == null ? new FieldMatcherList(): matchFields);
        this.ju = compareMode;
        this.jv = (comparisonFields == null ? new FieldMatcherList():comparisonFields);
        this.jw = (ignoredFields == null ? new FieldMatcherList(): ignoredFields);

        this.jx = jo;
        this.jy = false;

        this.jB = true;
    }

    public ComparisonConfig(CollectionConfig sourceConfig,
                            CollectionConfig targetConfig,
                            boolean matchOnId,
                            FieldMatcherList matchFields,
                            CompareMode compareMode,
                            FieldMatcherList comparisonFields,
                            FieldMatcherList ignoredFields,
                            int batchSize,
                            boolean numbersEqual,
                            boolean compareFloatsWithTolerance,
                            double floatComparisonTolerance) {
        // Delegates first so the list defaults apply, then overwrites the batch and numeric
        // options, including the tolerance the base form left at 0.0.
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields);
        this.jx = batchSize;
        this.jy = numbersEqual;
        this.jz = compareFloatsWithTolerance;
        this.jA = floatComparisonTolerance;
    }

    public ComparisonConfig(CollectionConfig sourceConfig,
                            CollectionConfig targetConfig,
                            boolean matchOnId,
                            FieldMatcherList matchFields,
                            CompareMode compareMode,
                            FieldMatcherList comparisonFields,
                            FieldMatcherList ignoredFields,
                            int batchSize,
                            boolean numbersEqual,
                            boolean compareFloatsWithTolerance,
                            double floatComparisonTolerance,
                            boolean treatNullAsMissing) {

        // Same chain one level further; only the null-versus-missing flag differs from the
        // eleven-argument form.
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields,
                batchSize, numbersEqual, compareFloatsWithTolerance, floatComparisonTolerance);
        this.jB = treatNullAsMissing;
    }

    public ComparisonConfig copy() {
        // Round-trips through toMap and fromMapV2, so the copy holds lists built by
        // FieldMatcherList.fromList and nested configs built by CollectionConfig.fromMap, with
        // connection names looked up again.
        return ComparisonConfig.fromMapV2(this.toMap());
    }

    /**
     * Build a config data from a legacy map. Anything missing from the map gets its default value.
     *
     * @throws IllegalStateException (as throwned by {@link MapUtil#findMissingKeys(Set, Map)}
     * @param map - the legacy map to read
     * @param sourceConnectionId - connection of the source collection
     * @param targetConnectionId - connection of the target collection
     *
     * @return - the config extracted out of the map
     */
    public static ComparisonConfig fromMap(Map map, UUID sourceConnectionId, UUID targetConnectionId) throws IllegalStateException {

        // Only the version and both nested collection maps are required; every other setting gets
        // a default below.
        Set<String> missingFields = MapUtil.findMissingKeys(Sets.newHashSet("VERSION",
                "sourceCollectionConfig", "targetCollectionConfig"), map);

        if (! missingFields.isEmpty()) {
            throw new IllegalStateException("Comparison config has missing fields: " + missingFields);
        }

        // The cast needs an Integer value; toMap writes its version as an Integer.
        int version = (int) map.get("VERSION");

        FieldMatcherList matchFields = null;
        FieldMatcherList compareFields = null;
        FieldMatcherList ignoreFields = null;

        String batchSizeAsString = null;
        String numbersEqualAsString = null;
        String compareFloatsAsString = null;
        String floatToleranceAsString = null;
        boolean treatNullAsMissing = true;

        // Only version 1 carries field lists and option strings here; for any other version they
        // stay null and every default applies, so version 2 data read through this method gets
        // batch size 1000 whatever it stored.
        if (version == 1) {

            // match fields
            matchFields = FieldMatcherList.fromList((List) map.get("matchFields"));
            compareFields = FieldMatcherList.fromList((List) map.get("comparisonFields"));
            ignoreFields = FieldMatcherList.fromList((List) map.get("ignoredFields"));

            // other parameters
            batchSizeAsString = (String) map.get("batchSize");
            numbersEqualAsString = (String) map.get("numbersEqual");
            compareFloatsAsString = (String) map.get("compareFloatsWithTolerance");
            floatToleranceAsString = (String) map.get("floatComparisonTolerance");
        }

        // add default values for anything that was not in the data
        if (matchFields == null) {
            // A new FieldMatcherList is created from jn rather than reusing the shared static
            // instance.
            matchFields = new FieldMatcherList(jn);
        }

        if (compareFields == null) {
            compareFields = new FieldMatcherList();
        }

        if (ignoreFields == null) {
            ignoreFields = new FieldMatcherList();
        }

        // parse numbers from the map
        int batchSize;
        // A missing or unparsable batch size falls back to jo; for example "abc" gives 1000, while
        // "250" gives 250.
        if (batchSizeAsString == null) {
            batchSize = jo;
        } else {
            try {
                batchSize = Integer.parseInt(batchSizeAsString);

            } catch (NumberFormatException ex) {
                batchSize = jo;
            }

        }

        boolean numbersEquality;
        if (numbersEqualAsString == null) {
            numbersEquality = false;
        } else {
            // Only the exact string "true" turns the flag on; "TRUE" or "yes" read as false.
            numbersEquality = (numbersEqualAsString.equals("true")? true: false);
        }

        boolean compareFloats;
        if (compareFloatsAsString == null) {
            compareFloats = false;
        } else {
            compareFloats = (compareFloatsAsString.equals("true")? true: false);
        }


        double floatTolerance;
        if (floatToleranceAsString == null) {
            // A missing or unparsable tolerance falls back to jp (0.000001).
            floatTolerance = jp;
        } else {
            try {
                floatTolerance = Double.parseDouble(floatToleranceAsString);
            } catch (NumberFormatException ex) {
                floatTolerance = jp;
            }
        }

        // An absent or null value keeps the default true; a present value must be a Boolean for
        // the cast.
        if (map.get("treatNullAsMissing") != null) {
            treatNullAsMissing = (boolean) map.get("treatNullAsMissing");
        }


        // build and return
        CollectionConfig sourceConfig = CollectionConfig.fromLegacyMap((Map) map.get("sourceCollectionConfig"), sourceConnectionId);
        // Both nested maps, the source one above and this target one, go through fromLegacyMap,
        // which accepts only version "5.0.0" and otherwise throws IllegalStateException.
        CollectionConfig targetConfig = CollectionConfig.fromLegacyMap((Map) map.get("targetCollectionConfig"), targetConnectionId);

        // set based on appearance of the field
        boolean matchOnId = map.containsKey("matchOnId") ? (boolean) map.get("matchOnId") : true;

        // matchOnId defaults to true when its key is absent; the compare mode string is passed to
        // CompareMode.fromString even when the key is missing, in which case it receives null.
        return new ComparisonConfig(sourceConfig,
                        targetConfig,
                        matchOnId,
                        matchFields,
                        CompareMode.fromString((String) map.get("compareMode")),
                        compareFields,
                        ignoreFields,
                        batchSize,
                        numbersEquality,
                        compareFloats,
                        floatTolerance, treatNullAsMissing);

    }

    /**
     * Reads the version 2 form toMap writes; each key in the list below must be present, the
     * VERSION value is not checked, and nested maps must be the CollectionConfig.fromMap form with
     * a connectionId key.
     */
    public static ComparisonConfig fromMapV2(Map map) throws IllegalStateException {

        Set<String> missingFields = MapUtil.findMissingKeys(Sets.newHashSet("VERSION",
                "sourceCollectionConfig", "targetCollectionConfig", "matchOnId", "matchFields",
                "compareMode", "comparisonFields", "ignoredFields", "batchSize", "numbersEqual",
                "compareFloatsWithTolerance", "treatNullAsMissing"), map);

        if (! missingFields.isEmpty()) {
            throw new IllegalStateException("Comparison config has missing fields: " + missingFields);
        }

        // match fields
        FieldMatcherList matchFields = FieldMatcherList.fromList((List) map.get("matchFields"));
        FieldMatcherList compareFields = FieldMatcherList.fromList((List) map.get("comparisonFields"));
        FieldMatcherList ignoreFields = FieldMatcherList.fromList((List) map.get("ignoredFields"));

        // The batch size and tolerance values are cast to String, matching how toMap writes them.
        String batchSizeAsString = (String) map.get("batchSize");
        // These flags are stored as the strings "true" and "false"; any other value, including a
        // Boolean true, reads as false.
        boolean numbersEquality = (map.get("numbersEqual").equals("true") ? true: false);
        boolean compareFloats = (map.get("compareFloatsWithTolerance").equals("true") ? true: false);
        String floatToleranceAsString = (String) map.get("floatComparisonTolerance");

        // treatNullAsMissing and matchOnId are stored as Booleans, not strings, so they are cast
        // directly.
        boolean treatNullAsMissing = (boolean) map.get("treatNullAsMissing");

        int batchSize; double floatTolerance;
        try {
            // An unparsable batch size falls back to jo and an unparsable tolerance to jp, as in
            // fromMap.
            batchSize = Integer.parseInt(batchSizeAsString);

        } catch (NumberFormatException ex) {
            batchSize = jo;
        }

        try {
            floatTolerance = Double.parseDouble(floatToleranceAsString);
        } catch (NumberFormatException ex) {
            floatTolerance = jp;
        }

        // build and return
        CollectionConfig sourceConfig = CollectionConfig.fromMap((Map) map.get("sourceCollectionConfig"));
        CollectionConfig targetConfig = CollectionConfig.fromMap((Map) map.get("targetCollectionConfig"));

        return new ComparisonConfig(sourceConfig,
                        targetConfig,
                        (boolean) map.get("matchOnId"),
                        matchFields,
                        CompareMode.fromString((String) map.get("compareMode")),
                        compareFields,
                        ignoreFields,
                        batchSize,
                        numbersEquality,
                        compareFloats,
                        floatTolerance, treatNullAsMissing);
    }

    /**
     * Returns a file system and db friendly map out of the config
     *
     * @return - the constructed map
     */
    public Map toMap() {

        Map map = new LinkedHashMap();
        // The LinkedHashMap keeps the keys in this written order; the version is stored as the
        // Integer 2.
        map.put("VERSION", jm);
        map.put("sourceCollectionConfig", jq.toMap());
        map.put("targetCollectionConfig", jr.toMap());
        map.put("matchOnId", js);
        map.put("matchFields", jt.toList());
        // The mode is written through toString and read back through CompareMode.fromString, so
        // the two must stay in step.
        map.put("compareMode", ju.toString());
        map.put("comparisonFields", jv.toList());
        map.put("ignoredFields", jw.toList());

        // Numbers are written as strings; for example batch size 500 becomes "500" and a tolerance
        // of 0.000001 becomes "1.0E-6", which Double.parseDouble reads back to the same value.
        map.put("batchSize", "" + jx);
        // Flags written as strings here must be read with equals("true"), unlike matchOnId and
        // treatNullAsMissing, which stay Booleans.
        map.put("numbersEqual", ( jy ? "true" : "false"));
        map.put("compareFloatsWithTolerance", (jz ? "true": "false"));
        map.put("floatComparisonTolerance", "" + jA);

        // nulls v/s missing
        map.put("treatNullAsMissing", jB);

        return map;
    }

    public CollectionConfig getSourceConfig() {
        return jq;
    }

    public CollectionConfig getTargetConfig() {
        return jr;
    }

    public boolean isMatchOnId() {
        return js;
    }

    public void setMatchOnId(boolean matchOnId) {
        this.js = matchOnId;
    }

    public FieldMatcherList getEffectiveMatchFields() {
        // When matching on id this returns the shared static jn and ignores jt, so a change made
        // to the returned list would reach every config.
        if (js) {
            return jn;
        } else {
            return jt;
        }
    }

    public FieldMatcherList getMatchFieldList() { return this.jt; }

    public String getMatchFieldsDescription() {
        StringBuilder sb = new StringBuilder();

        boolean first = true;

        // Joins the XML-escaped names of the effective match fields with ", "; the id default
        // gives "_id" and an empty list gives "".
        for (FieldMatcher field : getEffectiveMatchFields() ) {
            if (! first) {
                sb.append(", ");
            }
            sb.append(StringEscapers.XmlEscaper.escape(field.fieldName));

            first = false;
        }

        return sb.toString();
    }

    public void setMatchFields(FieldMatcherList fieldList) {

        // Refills the existing list in place because jt is final, so a list already obtained from
        // getMatchFieldList shows the new entries.
        jt.clear();
        for (FieldMatcher mf : fieldList) {
            jt.addField(mf);
        }
    }

    public CompareMode getCompareMode() {
        return ju;
    }

    public void setCompareMode(CompareMode compareMode) {
        this.ju = compareMode;
    }

    public FieldMatcherList getComparisonFields() {
        return jv;
    }

    public String getComparisonDescription() {

        // ALL_FIELDS returns at once, so neither field list is shown for that mode.
        if( getCompareMode() == CompareMode.ALL_FIELDS ) {
            return "All Fields";
        }

        StringBuilder sb = new StringBuilder();
        FieldMatcherList fieldToDisplay;

        // Any mode other than SPECIFIC_FIELDS is described as all fields minus the ignored list;
        // for example ignored "a" with ANY_OCCURRENCE and "b" with another type give "All fields,
        // except: a (any), b".
        if (ju == CompareMode.SPECIFIC_FIELDS) {
            fieldToDisplay = jv;
        } else {
            fieldToDisplay = jw;
            sb.append("All fields, except: ");
        }

        boolean first = true;

        for (FieldMatcher field : fieldToDisplay) {
            if (! first) {
                sb.append(", ");
            }

            sb.append(StringEscapers.XmlEscaper.escape(field.fieldName));

            if (field.jS == MatchType.ANY_OCCURRENCE) {
                sb.append(" (any)");
            }

            first = false;
        }

        return sb.toString();
    }

    public void setComparisonFields(FieldMatcherList fieldList) {

        // Like setMatchFields, clears and refills the final list in place; setIgnoredFields does
        // the same for jw.
        jv.clear();
        for (FieldMatcher mf : fieldList) {
            jv.addField(mf);
        }
    }

    public FieldMatcherList getIgnoredFields() {
        return jw;
    }

    public void setIgnoredFields(FieldMatcherList fieldList) {

        jw.clear();
        for (FieldMatcher mf : fieldList) {
            jw.addField(mf);
        }
    }

    public int getBatchSize() {
        return jx;
    }

    public void setBatchSize(int batchSize) {
        this.jx = batchSize;
    }

    public boolean isNumbersEqual() {
        return jy;
    }

    public void setNumbersEqual(boolean numbersEqual) {
        this.jy = numbersEqual;
    }

    public boolean isCompareFloatsWithTolerance() {
        return jz;
    }

    public void setCompareFloatsWithTolerance(boolean compareFloatsWithTolerance) {
        this.jz = compareFloatsWithTolerance;
    }

    public double getFloatComparisonTolerance() {
        return jA;
    }

    public void setFloatComparisonTolerance(double floatComparisonTolerance) {
        this.jA = floatComparisonTolerance;
    }

    public void setTreatNullAsMissing(boolean treatNullAsMissing) {
        this.jB = treatNullAsMissing;
    }

    public boolean isTreatNullAsMissing() {
        return jB;
    }

    public boolean isValid() {

        // Always reports true; no setting is checked.
        return true;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ComparisonConfig that = (ComparisonConfig) o;

        // Collection configs are compared with their own equals, which leaves out the connection
        // display name.
        if (!Objects.equals(jq, that.jq)) {
            return false;
        }
        if (!Objects.equals(jr, that.jr)) {
            return false;
        }

        if (ju != that.ju) {
            return false;
        }

        if (jt == null) {
            return that.jt == null;
        } else {
            if (that.jt == null) {
                return false;
            }

            if (jt.size() != that.jt.size()) {
                return false;
            } else {
                // List fields are compared entry by entry in order with FieldMatcher.equals, so
                // the same fields in a different order are not equal.
                for (int i = 0; i < jt.size(); i++) {
                    FieldMatcher a = jt.getField(i);
                    FieldMatcher b = that.jt.getField(i);
                    if (!a.equals(b)) {
                        return false;
                    }
                }
            }
        }

        if (jv == null) {
            return that.jv == null;
        } else {
            if (that.jv == null) {
                return false;
            }

            if (jv.size() != that.jv.size()) {
                return false;
            } else {
                for (int i = 0; i < jv.size(); i++) {
                    FieldMatcher a = jv.getField(i);
                    FieldMatcher b = that.jv.getField(i);
                    if (!a.equals(b)) {
                        return false;
                    }
                }
            }
        }

        if (jw == null) {
            return that.jw == null;
        } else {
            if (that.jw == null) {
                return false;
            }

            if (jw.size() != that.jw.size()) {
                return false;
            } else {
                for (int i = 0; i < jw.size(); i++) {
                    FieldMatcher a = jw.getField(i);
                    FieldMatcher b = that.jw.getField(i);
                    if (!a.equals(b)) {
                        return false;
                    }
                }
            }
        }

        // The scalar options are compared last, and each of them, tolerance and null handling
        // included, counts for equality.
        if (jx != that.jx) {
            return false;
        }
        if (jy != that.jy) {
            return false;
        }
        if (js != that.js) {
            return false;
        }
        if (jz != that.jz) {
            return false;
        }
        // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0.
        if (Double.compare(jA, that.jA) != 0) {
            return false;
        }
        if (jB != that.jB) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes source, target, compare mode, each entry of the three lists in order, batch size
        // and number equivalence with the usual multiplier 31; ju must be non-null here. Fields
        // left out of the hash are still checked by equals, so equal configs always get equal
        // hashes.
        int result = (jq != null ? jq.hashCode() : 0);
        result = 31 * result + (jr != null ? jr.hashCode() : 0);
        result = 31 * result + ju.hashCode();

        for (FieldMatcher field : jt) {
            result = 31 * result + (field != null ? field.hashCode() : 0);
        }

        for (FieldMatcher field : jv) {
            result = 31 * result + (field != null ? field.hashCode() : 0);
        }

        for (FieldMatcher field : jw) {
            result = 31 * result + (field != null ? field.hashCode() : 0);
        }

        result = 31 * result + jx;
        result = 31 * result + (jy ? 1: 0);

        return result;
    }

    @Override
    public String toString() {
        // Only the two collection configs appear in the text.
        return "ComparisonConfigData{" +
                "sourceCollectionConfig=" + jq +
                ", targetCollectionConfig=" + jr +
                '}';
    }

    public static void registerConverters(XStream xStream) {

        // Aliases every field, static ones included; a getDeclaredField lookup fails if a field is
        // renamed, the error is logged, and the aliases after the failing lookup are not
        // registered.
        try {
            Class clazz = ComparisonConfig.class;
            xStream.aliasField("dM", ComparisonConfig.class,
                    clazz.getDeclaredField("jm").getName());
            xStream.aliasField("dN", ComparisonConfig.class,
                    clazz.getDeclaredField("jn").getName());
            xStream.aliasField("dO", ComparisonConfig.class,
                    clazz.getDeclaredField("jo").getName());
            xStream.aliasField("dP", ComparisonConfig.class,
                    clazz.getDeclaredField("jp").getName());
            xStream.aliasField("dQ", ComparisonConfig.class,
                    clazz.getDeclaredField("jq").getName());
            xStream.aliasField("dR", ComparisonConfig.class,
                    clazz.getDeclaredField("jr").getName());
            xStream.aliasField("dS", ComparisonConfig.class,
                    clazz.getDeclaredField("js").getName());
            xStream.aliasField("dT", ComparisonConfig.class,
                    clazz.getDeclaredField("jt").getName());
            xStream.aliasField("dU", ComparisonConfig.class,
                    clazz.getDeclaredField("ju").getName());
            xStream.aliasField("dV", ComparisonConfig.class,
                    clazz.getDeclaredField("jv").getName());
            xStream.aliasField("dW", ComparisonConfig.class,
                    clazz.getDeclaredField("jw").getName());
            xStream.aliasField("dX", ComparisonConfig.class,
                    clazz.getDeclaredField("jx").getName());
            xStream.aliasField("dY", ComparisonConfig.class,
                    clazz.getDeclaredField("jy").getName());
            xStream.aliasField("dZ", ComparisonConfig.class,
                    clazz.getDeclaredField("jz").getName());
            xStream.aliasField("ea", ComparisonConfig.class,
                    clazz.getDeclaredField("jA").getName());
            xStream.aliasField("eb", ComparisonConfig.class,
                    clazz.getDeclaredField("jB").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
