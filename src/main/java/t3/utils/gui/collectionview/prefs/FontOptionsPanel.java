/*
 * Builds three filterable entries: a quickstart checkbox watched by FontEnableListener, an
 * indented what's-new checkbox kept as dependentControl, and a help link handled by
 * LaunchUrlListener. apply loads both checkboxes from AppPreferences, and save writes them back.
 * createControls must run before save or apply, because both read the fields it assigns.
 */
package t3.utils.gui.collectionview.prefs;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Online page: whether the online Quickstart page opens at start and, under it, whether the
 * "What's new" page shows after an update; plus a link to the online help.
 */
public class FontOptionsPanel extends FilterablePanel {

    Button enableCheckbox;
    /** Follows enableCheckbox; see FontEnableListener. */
    Control dependentControl;

    public FontOptionsPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 5).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Each supplier returns the entry's text paired with its control, and the same text is
        // also the control's caption.
        addEntry(() -> {
            String text = "Show the online Quickstart page at start";
            enableCheckbox = new Button(composite, SWT.CHECK);
            enableCheckbox.setText(text);
            enableCheckbox.addSelectionListener(new FontEnableListener(this));
            return new Pair<>(text, enableCheckbox);
        });
        addEntry(() -> {
            String text = "Show what's new after an update";
            Button whatsNew = new Button(composite, SWT.CHECK);
            whatsNew.setText(text);
            // The 20-pixel indent places this option under the quickstart box as its sub-option.
            whatsNew.setLayoutData(GridDataBuilder.create().indent(20, 0).build());
            dependentControl = whatsNew;
            return new Pair<>(text, whatsNew);
        });
        addEntry(() -> {
            String text = "Online help";
            Link link = new Link(composite, SWT.NONE);
            // Without the anchor tags the Link shows no clickable text and never fires its
            // selection listener.
            link.setText("<a>" + text + "</a>");
            link.addSelectionListener(new LaunchUrlListener(this));
            return new Pair<>(text, link);
        });
        // Fills both checkboxes from stored preferences; this needs both buttons created above.
        apply();
    }

    @Override
    protected void save() {
        AppPreferences.getInstance().setQuickstartEnabled(enableCheckbox.getSelection());
        // The cast holds only while dependentControl is the whatsNew Button assigned in
        // createControls.
        AppPreferences.getInstance().setShowWhatsNew(((Button) dependentControl).getSelection());
    }

    @Override
    protected void apply() {
        enableCheckbox.setSelection(AppPreferences.getInstance().isQuickstartEnabled());
        ((Button) dependentControl).setSelection(AppPreferences.getInstance().isShowWhatsNew());
    }

    @Override
    public void resetToDefaults() {
        // Reloads the stored preferences rather than any built-in default values.
        apply();
    }
}
