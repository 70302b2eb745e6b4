/*
 * Maps a tab folder to the ShellListener used for it.
 */
package t3.utils.aq.tabfolder;

import java.util.function.Function;

import org.eclipse.swt.events.ShellListener;

public interface TabMapper extends Function<ContainerTabFolder, ShellListener> {

}
