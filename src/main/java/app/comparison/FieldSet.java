package app.comparison;

import java.util.HashSet;
import java.util.Set;

import app.utils.document.DocNode;

/**
 * The full paths of the fields that a document comparison leaves out.
 */
public class FieldSet {
    private final Set<String> paths = new HashSet<>();

    public boolean containsPath(String path) {
        return paths.contains(path);
    }

    public boolean containsField(DocNode node) {
        return containsPath(node.getPath());
    }
}
