package t3.utils.aq.tabfolder;

import java.util.function.Function;

import org.eclipse.swt.events.DisposeListener;

/**
 * Builds the dispose listener that {@link TabFolderContainer} attaches to each of its folders.
 */
public interface DisposeListenerFactory extends Function<ContainerTabFolder, DisposeListener> {
}
