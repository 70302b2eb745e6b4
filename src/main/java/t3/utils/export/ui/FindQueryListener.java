/*
 * Fills the query panel with text read from the clipboard when the toolbar action is selected. The
 * content is applied under the panel's export settings id.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.export.ClipboardSource;

class FindQueryListener extends SelectionAdapter {
	final ExportQueryPanel page;
	final ToolBar toolBar;
	
	FindQueryListener(ExportQueryPanel page, ToolBar toolBar) {
		this.page = page;
		this.toolBar = toolBar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// When the feature check fails for the toolbar's shell, the clipboard is not read and the
		// panel stays unchanged.
		if (!AppInfo.checkFeature(toolBar.getShell(), Feature.EXPORT_FIND_QUERY)) return;
		
		String text = ClipboardSource.create().readText();
		page.applyContent(page.exportSettings.getId(), text);
	}
}
