/*
 * Immutable set of columns with an optional owner column; each with method and factory returns a
 * new spec instead of changing this one.
 */
package app.utils.pagedtable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class ColumnSpec {
    private final ImmutableList columns;
    private final ColumnDefinition owner;

    public ColumnSpec(Collection items, ColumnDefinition owner) {
        // A null collection gives an empty list; ImmutableList.copyOf rejects null elements with
        // NullPointerException.
        this.columns = items != null ? ImmutableList.copyOf(items) : ImmutableList.of();
        this.owner = owner;
    }

    public Optional<ColumnDefinition> getOptionalOwner() {
        return Optional.ofNullable(owner);
    }

    /**
     * Returns a fresh ArrayList, so callers may change it without affecting the spec.
     */
    public List copyColumns() {
        return Lists.newArrayList(this.columns);
    }

    public ColumnSpec withOwner(ColumnDefinition owner) {
        return new ColumnSpec(columns, owner);
    }

    public static ColumnSpec empty() {
        return new ColumnSpec(Lists.newArrayList(), null);
    }

    public static ColumnSpec of(Object... items) {
        return fromCollection(Arrays.asList(items));
    }

    public static ColumnSpec fromCollection(Collection items) {
        return new ColumnSpec(items, null);
    }

    public ColumnSpec withColumns(List items) {
        return new ColumnSpec(items, this.owner);
    }
}
