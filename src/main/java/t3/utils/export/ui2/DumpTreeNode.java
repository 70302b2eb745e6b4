package t3.utils.export.ui2;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import app.utils.TriState;

/**
 * A node of the BSON dump folder tree: a database folder ({@link DumpDatabaseNode}) or one of its
 * collection dumps. The label is the folder or file name found on disk; the name, which starts as
 * the label, is the target name the user may edit.
 */
public class DumpTreeNode {
    private final String label;
    private String name;
    private TriState state;
    private Path path;
    private DumpTreeNode parent;

    public DumpTreeNode(String label, TriState state) {
        this.label = label;
        this.name = label;
        this.state = state;
    }

    /** Leaf nodes have no children. */
    public List<DumpTreeNode> getChildren() {
        return Collections.emptyList();
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TriState getState() {
        return state;
    }

    public void setState(TriState state) {
        this.state = state;
    }

    /** The folder or file on disk this node stands for. */
    public Path getBasePath() {
        return path;
    }

    protected void setPath(Path path) {
        this.path = path;
    }

    /** The database node of a collection node; null for a database node. */
    public DumpTreeNode getParent() {
        return parent;
    }

    /** Set by the collection nodes when they are put under their database node. */
    protected void setParent(DumpTreeNode parent) {
        this.parent = parent;
    }
}
