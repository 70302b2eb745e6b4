/*
 * Null-object HistorySet: it always reports empty, returns fresh empty lists and an empty key set,
 * and ignores every setter, so callers can use it without null checks.
 */
package t3.purge;

import java.util.ArrayList;
import java.util.List;

import t3.restore.key.DocumentKeySet;
import t3.app.storage.record.ChangeType;

public class EmptyHistorySet extends HistorySet {

    public EmptyHistorySet() {
        // No comparison config is passed; the empty fillEntries override keeps the base class from
        // ever reading it.
        super(null);
    }

    @Override
    public void setVersion(DocumentKeySet version) {
    }

    @Override
    public DocumentKeySet getVersion() {
        return DocumentKeySet.create();
    }

    @Override
    public List getFiltered() {
        return new ArrayList();
    }

    @Override
    public void setFiltered(List filtered) {
    }

    @Override
    public List getSortedEntries() {
        return new ArrayList();
    }

    @Override
    public void fillEntries() {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void setStore(ChangeType store) {
    }

    @Override
    public ChangeType getStore() {
        return null;
    }
}
