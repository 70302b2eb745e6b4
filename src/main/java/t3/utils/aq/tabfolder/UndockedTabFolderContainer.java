package t3.utils.aq.tabfolder;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import t3.utils.state.Stateful;

/**
 * The tab folders of a window that holds undocked tabs. The window closes once its last tab has
 * gone.
 */
class UndockedTabFolderContainer extends TabFolderContainer implements Stateful {

	static final String TYPE = "UndockedDTabFolderComposite";

	private final Shell shell;

	private final ContainerTabFolder folder;

	UndockedTabFolderContainer(Shell shell, Consumer<ContainerTabFolder> folderInitializer) {
		super(shell, folderInitializer);
		this.shell = shell;
		this.folder = createRootFolder();
	}

	/** The window's first folder, the one an undocked tab moves to. */
	ContainerTabFolder getFolder() {
		return folder;
	}

	/**
	 * Tabs were added, removed or moved: the title follows the active tab, and a window left
	 * without tabs closes (checked after the closing tab has gone).
	 */
	@Override
	public void notifyChanged() {
		updateUi(false, false);
		shell.getDisplay().asyncExec(() -> {
			if (!shell.isDisposed() && countTabs() == 0) {
				shell.dispose();
			}
		});
	}

	@Override
	protected Shell getWindowShell() {
		return shell;
	}

	/**
	 * Shows the active tab's title in the window title as the tab draws it (a doubled "&" as one),
	 * marked with a star while it has unsaved changes.
	 */
	@Override
	public void updateUi(boolean createEditorArea, boolean editorDirty) {
		if (shell.isDisposed()) {
			return;
		}
		ContainerTabItem item = getActiveTabItem();
		String title = AppInfo.getName();
		if (item != null && !item.isDisposed()) {
			title = (editorDirty ? "*" : "") + item.getText().replace("&&", "&") + " - " + title;
		}
		shell.setText(title);
	}

	@Override
	public boolean isMainWindow() {
		return false;
	}

	@Override
	public String getTabType() {
		return TYPE;
	}
}
