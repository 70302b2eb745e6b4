package t3.f.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one type node collected by a ValueBuffer; a flush hands them to the node's
 * statistics.
 */
final class FieldBuffer implements ChartEntry {
    private final ValueBuffer owner;
    private final TypedFieldNode node;
    private final List<Object> values = new ArrayList<>();

    FieldBuffer(final ValueBuffer owner, final TypedFieldNode node) {
        this.owner = owner;
        this.node = node;
    }

    void add(final Object value) {
        values.add(value);
    }

    void flush() {
        values.forEach(node::propagateValue);
        values.clear();
    }
}
