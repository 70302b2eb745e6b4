/*
 * Keeps cursor methods in order, with a name index beside them so that callers can walk them in
 * sequence or look one up by name. Every insert adds a method to both the list and the index, and
 * removal by name drops it from both.
 */
package t3.utils.query;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CursorMethodList implements Cloneable, Iterable {

    private LinkedList<CursorMethod> list;
    /**
     * Each name maps to the method with that name that was indexed last; an earlier method with
     * the same name stays in the list but can't be reached here.
     */
    private Map<String, CursorMethod> byName = new HashMap<>();

    public CursorMethodList(CursorMethod... items) {
        list = new LinkedList<>(Arrays.asList(items));
        for (CursorMethod method: list) {
            index(method);
        }
    }

    public void append(CursorMethod method) {
        insert(list.size(), method);
    }

    /**
     * pos follows LinkedList.add, so it must lie between 0 and size(); otherwise an
     * IndexOutOfBoundsException is thrown before the index is touched.
     */
    public void insert(int pos, CursorMethod method) {
        list.add(pos, method);
        index(method);
    }

    private void index(CursorMethod method) {
        byName.put(method.getName(), method);
    }

    /**
     * Removes the method with the specified name from the method list. If there
     * is no such method item the input data is ignored.
     * @param name Name of the method to remove.
     */
    public void removeByName(String name) {
        // A null name throws NullPointerException, and an unknown name changes nothing.
        CursorMethod method = byName.get(Objects.requireNonNull(name));
        if (method != null) {
            list.remove(method);
            unindex(method);
        }
    }

    private void unindex(CursorMethod method) {
        byName.remove(Objects.requireNonNull(method).getName());
    }

    @Override
    public Iterator iterator() {
        return list.iterator();
    }

    public CursorMethod get(int pos) {
        return list.get(pos);
    }

    public CursorMethod getByName(String name) {
        return byName.get(name);
    }

    public Stream stream() {
        return list.stream();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public int size() {
        return list.size();
    }

//// -- Object methods: --------------------------------------------------

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final CursorMethodList other = (CursorMethodList) obj;
        // Only the ordered list is compared, because the name index is derived from it.
        return this.list.equals(other.list);
    }

    @Override
    public int hashCode() {
        return this.list.hashCode();
    }

    @Override
    public String toString() {
        // Elements are joined with dots, so two methods render as the first one's text, a dot,
        // then the second's; an empty list gives an empty string.
        String result = String.join(".", list.stream().map(CursorMethod::toString).collect(Collectors.toList()));
        return result;
    }

    public CursorMethodList copy() throws CloneNotSupportedException {
        // A bare clone would share the list and the map, so both are cloned and the copy can gain
        // or lose methods on its own; the CursorMethod objects are still shared.
        CursorMethodList result = (CursorMethodList) super.clone();
        result.list = (LinkedList) list.clone();
        result.byName = (Map) ((HashMap)byName).clone();
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
