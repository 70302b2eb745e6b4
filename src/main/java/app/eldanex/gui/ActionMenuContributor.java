/*
 * Adapts a Consumer into a MenuContributor, so each contribute call simply passes the menu to that
 * consumer.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;

class ActionMenuContributor implements MenuContributor
{
	private final Consumer action;

	public ActionMenuContributor(Consumer action)
	{
		this.action = action;
	}

	@Override
	public void contribute(Menu menu)
	{
		action.accept(menu);
	}
}
