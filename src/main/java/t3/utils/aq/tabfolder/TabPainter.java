/*
 * Paints color markers on tab folders and computes split-pane weights. paintTabColors picks a
 * color for each tab whose content is live, draws a thin swatch along the top of each colored tab,
 * then frames the folder around the selected tab in that tab's color. computeWeights works on its
 * own: it appends one weight for a new pane.
 */
package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.Nullable;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.gui.SharedImages;
import t3.utils.widgets.ColorTabContent;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;

public class TabPainter {

	public static void paintTabColors(ContainerTabFolder tabFolder, PaintEvent e) {
		final ContainerTabItem selectedTabItem = tabFolder.getSelectedTab();
		Color selectedTabColor = null;

		// Nothing is painted without the TAB_COLORING feature.
		if (!AppInfo.hasFeature(Feature.TAB_COLORING)) {
			return;
		}
		for (ContainerTabItem tabItem : tabFolder.getTabs()) {
			if (!SwtUtils.isNullOrDisposed(tabItem.getContent())) {
				Color tabColor = tabColor(tabItem);
				if (tabColor != null) {
					paintTabBorder(e, tabItem, tabColor);
					if (selectedTabItem == tabItem) {
						selectedTabColor = tabColor;
					}
				}
			}

		}
		if (selectedTabColor != null) {
			paintTabFrame(tabFolder, e, selectedTabColor, selectedTabItem);
		}
	}

	private static void paintTabBorder(PaintEvent e, ContainerTabItem tabItem, Color color) {
		Rectangle bounds = tabItem.getBounds();
		// Zero-width tabs are skipped; the scaled swatch width is clamped to at least 1, and the
		// 3-high swatch starts one pixel right of the tab's left edge.
		if (bounds.width > 0) {
			int width = SwtUtils.scale(bounds.width -1);
			Image image = SharedImages.createSwatch(color, width > 0 ? width : 1, 3);
			e.gc.drawImage(image, bounds.x + 1, bounds.y);
		}
	}

	@Nullable
	private static Color tabColor(ContainerTabItem tab) {
		Color tabColor = null;
		// The tab's custom color comes first, then a ColorTabContent color, then the connection
		// palette's color for the collection name; null leaves the tab uncolored.
		if (tab.getCustomColor() != null) {
			return tab.getCustomColor();
		}

		AbstractTabContent content = tab.getContent();
		if (content instanceof ColorTabContent) {
			tabColor = ((ColorTabContent) content).getColor();
		}
		if (tabColor == null && content instanceof ConnectionTabContent) {
			ConnectionTabContent connectionContent = (ConnectionTabContent) content;
			OpenConnection connection = connectionContent.getConnection();
			if (connection != null) {
				tabColor = connection.getColorPalette().getColor(connectionContent.getCollectionName());
			}
		}
		return tabColor;
	}

	private static void paintTabFrame(ContainerTabFolder tabFolder, PaintEvent e, Color tabColor, ContainerTabItem tabItem) {
		e.gc.setBackground(tabColor);
		e.gc.setForeground(tabColor);

		Rectangle folderBounds = tabFolder.getBounds();
		Rectangle tabBounds = tabItem.getBounds();

		int bottom = tabBounds.height;

		// Paint the lines under and around the selected tab
		int index = tabFolder.indexOf(tabItem);
		// The baseline left of the tab is drawn only when the tab is not first; a first tab's left
		// side runs down to bottom instead of bottom - 1.
		if (index > 0) {
			e.gc.drawLine(0, bottom - 1, tabBounds.x, bottom - 1);
		}

		e.gc.drawLine(tabBounds.x, 0, tabBounds.x, bottom - (index == 0 ? 0 : 1));
		e.gc.drawLine(tabBounds.x + tabBounds.width, 0, tabBounds.x + tabBounds.width, bottom - 1);
		e.gc.drawLine(tabBounds.x + tabBounds.width, bottom - 1, folderBounds.width, bottom - 1);

		// down is the scale factor rounded to whole pixels, for example 2.0 gives 2 and 1.25 gives
		// 1, and it pulls the right and bottom lines inside the folder's bounds.
		int down = (int) Math.round(1.0 * SwtUtils.getScaleFactor());
		e.gc.drawLine(0, tabBounds.height, 0, folderBounds.height);
		e.gc.drawLine(folderBounds.width - down, tabBounds.height, folderBounds.width - down, folderBounds.height);
		e.gc.drawLine(0, folderBounds.height - down, folderBounds.width - down, folderBounds.height - down);
	}

	public static int[] computeWeights(SplitPane splitPane) {
		int[] oldWeights = splitPane.getWeights();
		int[] weights = new int[oldWeights.length + 1];
		// The new last weight is the integer average of the old ones: [3, 5, 4] totals 12 and
		// becomes [3, 5, 4, 4], and [1, 2] gives 3 / 2 = 1, so [1, 2, 1]. With no weights the
		// result is [1].
		if (oldWeights.length < 1) {
			weights[0] = 1;
		} else {
			int totalWeight = 0;
			int i;
			for (i = 0; i < oldWeights.length; i++) {
				weights[i] = oldWeights[i];
				totalWeight += oldWeights[i];
			}
			weights[i] = totalWeight / oldWeights.length;
		}
		return weights;
	}
}
