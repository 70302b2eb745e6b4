/*
 * Maps a document field path to an SQL column type chosen from the field's recorded type counts.
 * The counts come from the node's FieldAnnotation, sorted highest first. The most frequent type
 * picks the recommended SqlType, and a field without counts falls back to JSON. Mappings compare
 * by name and type and round-trip through a map that holds the type's enum name.
 */
package t3.utils.export;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import app.veltavio.tosql.SqlType;
import app.utils.ScriptHost;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import t3.utils.schema.FieldAnnotation;

public class SqlColumnMapping implements ScriptHost {
    public String name;
    public SqlType type;

    public SqlColumnMapping(final DocNode sec) {
        Preconditions.checkNotNull(sec);

        // A null path becomes an empty column name.
        this.name = Strings.nullToEmpty(sec.getPath());
        this.type = (SqlType) getMostFrequentType(sec)
                .map(e -> SqlType.getRecommendedSqlTypeForFieldType(((Map.Entry<FieldType, Long>) e).getKey()))
                .orElse(SqlType.JSON);
    }

    public SqlColumnMapping(final String name, final SqlType type) {
        this.name = name;
        this.type = type;
    }

    public SqlColumnMapping() {

    }

    /**
     * Turns counts into shares of their total, highest first. For counts STRING=3 and NUMBER_INT=1
     * the result is STRING→0.75 and NUMBER_INT→0.25. With no counts the list is empty and no
     * division happens.
     */
    public static List getWeightedTypes(final DocNode sec) {

        final List<Map.Entry<FieldType, Long>> types = getPrioritizedTypes(sec);

        final long sum = types.stream().mapToLong(e -> e.getValue()).sum();

        return types.stream().map(e -> new AbstractMap.SimpleEntry(e.getKey(), Double.valueOf((double)e.getValue() / sum))).collect(Collectors.toList());
    }

    private static List getPrioritizedTypes(final DocNode sec) {
        // The comparator's swapped arguments sort counts in descending order; a node without a
        // FieldAnnotation yields an empty list.
        return ((Optional<FieldAnnotation>) sec.findOwnExtension(FieldAnnotation.class)).map(f -> {
            Set<Map.Entry<FieldType, Long>> entries = f.typeCounts.entrySet();
            return (List) entries.stream().sorted((e, e2) -> Long.compare(e2.getValue(), e.getValue())).collect(Collectors.toList());
        }).orElseGet(() -> { return new ArrayList(); });
    }

    private static Optional getMostFrequentType(final DocNode sec) {
        // Empty when the node has no type counts, which makes the first constructor fall back to
        // SqlType.JSON.
        return getPrioritizedTypes(sec).stream().findFirst();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final SqlColumnMapping comp = (SqlColumnMapping)o;
        return Objects.equals(this.name, comp.name) &&
                type == comp.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.name, this.type});
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("name", name);
        // Stores the enum constant's name so fromMap can restore it with SqlType.valueOf; a null
        // type throws NullPointerException here.
        map.put("type", type.name());
        return map;
    }

    public static SqlColumnMapping fromMap(final Map map) {
        final String n = (String) map.get("name");
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when "type" is absent.
        final SqlType t= SqlType.valueOf((String) map.get("type"));
        return new SqlColumnMapping(n, t);
    }
}
