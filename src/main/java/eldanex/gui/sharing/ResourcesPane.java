/*
 * Sidebar section listing the user's shared-folder resources. It builds a toolbar with add,
 * manage, refresh and help items, and stacks two children: a loading pane with a spinner, and the
 * shared-folder tree. refreshPane switches to the loading pane, starts the server-side refreshes
 * (or a local tree refresh when team sharing is off), and a background thread switches back after
 * at least one second. Notifications from the tree's content provider update the refresh item's
 * "Last updated" tooltip, and visibility and pane sizes are saved to preferences.
 */
package eldanex.gui.sharing;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.share.ui.InvitationManager;
import t3.sharing.cache.FolderCache;
import app.query.tree.TeamSharingPanel;
import app.utils.Feature;
import app.utils.NamedThread;
import app.utils.gui.BusyIndicatorFactory;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ResourcesPane extends SectionComposite {

    /**
     * Key for this pane's entry in the preferences' pane-size map.
     */
    private final String paneSizeKey = "myResourcesPaneSize";
    /**
     * Package-visible so the listeners can reach the tree; null until initControls creates it.
     */
    TeamSharingPanel sharedFolderTree;
    /**
     * Set at construction and replaced with the current time on each handled notification.
     */
    protected Instant lastUpdated = Instant.now();
    /**
     * Tooltip for the refresh item; stays empty until the first handled notification with team
     * sharing enabled.
     */
    protected String refreshTooltip = "";
    protected ToolItem refreshItem;
    protected ToolItem manageItem;
    private app.utils.gui.AnimatedImageComposite spinner;
    private Composite loadingPane;
    /**
     * Kept in a field so the same object is both added to and removed from the folder model; two
     * separate this::onServerNotification expressions would be distinct objects.
     */
    final BiConsumer<app.query.tree.FolderNode, String> refreshCallback = this::onServerNotification;

    public ResourcesPane(final Composite parent, final int style, final AppWindow appWindow) {
        super(parent, style, appWindow);
        registerListeners();
    }

    @Override
    public String getTitle() {
        return "My resources";
    }

    @Override
    public void initLayout() {
        final ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setToolTipText("Add a new shared folder");
        addItem.setImage(ImageRegistry.getImage(IconName.TeamSharingAddFolder));
        addItem.addSelectionListener(new ResourcePaneListener(this));
        layoutToolBar();

        manageItem = new ToolItem(toolBar, SWT.PUSH);
        manageItem.setToolTipText("Manage members rights for the folder");
        manageItem.setImage(ImageRegistry.getImage(IconName.ManageAccessFolder));
        manageItem.addSelectionListener(new ManageAccessListener(this));
        // Stays disabled until updateManageButton sees a selected folder.
        manageItem.setEnabled(false);
        layoutToolBar();

        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setToolTipText(refreshTooltip);
        refreshItem.setImage(ImageRegistry.getImage(IconName.Refresh));
        refreshItem.addSelectionListener(new RefreshResourcesListener(this));
        layoutToolBar();

        final ToolItem helpItem = new ToolItem(toolBar, SWT.PUSH);
        helpItem.setToolTipText("New to Team Sharing? Click here to view the tutorial.");
        helpItem.setImage(ImageRegistry.getImage(IconName.Help));
        helpItem.addSelectionListener(new HelpItemListener(this));
    }

    /**
     * Only a call with both arguments null is acted on, and refreshPane makes exactly that call.
     * The update runs on the refresh item's UI thread. Example: a refresh at time T sets
     * lastUpdated to T and the tooltip to "Refresh the My Resources pane\nLast updated: " followed
     * by T formatted.
     */
    private void onServerNotification(final app.query.tree.FolderNode aFolderNode, final String aNotification) {
        if (aFolderNode == null && aNotification == null) {
            SwtUtils.asyncExecOn(refreshItem, () -> {
                if (Feature.TEAM_SHARING.isEnabled()) {
                    if (lastUpdated != null) {
                        lastUpdated = Instant.now();
                        refreshTooltip = "Refresh the My Resources pane\nLast updated: ";
                        refreshTooltip += t3.utils.time.TimeFormatter.format(lastUpdated);
                    }
                    refreshItem.setToolTipText(refreshTooltip);
                    Logger.debug("Server refreshed from the notification server.");
                }
            });
        }
    }

    /**
     * Must run on the UI thread: Display.getCurrent() returns null elsewhere, and the background
     * thread below dereferences display.
     */
    final void refreshPane() {
        final Display display = Display.getCurrent();
        // The loading pane is shown and the spinner started before any refresh work begins.
        contentLayout.topControl = loadingPane;
        getWrapper().layout(true, true);
        spinner.startAnimation();

        final long startTime = System.currentTimeMillis();

        if (Feature.TEAM_SHARING.isEnabled()) {
            InvitationManager.INSTANCE.retrieveInvitationsAndNotify();
            InvitationManager.INSTANCE.retrieveQuickSharesAndNotify();
            // The cache is marked outdated before getSharedFolders is started on the common
            // fork-join pool, so this method does not wait for it.
            FolderCache.INSTANCE.setCacheOutdated();
            CompletableFuture.runAsync(FolderCache.INSTANCE::getSharedFolders);

        } else {
            sharedFolderTree.refreshContent();
        }
        // Uses the null/null notification path so the tooltip shows this refresh time right away.
        onServerNotification(null, null);

        // Keeps the loading pane up for at least one second after startTime. Example: if 300 ms
        // have passed when the thread runs, it sleeps 700 ms; if 1500 ms have passed, it does not
        // sleep.
        new NamedThread(() -> {
            final long durationMs = System.currentTimeMillis() - startTime;
            if (durationMs < 1000) {
                try {
                    Thread.sleep(1000 - durationMs);
                } catch (final InterruptedException e) {
                    // An interruption only shortens the wait; the pane still switches back.
                    Logger.debug("refresh animation interrupted in My resource tree.");
                }
            }
            // asyncExec on a disposed display throws, so the switch back is skipped if the display
            // is gone.
            if (!display.isDisposed()) {
                display.asyncExec(() -> {
                    spinner.stop();
                    showPane(false);
                });
            }
        }, "refresh resource pane thread").start();
    }

    /**
     * Subscribes refreshCallback to the tree's content provider and unsubscribes it when the tree
     * is disposed. If the folder model is null at call time, nothing is registered.
     */
    public void registerListeners() {
        if (getFolderModel() != null) {
            getFolderModel().addChangeListener(refreshCallback);
            if (sharedFolderTree != null) {
                sharedFolderTree.addDisposeListener(e -> {
                    if (getFolderModel() != null) {
                        getFolderModel().removeChangeListener(refreshCallback);
                    }
                });
            }
        }
    }

    @Override
    public void initControls() {
        // StackLayout shows only its topControl; showPane and refreshPane switch between the
        // loading pane and the tree.
        contentLayout = new StackLayout();

        if (getCustomArea() != null) {
            getCustomArea().setLayout(contentLayout);
        }

        // Both children exist before showPane makes the tree the top control.
        createLoadingPane(getCustomArea());
        createFolderTree(getCustomArea());
        showPane(false);
    }

    /**
     * Passed to the tree as its selection callback. The item is enabled only when a folder is
     * selected; the tooltip says "Manage" when nothing is selected or the user is admin, and
     * "View" otherwise.
     */
    public void updateManageButton() {
        if (sharedFolderTree != null) {
            final app.query.tree.FolderNode folderNode = sharedFolderTree.getSelectedItem();
            manageItem.setEnabled(folderNode != null);
            manageItem.setToolTipText(folderNode == null || folderNode.isAdmin() ?
                    "Manage members rights for the folder" :
                    "View members rights for the folder");
        }
    }

    /**
     * Nested composites centre the spinner, with the wrapping label placed below it 8 pixels
     * apart.
     */
    private void createLoadingPane(final Composite parent) {
        loadingPane = new Composite(parent, SWT.NONE);
        loadingPane.setLayout(GridLayoutBuilder.create().build());
        loadingPane.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        final Composite verticalAlignment = new Composite(loadingPane, SWT.NONE);
        verticalAlignment.setLayout(GridLayoutBuilder.create()
                .margins(0, 0).spacing(0, 8).build());
        verticalAlignment.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.CENTER).build());

        final Composite horizontalAlignment = new Composite(verticalAlignment, SWT.NONE);
        horizontalAlignment.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        horizontalAlignment.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());

        spinner = BusyIndicatorFactory.create(horizontalAlignment, SWT.NONE, IconName.Spinner16x16);

        final Composite labelComposite = new Composite(verticalAlignment, SWT.NONE);
        labelComposite.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        labelComposite.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        final Label label = new Label(labelComposite, SWT.WRAP);
        label.setText("Updating latest resources. This operation may take a few seconds.");
        label.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
    }

    private void createFolderTree(final Composite parent) {
        sharedFolderTree = new TeamSharingPanel(appWindow, parent, this::updateManageButton);
        // The background colours are queued on the tree's UI thread instead of being applied
        // inline.
        sharedFolderTree.getDisplay().asyncExec(() -> {
            SwtUtils.setBackground(headerBar, ThemeRegistry.getPanelBackground());
            SwtUtils.setBackground(getTitleBar(), ThemeRegistry.getPanelBackground());
            SwtUtils.setBackground(titleLabel, ThemeRegistry.getPanelBackground());

            SwtUtils.setBackground(getToolbarBar(), ThemeRegistry.getPanelBackground());
            SwtUtils.setBackground(toolBar, ThemeRegistry.getPanelBackground());

            SwtUtils.applyBackground(toolBar, ThemeRegistry.getPanelBackground(), new Class[]{ToolBar.class});
            SwtUtils.setBackground(sharedFolderTree, Theme.getColor("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        });
        sharedFolderTree.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    /**
     * topControl is updated even if the wrapper is disposed; only the relayout is skipped.
     */
    private void showPane(final boolean showLoading) {
        if (showLoading) {
            contentLayout.topControl = loadingPane;
        } else {
            contentLayout.topControl = sharedFolderTree;
        }
        if (SwtUtils.isDisposed(getWrapper())) {
            return;
        }
        getWrapper().layout(true, true);
    }

    /**
     * Returns null while the tree or its content provider is missing, so callers must check for
     * null.
     */
    public app.query.tree.SharingTreeProvider getFolderModel() {
        if (sharedFolderTree == null || sharedFolderTree.getContentProvider() == null) {
            return null;
        } else {
            return sharedFolderTree.getContentProvider();
        }
    }

    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        // Each visibility change is written to preferences and saved at once.
        t3.utils.preferences.AppPreferences.getInstance().setResourcesPaneVisible(visible);
        t3.utils.preferences.AppPreferences.getInstance().save();
    }

    @Override
    public int[] getAreaCache() {
        // Falls back to the superclass sizes when no entry is stored under paneSizeKey.
        return t3.utils.preferences.AppPreferences.getInstance().getPaneSizes().get(paneSizeKey, super.getAreaCache());
    }

    @Override
    public void setAreaCache(final int[] widths) {
        super.setAreaCache(widths);
        // New sizes are stored under paneSizeKey and saved immediately, so they survive a restart.
        t3.utils.preferences.AppPreferences.getInstance().getPaneSizes().put(paneSizeKey, widths);
        t3.utils.preferences.AppPreferences.getInstance().save();
    }
}
