/*
 * Reads documents from a SQL database as described by a DataModel. open must run first: it takes a
 * connection, validates the model and opens a batched cursor over the main query, after which
 * createCursor hands the model to SqlDocumentCursor. The nested parts of each document are built
 * per batch of joined rows: buildNestedMap fetches child rows for a join and recurses into the
 * join's child node, buildNestedDocuments assembles NestedDocuments field by field, and
 * lookupFieldValues converts single columns. connection, executor and fieldSets are set in open
 * and shared by all of these steps.
 */
package t3.utils.ak.lookup;

import static t3.veltavio.expression.Query.ofColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import convert.veltavio.ConversionOptions;
import convert.veltavio.QualifiedColumn;
import convert.veltavio.RowMapper;
import convert.veltavio.SqlCommand;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionSource;
import t3.veltavio.connection.StaticSqlConnectionHolder;
import t3.veltavio.db.RowCursor;
import t3.veltavio.mapping.NamedFieldDescriptor;
import t3.veltavio.model.Row;
import t3.veltavio.sql.Dialect;
import app.utils.ExceptionUtils;
import app.utils.connman.ConnectionException;
import t3.utils.dataio.ImportFailure;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.MetadataProvider;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.Query;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;
import t3.utils.ak.errors.ErrorReport;
import t3.utils.ak.errors.Diagnostic;
import t3.utils.ak.errors.ErrorAnalyzer;
import app.utils.document.DocNode;
import app.utils.document.DocumentSchema;
import app.utils.document.RootNode;
import t3.utils.export.tree.FieldConversionException;
import t3.utils.export.tree.ExportWarning;
import t3.utils.export.tree.QueryCondition;

public class SqlDataSource implements DocumentSource {
    /**
     * This value turns off limit and maxPerGroup; the short constructors pass -1 for both.
     */
    public static final int UNLIMITED = -1;
    /**
     * Incremented in open for the main table query and logged in close.
     */
    public int queryCount = 0;
    private final SqlConnectionSource connectionSource;
    private SqlConnection connection;
    private QueryExecutor executor;
    private final ConversionOptions sqlContext;
    private final DataModel dataModel;
    /**
     * Passed to openCursor as the batch size for the main query's cursor.
     */
    private final int batchSize = 5000;
    final int limit;
    /**
     * Caps how many child documents each parent gets in buildNestedMap; -1 keeps all of them.
     */
    private final int maxPerGroup;
    RowCursor rowCursor;
    /**
     * Maps a dataset name to the set of columns to select from it, taken from the model in open;
     * fieldsFor falls back to an empty set.
     */
    private Map fieldSets;

    public SqlDataSource(SqlConnectionSource connectionSource, DataModel dataModel, ConversionOptions sqlContext) {
        this(connectionSource, dataModel, sqlContext, -1, -1);
    }

    public SqlDataSource(SqlConnection connection, DataModel dataModel, ConversionOptions sqlContext) {
        this(connection, dataModel, sqlContext, -1, -1);
    }

    public SqlDataSource(SqlConnection connection, DataModel dataModel, ConversionOptions sqlContext, int limit, int maxPerGroup) {
        this(new StaticSqlConnectionHolder(connection), dataModel, sqlContext, limit, maxPerGroup);
    }

    public SqlDataSource(SqlConnectionSource connectionSource, DataModel dataModel, ConversionOptions sqlContext, int limit, int maxPerGroup) {
        this.connectionSource = connectionSource;
        this.dataModel = dataModel;
        this.sqlContext = sqlContext;
        this.limit = limit;
        this.maxPerGroup = maxPerGroup;
        // Registers the fields of every union node in the model with a DocumentSchema built from
        // the conversion options.
        DocumentSchema builder = new DocumentSchema(sqlContext);
        List unionNodes = ExceptionUtils.ofType(dataModel.getNodes(), UnionNode.class);

        for(UnionNode next : (List<UnionNode>) unionNodes) {
            builder.register(next.getFields());
        }

    }

    @Override
    public void open(Consumer statusConsumer) {
        try {
            // Both connection failures surface as ImportFailure, so callers see a single failure
            // type from open.
            this.connection = this.connectionSource.getConnectionHandle();
            this.executor = new QueryExecutor(this.connection);
        } catch (InterruptedException e) {
            throw new ImportFailure(e);
        } catch (ConnectionException e) {
            throw new ImportFailure(e);
        }

        MetadataProvider metadataProvider = new MetadataProvider(this.connection);
        ErrorAnalyzer analyzer = new ErrorAnalyzer(metadataProvider);
        ErrorReport errors = analyzer.analyze(this.dataModel);
        // Model errors are reported together, one diagnostic per line, and stop open before any
        // query runs.
        if (errors.hasErrors()) {
            String msg = (String)((List<Diagnostic>) errors.copyAll()).stream().map(Diagnostic::toString).collect(Collectors.joining(System.lineSeparator()));
            throw new ImportFailure(msg);
        } else {
            this.fieldSets = this.dataModel.getFieldSets();
            Dataset src = this.dataModel.getRoot().getJoin().getRightSource();
            String mainQuery;
            // A table source becomes a generated select of its model fields with the configured
            // limit; a Query source uses its SQL as written, without the limit.
            if (src instanceof TableDataset) {
                String schema = ((TableDataset)src).getSchema();
                String table = ((TableDataset)src).getTable();
                String alias = ((TableDataset)src).getAlias();
                Dialect builder = this.connection.createStatementBuilder();
                builder.setQualifiers(schema, table);
                statusConsumer.accept("Performing SQL query...");
                SqlCommand command = builder.build(ofColumns(List.copyOf(this.fieldsFor(src.getName()))).setAlias(alias).setLimit(this.limit));
                ++this.queryCount;
                mainQuery = command.compileEmpty().toSqlString();
            } else {
                if (!(src instanceof Query)) {
                    throw new UnsupportedOperationException("Not implemented yet");
                }

                mainQuery = ((Query)src).getSql();
            }

            // Opened last, so rowCursor stays null when validation or query building fails, and
            // close then skips it.
            this.rowCursor = this.connection.openCursor(mainQuery, this.batchSize);
        }
    }

    private Set fieldsFor(String table) {
        // An unknown dataset name yields an empty set, which buildNestedMap treats as nothing to
        // fetch.
        return (Set)this.fieldSets.getOrDefault(table, Collections.emptySet());
    }

    @Override
    public void close() throws Exception {
        Logger.debug("Total queries: " + this.queryCount);
        // Each resource is released only if open got far enough to create it.
        if (this.rowCursor != null) {
            this.rowCursor.close();
        }

        if (this.connection != null) {
            this.connectionSource.release();
        }

    }

    @Override
    public long getDocumentCount() {
        return -2L;
    }

    @Override
    public String getDisplayString() {
        Dataset src = this.dataModel.getMainSource();
        // Shows a table source by its qualified name and any other source by its name, followed by
        // the connection description.
        return src instanceof TableDataset ? String.format("%s @ %s", ((TableDataset)src).getQualifiedName(), this.connectionSource.getConnectionInfo().describe(true)) : String.format("%s @ %s", src.getName(), this.connectionSource.getConnectionInfo().describe(true));
    }

    @Override
    public DocumentCursor createCursor() {
        JoinNode joinGraph = this.dataModel.getRoot();
        UnionNode unionProjection = this.dataModel.getProjection();
        // The right source of the root join is the same dataset the main query in open reads.
        Dataset primary = joinGraph.getJoin().getRightSource();
        return new SqlDocumentCursor(this, primary, joinGraph, unionProjection);
    }

    // Attaches the first matching row of each join condition's table to the given rows
    void attachChildren(List sections, Join join) {
        // Each condition runs its own FetchPlan over all sections, and the sections are changed in
        // place; a section with no match simply lacks that dataset afterwards, so later column
        // lookups on it find no row.
        for(JoinCondition c : (List<JoinCondition>) join.getConditions()) {
            Dataset source = c.getSource();
            // The cast requires every condition source to be a TableDataset.
            QualifiedColumn statement = ((TableDataset)source).getQualifiedColumn();
            FetchPlan fetch = new FetchPlan(c.getDatasetId(), statement, c.getKeys(), this.fieldsFor(source.getName()), sections);
            fetch.load(this.executor);

            for(ResultGroup group : (List<ResultGroup>) fetch.groups) {
                if (!group.results.isEmpty()) {
                    group.source.put(source.getName(), (Row)group.results.get(0));
                }
            }
        }

    }

    private Map buildNestedMap(JoinNode joinNode, List sections) throws FieldConversionException {
        Join join = joinNode.getJoin();
        Dataset source = join.getRightSource();
        Set fields = this.fieldsFor(source.getName());
        // When no columns are selected for the joined table, nothing is queried and an empty map
        // is returned, so callers add no child for this join.
        if (fields.isEmpty()) {
            return new HashMap();
        } else {
            QualifiedColumn statement = ((TableDataset)source).getQualifiedColumn();
            List data = new ArrayList();
            Map dataToSource = new LinkedHashMap();

            // Fetch the child rows in batches of 5000 parent rows
            for(int startIndex = 0; startIndex < sections.size(); ) {
                int endIndex = startIndex + 5000;
                List selection = new ArrayList();

                // startIndex advances here, so for example 12000 sections give the batches 0–4999,
                // 5000–9999 and 10000–11999.
                while(startIndex < endIndex && startIndex < sections.size()) {
                    selection.add((JoinedRow)sections.get(startIndex++));
                }

                FetchPlan fetch = new FetchPlan(join.getLeftDatasetId(), statement, join.getKeys(), fields, selection);
                fetch.load(this.executor);

                for (ResultGroup group : (List<ResultGroup>) fetch.groups) {
                    for (Row leaf : (List<Row>) group.results) {
                        // Each matching child row gets its own copy of the parent section plus the
                        // child row, so a parent with three matches yields three sections;
                        // dataToSource maps each copy back to its parent by identity.
                        JoinedRow innerSection = new JoinedRow(group.source.fields);
                        innerSection.put(source.getName(), leaf);
                        data.add(innerSection);
                        dataToSource.put(innerSection, group.source);
                    }
                }
            }

            // Lookup rows from the join's conditions are attached before the child node is
            // evaluated, so its column lookups can read them.
            this.attachChildren(data, join);
            Map childDocuments = null;
            ModelNode v = joinNode.getChild();
            // The child node decides what each child section becomes: a NestedDocument, a single
            // ValueResult, or a ValueList from a further join.
            if (v instanceof UnionNode) {
                childDocuments = this.buildNestedDocuments(data, ((UnionNode)v).getFields());
            } else if (v instanceof ColumnRef) {
                childDocuments = this.lookupFieldValues(data, (ColumnRef)v);
            } else if (v instanceof JoinNode) {
                childDocuments = this.buildNestedMap((JoinNode)v, data);
            } else if (v != null) {
                Logger.error("Unexpected Node type: " + v.getClass().getCanonicalName());
            }

            // Every parent starts with an empty ValueList, so parents with no matches, or with no
            // child node, still get an entry.
            Map documentsBySection = new LinkedHashMap();

            for(JoinedRow section : (List<JoinedRow>) sections) {
                documentsBySection.put(section, new ValueList());
            }

            if (childDocuments != null) {
                for(Entry entry : (Set<Entry>) childDocuments.entrySet()) {
                    // dataToSource turns each child section back into its parent, so all children
                    // of one parent land in that parent's ValueList.
                    ValueList docs = (ValueList)documentsBySection.get((JoinedRow)dataToSource.get(entry.getKey()));
                    // Child results arrive in data order, so with maxPerGroup 2 and three children
                    // only the first two are kept.
                    if (this.maxPerGroup == -1 || this.maxPerGroup > docs.size()) {
                        docs.add((ResultNode)entry.getValue());
                    }
                }
            }

            return documentsBySection;
        }
    }

    final Map buildNestedDocuments(List sections, List value) throws FieldConversionException {
        // The output field order follows this list of all pair keys, whichever of the three passes
        // below adds a field.
        List keyOrder = (List)((List<Pair>) value).stream().map(Pair::getKey).collect(Collectors.toList());
        Map sourceFieldRefs = (Map)((List<Pair>) filterFieldPairs(value)).stream().collect(Collectors.groupingBy((e) -> ((ColumnRef)e.getValue()).getSourceColumn().getDatasetName()));
        Map documentsBySection = new LinkedHashMap();

        for(JoinedRow section : (List<JoinedRow>) sections) {
            // One empty document per section; a section that gets no value for a field simply
            // lacks that key.
            documentsBySection.put(section, new NestedDocument(keyOrder));
        }

        for(Pair pair : (List<Pair>) filterFieldPairs(value)) {
            String fieldName = (String)pair.getKey();
            ColumnRef fieldRef = (ColumnRef)pair.getValue();
            // Column fields: each is looked up per section and added as a ValueResult, error
            // results included.
            Map values = this.lookupFieldValues(sections, fieldRef);

            for(Entry entry : (Set<Entry>) values.entrySet()) {
                ValueResult valueResult = (ValueResult)entry.getValue();
                ((NestedDocument)documentsBySection.get(entry.getKey())).addChild(fieldName, valueResult);
            }
        }

        // Nested groups recurse over the same sections, and join nodes add a ValueList per
        // section; a field name used twice across the passes makes addChild throw.
        for(Pair pair : (List<Pair>) filterGroupPairs(value)) {
            String fieldName = (String)pair.getKey();
            UnionNode projectionNode= (UnionNode)pair.getValue();
            Map subResults = this.buildNestedDocuments(sections, projectionNode.getFields());

            for(Entry entry : (Set<Entry>) subResults.entrySet()) {
                ((NestedDocument)documentsBySection.get(entry.getKey())).addChild(fieldName, (ResultNode)entry.getValue());
            }
        }

        for(Pair pair : (List<Pair>) filterNodePairs(value)) {
            String fieldName = (String)pair.getKey();
            Map subResults = this.buildNestedMap((JoinNode)pair.getValue(), sections);

            for(Entry entry : (Set<Entry>) subResults.entrySet()) {
                ((NestedDocument)documentsBySection.get(entry.getKey())).addChild(fieldName, (ResultNode)entry.getValue());
            }
        }

        return documentsBySection;
    }

    private Map lookupFieldValues(List sections, ColumnRef fieldRef) throws FieldConversionException {
        Map documents = new LinkedHashMap();
        // The row is taken from the section under the column's dataset name; sections without that
        // row get no entry.
        String tableName = fieldRef.getSourceColumn().getDatasetName();

        for(JoinedRow section : (List<JoinedRow>) sections) {
            Row row = section.getSection(tableName);
            if (row != null) {
                try {
                    RowMapper mapper = new RowMapper(this.connection.getMetadata());
                    // The column is mapped under a fixed name so that the converted value can be
                    // found again in the built document.
                    NamedFieldDescriptor field = wrapField("placeholder", fieldRef);
                    RootNode nestedDoc = mapper.buildDocument(row, this.sqlContext, List.of(field));
                    DocNode wrapped = nestedDoc.findChild("placeholder");
                    if (wrapped != null) {
                        ValueResult result = ValueResult.ofValue(wrapped.getValue());
                        documents.put(section, result);
                    }
                } catch (QueryCondition e) {
                    ValueResult result = ValueResult.ofError(e);
                    documents.put(section, result);
                } catch (ExportWarning e) {
                    ValueResult result = ValueResult.ofError(e);
                    documents.put(section, result);
                }
            }
        }

        return documents;
    }

    private static NamedFieldDescriptor wrapField(String name, ColumnRef field) {
        return new FieldAdapter(field, name);
    }

    private static List filterFieldPairs(List fields) {
        return filterByType(fields, ColumnRef.class);
    }

    private static List filterNodePairs(List fields) {
        return filterByType(fields, JoinNode.class);
    }

    private static List filterGroupPairs(List fields) {
        return filterByType(fields, UnionNode.class);
    }

    /**
     * Keeps the pairs whose value is an instance of cls, in their order, as new pairs with the
     * value cast.
     */
    private static List filterByType(List fields, Class cls) {
        return (List)((List<Pair>) fields).stream().filter((e) -> cls.isInstance(e.getValue())).map((e) -> new Pair((String)e.getKey(), (ModelNode) cls.cast(e.getValue()))).collect(Collectors.toList());
    }
}
