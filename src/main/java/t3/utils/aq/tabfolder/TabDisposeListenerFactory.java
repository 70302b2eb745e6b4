package t3.utils.aq.tabfolder;

import java.util.function.Function;

import org.eclipse.swt.events.DisposeListener;

/**
 * Builds the dispose listener that {@link TabFolderContainer} attaches to each new tab.
 */
public interface TabDisposeListenerFactory extends Function<ContainerTabItem, DisposeListener> {
}
