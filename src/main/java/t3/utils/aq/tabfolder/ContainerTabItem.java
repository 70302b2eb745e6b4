package t3.utils.aq.tabfolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A tab of a {@link ContainerTabFolder}. Moving a tab to another folder (or position) makes a new tab
 * there that takes over this tab's control and settings; the tab-change listeners are told of the
 * old and the new tab.
 */
public class ContainerTabItem extends StyledTabItem {

	private final boolean canBeRenamed;
	private final List<BiConsumer<ContainerTabItem, ContainerTabItem>> changeListeners = new ArrayList<>();

	/** Told after the user renamed the tab, by key. */
	final Map<Object, TabConsumer> renameListeners = new LinkedHashMap<>();

	private String key = UUID.randomUUID().toString();
	private Color color;
	private boolean dirty;
	private boolean pending;

	public ContainerTabItem(ContainerTabFolder folder, int index, boolean canBeRenamed) {
		super(folder, SWT.CLOSE, index);
		this.canBeRenamed = canBeRenamed;
	}

	@Override
	protected void checkSubclass() {
		// tabs of the tab folders are meant to be subclassed
	}

	// ----- folder and content -----

	/** The folder the tab is in. */
	public ContainerTabFolder getFolder() {
		return (ContainerTabFolder) getParent();
	}

	public ContainerTabFolder getParentFolder() {
		return getFolder();
	}

	public ContainerTabFolder getTabFolder() {
		return getFolder();
	}

	public Control getParentControl() {
		return getParent();
	}

	public Shell getShell() {
		return getParent().getShell();
	}

	public TabFolderContainer getTabContainer() {
		return getFolder().getContainer();
	}

	/** This tab. */
	public ContainerTabItem getTab() {
		return this;
	}

	/** The tab's content, or null when its control is no tab content. */
	public AbstractTabContent getContent() {
		Control control = getControl();
		return control instanceof AbstractTabContent ? (AbstractTabContent) control : null;
	}

	public AbstractTabContent getTabContent() {
		return getContent();
	}

	/** A key that stays with the tab when it moves. */
	public String getKey() {
		return key;
	}

	// ----- moving -----

	/**
	 * Moves the tab to the given folder and position: a new tab there takes over the control and
	 * the settings, this tab is disposed, and the change listeners are told.
	 *
	 * @return the new tab
	 */
	public ContainerTabItem moveTo(ContainerTabFolder target, int index) {
		int position = index < 0 || index > target.getItemCount() ? target.getItemCount() : index;
		ContainerTabItem moved = new ContainerTabItem(target, position, canBeRenamed);
		moved.key = key;
		moved.color = color;
		moved.dirty = dirty;
		moved.pending = pending;
		moved.changeListeners.addAll(changeListeners);
		moved.renameListeners.putAll(renameListeners);
		if (target.getContainer() != null) {
			target.getContainer().tabDisposeBindings.forEach(moved::applyDisposeBinding);
		}
		moved.setText(getText());
		moved.setImage(getImage());
		moved.setToolTipText(getToolTipText());
		moved.setShowClose(getShowClose());
		moved.setStyleRanges(getStyleRanges());
		Control control = getControl();
		setControl(null);
		if (control != null && !control.isDisposed()) {
			control.setParent(target);
			moved.setControl(control);
		}
		target.setSelection(moved);
		dispose();
		for (BiConsumer<ContainerTabItem, ContainerTabItem> listener : moved.changeListeners) {
			listener.accept(this, moved);
		}
		return moved;
	}

	/** Moves the tab to the end of the given folder. */
	public ContainerTabItem setFolder(ContainerTabFolder target) {
		return moveTo(target, -1);
	}

	/**
	 * Adds a listener that is told the old and the new tab when the tab moves.
	 */
	public void addListener(BiConsumer<ContainerTabItem, ContainerTabItem> listener) {
		changeListeners.add(listener);
	}

	public void addChangeListener(BiConsumer<ContainerTabItem, ContainerTabItem> listener) {
		addListener(listener);
	}

	public void addActivateListener(BiConsumer<ContainerTabItem, ContainerTabItem> listener) {
		addListener(listener);
	}

	public void addTabChangeListener(BiConsumer<ContainerTabItem, ContainerTabItem> listener) {
		addListener(listener);
	}

	// ----- state -----

	public boolean isCanBeRenamed() {
		return canBeRenamed;
	}

	public boolean isRenamable() {
		return canBeRenamed;
	}

	/** The colour the user gave the tab, or null. */
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
		getParent().redraw();
	}

	public Color getCustomColor() {
		return color;
	}

	public void setCustomColor(Color color) {
		setColor(color);
	}

	/** Marks the tab as having unsaved changes, which a "*" after its title shows. */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		String text = getText();
		if (dirty != text.endsWith("*"))
			setText(dirty ? text + "*" : text.substring(0, text.length() - 1));
	}

	public boolean isDirty() {
		return dirty;
	}

	/** Marks a restored tab whose content is still to be created. */
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public boolean isPending() {
		return pending;
	}

	public void setSelected(boolean selected) {
		if (selected) {
			getParent().setSelection(this);
		}
	}

	// ----- caption -----

	public StyledString getStyledText() {
		return toStyledString();
	}

	public void setStyledTitle(StyledString title) {
		setStyledText(title);
	}

	public void setTitle(StyledString title) {
		setStyledText(title);
	}

	public void setRanges(StyleRange[] ranges) {
		setStyleRanges(ranges);
		getParent().redraw();
	}

	public void setStyledToolTip(StyledString toolTip) {
		setDescription(toolTip);
	}

	/** Draws the caption again (after its text or styles changed). */
	public void refreshCaption() {
		setStyledText(toStyledString());
	}

	/**
	 * Closes the tab: its content is disposed and then the tab. Unless forced, a tab with unsaved
	 * changes stays open.
	 *
	 * @return whether the tab was closed
	 */
	public boolean close(boolean force) {
		if (!force && dirty) {
			return false;
		}
		Control control = getControl();
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
		super.dispose();
		return true;
	}

	/**
	 * Closes the tab with its content, as {@link #close(boolean)} forced: the close button, the tab
	 * menu and File &gt; Close Tab dispose the tab. A moved tab handed its control over first.
	 */
	@Override
	public void dispose() {
		if (!isDisposed()) {
			close(true);
		}
	}

	/** Applies one of the container's tab set-ups to this tab. */
	public void applyBinding(TabInitializer binding) {
		binding.accept(this);
	}

	/** Adds the dispose listener the container builds for this tab. */
	public void applyDisposeBinding(TabDisposeListenerFactory binding) {
		addDisposeListener(binding.apply(this));
	}
}
