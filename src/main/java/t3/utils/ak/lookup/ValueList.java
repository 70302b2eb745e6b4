/*
 * Ordered list of child results that renders as a list of their raw values in the order they were
 * added. It reports an error when any item does, so an empty list reports neither kind.
 */
package t3.utils.ak.lookup;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class ValueList implements ResultNode {
    private final List<ResultNode> items = new ArrayList<>();

    public ValueList() {
    }

    public void add(ResultNode node) {
        items.add(node);
    }

    public List toList() {
        return (List)items.stream().map(ResultNode::toRaw).collect(Collectors.toList());
    }

    public int size() {
        return items.size();
    }

    @Override
    public boolean hasRecoverableError() {
        return items.stream().anyMatch(ResultNode::hasRecoverableError);
    }

    @Override
    public boolean hasFatalError() {
        return items.stream().anyMatch(ResultNode::hasFatalError);
    }

    @Override
    public Object toRaw() {
        return toList();
    }
}
