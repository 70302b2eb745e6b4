/*
 * Builds and manages the left sidebar: a vertical strip of tabs beside a vertical split pane whose
 * upper area holds the connection tree and whose lower area hosts the resources and operations
 * sections. Tab clicks either toggle a section in the lower area or, while the sidebar is
 * collapsed, open that section in a popup anchored to the header. showPane leaves only the chosen
 * section visible, and hidePane hides one section and maximizes the connection tree. Split weights
 * are saved per section on resize and restored when that section is shown again, while the
 * collapsed flag drives border painting, tab behaviour and layout.
 */
package eldanex.gui.sharing;

import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Sash;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTree;
import app.utils.Feature;
import app.utils.Platform;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeRegistry;
import t3.utils.tasks.TaskService;
import t3.utils.operations.OperationsPanel;
import t3.utils.operations.OperationsView;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;

public class SidebarComposite extends Composite {

    private AppWindow appWindow;
    /**
     * True while the split pane is hidden; border painting, the tab callbacks and toggleSidebar
     * all branch on it.
     */
    private boolean sidebarCollapsed;
    private Composite sidebarPane;
    private SplitPane splitPane;
    /**
     * Sash of the split pane, looked up in the first resize after the window opens and cached from
     * then on.
     */
    private Sash sashHandle;
    private Composite sidebarContainer;
    ConnectionTree teamSharingPanel = null;
    private Composite teamSharingHost;
    private Composite sidebarTabHost;
    private Composite sectionHost;
    private ResourcesPane resourcesPane;
    private OperationsPane operationsPane;
    private SidebarSection openConnectionsTab;
    private SidebarSection operationsTab;
    private SidebarSection resourcesTab;
    private ToolBarTab collapseButton;

    public SidebarComposite(Composite parent, AppWindow appWindow) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;

        setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(8, 2, 8, 5).create());
        setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        sidebarPane = new Composite(this, SWT.NONE);
        sidebarPane.setLayout(GridLayoutBuilder.fillDefaults().margins(1, 1).spacing(0, 0).numColumns(2).create());
        sidebarPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // The outer border is painted only while the sidebar is expanded, so a collapsed sidebar
        // shows the tab strip without that frame.
        sidebarPane.addPaintListener(event -> {
            if (!sidebarCollapsed)
                SwtUtils.drawBorder(event.gc, sidebarPane,
                        Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                        true, true, false, true);
        });

        Composite sidebarHeader = new SidebarHeader(sidebarPane, this::isSidebarCollapsed, SWT.NONE);
        sidebarHeader.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).extendedMargins(1, 0, 1, 1).create());
        // Fixed header width hint of 36 on Linux and 28 elsewhere; the height is left to the
        // layout.
        sidebarHeader.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(false, true)
                .hint(Platform.isLinux() ? 36 : 28, -1)
                .create());

        sidebarContainer = new SidebarWrapper(this, sidebarHeader, SWT.NONE);
        sidebarContainer.setLayout(GridLayoutBuilder.fillDefaults().create());
        sidebarContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        sidebarContainer.addPaintListener(event -> {
            if (!sidebarCollapsed)
                SwtUtils.drawBorder(event.gc, sidebarContainer,
                        Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                        false, false, false, true);
        });

        // This tab counts as active while the tree host is visible. A click only acts when the
        // sidebar is collapsed: it opens the connection tree control in a popup placed from the
        // header bounds and the pane's bottom margin, passing a callback that deactivates the tab.
        openConnectionsTab = new SidebarTab(
                sidebarContainer,
                "Open connections",
                () -> !SwtUtils.isDisposed(teamSharingHost) && teamSharingHost.isVisible(),
                () -> {
                    if (sidebarCollapsed) {
                        new ResourcePopupWindow(
                                appWindow.getShell(),
                                (Composite) AppWindow.getInstance().getConnectionTree().getControl(),
                                sidebarHeader.getBounds(),
                                ((GridLayout) sidebarPane.getLayout()).marginBottom,
                                () -> openConnectionsTab.setActive(false)
                        ).open();
                    }
                }
        );

        // Holds the resources and operations tabs; refreshSectionBackgrounds casts every child of
        // this composite to SidebarSection, so only sections may be added here.
        sectionHost = new Composite(sidebarHeader, SWT.NONE);
        sectionHost.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
        sectionHost.setLayoutData(GridDataBuilder.fillDefaults().create());
        sectionHost.addPaintListener(event -> SwtUtils.drawBorder(event.gc, sectionHost,
                Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                false, false, false, true));

        // Collapsed, a click opens the resources wrapper in a popup; expanded, it shows or hides
        // the resources section in the split pane. resourcesPane is created later in this
        // constructor, so the callback relies on that having happened before any click.
        resourcesTab = new SidebarTab(
                sectionHost,
                "My resources",
                () -> resourcesPane != null && resourcesPane.isVisible(),
                () -> {
                    if (sidebarCollapsed) {
                        new ResourcePopupWindow(
                                appWindow.getShell(),
                                resourcesPane.getWrapper(),
                                sidebarHeader.getBounds(),
                                ((GridLayout) sidebarPane.getLayout()).marginBottom,
                                () -> resourcesTab.setActive(false)
                        ).open();
                    } else {
                        togglePane(resourcesPane);
                    }
                }
        );

        operationsTab = new SidebarTab(
                sectionHost,
                "Operations",
                () -> operationsPane != null && operationsPane.isVisible(),
                () -> {
                    if (sidebarCollapsed) {
                        new ResourcePopupWindow(
                                appWindow.getShell(),
                                operationsPane.getWrapper(),
                                sidebarHeader.getBounds(),
                                ((GridLayout) sidebarPane.getLayout()).marginBottom,
                                () -> operationsTab.setActive(false)
                        ).open();
                    } else {
                        togglePane(operationsPane);
                    }
                }
        );

        // A single button toggles both ways; expandSidebar and collapseSidebar swap its image and
        // tooltip.
        collapseButton = new ToolBarTab(
                sidebarHeader,
                ImageRegistry.getImage(IconName.PrevPage),
                "Collapse sidebar",
                () -> {
                    if (sidebarCollapsed) {
                        expandSidebar();
                    } else {
                        collapseSidebar();
                    }
                }
        );
        // One border flag follows the collapsed state read at paint time, so the button needs a
        // repaint after collapsing or expanding, which redraw provides.
        collapseButton.addPaintListener(event -> SwtUtils.drawBorder(event.gc, collapseButton,
                Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                false, sidebarCollapsed, false, true));

        sidebarHeader.setBackground(ThemeRegistry.getPanelBackground());

        // Vertical split whose first child, the tree host, is the upper area and whose second, the
        // section host, is the lower one, so weight arrays hold two entries in that order.
        splitPane = new SplitPane(sidebarPane, SWT.NONE);
        splitPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        splitPane.setOrientation(SWT.VERTICAL);

        teamSharingHost = new Composite(splitPane, SWT.NONE);
        teamSharingHost.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, Platform.isMac() ? 0 : 7, 0).create());
        teamSharingHost.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        ConnectionTree oldTeamSharingPanel = teamSharingPanel;
        teamSharingPanel = ConnectionTree.create(teamSharingHost, appWindow);
        teamSharingPanel.getControl().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // Any resize of the connection tree triggers a layout refresh of the whole window.
        teamSharingPanel.getTree().addListener(SWT.Resize, event -> appWindow.refreshLayout());

        sidebarTabHost = new Composite(splitPane, SWT.NONE);
        sidebarTabHost.setLayout(GridLayoutBuilder.fillDefaults().create());
        sidebarTabHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        sidebarPane.layout(true, true);

        if (resourcesTab != null) {
            // Created and then hidden; refreshSharing(false) at the end of the constructor shows
            // it again when the feature is enabled and the restored preference says it was open.
            createResourcesPane();
            // Hiding the pane during setup must not overwrite the stored preference
            boolean showResourcesPane = AppPreferences.getInstance().isResourcesPaneOpen();
            hidePane(resourcesPane);
            AppPreferences.getInstance().setResourcesPaneOpen(showResourcesPane);
        }

        if (operationsTab != null) {
            // The operations pane is created and then hidden at once through showOperationsTab, so
            // start-up ends with the connection tree maximized and the operations tab visible.
            showOperations();
            showOperationsTab();
        }

        sidebarTabHost.addListener(SWT.Resize, event -> {
            // Resizes during construction, or when the window is not open, are ignored.
            if (AppWindow.getInstance() == null || !AppWindow.getInstance().isOpen())
                return;
            // The sash is searched only once; releasing it forces a full relayout of the split
            // pane.
            if (sashHandle == null) {
                for (Control child : splitPane.getChildren()) {
                    if (child instanceof Sash) {
                        sashHandle = ((Sash) child);
                        sashHandle.addListener(SWT.MouseUp, e -> splitPane.layout(true, true));
                        break;
                    }
                }
            }
            // Grow the lower pane so that its tabs and header stay visible
            int activeAreaHeight = sectionHost.getClientArea().height
                    + collapseButton.getClientArea().height + operationsPane.getHeaderHeight()
                    + SwtUtils.scale(15);
            // Example: with section host 200, button 30, header 24 and a scaled 15 of 15, the
            // minimum is 269; in an 800-high split with a 150-high lower area, splitter is
            // 269*100/800 = 33 and the weights become {67, 33}. A 200-high split gives 134, capped
            // at 100, so the lower area takes all the space. Nothing changes while the split has
            // no height.
            if (splitPane.getClientArea().height > 0 && sidebarTabHost.getSize().y < activeAreaHeight) {
                int splitter = Math.min(activeAreaHeight * 100 / splitPane.getClientArea().height, 100);
                if (splitter >= 0)
                    splitPane.setWeights(new int[]{100 - splitter, splitter});
            }
            // Deferred with asyncExec; each visible section then stores the split weights as its
            // area cache, which showPane restores for that section.
            SwtUtils.asyncExec(sidebarTabHost, (Runnable) () -> {
                for (Control sectionComp : sidebarTabHost.getChildren()) {
                    if (sectionComp instanceof SectionComposite) {
                        SectionComposite section = ((SectionComposite) sectionComp);
                        if (section.isVisible())
                            section.setAreaCache(splitPane.getWeights());
                    }
                }
            });
        });


        teamSharingPanel.refreshContent();

        sidebarTabHost.redraw();
        // Applies the feature flag and stored preference without forcing the resources pane open.
        refreshSharing(false);
    }

    /**
     * Tab visibility always follows the feature flag. With setVisible true the pane is made to
     * match the flag: hidden if visible while the feature is off, shown whenever it is on. With
     * false it can only be shown, and only if the feature is on and the preference says open.
     */
    public void refreshSharing(boolean setVisible) {
        boolean isFeatureEnabled = Feature.TEAM_SHARING.isEnabled();

        resourcesTab.setVisible(isFeatureEnabled);
        // A disposed pane stops here, after the tab visibility has been updated.
        if (SwtUtils.isDisposed(resourcesPane))
            return;

        boolean isVisible = resourcesPane.getVisible();
        if (setVisible) {
            if (isVisible && !isFeatureEnabled)
                hidePane(resourcesPane);
            else if (isFeatureEnabled)
                showPane(resourcesPane);
        } else {
            if (isFeatureEnabled && AppPreferences.getInstance().isResourcesPaneOpen())
                showPane(resourcesPane);
        }
    }

    public Composite getSidebarContainer() {
        return sidebarContainer;
    }

    /**
     * Does nothing during shutdown or after the split pane is disposed; otherwise the tab is
     * included in the layout again and a new OperationsPane is built as a child of the lower area,
     * its visibility left to showPane or hidePane.
     */
    public void showOperations() {
        if (appWindow.isShuttingDown() || splitPane.isDisposed())
            return;

        operationsTab.setVisible(true);
        ((GridData) operationsTab.getLayoutData()).exclude = false;

        operationsPane = new OperationsPane(sidebarTabHost, SWT.NONE, appWindow);
        splitPane.layout(true, true);
    }

    void popOutOperations() {
        // If the pane's wrapper currently sits in a popup's WindowHost, that window is closed
        // first.
        Composite parent = operationsPane.getWrapper().getParent();
        if (parent instanceof WindowHost)
            ((WindowHost) parent).getWindow().close();
        // The sidebar tab is hidden and excluded from layout while operations live in a main tab,
        // whose panel is built from the current split weights.
        operationsTab.setVisible(false);
        ((GridData) operationsTab.getLayoutData()).exclude = true;

        ContainerTabFolder tabFolder = appWindow.getTabManager().getActiveFolder();
        ContainerTabItem newItem = appWindow.getTabManager().addTab(tabFolder, false);
        newItem.setShowClose(true);
        newItem.setText("Operations");
        newItem.setControl(OperationsPanel.create(tabFolder, appWindow, getSashWeights(), false));
        tabFolder.setSelection(newItem);
        newItem.getTabFolder().layout();

        appWindow.layoutShell(getShell());
        layout(true, true);
        appWindow.refreshLayout();
    }

    public OperationsPane getOperationsPane() {
        return operationsPane;
    }

    public TaskService getOperationsModel() {
        return operationsPane.getOperationsModel();
    }

    public OperationsView getOperationsView() {
        return operationsPane.getOperationsView();
    }

    public Optional getSelectedOperation() {
        return operationsPane.getSelectedOperation();
    }

    public Optional getFocusedOperation() {
        return operationsPane.getFocusedOperation();
    }

    /**
     * Copies the split weights into a boxed list, upper area first.
     */
    public List getSashWeights() {
        return Arrays.stream(splitPane.getWeights()).boxed().collect(Collectors.toList());
    }

    public void setSashWeights(List weights) {
        // Guava's Ints.toArray unboxes the list back to an int array, so every element must be a
        // number.
        splitPane.setWeights(Ints.toArray(weights));
    }

    public boolean isSidebarCollapsed() {
        return sidebarCollapsed;
    }

    public void toggleSidebar() {
        if (sidebarCollapsed)
            expandSidebar();
        else
            collapseSidebar();
    }

    public void expandSidebar() {
        collapseButton.setImage(ImageRegistry.getImage(IconName.PrevPage));
        collapseButton.setToolTipText("Collapse sidebar");
        splitPane.setVisible(true);
        ((GridData) splitPane.getLayoutData()).exclude = !splitPane.getVisible();
        sidebarCollapsed = false;
        appWindow.onSidebarExpanded();
        redraw();
        appWindow.refreshLayout();
    }

    public void collapseSidebar() {
        collapseButton.setImage(ImageRegistry.getImage(IconName.NextPage));
        collapseButton.setToolTipText("Expand sidebar");
        splitPane.setVisible(false);
        ((GridData) splitPane.getLayoutData()).exclude = !splitPane.getVisible();
        layout(true, true);
        sidebarCollapsed = true;
        appWindow.onSidebarCollapsed();
        redraw();
        appWindow.refreshLayout();
    }

    public void togglePane(SectionComposite pane) {
        if (pane.isVisible())
            hidePane(pane);
        else
            showPane(pane);
    }

    public void showOperationsTab() {
        // Hides the operations section; the operations tab stays visible because hidePane shows
        // it.
        hidePane(operationsPane);
    }

    /**
     * Skipped while the window is shutting down or closing, or after the split pane is disposed.
     * The pane is found among the lower area's children by equality, then hidden and excluded; the
     * operations tab is made visible and the tree host maximized, so the lower area leaves the
     * view whichever pane was hidden.
     */
    public void hidePane(SectionComposite pane) {
        if (appWindow.isShuttingDown() || appWindow.isClosing())
            return;
        if (SwtUtils.isDisposed(splitPane))
            return;
        for (Control tab : sidebarTabHost.getChildren()) {
            if (tab.equals(pane)) {
                tab.setVisible(false);
                ((GridData) tab.getLayoutData()).exclude = true;
            }
        }
        operationsTab.setVisible(true);
        splitPane.setMaximizedControl(teamSharingHost);
        if (SwtUtils.isDisposed(sidebarPane))
            return;
        redraw();
        appWindow.refreshLayout();
    }

    public void hideOperations() {
        // Unlike hidePane, there are no shutdown guards and the operations tab is hidden too; the
        // pane's layout data is cast to GridData, so it must have been given one.
        operationsTab.setVisible(false);
        ((GridData) operationsTab.getLayoutData()).exclude = true;
        operationsPane.setVisible(false);
        ((GridData) operationsPane.getLayoutData()).exclude = true;
        splitPane.setMaximizedControl(teamSharingHost);
        redraw();
    }

    public void revealOperations() {
        revealOperationsPane(false);
    }

    public void revealOperationsPane(boolean showAnyway) {
        if (appWindow.isShuttingDown() || appWindow.isClosing())
            return;
        if (SwtUtils.isDisposed(splitPane))
            return;
        // Without showAnyway, a busy pane stays hidden.
        if (!showAnyway && isOperationsBusy())
            return;

        // With showAnyway, the operations view is moved back under the pane's wrapper before
        // showing.
        if (showAnyway)
            operationsPane.getOperationsView().setParent(operationsPane.getWrapper());
        operationsTab.setVisible(true);
        ((GridData) operationsTab.getLayoutData()).exclude = false;
        showPane(operationsPane);
    }

    /**
     * Clears maximizing so both areas show, then makes the given pane the only visible and
     * included child of the lower area; showing resources therefore hides operations and the
     * reverse. A cached weight array, if present, restores that pane's split, and the operations
     * busy flag is cleared whichever pane is shown.
     */
    public void showPane(SectionComposite pane) {
        if (appWindow.isShuttingDown() || appWindow.isClosing())
            return;
        if (SwtUtils.isDisposed(splitPane))
            return;
        splitPane.setMaximizedControl(null);
        sidebarTabHost.setVisible(true);
        for (Control tab : sidebarTabHost.getChildren()) {
            boolean paneMatch = tab.equals(pane);
            tab.setVisible(paneMatch);
            ((GridData) tab.getLayoutData()).exclude = !paneMatch;
        }
        int[] cache = pane.getAreaCache();
        if (cache != null)
            splitPane.setWeights(cache);
        setOperationsBusy(false);
        redraw();
        appWindow.refreshLayout();
    }

    public SplitPane getSplitPane() {
        return splitPane;
    }

    public void setOperationsBusy(boolean busy) {
        operationsPane.setBusy(busy);
    }

    public boolean isOperationsBusy() {
        return operationsPane.isBusy();
    }

    public boolean isOperationsHidden() {
        return !operationsPane.isVisible();
    }

    public ConnectionTree getTeamSharingPanel() {
        return teamSharingPanel;
    }

    public void createResourcesPane() {
        if (appWindow.isShuttingDown() || splitPane.isDisposed())
            return;
        resourcesPane = new ResourcesPane(sidebarTabHost, SWT.NONE, appWindow);
        splitPane.layout(true, true);
    }

    @Override
    public void redraw() {
        super.redraw();
        refreshSectionBackgrounds();
        layout(true, true);
    }

    private void refreshSectionBackgrounds() {
        openConnectionsTab.updateBackground();
        for (Control control : sectionHost.getChildren())
            ((SidebarSection) control).updateBackground();
        collapseButton.updateBackground();
    }

}
