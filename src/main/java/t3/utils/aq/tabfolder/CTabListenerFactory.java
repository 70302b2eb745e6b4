package t3.utils.aq.tabfolder;

import java.util.function.Function;

import org.eclipse.swt.custom.CTabFolder2Listener;

/**
 * Builds the folder listener (close, minimize, maximize) that {@link TabFolderContainer} attaches to each of its folders.
 */
public interface CTabListenerFactory extends Function<ContainerTabFolder, CTabFolder2Listener> {
}
