package t3.utils.aq.tabfolder;

import java.util.function.Function;

import org.eclipse.swt.events.PaintListener;

/**
 * Builds the paint listener that {@link TabFolderContainer} attaches to each of its folders.
 */
public interface PaintListenerFactory extends Function<ContainerTabFolder, PaintListener> {
}
