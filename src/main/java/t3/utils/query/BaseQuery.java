package t3.utils.query;

import java.util.Iterator;
import java.util.stream.Stream;

/**
 * A query on one collection of one database, held as its chain of cursor methods (find, sort,
 * limit, ...). Each method name is in the chain at most once when set through putMethod.
 */
public abstract class BaseQuery implements Cloneable {

    private String databaseName;
    private String collectionName;
    private CursorMethodList methods;

    /**
     * @param optionList the methods to start with; null starts with none
     */
    protected BaseQuery(String dbName, String collName, CursorMethodList optionList) {
        this.databaseName = dbName;
        this.collectionName = collName;
        this.methods = optionList != null ? optionList : new CursorMethodList();
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * Names the database the query runs in, for a query built before its database was known.
     */
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /**
     * Appends the method at the end of the chain.
     *
     * @return this query
     */
    public BaseQuery appendMethod(CursorMethod m) {
        methods.append(m);
        return this;
    }

    /**
     * Sets the method with the given arguments: an existing method of that name is replaced in its
     * place, otherwise the method is appended through {@link #appendMethod(CursorMethod)}.
     */
    public BaseQuery putMethod(String name, Object... args) {
        CursorMethod m = new CursorMethod(name, args);
        int pos = indexOf(name);
        if (pos < 0) {
            return appendMethod(m);
        }
        methods.removeByName(name);
        methods.insert(pos, m);
        return this;
    }

    private int indexOf(String name) {
        CursorMethod existing = methods.getByName(name);
        if (existing == null) {
            return -1;
        }
        int pos = 0;
        for (Iterator it = methods.iterator(); it.hasNext(); pos++) {
            if (it.next() == existing) {
                return pos;
            }
        }
        return -1;
    }

    public void removeMethod(String name) {
        methods.removeByName(name);
    }

    /**
     * Returns the argument at the position of the named method, or null when the method or the
     * argument is absent.
     */
    public <T> T getMethodArg(String name, int pos, Class<T> type) {
        CursorMethod m = methods.getByName(name);
        return m == null ? null : m.getArgAs(pos, type);
    }

    /**
     * The options of the query: the methods applied to the primary "find" that opens the chain,
     * in chain order (the primary itself is not among them).
     */
    public Stream<CursorMethod> methodStream() {
        return ((Stream<CursorMethod>) methods.stream()).filter(m -> !m.isPrimary());
    }

    public boolean hasNoMethods() {
        return methods.isEmpty();
    }

    /**
     * Returns the first method of the chain, or null when there is none.
     */
    public CursorMethod firstMethod() {
        return methods.isEmpty() ? null : methods.get(0);
    }

    /**
     * A query is complete when it has at least one method.
     */
    protected boolean isComplete() {
        return !hasNoMethods();
    }

    /**
     * A copy with its own method list; the methods themselves are shared.
     */
    protected BaseQuery copyBase() throws CloneNotSupportedException {
        BaseQuery result = (BaseQuery) super.clone();
        result.methods = methods.copy();
        return result;
    }

    /**
     * Shell form of the query, e.g. db.getCollection("c").find({}).limit(5); with no methods it
     * ends at the dot before the first method.
     */
    @Override
    public String toString() {
        return "db.getCollection(\"" + collectionName + "\")." + methods;
    }
}
