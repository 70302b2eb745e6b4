package t3.utils.aq.tabfolder;

import java.util.function.Function;

import org.eclipse.swt.events.FocusListener;

/**
 * Builds the focus listener that {@link TabFolderContainer} attaches to each of its folders.
 */
public interface FocusListenerFactory extends Function<ContainerTabFolder, FocusListener> {
}
