package app.utils.gui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

/**
 * An entry of a lazily loaded tree: its label, and the loader of its children, which completes
 * with the list of child entries (ListItems too).
 */
public interface ListItem {

    String getText();

    Image getImage();

    boolean isSelectable();

    CompletableFuture getChildrenLoader();
}
