/*
 * Edits the notification auto-close delay as whole seconds in a spinner bounded to 1 to 120, while
 * the preference stores milliseconds. createControls builds the label row and the spinner and then
 * calls apply to load the stored value; save writes the spinner's value back multiplied by 1000.
 */
package t3.utils.gui.collectionview.prefs;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Notifications page: how long a dismissible notification stays on screen before it closes by
 * itself.
 */
public class SettingsPage extends FilterablePanel {

    /** Seconds, the unit shown; the preference holds milliseconds. */
    private static final int MIN_SECONDS = 1;
    private static final int MAX_SECONDS = 120;

    private Spinner delaySpinner;

    public SettingsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 10).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Composite row = new Composite(composite, SWT.NONE);
        row.setLayout(GridLayoutBuilder.create().numColumns(2).margins(5, 5).spacing(5, SWT.DEFAULT).build());
        row.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        addEntry(() -> {
            String text = "Close notifications automatically after (seconds):";
            Label label = new Label(row, SWT.NONE);
            label.setText(text);
            return new Pair<>(text, label);
        });
        delaySpinner = new Spinner(row, SWT.BORDER);
        delaySpinner.setMinimum(MIN_SECONDS);
        delaySpinner.setMaximum(MAX_SECONDS);

        // This runs last because apply writes into delaySpinner, which must already exist with its
        // bounds set.
        apply();
    }

    @Override
    protected void save() {
        // Converts seconds back to milliseconds as a long, so 30 becomes 30000.
        AppPreferences.getInstance().setNotificationDelay(delaySpinner.getSelection() * 1000L);
    }

    @Override
    protected void apply() {
        // Integer division drops the fraction and the result is then clamped into the spinner's
        // range. For example, 2500 ms gives 2, 500 ms gives 0 and shows 1, and 300000 ms gives 300
        // and shows 120. After clamping, the int cast cannot truncate.
        long seconds = AppPreferences.getInstance().getNotificationDelay() / 1000L;
        delaySpinner.setSelection((int) Math.max(MIN_SECONDS, Math.min(MAX_SECONDS, seconds)));
    }

    @Override
    public void resetToDefaults() {
        // Shows the stored delay again, the same as apply.
        apply();
    }
}
