package t3.utils.aq.tabfolder;

import java.util.function.Function;

import org.eclipse.swt.events.MouseListener;

/**
 * Builds the mouse listener that {@link TabFolderContainer} attaches to each of its folders.
 */
public interface MouseListenerFactory extends Function<ContainerTabFolder, MouseListener> {
}
