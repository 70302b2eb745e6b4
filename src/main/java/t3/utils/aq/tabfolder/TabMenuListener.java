/*
 * Builds the right-click popup menu for the tab under the pointer in one folder. Each item gets
 * its own selection listener holding this listener and the clicked tab. Items are enabled from the
 * tab counts and from TabCloser's lists of left and right tabs at the moment the menu opens.
 * Welcome tabs get only the close items and, where allowed, rename, while other tabs also get
 * duplicate, split, undock, move and color items.
 */
package t3.utils.aq.tabfolder;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.welcome.WelcomeTab;
import app.utils.AppInfo;
import app.utils.TabCloser;
import app.utils.Feature;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.ColorPickerMenu;
import t3.utils.widgets.SwtUtils;

class TabMenuListener implements Listener {

	final ContainerTabFolder tabFolder;

	final TabFolderContainer manager;

	TabMenuListener(TabFolderContainer manager, ContainerTabFolder tabFolder) {
		this.manager = manager;
		this.tabFolder = tabFolder;
	}

	@Override
	public void handleEvent(Event e) {
		// Event coordinates are in display space; mapping from null converts them into the folder
		// coordinates that getTabAt expects.
		Point tabCoords = e.display.map(null, tabFolder, new Point(e.x, e.y));

		ContainerTabItem tabItem = tabFolder.getTabAt(tabCoords);
		if (tabItem != null && !tabItem.isDisposed()) {
			// Tabs that hide their close button get no menu at all.
			if (tabItem != null && tabItem.getShowClose()) {
				Menu menu = new Menu(tabItem.getParentFolder().getShell(), SWT.POP_UP);

				AcceleratorMenuItem closeTab = new AcceleratorMenuItem(menu, SWT.PUSH);
				closeTab.setText("&Close Tab"); //$NON-NLS-1$
				closeTab.applyIcon();
				closeTab.addSelectionListener(new CloseTabListener(this, tabItem));

				AcceleratorMenuItem closeOtherTabs = new AcceleratorMenuItem(menu, SWT.PUSH);
				closeOtherTabs.setText("Close &Other Tabs"); //$NON-NLS-1$
				closeOtherTabs.applyIcon();
				closeOtherTabs.addSelectionListener(new CloseOtherTabsListener(this, tabItem));
				// Close Other Tabs needs at least one more tab in the clicked tab's folder, while
				// Close All Tabs below counts this listener's folder instead.
				closeOtherTabs.setEnabled(tabItem.getParentFolder().getItemCount() > 1);

				AcceleratorMenuItem closeLeftTabs = new AcceleratorMenuItem(menu, SWT.PUSH);
				closeLeftTabs.setText("Close Tabs to the &Left"); //$NON-NLS-1$
				closeLeftTabs.applyIcon();
				closeLeftTabs.addSelectionListener(new CloseLeftTabsListener(this, tabItem));
				// Each side's item is enabled only when TabCloser returns a non-empty list of tabs
				// on that side of this tab.
				closeLeftTabs.setEnabled(!TabCloser.getLeftTabs(tabItem).isEmpty());

				AcceleratorMenuItem closeRightTabs = new AcceleratorMenuItem(menu, SWT.PUSH);
				closeRightTabs.setText("Close Tabs to the &Right"); //$NON-NLS-1$
				closeRightTabs.applyIcon();
				closeRightTabs.addSelectionListener(new CloseRightTabsListener(this, tabItem));
				closeRightTabs.setEnabled(!TabCloser.getRightTabs(tabItem).isEmpty());

				AcceleratorMenuItem closeAllTabs = new AcceleratorMenuItem(menu, SWT.PUSH);
				closeAllTabs.setText("Close &All Tabs"); //$NON-NLS-1$
				closeAllTabs.applyIcon();
				closeAllTabs.addSelectionListener(new CloseAllTabsListener(this));
				closeAllTabs.setEnabled(tabFolder.getItemCount() > 1);

				// Both welcome tab classes skip the duplicate, split, undock and move items and
				// the separators around them.
				if (!(tabItem.getContent() instanceof WelcomeTab) && !(tabItem.getContent() instanceof t3.eldanex.gui.onboarding.WelcomeTab)) {
					new MenuItem(menu, SWT.SEPARATOR);

					// Duplicate appears only when the tab has content that reports itself
					// duplicable.
					if (tabItem.getContent() != null && tabItem.getContent().isDuplicable()) {
						AcceleratorMenuItem duplicateTab = new AcceleratorMenuItem(menu, SWT.PUSH);
						duplicateTab.setText("&Duplicate Tab"); //$NON-NLS-1$
						duplicateTab.applyIcon();
						duplicateTab.addSelectionListener(new DuplicateTabListener(this, tabItem));
					}

					MenuItem splitVertically = new AcceleratorMenuItem(menu, SWT.PUSH);
					splitVertically.setText("Split &Vertically"); //$NON-NLS-1$
					splitVertically.setImage(ImageRegistry.getImage(IconName.SplitHorizontally));
					splitVertically.addSelectionListener(new SplitVerticalListener(this, tabItem));
					// Splitting needs at least two tabs in this folder, so with a single tab both
					// split items are disabled.
					if (tabFolder.getItemCount() < 2) {
						splitVertically.setEnabled(false);
					}

					MenuItem splitHorizontally = new AcceleratorMenuItem(menu, SWT.PUSH);
					splitHorizontally.setText("Split &Horizontally"); //$NON-NLS-1$
					splitHorizontally.setImage(ImageRegistry.getImage(IconName.SplitVertically));
					splitHorizontally.addSelectionListener(new SplitHorizontalListener(this, tabItem));
					if (tabFolder.getItemCount() < 2) {
						splitHorizontally.setEnabled(false);
					}

					AcceleratorMenuItem undock = new AcceleratorMenuItem(menu, SWT.PUSH);
					undock.setText("Undock"); //$NON-NLS-1$
					undock.applyIcon();
					undock.addSelectionListener(new UndockTabListener(this, tabItem));
					// Undock is allowed when the manager holds more than one tab, and always in
					// the main window.
					undock.setEnabled(manager.countTabs() > 1 || manager.isMainWindow());

					new MenuItem(menu, SWT.SEPARATOR);

					MenuItem moveTabToFront = new AcceleratorMenuItem(menu, SWT.PUSH);
					moveTabToFront.setText("&Move Tab to the Front"); //$NON-NLS-1$
					moveTabToFront.setImage(ImageRegistry.getImage(IconName.Blank));
					moveTabToFront.addSelectionListener(new MoveTabToFrontListener(this, tabItem));
					moveTabToFront.setEnabled(true);

					new MenuItem(menu, SWT.SEPARATOR);
				}

				if (tabItem.isRenamable()) {
					MenuItem renameTab = new AcceleratorMenuItem(menu, SWT.PUSH);
					renameTab.setText("Re&name Tab..."); //$NON-NLS-1$
					renameTab.setImage(ImageRegistry.getImage(IconName.Blank));
					renameTab.addSelectionListener(new RenameTabListener(this, menu, tabItem));
				}

				// Coloring needs the TAB_COLORING feature and is not offered for welcome tabs. A
				// picked color is applied only if AppInfo.checkFeature passes at that moment, and
				// the second supplier gives the folder's foreground, or null once the folder is
				// disposed.
				if (AppInfo.hasFeature(Feature.TAB_COLORING) && !(tabItem.getContent() instanceof WelcomeTab)
				    && !(tabItem.getContent() instanceof t3.eldanex.gui.onboarding.WelcomeTab)) {
					ColorPickerMenu.createColorMenu(menu, (Consumer<Color>) color -> {
						if (!AppInfo.checkFeature(tabItem.getParentFolder().getShell(), Feature.TAB_COLORING)) {
							return;
						}
						tabItem.setCustomColor(color);
					}, () -> {
						if (!SwtUtils.isNullOrDisposed(tabItem.getParentFolder())) {
							return tabItem.getParentFolder().getForeground();
						}
						return null;
					});
				}
				// Runs after every item has been added to the menu.
				SwtUtils.prepareMenu(menu);
			}

		}
	}

}
