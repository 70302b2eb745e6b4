package t3.eldanex.gui.reschema.dialogs.merge;

import java.util.List;
import java.util.Map;

import t3.eldanex.gui.merge.MergeSpec;

/**
 * A merge chosen in the merge source wizard: the merges the source then has, and, for the label
 * of the new field, the local field and the foreign field it was matched with.
 */
public class MergeChange {
    private final String ref;
    private final List<Map<String, Object>> mergeFields;
    private final String oldType;
    private final String newType;

    MergeChange(MergeSpec spec) {
        this.ref = spec.getTargetName();
        this.mergeFields = spec.getFieldMapping();
        this.oldType = spec.getLocalPath();
        this.newType = spec.getForeignCollection() + "." + spec.getForeignPath();
    }

    /** The path of the new field that holds the merged documents. */
    public String getRef() {
        return ref;
    }

    /** All merges of the source, this one last. */
    public List<Map<String, Object>> getMergeFields() {
        return mergeFields;
    }

    /** The local field matched. */
    public String getOldType() {
        return oldType;
    }

    /** The foreign collection and field it was matched with. */
    public String getNewType() {
        return newType;
    }
}
