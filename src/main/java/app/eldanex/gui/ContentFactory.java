package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.state.StateSection;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Builds the content of a restored tab whose saved state builds no content of its own (its state
 * is gone, or the kind of tab no longer exists): the tab then says so and can be closed.
 */
public class ContentFactory {

	private ContentFactory() {
	}

	/**
	 * @param folder  the folder of the restored tab
	 * @param section the tab's saved section, possibly null
	 * @param context the restore context of the tab
	 */
	public static AbstractTabContent create(ContainerTabFolder folder, StateSection section, TabContext context) {
		return new UnrestoredContent(folder);
	}

	/**
	 * The content of a tab that could not be restored.
	 */
	static class UnrestoredContent extends AbstractTabContent {

		UnrestoredContent(ContainerTabFolder folder) {
			super(folder, SWT.NONE);
			setLayout(GridLayoutBuilder.create().build());
			Label message = new Label(this, SWT.WRAP);
			message.setText("This tab could not be restored from the saved session.");
			message.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		}
	}
}
