package t3.utils.aq.tabfolder;

import java.util.function.Consumer;

/**
 * Narrows Consumer to ButtonCallbacks; rename listeners are held as this type.
 */
public interface TabConsumer extends Consumer<ButtonCallbacks> {

	@Override
	void accept(ButtonCallbacks tab);
}
