/*
 * Models an on/off option shown as a check button with a help toolbar beside it. The constructor
 * keeps the key, label, description and initial state. createControl builds the widgets once,
 * attaches listeners that were queued earlier and binds help text from a PropertyStore. m_selected
 * caches the effective state and is refreshed from the widget by setSelected, setEnabled and the
 * button's own selection listener.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.OptionModel;
import t3.utils.preferences.PropertyStore;
import t3.utils.preferences.PreferencesManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class OptionButton {
	protected PropertyStore helpProvider = PreferencesManager.getInstance().child("OptionButton");

	/**
	 * Holds listeners added before the button exists. createControl attaches them after its own
	 * OptionSelectionListener.
	 */
	protected final List pendingListeners = new ArrayList();

	/** SWT Button */
	protected Button m_button = null;
	/** Stores if the option is on or off */
	protected boolean m_selected;
	/** OptionButton key */
	public final String key;
	/** OptionButton text shown on the button */
	public final String text;
	/** OptionButton description */
	public final String m_description;
	/** The Constructor of the OptionButton class */
	public OptionButton(String m_key, String m_text, String m_description, boolean preselected) {
		this.key = m_key;
		this.text = m_text;
		this.m_description = m_description;
		m_selected = preselected;
	}

	public Button createButton(Composite parent) {
		return createControl(parent, true);
	}

	public Button createControl(Composite parent, boolean helpEnabled) {
		// Each OptionButton owns exactly one Button, so a second call throws.
		if (m_button != null) {
			throw new SWTException(getClass() + " button has already been created");
		}

		final Composite ParentRow = new Composite(parent, SWT.NO_RADIO_GROUP);
		ParentRow.setLayout(
			GridLayoutBuilder.builder()
				.columns(3)
				.build()
		);
		ParentRow.setLayoutData(
			GridDataBuilder.filled()
				.grab(true, false)
				.build()
		);
		m_button = new Button(ParentRow, SWT.CHECK);
		m_button.setText(text);
		m_button.setEnabled(true);
		m_button.addSelectionListener(new OptionSelectionListener(this));
		m_button.setSelection(m_selected);

		// Append any Listeners
		pendingListeners.forEach((e) -> m_button.addSelectionListener((SelectionListener) e));

		configureLayout(ParentRow);

		toolBar = SwtUtils.createToolBar(ParentRow, m_description);
		if (helpEnabled) {
			// Help text is looked up in the current help provider under this option's key.
			getHelpProvider().bind(m_button, key);
		}

		// isEnabled also checks parent controls, so inside a disabled parent m_selected starts
		// false even when the option was preselected.
		m_selected = m_button.getSelection() && m_button.isEnabled();
		return m_button;
	}

	private ToolBar toolBar;

	public void setSelected(boolean val) {
		// setSelected, setEnabled and isButtonEnabled need createControl to have run, since
		// m_button and toolBar are null before it. On a disabled button val is ignored, and
		// m_selected follows the widget.
		if (m_button.isEnabled()) {
			m_button.setSelection(val);
		}
		m_selected = m_button.getSelection();
	}

	protected void configureLayout(Composite parentRow) {}
	public void setEnabled(boolean selected) {
		// The button is enabled only when both the argument and isEnabledAllowed are true.
		// Disabling also unchecks it: setEnabled(false) on a checked option leaves it unchecked
		// with m_selected false, and setEnabled(true) later does not re-check it.
		m_button.setEnabled(selected && isEnabledAllowed());

		m_selected = m_button.isEnabled() && m_button.getSelection();
		m_button.setSelection(m_selected);

		// The help toolbar follows the argument alone, not isEnabledAllowed.
		toolBar.setEnabled(selected);
	}

	public boolean isButtonEnabled() {
		// getEnabled reports the button's own flag and ignores disabled parents, unlike isEnabled.
		return m_button.getEnabled();
	}

	public boolean isEnabledAllowed() {
		return true;
	}

	/**
	 * Returns the option model equivalent to this option item.
	 *
	 * @return option model for this option's key.
	 * @see OptionModel
	 */
	public OptionModel toModel() {
		return new OptionModel(key);
	}

    public boolean isSelectedAndEnabled() {
        // Reads the cached state, so it needs no widget and works before createControl.
        return m_selected && isEnabledAllowed();
    }

	public Button getButton(){
		return m_button;
	}

	public void addSelectionListener(SelectionListener listener) {
		if (m_button != null) {
			m_button.addSelectionListener(listener);
		} else {
			pendingListeners.add(listener);
		}
	}

	protected PropertyStore getHelpProvider() {
		return helpProvider;
	}

    /**
     * Set the preference group which should provide descriptions for this button
     *
     * Default is {@code OptionButton}
     */
	public void setHelpProvider(PropertyStore nodekey) {
		helpProvider = nodekey;
	}

	public String getKey() {
		return key;
	}
}
