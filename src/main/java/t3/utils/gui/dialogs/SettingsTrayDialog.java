/*
 * A resizable TrayDialog that can keep its size and location in the shared WindowSettings under a
 * key. The key is the settings key plus a suffix for the shell; usePerShell selects the
 * shell-specific read and write calls. Persistence is off when the key is null or empty or when
 * SwtUtils reports the shell as not persistable. In that case the initial size and location come
 * from setters or JFace defaults. Stored values are read while JFace builds the window and written
 * on close; create() then applies the size, minimum size and title.
 */
package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.preferences.AppPreferences;
import t3.utils.prefs.WindowSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;

public class SettingsTrayDialog extends TrayDialog {
	/**
	 * Taken from the preferences singleton and used for every read and write of size and location.
	 */
	private final WindowSettings windowSettings = AppPreferences.getInstance().getWindowSettings();

	private final boolean usePerShell;
	private final String settingsKey;
	private Point initialSize;
	private Point initialLocation;
	private Point minimumSize;
	/**
	 * Set in getInitialSize and read in create() to resize the shell.
	 */
	private Point currentSize;
	private String title;

	protected SettingsTrayDialog(final Shell parentShell) {
		this(parentShell, null, false);
	}

	protected SettingsTrayDialog(final Shell parentShell,
                                 final String settingsKey,
                                 final boolean usePerShell) {
		super(parentShell);

		this.settingsKey = settingsKey;
		this.usePerShell = usePerShell;
	}

	protected void setInitialLocation(final int x, final int y) {
		this.initialLocation = new Point(x, y);
	}

	protected void setInitialSize(final int width, final int height) {
		this.initialSize = new Point(width, height);
	}

	protected void setMinimumSize2(final int width, final int height) {
		this.minimumSize = new Point(width, height);
	}

	private boolean isPersistenceDisabled() {
		// Checked on every read and every write, since the shell can differ between calls.
		return Strings.isNullOrEmpty(settingsKey) || SwtUtils.isNotPersistable(getShell());
	}

	private String getSettingsKey() {
		// For example, the key "find" becomes "find" followed by the suffix SwtUtils gives for the
		// current shell.
		return settingsKey + SwtUtils.shellKeySuffix(getShell());
	}

	@Override
	protected Point getInitialSize() {
		// JFace calls this from within super.create(), so currentSize is set before the body of
		// create() below reads it.
		currentSize = initialSize == null ? super.getInitialSize() : initialSize;

		if (isPersistenceDisabled()) return currentSize;
		
		if (usePerShell) {
			// The stored size replaces the default; the default is passed along with the key.
			currentSize = windowSettings.getShellSize(getSettingsKey(), currentSize);
		} else {
			currentSize = windowSettings.getSize(getSettingsKey(), currentSize);
		}

		return currentSize;
	}

	@Override
	protected Point getInitialLocation(final Point initialSize) {
		final Point location = initialLocation == null ? super.getInitialLocation(initialSize) : initialLocation;

		if (isPersistenceDisabled()) return location;
		
		if (usePerShell) {
			return windowSettings.getShellLocation(getSettingsKey(), location);
		} else {
			return windowSettings.getLocation(getSettingsKey(), location);
		}
	}

	public void setCenteredSize(final int width, final int height) {
		final Rectangle bounds = getParentShell().getBounds();
		// The scaled size is used both as the minimum and as the initial size, so the dialog opens
		// at its minimum.
		final int width_ = SwtUtils.scaleX(width);
        final int height_ = SwtUtils.scaleY(height);
		setMinimumSize2(width_, height_);
		setInitialSize(width_, height_);
		// Centres the dialog on the parent. For example, parent bounds x=100, y=50, 1000x800 and a
		// size of 600x400 give the location (300, 250).
		setInitialLocation((bounds.width - width_) / 2 + bounds.x, (bounds.height - height_) / 2 + bounds.y);
	}

	private void saveSize() {
		if (isPersistenceDisabled()) return;
		
		if (usePerShell) {
			windowSettings.putShellSize(getSettingsKey(), getShell().getSize());
		} else {
			windowSettings.putSize(getSettingsKey(), getShell().getSize());
		}
	}

	private void saveLocation() {
		if (isPersistenceDisabled()) return;
		
		if (usePerShell) {
			windowSettings.putShellLocation(getSettingsKey(), getShell().getLocation());
		} else {
			windowSettings.putLocation(getSettingsKey(), getShell().getLocation());
		}
	}

	protected void setTitle(final String title) {
		this.title = title;
	}

	protected Label createLabel(final Composite container, final String text) {
		return createFontLabel(container, text, null);
	}

	protected Label createBoldLabel(final Composite container, final String text) {
		// The bold font comes from the JFace font registry, which owns it, so it is not disposed
		// here.
		final Font font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		return createFontLabel(container, text, font);
	}

	private Label createFontLabel(final Composite container, final String text, final Font font) {
		// Wrapping plus horizontal grab make long text wrap to the dialog width; a null font keeps
		// the default font.
		final Label label = new Label(container, SWT.WRAP);
		label.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		label.setText(text);
		if (font != null) {
			label.setFont(font);
		}
		return label;
	}

	@Override
	public boolean close() {
		// Size and location are saved before super.close disposes the shell, which getShell needs.
		saveSize();
		saveLocation();
		return super.close();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	public void create() {
		super.create();

		if (currentSize != null) {
			// With persistence off, the size is recomputed from currentSize used as width and
			// height hints; with it on, the stored size is applied unchanged.
			getShell().setSize(isPersistenceDisabled() ? getShell().computeSize(currentSize.x, currentSize.y, true) : currentSize);
		}

		if (minimumSize != null) {
			// For example, a minimum of (-1, 300) on a 500x420 shell gives a minimum of (500,
			// 300).
			getShell().setMinimumSize(applyDefaults(minimumSize, getShell().getSize()));
		}

		if (title != null) {
			// A title set through setTitle overrides any title set while the dialog area was
			// built.
			getShell().setText(title);
		}
	}

	@Override
	protected Control createButtonBar(final Composite parent) {
		// The button-bar composite is prepared before the superclass fills it with buttons.
		SwtUtils.prepareButtonBar(parent);
		return super.createButtonBar(parent);
	}

	// A coordinate of -1 takes the reference point's value.
	private Point applyDefaults(final Point point, final Point reference) {
		return new Point(point.x == -1 ? reference.x : point.x, point.y == -1 ? reference.y : point.y);
	}
}
