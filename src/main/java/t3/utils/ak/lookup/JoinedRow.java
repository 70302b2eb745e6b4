/*
 * Holds one joined result as a map from dataset name to that dataset's Row. The constructor copies
 * the given map, so put on a copy leaves the original untouched; equality is by identity, since
 * equals is not overridden.
 */
package t3.utils.ak.lookup;

import java.util.HashMap;
import java.util.Map;

import t3.veltavio.model.Row;

class JoinedRow {
    final Map fields;

    JoinedRow(Map fields) {
        this.fields = new HashMap(fields);
    }

    public Row getSection(String table) {
        return (Row)this.fields.get(table);
    }

    public boolean hasField(String name) {
        return this.fields.containsKey(name);
    }

    public static JoinedRow singleton(String key, Row value) {
        Map content = new HashMap();
        content.put(key, value);
        return new JoinedRow(content);
    }

    public void put(String key, Row node) {
        this.fields.put(key, node);
    }
}
