/*
 * Dialog with a history tab and a bookmark tab that share one set of open and load callbacks. The
 * history tab is created only when a bookmark-action callback is given; the bookmark tab always
 * exists and is passed into the history tab. selectedSection starts from the constructor argument
 * and follows tab clicks by matching tab titles. The Load button sends onSelectionChanged to the
 * panel for that section, and Close shuts the dialog on the UI thread.
 */
package t3.utils.bookmark;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.bookmarks.PendingView;
import t3.eldanex.gui.history.RecentItemStore;
import t3.eldanex.gui.history.SourceRegistry;
import app.utils.Platform;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class HistoryBookmarkManagerWindow extends SettingsTrayDialog {

    private final TabType manager;

    /**
     * Mutable because onTabSelected overwrites it with the TabKind whose title matches the clicked
     * tab; loadSelected reads it to choose which panel handles Load.
     */
    private TabKind selectedSection;


    /**
     * Stays null when onBookmarkAction is null, so every use below checks it first.
     */
    private HistoryPanel historyTab;

    private BookmarkTab bookmarkTab;

    private final RecentItemStore historySource;

    private final SourceRegistry store;

    BiConsumer onOpen;
    BiConsumer onLoad;
    BiConsumer onBookmarkAction;
    /**
     * Passed only to HistoryPanel, so it has no effect when the history tab is not created.
     */
    private final Optional selectedFolder;

    public HistoryBookmarkManagerWindow(
        final Shell parentShell,
        final TabType manager,
        final TabKind section,
        final Optional selectedFolder,
        final RecentItemStore historySource,
        final SourceRegistry store,
        final BiConsumer onOpen,
        final BiConsumer onLoad,
        final BiConsumer onBookmarkAction
        ) {
        super(parentShell, "HistoryBookmarkManagerWindow_", true);
        
        this.manager = Objects.requireNonNull(manager);
        selectedSection = Objects.requireNonNull(section);
        this.selectedFolder = selectedFolder;
        
        // Only onOpen is required here; onLoad and onBookmarkAction may be null, and a null
        // onBookmarkAction removes the history tab entirely.
        this.onOpen = Objects.requireNonNull(onOpen);
        this.onLoad = onLoad;
        this.onBookmarkAction = onBookmarkAction;
        this.historySource = Objects.requireNonNull(historySource);
        this.store = Objects.requireNonNull(store);
        
        setCenteredSize(650,600);
        setTitle(manager.getManagerTabTitle());
    }

    private PendingView pendingView;

    @Override
    protected Control createDialogArea(final Composite parent) {
        
        final Composite dialogArea = (Composite) super.createDialogArea(parent);
        dialogArea.setLayout(GridLayoutBuilder.create().margins(10,10).spacing(10,10).build());
        dialogArea.setLayoutData(GridDataBuilder.createEmpty().grab(true,true).build());

        var folder = new ControlTabFolder(dialogArea, true);
        folder.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true,true).build());

        // Built before HistoryPanel because the history panel takes this tab as a constructor
        // argument.
        bookmarkTab = new BookmarkTab(this, manager, store, onOpen, onLoad);

        // The history tab is added before the bookmark tab, so when it exists it sits at index 0
        // and the bookmark tab at index 1.
        if (onBookmarkAction != null) {
            historyTab = new HistoryPanel(this, manager, historySource, onOpen, onLoad, onBookmarkAction, bookmarkTab, selectedFolder);
            folder.addTab(TabKind.HISTORY.getTabTitle(manager), historyTab.createContent(folder));
        }

        folder.addTab(TabKind.BOOKMARK.getTabTitle(manager), bookmarkTab.createContent(folder));

        folder.addSelectionListener(new ForwardingSelectionAdapter(this));

        final SubTabContent activeTab;

        if (TabKind.BOOKMARK.equals(selectedSection)) {
            // Index 1 is the bookmark tab when the history tab was added first.
            folder.setSelection(1);
            activeTab = bookmarkTab;
        } else if (historyTab != null) {
            activeTab = historyTab;
        } else {
            activeTab = bookmarkTab;
        }

        // Deferred with asyncExec so the first search runs after the dialog area has been returned
        // and laid out, not while widgets are still being built.
        SwtUtils.asyncExec(() -> activeTab.onFind());

        return dialogArea;
    }

    final void onTabSelected(final SelectionEvent e) {
        
        // Events without a CTabItem, or null events, are ignored.
        if (e != null && e.item instanceof CTabItem) {
            final CTabItem item = (CTabItem) e.item;
            final String itemTitle = item.getText();
            
            if(StringUtils.isBlank(itemTitle)) {
                return;
            }
            
            // Maps the tab's visible title back to a TabKind; if no title matches, selectedSection
            // keeps its previous value.
            for (final TabKind section: TabKind.values()) {
                if (section.getTabTitle(manager).equals(itemTitle)) {
                    this.selectedSection = section;
                    break;
                }
            }
            
            final Shell shell = item.getControl().getShell();

            // Re-lays out the whole shell, including nested children, so the newly shown tab
            // content gets its size.
            shell.layout(true,true);

            // Both panels are refreshed on every tab change, not only the one just selected.
            if (historyTab != null) historyTab.onFind();
            bookmarkTab.onFind();
        }
    }

    /**
     * Adds a grabbing spacer label before the buttons so the buttons are pushed to the right of
     * the bar.
     */
    protected void createButtonsForButtonBar(final Composite parent) {

        parent.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true,false).build());

        final Label spacer = new Label(parent, SWT.NULL);
        spacer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true,false).build());

        final GridLayout layout = (GridLayout) parent.getLayout();

        // The spacer is not created through createButton, so the column count is raised by hand to
        // give it its own cell.
        layout.numColumns = layout.numColumns + 1;
        layout.makeColumnsEqualWidth = false;

        // On Windows Load comes before Close; elsewhere Close comes first and Load last, with Load
        // as the default button in both orders.
        if (Platform.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "&Load", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Close", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "&Close", false);
            createButton(parent, IDialogConstants.OK_ID, "&Load", true);
        }
    }

    @Override
    protected void buttonPressed(final int buttonId) {
        switch (buttonId) {
            case IDialogConstants.OK_ID: {
                loadSelected();
                break;
            }
            case IDialogConstants.CANCEL_ID: {
                onCloseButton();
                break;
            }
            default: {
                Logger.warn(String.format("unrecognized button id: %d", buttonId));
            }
        }
    }

    private void loadSelected() {
        // When the section is HISTORY but no history tab exists, neither branch runs and Load does
        // nothing.
        if (historyTab != null && TabKind.HISTORY.equals(selectedSection)) {
            historyTab.onSelectionChanged();
        }

        else if (TabKind.BOOKMARK.equals(selectedSection)) {
            bookmarkTab.onSelectionChanged();
        }
    }

    private void onCloseButton() {
        closeDialog();
    }

    public void closeDialog() {
        // Runs close on the default display's UI thread and waits for it, so closeDialog can be
        // called from other threads.
        SwtUtils.syncExec(Display.getDefault(), this::close);
    }


}
