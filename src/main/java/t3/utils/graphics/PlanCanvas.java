package t3.utils.graphics;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.StageWidget;
import t3.utils.widgets.GridDataBuilder;

/**
 * Canvas of the graphical plan view, in a scrolled area of the parent. The nodes are painted into
 * an offscreen image that the canvas shows once the renderer commits it. Hovering a node shows its
 * explanation as tooltip; double-click or the context menu opens it.
 */
public class PlanCanvas extends StageWidget {

	private ScrolledComposite scroller = null;
	private Canvas canvas = null;
	private Image buffer = null;
	private Menu contextMenu = null;

	public PlanCanvas(Composite parent) {
		super(parent);
		scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		canvas = new Canvas(scroller, SWT.DOUBLE_BUFFERED);
		canvas.setBackground(getBackground());
		scroller.setContent(canvas);
		canvas.addPaintListener(e -> {
			if (buffer != null) {
				e.gc.drawImage(buffer, 0, 0);
			}
		});
		canvas.addMouseListener(new ClickHandler(this, canvas));
		canvas.addMouseTrackListener(new TooltipTracker(this, canvas));
	}

	public org.eclipse.swt.widgets.Display getDisplay() {
		return getParent().getDisplay();
	}

	/**
	 * Sizes the canvas and starts a new offscreen image of that size, cleared to the canvas
	 * background.
	 */
	public void setSize(int width, int height) {
		width = Math.max(1, width);
		height = Math.max(1, height);
		if (buffer != null) {
			buffer.dispose();
		}
		buffer = new Image(getDisplay(), width, height);
		GC gc = new GC(buffer);
		try {
			gc.setBackground(getBackground());
			gc.fillRectangle(0, 0, width, height);
		} finally {
			gc.dispose();
		}
		canvas.setSize(width, height);
		scroller.setMinSize(width, height);
	}

	/**
	 * Draws a node's image into the offscreen image; the node's background is left out, so nodes
	 * that overlap (an arrow running into a box) do not hide each other.
	 */
	public void drawImage(Image image, int x, int y) {
		ImageData data = image.getImageData();
		data.transparentPixel = data.palette.getPixel(getBackground().getRGB());
		Image shown = new Image(getDisplay(), data);
		GC gc = new GC(buffer);
		try {
			gc.drawImage(shown, x, y);
		} finally {
			gc.dispose();
			shown.dispose();
		}
	}

	/**
	 * The background of the plan: the theme's secondary background when theming is enabled, white
	 * otherwise, as the nodes paint theirs.
	 */
	private Color getBackground() {
		return ThemeSettings.INSTANCE.isEnabled() ? Theme.getThemeColor("secondary-background")
				: getDisplay().getSystemColor(SWT.COLOR_WHITE);
	}

	/**
	 * Shows what was painted into the offscreen image.
	 */
	public void commit() {
		canvas.redraw();
	}

	/**
	 * The node with an explanation under canvas point x, y; null if none.
	 */
	public LayoutNode nodeAt(int x, int y) {
		if (getController().getStageGroup() == null) {
			return null;
		}
		return (LayoutNode) getController().getStageGroup().findStageAt(getController().getRenderer(), x, y);
	}

	public void showContextMenu(int x, int y) {
		final LayoutNode node = nodeAt(x, y);
		if (contextMenu != null && !contextMenu.isDisposed()) {
			contextMenu.dispose();
		}
		Menu menu = new Menu(canvas);
		contextMenu = menu;
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Show explanation");
		item.setEnabled(node != null && node.getContent() instanceof ExplainMessage);
		item.addListener(SWT.Selection, e -> showExplanation(node));
		menu.setLocation(canvas.toDisplay(x, y));
		menu.setVisible(true);
	}

	public void activateAt(int x, int y) {
		LayoutNode node = nodeAt(x, y);
		if (node != null && node.getContent() instanceof ExplainMessage) {
			showExplanation(node);
		}
	}

	private void showExplanation(LayoutNode node) {
		ExplainMessage message = (ExplainMessage) node.getContent();
		MessageDialog.openInformation(canvas.getShell(), message.getTitle(), message.getText());
	}

	public void clearHover() {
		canvas.setToolTipText(null);
	}

	@Override
	public void dispose() {
		if (buffer != null) {
			buffer.dispose();
			buffer = null;
		}
	}
}
