package t3.eldanex.gui.merge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The merge chosen in the merge wizard: the local field, the foreign collection and its field, and
 * the name of the new array field that takes the matching foreign documents.
 */
public class MergeSpec {
    private final List<Map<String, Object>> previousMerges;
    private String localPath;
    private String foreignCollection;
    private String foreignPath;
    private String targetName;

    /**
     * @param previousMerges the merges the source already has; this one is applied after them
     */
    public MergeSpec(List<Map<String, Object>> previousMerges) {
        this.previousMerges = previousMerges;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getForeignCollection() {
        return foreignCollection;
    }

    public void setForeignCollection(String foreignCollection) {
        this.foreignCollection = foreignCollection;
    }

    public String getForeignPath() {
        return foreignPath;
    }

    public void setForeignPath(String foreignPath) {
        this.foreignPath = foreignPath;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /**
     * The merges of the source with this one added, as $lookup specs (from, localField,
     * foreignField, as).
     */
    public List<Map<String, Object>> getFieldMapping() {
        List<Map<String, Object>> mapping = new ArrayList<>(previousMerges);
        Map<String, Object> lookup = new HashMap<>();
        lookup.put("from", foreignCollection);
        lookup.put("localField", localPath);
        lookup.put("foreignField", foreignPath);
        lookup.put("as", targetName);
        mapping.add(lookup);
        return mapping;
    }
}
