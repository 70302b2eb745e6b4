/*
 * Base for tabs that run a batch scan for a history action and show its outcome. It holds the
 * connection, collection name and key, the current BatchExecution and the spinner, and gives
 * subclasses a spinner page and a helper that switches the visible child of a StackLayout.
 * Subclasses supply scan, the busy message and their resting page; reload cancels any running
 * scan, stops the spinner and returns to that page.
 */
package app.history.ui.conflicts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.history.batch.BatchExecution;
import t3.history.batch.BatchJob;
import app.history.ui.HistoryRow;
import vault.store.StoreException;
import app.utils.connman.OpenConnection;
import app.utils.gui.AnimatedImageComposite;
import app.utils.gui.BusyIndicatorFactory;
import t3.utils.gui.images.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public abstract class ScanTab extends Composite {

    protected final String key;
    protected final String collectionName;
    protected final OpenConnection provider;
    /**
     * Raw Consumer callbacks; the views pass each successfully scanned BatchJob to every one of
     * them.
     */
    protected final List listeners = new ArrayList();
    /**
     * Runnables registered through subclasses such as ConflictsTab.
     */
    protected final List completionListeners = new ArrayList();
    /**
     * The latest execution; it is null until the first scan, so each use checks for null first.
     */
    protected BatchExecution scan;
    /**
     * Set only by createScanPanel, so it stays null if a subclass never builds that panel, which
     * is why reload checks it.
     */
    protected AnimatedImageComposite spinner;

    public ScanTab(Composite parent, int style, OpenConnection provider, String collectionName, String key) {
        super(parent, style);
        this.provider = provider;
        this.collectionName = collectionName;
        this.key = key;
    }

    /**
     * Creates a panel with spinner. This panel is shown while a scan is running
     *
     * @param parent the parent
     * @return the composite
     */
    protected Composite createScanPanel(Composite parent) {
        // getBusyMessage is called while the subclass constructor runs, so implementations should
        // return their text without relying on subclass state assigned later.
        Composite bottomPanel = new Composite(parent, SWT.NONE);
        GridLayout gl_filesPanel = GridLayoutBuilder.create()
                .numColumns(1)
                .margin(0, 0)
                .spacing(5, 5)
                .padding(0, 5, 5, 5)
                .build();
        bottomPanel.setLayout(gl_filesPanel);
        bottomPanel.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false).build());

        new Label(bottomPanel, SWT.NONE).setLayoutData(GridDataBuilder.createLabel().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).build());

        Composite spinnerComposite = new Composite(bottomPanel, SWT.NONE);
        spinnerComposite.setLayoutData(GridDataBuilder.createLabel()
                .alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false).build());

        // Kept in a field so subclasses can start it in scan and reload can stop it.
        spinner = BusyIndicatorFactory.create(spinnerComposite, SWT.CENTER, IconName.Spinner16x16);

        Label progressLabel = new Label(bottomPanel, SWT.WRAP);
        progressLabel.setLayoutData(GridDataBuilder.createLabel().hint(-1, 10).alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false).build());

        progressLabel.setText(getBusyMessage());
        progressLabel.setAlignment(SWT.CENTER);

        Button stopButton = new Button(bottomPanel, SWT.PUSH);
        stopButton.setText("Stop scan");
        stopButton.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.CENTER, SWT.TOP)
                .grab(true, false).build());

        stopButton.addSelectionListener(new SelectionStopListener(this));

        new Label(bottomPanel, SWT.NONE).setLayoutData(GridDataBuilder.createLabel().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).build());
        return bottomPanel;
    }

    protected abstract String getBusyMessage();

    public abstract void showPanel();

    public abstract CompletableFuture<BatchJob> scan(HistoryRow action) throws StoreException;

    void showPage(Control top, StackLayout stackLayout) {
        // A StackLayout only shows the new top control after a layout pass, so layout(true, true)
        // is needed for the switch to appear.
        stackLayout.topControl = top;
        layout(true, true);
    }

    /**
     * Back to the first page of the tab: a running scan is cancelled and the tab asks for an
     * action again, as after the stop button.
     */
    public void reload() {
        if (scan != null && scan.isRunning()) {
            scan.cancel();
        }
        if (spinner != null) {
            spinner.stop();
        }
        showPanel();
    }

    /**
     * Adds a listener to the list
     * @param listener the listener
     */
    public void addListener(Consumer listener) {
        listeners.add(listener);
    }
}
