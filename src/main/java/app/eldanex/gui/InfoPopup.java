/*
 * Shows a small borderless tool shell beside an icon, holding a title and, when asked, a "Learn
 * more" link. The constructor builds, sizes and shows the shell straight away. Mouse handling goes
 * to separate listener classes that each receive this popup: clicks on the shell, title and link,
 * and the pointer leaving the shell. Those listeners and callers use dispose and isCursorOnPopup
 * to close the popup or to check whether the pointer is still over it.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import app.utils.gui.ColorUtils;
import app.utils.gui.Layouts;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PathTextField;
import t3.utils.widgets.SwtUtils;

public class InfoPopup
{
	final Shell shell;
	final PathTextField titleLabel;
	PathTextField linkLabel;
	/**
	 * Hand cursor for the link; a dispose listener releases it along with the shell, since SWT
	 * cursors hold native resources.
	 */
	protected final Cursor linkCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	/**
	 * Resolved once when the class loads and shared by all popups; Display.getCurrent() is null
	 * off the UI thread, so the class must first be used on that thread.
	 */
	private final static Color borderColor = Theme.getColor("smooth-border",
			Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

	public InfoPopup(Point iconLocation, Shell parentShell, String title, boolean learnMore)
	{
		shell = new Shell(parentShell, SWT.NO_TRIM | SWT.TOOL);
		shell.addDisposeListener(event -> linkCursor.dispose());
		shell.setBackground(parentShell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		shell.setForeground(parentShell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		shell.setLayout(GridLayoutBuilder.create().build());

		shell.addMouseListener(new PopupClickListener(this, parentShell));
		// Only on Windows, and only with a theme that draws borders, is a 2-pixel frame painted
		// over the shell's full bounds.
		if (Platform.isWindows() && ThemeSettings.current.drawsBorders())
		{
			shell.addPaintListener(event -> {
				GC gc = event.gc;
				gc.setLineWidth(2);
				gc.setForeground(borderColor);
				Rectangle bounds = shell.getBounds();
				gc.drawRectangle(0, 0, bounds.width, bounds.height);
			});
		}
		shell.addMouseTrackListener(new PopupMouseExitListener(this));

		// The popup sits 10 pixels, scaled for the display, to the right of the icon, at the
		// icon's height.
		shell.setLocation(iconLocation.x + SwtUtils.scale(10), iconLocation.y);

		titleLabel = new PathTextField(shell, SWT.NONE);
		titleLabel.setText(title);
		titleLabel.setBackground(shell.getBackground());
		titleLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		titleLabel.addMouseListener(new TitleClickListener(this));

		if (learnMore)
		{
			PopupComposite top = new PopupComposite(this, shell, SWT.NONE);
			top.setLayout(Layouts.gridLayout(1));
			linkLabel = new PathTextField(top, SWT.NONE);
			linkLabel.setText("Learn more");
			linkLabel.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
			linkLabel.setBackground(shell.getBackground());

			linkLabel.addListener(SWT.MouseEnter, event -> linkLabel.setCursor(linkCursor));

			linkLabel.addMouseListener(new LaunchLinkMouseListener(this));
		}

		// pack(true) sizes the shell from its finished children, so it must come after all labels
		// are added and before the shell is shown.
		shell.pack(true);
		shell.setVisible(true);
	}

	public void dispose()
	{
		// Once the shell is disposed, later calls do nothing.
		if (!SwtUtils.isDisposed(shell))
		{
			shell.dispose();
		}
	}

	public boolean isCursorOnPopup()
	{
		Control cursorControl = Display.getCurrent().getCursorControl();
		return cursorControl == shell || cursorControl == titleLabel || cursorControl == linkLabel;
	}
}
