package t3.utils.aq.tabfolder;

import java.util.function.Function;

import org.eclipse.swt.events.SelectionListener;

/**
 * Builds the selection listener that {@link TabFolderContainer} attaches to each of its folders.
 */
public interface SelectionListenerFactory extends Function<ContainerTabFolder, SelectionListener> {
}
