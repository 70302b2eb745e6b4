/*
 * Borderless, trimless popup window that notifications build on. createContents builds one
 * bordered, one-column content composite and fills it by calling addHeader, addBody and addFooter
 * in that order; those hooks are empty here. Subclasses must set size before open, because the
 * initial size and the bottom-right placement against the parent shell both read it. The window
 * owns a hand cursor for its close toolbar and disposes it in close.
 */
package t3.utils.gui.notification;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.gui.ColorUtils;
import app.utils.gui.SharedImages;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

class DialogWindow extends Window {
	/**
	 * Size in pixels, already scaled by the subclass; a null value makes getInitialSize and
	 * positionShell throw.
	 */
	protected Point size;
	/**
	 * Unscaled gap kept from the parent's right and bottom edges; positionShell scales it by the
	 * display factor.
	 */
	protected final int margin = 25;
	protected PlainComposite contentComposite;
	/**
	 * Created for each window and disposed in close, so it is valid only while the window is open.
	 */
	protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	/**
	 * Stored here but run only by subclasses; DismissibleDialog.close calls it.
	 */
	protected Runnable closeListener;
	/**
	 * Chosen once per instance from the theme mode at construction; a later theme switch does not
	 * change it.
	 */
	protected Color borderColor = ThemeSettings.instance.isDark() ? ColorUtils.rgb(125, 125, 125) : ColorUtils.rgb(36, 36, 36);

	DialogWindow(Shell parent) {
		super(parent);


		// NO_TRIM removes the title bar and borders, and TOOL makes the shell a tool window.
		setShellStyle(SWT.NO_TRIM | SWT.TOOL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// A fill layout lets the single content composite take the whole shell.
		newShell.setLayout(new FillLayout(SWT.VERTICAL));
	}

	protected Point getInitialSize() {
		return getShell().computeSize(this.size.x, this.size.y, true);
	}


	/**
	 * The three hooks are stacked top to bottom in the one-column grid, in the order they are
	 * called.
	 */
	public Composite buildContents(Composite parent) {
		this.contentComposite = new PlainComposite(parent, SWT.NONE);
		contentComposite.setBackground(getBackgroundColor());
		contentComposite.setLayout(GridLayoutBuilder.createDefault().padding(1, 1).spacing(0, 0).columns(1).build());
		contentComposite.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());
		// Clicking empty parts of the popup moves focus to the main application shell.
		contentComposite.addListener(SWT.MouseUp, e -> AppWindow.getInstance().getShell().forceFocus());

		addHeader(contentComposite);
		addBody(contentComposite);
		addFooter(contentComposite);

		// The border is painted on every repaint, inside the one-pixel padding set on the layout.
		contentComposite.addPaintListener(e -> SwtUtils.drawBorder(e.gc, contentComposite, borderColor));

		return contentComposite;
	}

	protected Color getBackgroundColor() {
		final Color color = Theme.getColor("primary-background", ColorUtils.rgb(247, 247, 247));
		// In dark mode each channel is lowered by 16, so a theme background of (40, 40, 40)
		// becomes (24, 24, 24).
		int delta = ThemeSettings.instance.isDark() ? -16 : 0;
		return ColorUtils.color(color.getRed() + delta, color.getGreen() + delta, color.getBlue() + delta);
	}


	protected void addHeader(Composite parent) {

	}

	protected void addBody(Composite parent) {

	}

	protected void addFooter(Composite parent) {

	}

	protected ToolItem addCloseItem(Composite parent, String tooltip) {
		// The toolbar grabs only vertical space, so it keeps its natural width at the end of its
		// row.
		ToolBar bar = WidgetFactory2.TOOLBAR.create(parent);
		bar.setLayoutData(GridDataBuilder.createFilled().grab(false, true).build());
		ToolItem dismiss = new ToolItem(bar, SWT.PUSH);
		dismiss.setImage(SharedImages.load(ThemeSettings.instance.iconFolder() + "Close.png"));
		dismiss.setToolTipText(tooltip);
		// The button calls this window's close, which in subclasses also runs their own cleanup.
		dismiss.addListener(SWT.Selection, e -> close());

		bar.addListener(SWT.MouseEnter, e -> bar.setCursor(handCursor));
		return dismiss;
	}

	public void setCloseAction(Runnable onClose) {
		this.closeListener = onClose;
	}

	protected void positionShell() {
		Rectangle bounds = getParentShell().getBounds();
		// Bottom-right placement: with parent x=100, width=1000, size.x=356 and scale 1, x = 100 +
		// 1000 - 356 - 25 = 719; y is found the same way.
		getShell().setLocation(bounds.x + bounds.width - size.x - (int) Math.round(margin * SwtUtils.getScaleX()), bounds.y + bounds.height - size.y - (int) Math.round(margin * SwtUtils.getScaleY()));
	}

	@Override
	public boolean close() {
		// Disposing the cursor here means the window cannot be reused after closing.
		handCursor.dispose();
		return super.close();
	}


	@Override
	public Control createContents(Composite parent) {
		return buildContents(parent);
	}
}
