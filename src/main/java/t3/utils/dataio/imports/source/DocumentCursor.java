package t3.utils.dataio.imports.source;

import java.util.Iterator;

import app.utils.document.RootNode;

/**
 * Reads the documents of a source one at a time and counts those it has returned.
 */
public interface DocumentCursor extends Iterator<RootNode> {

    long getTransferred();
}
