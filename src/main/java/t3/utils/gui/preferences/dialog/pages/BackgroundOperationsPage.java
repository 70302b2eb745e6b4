/*
 * Lets the user pick the stored thread pool size with a spinner bounded to 1 through 32.
 * createControls builds a one-row layout of label, spinner and restart notice, then calls apply to
 * show the stored value. save writes the spinner's value to AppPreferences, and requiresRestart
 * reports whether the spinner now differs from what is stored.
 */
package t3.utils.gui.preferences.dialog.pages;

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
 * Background operations page: how many operations (imports, exports, copies...) run at the same
 * time. The pool is sized once at start, so a change needs a restart.
 */
public class BackgroundOperationsPage extends FilterablePanel {

    /**
     * apply clamps the stored size into this range, so a stored 0 shows as 1 and a stored 50 shows
     * as 32.
     */
    private static final int MIN_THREADS = 1;
    private static final int MAX_THREADS = 32;

    private Spinner poolSizeSpinner;

    public BackgroundOperationsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 10).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Composite row = new Composite(composite, SWT.NONE);
        // Three columns put the label, the spinner and the restart notice side by side.
        row.setLayout(GridLayoutBuilder.create().numColumns(3).margins(5, 5).spacing(5, SWT.DEFAULT).build());
        row.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        addEntry(() -> {
            String text = "Maximum number of operations running at the same time:";
            Label label = new Label(row, SWT.NONE);
            label.setText(text);
            return new Pair<>(text, label);
        });
        poolSizeSpinner = new Spinner(row, SWT.BORDER);
        poolSizeSpinner.setMinimum(MIN_THREADS);
        poolSizeSpinner.setMaximum(MAX_THREADS);
        createRestartNotice(row);

        // This must run after the spinner exists, because apply sets its selection.
        apply();
    }

    @Override
    protected boolean requiresRestart() {
        // The comparison is against the raw stored value, so a stored 40 that the spinner shows as
        // 32 counts as changed.
        return poolSizeSpinner.getSelection() != AppPreferences.getInstance().getThreadPoolSize();
    }

    @Override
    protected void save() {
        AppPreferences.getInstance().setThreadPoolSize(poolSizeSpinner.getSelection());
    }

    @Override
    protected void apply() {
        int size = AppPreferences.getInstance().getThreadPoolSize();
        poolSizeSpinner.setSelection(Math.max(MIN_THREADS, Math.min(MAX_THREADS, size)));
    }

    @Override
    public void resetToDefaults() {
        // This reloads the stored preference through apply, not a built-in default size.
        apply();
    }
}
