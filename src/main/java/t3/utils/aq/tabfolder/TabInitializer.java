package t3.utils.aq.tabfolder;

import java.util.function.Consumer;

/**
 * Set-up that {@link TabFolderContainer} applies to each new tab.
 */
public interface TabInitializer extends Consumer<ContainerTabItem> {
}
