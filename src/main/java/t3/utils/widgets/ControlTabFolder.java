/*
 * Keeps a list of the controls shown in its tabs, in step with the CTabFolder items, so a tab can
 * be selected by its control. Every addTab overload ends in the six-argument form, which creates
 * the item, records the control and drops it again when the item is disposed. The renderer comes
 * from the overridable createRenderer at construction.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This CTabFolder tracks the controls it holds and allows adding and selecting
 * by control.
 *
 * @see CTabFolder CTabItem Composite
 * @see ThemedTabRenderer
 */
public class ControlTabFolder extends CTabFolder {
/**
 * Entries are added only by addTab and removed only by each item's dispose listener.
 */
private final List controls = new ArrayList();
private ControlTabFolder(Composite parent, int style) {
	super(parent, style);
}
public ControlTabFolder(Composite parent, boolean hasThinRightScrollIcon) {
	this(parent, SWT.NONE);
	setRenderer(createRenderer(hasThinRightScrollIcon));
}
/**
 * Called from the public constructor, so an override runs before any subclass field is
 * initialised.
 */
protected CTabFolderRenderer createRenderer(boolean hasThinRightScrollIcon) {
	return new ThemedTabRenderer(this, hasThinRightScrollIcon);
}
public CTabItem addTab(String text, String tooltip, Composite control, boolean closeEnabled, Object data, int index) {
	CTabItem item = SwtUtils.createTabItem(this, SWT.NONE, index);
	// Tabs made without addTab have no entry, so the position is capped at the list's end.
	controls.add(Math.min(index, controls.size()), control);
	// Disposing the item drops its control, which keeps indexOf in selectControl aligned with the
	// remaining items.
	item.addDisposeListener(e -> controls.remove(control));
	item.setText(text);
	if (tooltip != null) {
		item.setToolTipText(tooltip);
	}
	if (closeEnabled) {
		item.setShowClose(true);
	}
	if (data != null) {
		item.setData(data);
	}
	item.setControl(control);
	// Selects the first tab once the list holds exactly one control, e.g. on the first add or
	// after all other tabs were disposed.
	if (controls.size() == 1) {
		setSelection(0);
	}
	return item;
}
/**
 * Overloads without an index append at getItemCount(), the current number of items.
 */
public CTabItem addTab(String text, Composite control) {
	return addTab(text, null, control, false, null, getItemCount());
}
public CTabItem addTab(String text, Composite control, boolean closeEnabled) {
	return addTab(text, null, control, closeEnabled, null, getItemCount());
}
public CTabItem addTab(String text, String tooltip, Composite control) {
	return addTab(text, tooltip, control, false, null, getItemCount());
}
public CTabItem addTab(String text, Composite control, Object data) {
	return addTab(text, null, control, false, data, getItemCount());
}
public CTabItem addTab(String text, Composite control, int index) {
	return addTab(text, null, control, false, null, index);
}
public CTabItem addTab(String text, Composite control, boolean closeEnabled, int index) {
	return addTab(text, null, control, closeEnabled, null, index);
}
public CTabItem addTab(String text, String tooltip, Composite control, int index) {
	return addTab(text, tooltip, control, false, null, index);
}
public CTabItem addTab(String text, Composite control, Object data, int index) {
	return addTab(text, null, control, false, data, index);
}
public void selectControl(Control control) {
	// indexOf gives -1 for a control not added through addTab, and that value is passed to
	// setSelection unchanged.
	setSelection(controls.indexOf(control));
}
/**
 * Returns the live list, not a copy, so changes through it alter the tracking.
 */
protected List getControls() {
	return controls;
}
}
