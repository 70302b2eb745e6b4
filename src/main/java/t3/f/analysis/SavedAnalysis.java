/*
 * Holds the result of one schema analysis: a tree of field statistics under root, plus the run's
 * settings, timings and source configuration. After counting, recalculateRatios walks the tree to
 * refresh the ratios. save and load move the whole state through NodeDto, stored as a single entry
 * in a zip file, with toDto and fromDto converting between this object and the DTO. mergeFrom
 * copies user tags from another analysis onto fields that match by name and type.
 */
package t3.f.analysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.DocumentUtils;
import app.utils.connman.OpenConnection;
import app.utils.document.FieldType;
import t3.utils.json.JsonParseException2;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.json.parser.JsonParser;
import t3.schema.AnalysisConfig;
import t3.schema.SampleMode;
import t3.schema.analysis.dto.NodeDto;

// Stores analysis results for later
public class SavedAnalysis {

    /**
     * Named "[group.key]" by the constructor; fromDto replaces it with the loaded tree, which is
     * null when the DTO has no root.
     */
    public DocumentField root;
    /**
     * Supplies the identifying details; the getters below turn its empty Optionals into null.
     */
    private AnalysisConfig source;
    private Date startDate;
    private Date endDate;
    private String notes = "";
    private String label = "";
    private Document inputDoc = null;
    private Document outputDoc = null;
    /**
     * Set after a successful save or load; toDto writes it and fromDto restores it.
     */
    private boolean saved = false;
    private SampleMode filter = SampleMode.ALL_DOCS;
    private int maxDepth = -1;
    private boolean skipEmpty;
    private boolean sorted = false;
    private boolean compact = false;
    /**
     * Stays -1 until setDuration is called; it is kept apart from getDurationMillis, which derives
     * a value from the dates instead.
     */
    private long duration = -1;

    public SavedAnalysis(AnalysisConfig source) {
        this.source = source;
        // With group "db" and key "users" the root is named "[db.users]", which getNameParts
        // splits back into ("db", "users").
        this.root = new DocumentField(null, "[" + source.getGroup() + "." + source.getKey() + "]");
    }

    public String getName() {
        return source.getName().orElse(null);
    }

    public String getGroup() {
        return source.getGroup();
    }

    public String getKey() {
        return source.getKey();
    }

    public UUID getUuid() {
        return source.getUuid().orElse(null);
    }

    public OpenConnection getConnection() {
        return source.getConnection().orElse(null);
    }

    public String getSourcePath() {
        return source.getSourcePath().orElse(null);
    }

    public Object getInputDoc() {
        return inputDoc;
    }

    public void setInputDoc(Document inputDoc) {
        this.inputDoc = inputDoc;
    }

    public Object getOutputDoc() {
        return outputDoc;
    }

    public void setOutputDoc(Document outputDoc) {
        this.outputDoc = outputDoc;
    }

    public void recalculateRatios() {

        // Used as a stack through push and pop, so the walk is depth-first. A node's children are
        // pushed only after its own stats and ratio are updated, so each parent is current before
        // any child reads its ratio.
        final Deque<FieldNode> que = new ArrayDeque<>();
        // The root's ratios are fixed at 1 and the root is never pushed, so its updateStats and
        // updateRatio do not run here.
        root.parentRatio = 1;
        root.docRatio = 1;
        root.ratio = 1;

        // Only the root's object node seeds the walk.
        if (root.getObjectNode() != null) {
            que.push(root.getObjectNode());
        }

        while (!que.isEmpty()) {
            final FieldNode node = que.pop();
            // updateStats comes first because updateRatio multiplies the parentRatio it computes.
            node.updateStats();
            node.updateRatio();

            if (node instanceof DocumentField) {
                for (final FieldNode c : ((DocumentField) node).getChildren()) {
                    que.push(c);
                }
            }

            else if (node instanceof ObjectNode) {
                for (final DocumentField c : ((ObjectNode) node).getFields()) {
                    que.push(c);
                }
            }

            else if (node instanceof ArrayNode) {
                // An array contributes its summary field and each of its element fields.
                final ArrayNode n = ((ArrayNode) node);
                que.push(n.getSummaryField());
                for (final DocumentField c : n.getElementFields()) {
                    que.push(c);
                }
            }

        }
    }


    public void save(final String fileName) throws Exception {
        // The DTO is serialized completely into memory first, so a failure while serializing
        // happens before the output file is opened.
        try(ByteArrayOutputStream zipBuffer = new ByteArrayOutputStream()) {
            final NodeDto dto = new NodeDto();
            toDto(dto);
            dto.writeTo(zipBuffer);
            try(final ZipOutputStream zipWriter = new ZipOutputStream(new FileOutputStream(fileName))) {
                // The whole result goes into one entry named 3t.results, the name that load looks
                // up.
                zipWriter.putNextEntry(new ZipEntry("3t.results"));
                IOUtils.write(zipBuffer.toByteArray(), zipWriter);
                zipWriter.closeEntry();
                zipWriter.flush();
            }
        }
        // Reached only when writing did not throw, so a failed save leaves the flag as it was.
        saved=true;
    }
    // Loads results from a zip file, falling back to reading the file as raw data
    public static SavedAnalysis load(final String fileName) throws IllegalArgumentException {
        SavedAnalysis result;
        final File source = new File(fileName).getAbsoluteFile();

        // ZipException is caught before IOException, its superclass, so a file that is not a zip
        // falls back to raw reading instead of failing.
        try(final ZipFile zip = new ZipFile(source)) {
            final ZipEntry entry = zip.getEntry("3t.results");
            try(final InputStream in = zip.getInputStream(entry)) {
                result = SavedAnalysis.fromDto(NodeDto.readFrom(in));
            }
        } catch (final ZipException ex) {
            Logger.warn(ex, "Unable to unzip source file `" + new File(fileName).getAbsolutePath() +
                    "`. Assuming that this is a RAW file and not a ZIP file...");
            // The raw fallback reads the same DTO format directly from the file. A failure there
            // becomes an IllegalArgumentException, which the later handlers of the outer try do
            // not catch.
            try(final InputStream in = new FileInputStream(source)) {
                result = SavedAnalysis.fromDto(NodeDto.readFrom(in));
            } catch (final Exception ex2) {
                throw new IllegalArgumentException("Could not unpack source file `" + new File(fileName)
                        .getAbsolutePath() + "`.\n\n" + ex2.getMessage());
            }
        } catch (final IOException ex) {
            // Any other read error is logged and rethrown as IllegalArgumentException with the
            // original message.
            Logger.error(ex, "Unable to read from source file `" + new File(fileName).getAbsolutePath() + "`.");
            throw new IllegalArgumentException("Could not read from result file:\n\n" + ex.getMessage());
        } catch (final Exception ex) {
            // All remaining exceptions are wrapped in IllegalArgumentException as well.
            Logger.error(ex, "Unable to read saved scheme analysis.");
            throw new IllegalArgumentException("An error occurred while reading from source file `" +
                    new File(fileName).getAbsolutePath() + "`.\n\n" + ex.getMessage());
        }

        // A loaded result counts as saved, overriding the flag that fromDto read from the DTO.
        result.saved = true;

        return result;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(final Date startDate) {
        this.startDate = startDate;
    }

    public String getStartDateString() {
        // Formats with medium date and time styles in the default FORMAT locale.
        return DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.MEDIUM,
                Locale.getDefault(Locale.Category.FORMAT)).format(startDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getEndDateString() {
        return DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.MEDIUM,
                Locale.getDefault(Locale.Category.FORMAT)).format(endDate);
    }

    public void setEndDate(final Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Missing dates are replaced with the current time and stored, so the getters return them
     * later. With only startDate set, the result is the time elapsed until the first call and
     * stays fixed afterwards. For example, a start of 10:00:00 and an end of 10:00:05 give 5000.
     */
    public long getDurationMillis() {
        final Calendar startCal = Calendar.getInstance();
        if (startDate == null) {
            startDate = new Date();
        }
        startCal.setTime(startDate);
        final Calendar endCal = Calendar.getInstance();
        if (endDate == null) {
            endDate = new Date();
        }
        endCal.setTime(endDate);
        return endCal.getTimeInMillis() - startCal.getTimeInMillis();
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public boolean isSaved() {
        return saved;
    }

    public SampleMode getFilter() {
        return filter;
    }

    public void setFilter(final SampleMode sampling) {
        this.filter = sampling;
    }

    public void setMaxDepth(final int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public boolean isSkipEmpty() {
        return skipEmpty;
    }

    public void setSkipEmpty(final boolean skipEmpty) {
        this.skipEmpty = skipEmpty;
    }

    public void setSorted(final boolean sorted) {
        this.sorted = sorted;
    }

    public boolean isSorted() {
        return this.sorted;
    }

    public boolean isCompact() {
        return compact;
    }

    public void setCompact(final boolean compact) {
        this.compact = compact;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public void setSource(final AnalysisConfig analysisSource) {
        this.source = analysisSource;
    }

    public long getTotalCount() {
        // Returns 0 when root is null, as after loading a DTO without a root.
        if (root == null) {
            return 0L;
        }
        return root.getCount();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public void toDto(final NodeDto result) {
        // Absent Optionals of the source are written as null, the input and output documents as
        // JSON text, and the root subtree through toDto2.
        result.uuid = source.getUuid().map(UUID::toString).orElse(null);
        result.sourcePath = source.getSourcePath().orElse(null);
        result.name = source.getName().orElse(null);
        result.key = source.getKey();
        // fromDto uses this flag to decide which kind of configuration to rebuild.
        result.queryBased = source.isQueryBased();
        result.group = source.getGroup();
        result.startDate = startDate;
        result.endDate = endDate;
        result.notes = notes;
        result.label = label;
        result.inputJson = Optional.ofNullable(inputDoc).map(DocumentUtils::toJson).orElse(null);
        result.outputJson = Optional.ofNullable(outputDoc).map(DocumentUtils::toJson).orElse(null);
        result.saved = saved;
        result.filter = Optional.ofNullable(filter).map(Object::toString).orElse(null);
        result.maxDepth = maxDepth;
        result.skipEmpty = skipEmpty;
        result.sorted = sorted;
        result.compact = compact;
        result.duration = duration;
        result.root = Optional.ofNullable(root).map(t -> t.toDto2()).orElse(null);
    }

    /**
     * The constructor also builds a fresh root, which is replaced at the end by the stored tree.
     */
    public static SavedAnalysis fromDto(final NodeDto dto) {
        SavedAnalysis result;

        // queryBased chooses between a query-based and a collection-based configuration with the
        // same group and key.
        if (dto.queryBased) {
            result = new SavedAnalysis(AnalysisConfig.forQuery(dto.group, dto.key));
        } else {
            result = new SavedAnalysis(AnalysisConfig.forCollection(dto.group, dto.key));
        }

        result.source.setDetails(
                Optional.ofNullable(dto.uuid).map(UUID::fromString).orElse(null),
                dto.sourcePath, dto.name);
        // The stored input and output JSON also serve as the configuration's query and sort text.
        result.source.setQueryText(dto.inputJson);
        result.source.setSortText(dto.outputJson);

        result.startDate = dto.startDate;
        result.endDate = dto.endDate;
        result.notes = dto.notes;
        result.label = dto.label;

        // Text that fails to parse leaves an empty Document instead of stopping the load.
        try {
            result.inputDoc = CommandBuilder.toDocument(
                    new JsonParser().parse(dto.inputJson, false));
        } catch (final JsonParseException2 ex) {
            result.inputDoc = new Document();
        }

        try {
            result.outputDoc = CommandBuilder.toDocument(
                    new JsonParser().parse(dto.outputJson, false));
        } catch (final JsonParseException2 ex) {
            result.outputDoc = new Document();
        }

        result.saved = dto.saved;
        // A stored name must match a SampleMode constant, or Enum.valueOf throws
        // IllegalArgumentException; a null entry leaves filter null.
        result.filter = Optional.ofNullable(dto.filter).map(t -> SampleMode.valueOf(SampleMode.class, t)).orElse(null);
        result.maxDepth = dto.maxDepth;
        result.skipEmpty = dto.skipEmpty;
        result.sorted = dto.sorted;
        result.compact = dto.compact;
        result.duration = dto.duration;

        // The root is rebuilt with no parent. FieldNode.create turns a ChartLabelHost into a
        // DocumentField, so the cast holds for roots written by toDto2.
        result.root = Optional
                .ofNullable(dto.root)
                .map(t -> (DocumentField) FieldNode.create(null, t))
                .orElse(null);

        return result;
    }

    // Copies the tags of matching fields from another analysis into this one.
    public void mergeFrom(final SavedAnalysis thatA) {
        // Both roots must have equal raw names, so analyses of a different group and key copy
        // nothing.
        mergeNodes(thatA.root, this.root);
    }

    /**
     * Walks both trees in step and descends only where nodes match: fields by raw name, typed
     * children by type, numeric subnodes by position. Only tags are copied, so counts and ratios
     * stay as they are, and nodes present in just one tree are skipped.
     */
    private void mergeNodes(final FieldNode thatNode, final FieldNode thisNode) {

        if (thatNode instanceof DocumentField && thisNode instanceof DocumentField) {
            final DocumentField that = (DocumentField) thatNode;
            final DocumentField x = (DocumentField) thisNode;

            // A null name on the other side, or names that differ, stop the descent at this field.
            if (that.getRawName() == null || !that.getRawName().equals(x.getRawName())) {
                return;
            }

            copyDocMeta(that, x);

            // Collectors.toMap throws IllegalStateException on duplicate keys, so this side's
            // children must have distinct types.
            final Map<FieldType, TypedFieldNode> p = x.getChildren()
                    .stream()
                    .collect(Collectors.toMap(t -> t.getType(), t -> t));

            that.getChildren()
                    .forEach(i -> {
                        final TypedFieldNode j = p.get(i.getType());
                        if (j == null) {
                            return;
                        }
                        mergeNodes(i, j);
                    });

        }

        if (thatNode instanceof TypedFieldNode && thisNode instanceof TypedFieldNode) {
            final TypedFieldNode that = (TypedFieldNode) thatNode;
            final TypedFieldNode x = (TypedFieldNode) thisNode;

            if (that.getType() != x.getType()) {
                return;
            }

            copyNodeMeta(that, x);

            if (that instanceof ObjectNode && x instanceof ObjectNode) {
                final ObjectNode p = (ObjectNode) thatNode;
                final ObjectNode q = (ObjectNode) thisNode;

                // Fields of this object are matched by raw name, which must be distinct for toMap
                // to succeed.
                final Map<String, DocumentField> r = q.getFields().stream()
                        .collect(Collectors.toMap(t -> t.getRawName(), t -> t));

                p.getFields().forEach(i -> {
                    final DocumentField j = r.get(i.getRawName());
                    if (j == null) {
                        return;
                    }
                    mergeNodes(i, j);
                });
            }

            if (that instanceof NumericFieldNode && x instanceof NumericFieldNode) {

                final NumericFieldNode p = (NumericFieldNode) thatNode;
                final NumericFieldNode q = (NumericFieldNode) thisNode;

                final int len = q.getChildren().length;

                // Numeric subnodes are paired by index, and only when both sides have the same
                // number of them.
                if (len == p.getChildren().length) {
                    for (int i = 0; i < len; i++) {
                        mergeNodes(p.getChildren()[i],
                                q.getChildren()[i]);
                    }
                }
            }

            if (that instanceof ArrayNode && x instanceof ArrayNode) {
                final ArrayNode p = (ArrayNode) thatNode;
                final ArrayNode q = (ArrayNode) thisNode;

                // Element fields are matched by raw name, so an element found on only one side is
                // not merged.
                final Map<String, DocumentField> r = q.getElementFields().stream()
                        .collect(Collectors.toMap(t -> t.getRawName(), t -> t));

                p.getElementFields().forEach(i -> {
                    final DocumentField j = r.get(i.getRawName());
                    if (j == null) {
                        return;
                    }
                    mergeNodes(i, j);
                });
            }
        }
    }

    private void copyNodeMeta(final TypedFieldNode src, final TypedFieldNode dest) {
        dest.setTag(src.getTag());
    }

    private void copyDocMeta(DocumentField src, DocumentField dest) {
        dest.setTag(src.getTag());
    }

    public AnalysisConfig getSource() {
        return source;
    }

}
