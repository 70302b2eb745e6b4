package t3.utils.aq.tabfolder;

import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Listener;

/**
 * Builds the event type and listener that {@link TabFolderContainer} adds to each of its folders.
 */
public interface FolderListenerFactory extends Function<ContainerTabFolder, Pair<Integer, Listener>> {

}
