/*
 * Describes a named table as an ordered map of columns keyed by name, plus an optional primary key
 * given as column names. Columns must be added before setPrimaryKey, since each key name is
 * checked against the columns already present. The key can be set only once.
 */
package t3.veltavio.schema;

import com.google.common.base.Preconditions;

import app.veltavio.tosql.SqlValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TableSchema {
    private final String name;
    /**
     * LinkedHashMap keeps insertion order, so getColumns returns columns in the order addColumn
     * was called.
     */
    private final Map columns;
    /**
     * Null means no key has been set yet; setPrimaryKey relies on this to refuse a second call.
     */
    private List primaryKey;

    public TableSchema(String name) {
        this.columns = new LinkedHashMap();
        this.primaryKey = null;
        this.name = name;
    }

    public final void addColumn(String columnName, SqlValue type, String typeName, int size) {
        Preconditions.checkNotNull(columnName);
        // A duplicate name throws instead of replacing the earlier column.
        if (this.columns.containsKey(columnName)) {
            throw new IllegalArgumentException("A column with name `" + columnName + "` was already added.");
        } else {
            this.columns.put(columnName, new Column(columnName, type, typeName, size));
        }
    }

    public final Optional findColumn(String columnName) {
        Preconditions.checkNotNull(columnName);
        // An unknown name gives an empty Optional rather than null.
        return Optional.ofNullable((Column)this.columns.get(columnName));
    }

    public final String getName() {
        return this.name;
    }

    public final List getColumns() {
        // Returns a new list each time, so callers can change it without touching the schema.
        return new ArrayList(this.columns.values());
    }

    public List getPrimaryKey() {
        // Gives an empty list when no key was set, and otherwise a copy.
        return this.primaryKey == null?Collections.emptyList():new ArrayList(this.primaryKey);
    }

    public void setPrimaryKey(List columnNames) {
        if (this.primaryKey != null) {
            throw new IllegalArgumentException("A primary key has already been set.");
        } else {
            // Every name is checked before anything is stored, so a failed call leaves the key
            // unset; for example, with columns a and b, the key [a, c] throws on c.
            Iterator iterator = columnNames.iterator();

            while(iterator.hasNext()) {
                String columnName = (String)iterator.next();
                if (!this.columns.containsKey(columnName)) {
                    throw new IllegalArgumentException("A column named `" + columnName + "` does not exist.");
                }
            }

            // The copy keeps later edits to the caller's list out of the schema; an empty list
            // passes the check and still counts as set, and duplicate names are not rejected.
            this.primaryKey = new ArrayList(columnNames);
        }
    }
}
