package t3.utils.aq.tabfolder;

import java.util.function.Consumer;

/**
 * Narrows Consumer to ContainerTabItem; rename listeners are held as this type.
 */
public interface TabConsumer extends Consumer<ContainerTabItem> {

	@Override
	void accept(ContainerTabItem tab);
}
