/*
 * Fetches the rows of one lookup table that match a batch of joined parent rows, and gives each
 * fetched row to the parent rows whose key values it matches. The constructor makes one
 * ResultGroup per section and indexes the groups by their key map. load then collects the parent
 * key tuples, runs a single query through QueryExecutor, and distributes every returned row to the
 * matching groups in the index.
 */
package t3.utils.ak.lookup;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import convert.veltavio.QualifiedColumn;
import t3.veltavio.model.Row;
import t3.utils.datamodel.JoinKey;

class FetchPlan {
    final String tableName;
    final QualifiedColumn sqlStatement;
    final List keyFields;
    final Set lookupKeys;
    final List groups;
    /**
     * Keyed by each group's map from parent column to value, so sections with equal key values
     * share one lookup entry; groups whose section lacks the table sit under a null key.
     */
    private final Multimap groupIndex;
    final List sections;

    public FetchPlan(String tableName, QualifiedColumn sqlStatement, List keyFields, Set lookupKeys, List sections) {
        this.tableName = tableName;
        this.sqlStatement = sqlStatement;
        this.keyFields = keyFields;
        this.lookupKeys = lookupKeys;
        this.sections = sections;
        this.groups = (List)((List<JoinedRow>) sections).stream().map((e) -> new ResultGroup(this, e)).collect(Collectors.toList());
        this.groupIndex = HashMultimap.create();

        for(ResultGroup g : (List<ResultGroup>) this.groups) {
            this.groupIndex.put(g.keyMap, g);
        }

    }

    /**
     * Builds one list of key cells per section that contains tableName, in keyFields order;
     * sections without that table contribute no tuple.
     */
    public List gatherKeyValues() {
        List result = new ArrayList();
        for (JoinedRow section : (List<JoinedRow>) this.sections) {
            if (section.hasField(this.tableName)) {
                List keyValues = (List)((List<JoinKey>) this.keyFields).stream().map((kf) -> section.getSection(this.tableName).getCell(kf.getParentColumn())).collect(Collectors.toList());
                result.add(keyValues);
            }
        }
        return result;
    }

    void load(QueryExecutor executor) {
        List keyColumns = (List)((List<JoinKey>) this.keyFields).stream().map(JoinKey::getChildColumn).collect(Collectors.toList());
        List rows = executor.query(this.sqlStatement, List.copyOf(this.lookupKeys), keyColumns, this.gatherKeyValues());

        for(Row row : (List<Row>) rows) {
            this.distribute(row);
        }
    }

    // Adds the row to every group whose parent key values match the row's child key values
    private void distribute(Row row) {
        Map keyMap = new HashMap();

        for(JoinKey kf : (List<JoinKey>) this.keyFields) {
            // For example, key id→owner_id and a row with owner_id 7 give {id=7}, which matches
            // every group whose section row has id 7.
            keyMap.put(kf.getParentColumn(), row.getCell(kf.getChildColumn()).getValue());
        }

        for(ResultGroup group : (Collection<ResultGroup>) this.groupIndex.get(keyMap)) {
            group.results.add(row);
        }

    }
}
