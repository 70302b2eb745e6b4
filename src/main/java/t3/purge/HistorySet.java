/*
 * Holds a set of document keys and turns them into comparison states. setVersion stores the keys,
 * fillEntries rebuilds the entry list from them, and getSortedEntries returns a sorted copy of
 * that list. fillEntries must therefore run after a version change for the entries to match the
 * keys. isEmpty looks only at the key set, not at the built entries, and the filtered list and
 * change type are plain holders.
 */
package t3.purge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.comparison.ComparisonConfig;
import t3.diff.result.state.ComparisonState;
import t3.restore.key.DocumentKey;
import t3.restore.key.DocumentKeySet;
import t3.app.storage.record.ChangeType;
import app.utils.document.DiffStatus;

public class HistorySet {
    private final ComparisonConfig connectionSource;
    /**
     * Filled only by fillEntries and never handed out directly.
     */
    private final List entries = new ArrayList<>();
    private List filtered = new LinkedList<>();
    private DocumentKeySet version = DocumentKeySet.create();
    private ChangeType store;

    public HistorySet(ComparisonConfig connectionSource) {
        this.connectionSource = connectionSource;
    }

    public void setVersion(DocumentKeySet version) {
        this.version = version;
    }

    public DocumentKeySet getVersion() {
        return version;
    }

    public List getFiltered() {
        return filtered;
    }

    public void setFiltered(List filtered) {
        this.filtered = filtered;
    }

    public List getSortedEntries() {
        // The capacity is only a hint taken from the key count; sorting the copy leaves entries in
        // insertion order.
        List list = new ArrayList(version.size());
        list.addAll(entries);
        Collections.sort(list, new ItemComparator(this));
        return list;
    }

    public void fillEntries() {
        this.entries.clear();
        for (DocumentKey documentKey : (Iterable<DocumentKey>) version) {
            // Each key yields one DIFFERING state whose source id and target id are both that
            // key's id.
            this.entries.add(
                new ComparisonState(
                    DiffStatus.DIFFERING,
                    this.connectionSource.getSourceConfig(),
                    this.connectionSource.getTargetConfig(),
                    documentKey.getId(),
                    documentKey.getId()
                )
            );
        }
    }

    public boolean isEmpty() {
        // A null version set through setVersion also counts as empty.
        return version == null || version.isEmpty();
    }

    public void setStore(ChangeType store) {
        this.store = store;
    }

    public ChangeType getStore() {
        return store;
    }
}
