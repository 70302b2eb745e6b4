/*
 * Builds and runs a resizable Preferences dialog, centered over the main application window, with
 * a searchable category tree on the left and a stack of settings pages on the right.
 * createDialogArea builds the left pane, then the detail pane, then the tree. That order matters
 * because the tree code fills pageContainer and pageHeader and colours statusBar, all created by
 * the two pane builders. Typing three or more characters rebuilds matchingNodes and matchingPages
 * from the category index and from each page's own filter, then switches the left and right stacks
 * between the tree, a no-results panel and a hint panel. OK validates the built pages, then saves
 * and applies them, stores the preferences and may offer a restart. A switch between free and paid
 * license detaches or re-attaches two pages and runs the tasks the tree factory deferred.
 */
package t3.utils.gui.diagnostics;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import app.eldanex.gui.AppWindow;
import t3.eldanex.mongodb.app.Studio3TApp;
import app.history.ui.TelemetryHelper;
import app.utils.AppInfo;
import app.utils.Platform;
import t3.utils.analytics.Analytics;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory;
import app.utils.gui.ColorUtils;
import app.utils.gui.LabeledTextField;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.notification.NotificationData;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.gui.license.LicenseHelper;
import t3.utils.gui.license.profile.CategoryIndex;
import t3.utils.gui.license.profile.CategoryNode;
import t3.utils.gui.license.profile.PreferenceCategory;
import t3.utils.gui.license.profile.PreferenceTreeFactory;
import t3.utils.gui.license.profile.PreferencesComposite;
import t3.utils.gui.license.profile.ProfileSection;
import t3.utils.gui.collectionview.prefs.AccountLicensePanel;
import t3.utils.gui.collectionview.prefs.CollectionHistoryPanel;
import t3.utils.gui.collectionview.prefs.CollectionViewPage;
import t3.utils.gui.collectionview.prefs.LicenseListPanel;
import t3.utils.gui.collectionview.prefs.QueryHistoryPrefsPage;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public class PreferencesDialog extends TrayDialog implements DialogHandle {

    //
    // Constants
    //
    private static final int expandLevel = 2;

    //
    // Main panes
    //
    private @Nullable PreferenceCategory initialPage;
    /**
     * Left-hand stack: normally shows searchPanel (status bar plus tree), and shows noResultsPanel
     * only when a search matches nothing at all.
     */
    private Composite pageHolder;
    private StackLayout pageLayout;
    private Composite searchPanel;
    private Composite noResultsPanel;

    //
    // Navigation pane
    //
    @NotNull CategoryNode profilePage;
    private Label emptyLabel;
    private Composite treeHolder;
    @NotNull TreeViewer treeViewer;
    @NotNull CategoryIndex prefTree;
    /**
     * Nodes the current filter matched in the category index. Reset to all roots when the filter
     * is empty or shorter than three characters, and kept in step by detachPage and attachPage.
     */
    @NotNull Set matchingNodes = new HashSet();
    /**
     * Pages whose own filter accepted the current search text. Emptied on each changed text and
     * refilled only by a filter of three or more characters.
     */
    @NotNull Set matchingPages = new HashSet();

    //
    // Detail pane
    //
    private Composite detailHolder;
    /**
     * Right-hand stack: editPanel (breadcrumb plus pages), or hintPanel, which is shown only when
     * a search finds nothing.
     */
    private StackLayout detailLayout;
    private Composite hintPanel;
    private Composite editPanel;
    BreadcrumbBar pageHeader;
    Composite pageContainer;
    /**
     * Stack inside pageContainer. The tree selection listener and showProfilePage switch its
     * topControl to the chosen page's composite.
     */
    @NotNull StackLayout pageContainerLayout;
    @NotNull ProfileSection statusBar;

    //
    // Private fields
    //
    private final Color alternateBackground = Theme.getColor("alternate-background", new RGB(227, 227, 227));
    /**
     * Hold the nodes detachPage removed under a free license, so attachPage can put the same nodes
     * back after an upgrade. They stay null if nothing was ever detached.
     */
    private CategoryNode collectionHistoryNode, jdbcDriversNode;
    /**
     * License as seen at construction or at the last free/paid switch. refreshAfterSettingsChange
     * compares it with the current license to detect a switch.
     */
    private License licenseInfo = AppInfo.getLicense();
    /**
     * Runnables the tree factory handed to deferTask. Each runs in refreshAfterSettingsChange
     * after every free/paid switch, and the list is not emptied after running.
     */
    private List deferredTasks = new ArrayList();
    /**
     * Last search text handled. It starts as null, so the first text event is always processed,
     * and is set back to null to force a re-run.
     */
    private String lastFilter = null;
    @NotNull private LabeledTextField searchField;

    /**
     * Only stores the page to open; no widgets exist until createDialogArea runs.
     */
    PreferencesDialog(@NotNull Shell shell, @Nullable PreferenceCategory initialPage) {
        super(shell);
        this.initialPage = initialPage;
    }

    /**
     * Builds the GUI
     *
     * @param parent
     *            the parent composite
     * @return the composite
     */
    @Override
    protected Control createDialogArea(@NotNull Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        // No spacing or margins, so the panes added below sit flush against each other.
        composite.setLayout(GridLayoutBuilder.create().numColumns(3).equalWidth(false).spacing(0, 0).margins(0, 0).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        // Order matters: buildLeftPane creates treeHolder and statusBar, buildDetailPane creates
        // pageContainer and pageHeader, and createTree uses all four, so it must run last.
        buildLeftPane(composite);
        SwtUtils.applyStandardLayout(composite);
        buildDetailPane(composite);
        SwtUtils.setSpacing(composite, new Point(3, 1));
        createTree();
        // Runs after all content is built and positions the shell from its current bounds.
        centerShell();
        return composite;
    }

    //
    // Navigation Pane
    //
    /**
     * Builds the left panel: text filter and navigation tree
     *
     * @param parent
     *            composite
     */
    private void buildLeftPane(@NotNull Composite parent) {
        //
        // Container
        //
        Composite treePanel = new Composite(parent, SWT.NONE);
        treePanel.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0).build());
        // No horizontal grab and a width hint of 238, so only the detail pane widens when the
        // dialog is resized.
        treePanel.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.FILL, SWT.FILL).hint(238, SWT.DEFAULT).build());

        //
        // Search panel
        //
        Composite searchHolder = new PreferencesComposite(treePanel, SWT.NONE);
        searchHolder.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(15, 15).build());
        searchHolder.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        searchHolder.setBackground(alternateBackground);
        buildSearchBar(searchHolder);

        //
        // Page holder
        //
        pageHolder = new Composite(treePanel, SWT.NONE);
        // Only topControl of a StackLayout is visible; the search listener switches it between
        // searchPanel and noResultsPanel.
        pageLayout = new StackLayout();
        pageHolder.setLayout(pageLayout);
        pageHolder.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        //
        // Search and list of preferences page
        //
        searchPanel = new PreferencesComposite(pageHolder, SWT.NONE);
        searchPanel.setLayout(GridLayoutBuilder.create().spacing(0, 15).build());
        searchPanel.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        searchPanel.setBackground(alternateBackground);
        buildStatusBar(searchPanel);
        // Spacer label. The search listener hides it and excludes it from layout when only the
        // profile matches, or when tree matches hide the status bar.
        emptyLabel = SwtUtils.createEmptyLabel(searchPanel);

        //
        // Container for the tree
        //
        treeHolder = new PreferencesComposite(searchPanel, SWT.NONE);
        treeHolder.setLayout(GridLayoutBuilder.create().margins(15, 0).build());
        treeHolder.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        treeHolder.setBackground(alternateBackground);

        //
        // "Nothing to show" page
        //
        noResultsPanel = new PreferencesComposite(pageHolder, SWT.NONE);
        noResultsPanel.setLayout(GridLayoutBuilder.create().margins(15, 200).build());
        noResultsPanel.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        noResultsPanel.setBackground(alternateBackground);
        Label noResultsLabel = new Label(noResultsPanel, SWT.NONE);
        noResultsLabel.setText("Nothing to show");
        noResultsLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).build());
        noResultsLabel.setBackground(alternateBackground);

        //
        // Default page
        //
        pageLayout.topControl = searchPanel;
        // Lays out once searchPanel is the top control, so the stack shows it on first display.
        treePanel.layout();
    }

    /**
     * Builds the search text field
     *
     * @param parent
     *            holder for the search field
     */
    private void buildSearchBar(Composite parent) {
        Composite searchBar = new PreferencesComposite(parent, SWT.NONE);
        searchBar.setLayout(GridLayoutBuilder.create().build());
        searchBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        searchBar.setBackground(alternateBackground);

        // SWT.SEARCH with SWT.ICON_SEARCH asks for a native search-style field with a magnifier
        // icon where the platform supports it.
        searchField = new LabeledTextField(searchBar, "Search", SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
        searchField.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        searchField.setBackground(alternateBackground);
        searchField.addTextChangeListener(() -> {
            // An absent value is treated as empty text, so clearing the field takes the reset
            // branch below.
            String val = searchField.getValue().orElse("");
            // Skips repeated events with unchanged text. The comparison is exact, so typing "Abc"
            // after "abc" is processed again.
            if (lastFilter != null && lastFilter.equals(val)) {
                return;
            }

            lastFilter = val;
            // Both sets are rebuilt from scratch on every changed text; the branches below only
            // add to them.
            matchingNodes.clear();
            matchingPages.clear();

            //
            // Empty or short filter
            //
            if (Strings.isNullOrEmpty(val) || val.length() < 3) {
                // Fewer than three characters counts as no filter: "ab" restores the full view,
                // while "abc" filters. setVisible(true) together with exclude = false puts the
                // tree and spacer back into the grid layout.
                treeHolder.setVisible(true);
                ((GridData)treeHolder.getLayoutData()).exclude = false;
                statusBar.setVisible(true);
                emptyLabel.setVisible(true);
                ((GridData)emptyLabel.getLayoutData()).exclude = false;
                searchPanel.layout();

                //
                // Reset filters
                //
                profilePage.getPage().clearFilter();
                // Clears the filter on each root page and, breadth first through the deque, on
                // every descendant page.
                for (CategoryNode node : (Set<CategoryNode>) prefTree.getRoots()) {
                    node.getPage().clearFilter();
                    Deque children = new ArrayDeque(node.getChildren());
                    while (!children.isEmpty()) {
                        CategoryNode child = (CategoryNode) children.pop();
                        child.getPage().clearFilter();
                        children.addAll(child.getChildren());
                    }
                }

                // With no filter, every root counts as matching again, the same starting state
                // that populateTree sets.
                matchingNodes.addAll(prefTree.getRoots());

                //
                // Show the initial page
                //
                pageLayout.topControl = searchPanel;
                pageHolder.layout();
                detailLayout.topControl = editPanel;
                detailHolder.layout();
                // Collapses the tree back to its unfiltered starting view.
                treeViewer.collapseAll();
            }
            //
            // Filter categories and fields
            //
            else {
                // The profile node is checked on its own, by case-insensitive name and by its
                // page's filter. These two flags are not added to the sets and only decide which
                // panels are shown below.
                boolean profileMatch = profilePage.getName().toLowerCase().contains(val.toLowerCase());
                boolean aboutMatch = profilePage.getPage().filter(val);

                // A category counts as found either through the index here or through its page's
                // filter in the walk below.
                matchingNodes.addAll(prefTree.searchIndex(val));

                for (CategoryNode root : (Set<CategoryNode>) prefTree.getRoots()) {
                    FilterablePanel page = root.getPage();
                    if (page.filter(val)) {
                        matchingPages.add(page);
                    }

                    Deque children = new ArrayDeque(root.getChildren());
                    while (!children.isEmpty()) {
                        CategoryNode child = (CategoryNode) children.pop();
                        FilterablePanel childPage = child.getPage();
                        // Makes sure the page content exists before it is filtered
                        childPage.getComposite();

                        if (childPage.filter(val)) {
                            matchingPages.add(childPage);
                        }
                        children.addAll(child.getChildren());
                    }

                }

                // Four outcomes. No tree or profile match shows "Nothing to show" and the hint. A
                // profile-only match keeps the status bar and hides the tree. A tree match without
                // a profile match hides the status bar. A tree match with a profile match shows
                // both.
                if (matchingNodes.isEmpty() && matchingPages.isEmpty()) {
                    //
                    // Nothing matches
                    //
                    if (!profileMatch && !aboutMatch) {
                        pageLayout.topControl = noResultsPanel;
                        pageHolder.layout();

                        detailLayout.topControl = hintPanel;
                        detailHolder.layout();
                    }
                    //
                    // One of the permanent pages matches
                    //
                    else {
                        statusBar.setVisible(true);
                        emptyLabel.setVisible(false);
                        ((GridData)emptyLabel.getLayoutData()).exclude = true;

                        treeHolder.setVisible(false);
                        ((GridData)treeHolder.getLayoutData()).exclude = true;
                        searchPanel.layout();
                    }
                }
                else {
                    if (!profileMatch && !aboutMatch) {
                        statusBar.setVisible(false);
                        emptyLabel.setVisible(false);
                        ((GridData)emptyLabel.getLayoutData()).exclude = true;
                    }

                    treeHolder.setVisible(true);
                    ((GridData)treeHolder.getLayoutData()).exclude = false;
                    pageLayout.topControl = searchPanel;
                    pageHolder.layout();
                    detailLayout.topControl = editPanel;
                    detailHolder.layout();
                    searchPanel.layout();
                    // Auto-expand level 2 applies to elements the viewer adds later; expandAll
                    // opens every level already in the tree.
                    treeViewer.setAutoExpandLevel(expandLevel);
                    treeViewer.expandAll();
                }
            }
            // Runs after every changed text, so the viewer re-applies its filters, including the
            // TreeSearchFilter added in populateTree, against the rebuilt sets.
            treeViewer.refresh();
        });
    }

    /**
     * Builds the profile status bar
     *
     * @param parent
     *            holder for the status bar
     */
    private void buildStatusBar(Composite parent) {
        // ShowProfileListener receives the dialog itself, and the section starts out showing the
        // current license status.
        statusBar = new ProfileSection(parent, new ShowProfileListener(this));
        statusBar.updateUser(LicenseHelper.getLicenseStatus());
    }

    /**
     * Builds the navigation tree
     */
    private void createTree() {
        //
        // Create a holder for the tree and its column
        //
        Composite treeContainer = new PreferencesComposite(treeHolder, SWT.NONE);
        // TreeColumnLayout requires the tree to be the only child of its composite, hence this
        // extra container inside treeHolder.
        treeContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        treeContainer.setLayout(treeColumnLayout);

        //
        // Create tree
        //
        Tree tree = WidgetFactory.TREE.createTree(treeContainer);
        tree.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        tree.setBackground(treeHolder.getBackground());

        //
        // Create tree viewer
        //
        treeViewer = new TreeViewer(tree);
        // Hash lookup speeds up mapping elements to tree items and relies on CategoryNode's equals
        // and hashCode.
        treeViewer.setUseHashlookup(true);
        // Clearing SWT.FOCUSED during EraseItem stops the focus rectangle from being drawn on
        // items.
        treeViewer.getTree().addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOCUSED);
        treeViewer.getTree().setToolTipText("");
        treeViewer.setContentProvider(createContentProvider());

        //
        // Create label provider
        //
        TreeColumn column = new TreeColumn(tree, SWT.NONE);
        // A single column with weight 100 takes the full tree width.
        treeColumnLayout.setColumnData(column, new ColumnWeightData(100));
        TreeViewerColumn viewerColumn = new TreeViewerColumn(treeViewer, column);
        viewerColumn.setLabelProvider(createLabelProvider());

        //
        // Show the page of the selected node
        //
        treeViewer.addSelectionChangedListener(event -> {
            IStructuredSelection selection = event.getStructuredSelection();
            // Empty selections are ignored, so the page currently shown stays on top.
            if (selection == null || selection.isEmpty()) {
                return;
            }

            // Each selection resets the status bar to the tree's colours, replacing the colours
            // populateTree may have applied at start.
            statusBar.applyColors(treeHolder.getBackground(), treeHolder.getForeground());

            // The viewer input holds only CategoryNode elements, so the cast holds; the first
            // element wins if several are selected.
            CategoryNode node = (CategoryNode) selection.getFirstElement();
            pageHeader.update(node);

            // A node without a page still updates the breadcrumb but leaves the previous page on
            // top.
            if (node.getPage() != null) {
                pageContainerLayout.topControl = node.getPage().getComposite();
            }
            pageContainer.layout();
        });

        //
        // Show default page
        //
        showProfilePage();

        //
        // Create the tree
        //
        populateTree();

        //
        // Navigate to the initial preference page, as requested by caller
        //
        selectInitialPage();
    }

    @NotNull
    private static ColumnLabelProvider createLabelProvider() {
        return new NodeLabelProvider();
    }

    @NotNull
    private static ITreeContentProvider createContentProvider() {
        return new NodeContentProvider();
    }

    /**
     * Populates the navigation tree
     */
    private void populateTree() {
        // The factory builds pages inside pageContainer. It receives one callback that selects a
        // node in the viewer and one that queues work through deferTask, to be run on a later
        // license switch.
        prefTree = PreferenceTreeFactory.buildCategories(pageContainer,
            node -> treeViewer.setSelection(new StructuredSelection(node)),
            runnable -> deferTask(runnable));
        // Initial state: every root counts as matching, as in the empty-filter branch of the
        // search listener.
        matchingNodes.addAll(prefTree.getRoots());
        treeViewer.addFilter(new TreeSearchFilter(this));
        treeViewer.setInput(prefTree.getRoots().toArray(new CategoryNode[0]));

        // A free license starts without the collection history root and without the JDBC drivers
        // child of external tools; the detached nodes are kept for attachPage.
        if (AppInfo.getLicense().isFree()) {
            collectionHistoryNode = detachPage(prefTree.getRoots(), PreferenceCategory.COLLECTION_HISTORY);
            jdbcDriversNode = detachPage(prefTree.findCategory(PreferenceCategory.EXTERNAL_TOOLS).getChildren(),
                PreferenceCategory.JDBC_DRIVERS);
        }

        treeViewer.refresh();

        // Under a dark Windows theme the status bar starts in list-selection colours; the
        // selection listener later switches it to the tree's colours.
        if (Platform.isWindows() && ThemeSettings.instance.isDark()) {
            statusBar.applyColors(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION),
                Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
        }
        else {
            statusBar.applyColors(ColorUtils.getBackgroundColor(), ColorUtils.getForegroundColor());
        }
    }

    /**
     * Navigate to the given initial preferences page
     */
    private void selectInitialPage() {
        // A null initial page, or one with no node in the tree, leaves the profile page from
        // showProfilePage on display.
        if (initialPage != null) {
            CategoryNode node = prefTree.findCategory(initialPage);
            if (node != null) {
                treeViewer.setSelection(new StructuredSelection(node));
            }
        }
    }

    /**
     * Builds the account and license page, which reports user changes to statusBar and calls
     * refreshAfterSettingsChange, and makes it the visible page.
     */
    private void showProfilePage() {
        AccountLicensePanel firstPage = new AccountLicensePanel(pageContainer,
            info -> statusBar.updateUser(info),
            this::refreshAfterSettingsChange);
        profilePage = new CategoryNode(PreferenceCategory.PROFILE_AND_LICENSE, firstPage);
        pageHeader.update(profilePage);
        pageContainerLayout.topControl = profilePage.getPage().getComposite();
        pageContainer.layout();
    }

    /**
     * Updates the GUI when license changes
     */
    private void refreshAfterSettingsChange() {
        // On Windows the profile page is rebuilt from scratch. Clearing lastFilter means the
        // current text, set back below, is not skipped as unchanged by the search listener.
        if (Platform.isWindows()) {
            profilePage.getPage().getComposite().dispose();
            showProfilePage();
            lastFilter = null;
            searchField.setText(searchField.getValue().isPresent()
                ? searchField.getValue().get()
                : "");
        }

        // Continues only when the license flipped between free and paid: free to free or paid to
        // paid returns here, while free to paid or paid to free goes on.
        if (licenseInfo.isFree() && AppInfo.getLicense().isFree()
                || !licenseInfo.isFree() && !AppInfo.getLicense().isFree()) {
            return;
        }

        // The snapshot is updated first, so the next call compares against the new license; three
        // pages are then told to update.
        licenseInfo = AppInfo.getLicense();
        ((CollectionViewPage) prefTree.findCategory(PreferenceCategory.APPEARANCE).getPage()).updateSessionVisibility();
        ((QueryHistoryPrefsPage) prefTree.findCategory(PreferenceCategory.BEHAVIOR).getPage()).updateVisibility();
        ((LicenseListPanel) prefTree.findCategory(PreferenceCategory.AIHELPER).getPage()).refreshContent();

        // Free detaches the two pages again. Paid re-adds the saved nodes, and attachPage does
        // nothing for a node that is null because it was never detached.
        if (AppInfo.getLicense().isFree()) {
            collectionHistoryNode = detachPage(prefTree.getRoots(), PreferenceCategory.COLLECTION_HISTORY);
            jdbcDriversNode = detachPage(prefTree.findCategory(PreferenceCategory.EXTERNAL_TOOLS).getChildren(),
                PreferenceCategory.JDBC_DRIVERS);
        }
        else {
            attachPage(prefTree.getRoots(), collectionHistoryNode);
            attachPage(prefTree.findCategory(PreferenceCategory.EXTERNAL_TOOLS).getChildren(), jdbcDriversNode);
        }

        // Every task deferred so far runs on each switch, in the order it was deferred.
        for (Runnable deferredTask : (List<Runnable>) deferredTasks) {
            deferredTask.run();
        }

        treeViewer.refresh();
    }

    /**
     * Removes a page from the tree and from the search index
     *
     * @param siblings
     *            (Collections) The parent collection of a node
     * @param category
     *            (PreferenceCategory) The page to remove
     * @return the removed node
     */
    private CategoryNode detachPage(Collection siblings, PreferenceCategory category) {
        // Returns null and changes nothing when the category is not in the tree. Otherwise it
        // removes the node from siblings, from the index under its lower-case name, and from both
        // match sets, so filtering no longer reports it.
        CategoryNode node = prefTree.findCategory(category);
        if (node != null) {
            siblings.remove(node);
            prefTree.removeFromIndex(node, node.getName().toLowerCase());
            matchingNodes.remove(node);
            matchingPages.remove(node.getPage());
        }
        return node;
    }

    /**
     * Adds a page to the tree and to the search index
     * @param siblings (Collection) The parent collection of a node
     * @param node (CategoryNode) The page to add
     */
    private void attachPage(Collection siblings, CategoryNode node) {
        // A null node is ignored. An unbuilt page gets its composite first, then the node goes
        // back into siblings, the index (under its lower-case name) and both match sets, mirroring
        // detachPage.
        if (node != null) {
            FilterablePanel page = node.getPage();
            if (page.isNotCreated()) {
                page.getComposite();
            }
            siblings.add(node);
            prefTree.addToIndex(node, node.getName().toLowerCase());
            matchingNodes.add(node);
            matchingPages.add(node.getPage());
        }
    }

    //
    // Detail Pane
    //

    /**
     * Builds details pane
     *
     * @param parent
     *            holder for the details pane
     */
    private void buildDetailPane(Composite parent) {
        detailHolder = new Composite(parent, SWT.NONE);
        detailLayout = new StackLayout();
        detailHolder.setLayout(detailLayout);
        detailHolder.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        //
        // Empty details panel
        //
        hintPanel = new Composite(detailHolder, SWT.NONE);
        hintPanel.setLayout(GridLayoutBuilder.create().spacing(20, 20).margins(0, 15).build());
        hintPanel.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        Label label = new Label(hintPanel, SWT.NONE);
        label.setText("Select configuration element in the tree to edit its settings");
        label.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, true).build());

        //
        // Details edit panel
        //
        editPanel = new Composite(detailHolder, SWT.NONE);
        editPanel.setLayout(GridLayoutBuilder.create().spacing(20, 10).margins(0, 15).build());
        editPanel.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        Composite breadcrumbHolder = new Composite(editPanel, SWT.NONE);
        breadcrumbHolder.setLayout(GridLayoutBuilder.create().margins(30, 0).extendedMargins(0, 0, 0, 5).build());
        breadcrumbHolder.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        pageHeader = new BreadcrumbBar(this, breadcrumbHolder);

        // Spacer between the breadcrumb and the page stack.
        SwtUtils.createEmptyLabel(editPanel);

        pageContainer = new Composite(editPanel, SWT.NONE);
        pageContainerLayout = new StackLayout();
        pageContainer.setLayout(pageContainerLayout);
        pageContainer.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        // The edit panel is the default; only a search with no matches switches to hintPanel.
        detailLayout.topControl = editPanel;
        detailHolder.layout();
    }

    private void deferTask(Runnable runnable) {
        deferredTasks.add(runnable);
    }

    //
    // Base class implementation
    //
    protected boolean isResizable() {
        // Lets the user resize; configureShell still uses the initial size as the minimum.
        return true;
    }

    /**
     * Width 970 on Linux and 900 elsewhere, height 700, each scaled by SwtUtils; configureShell
     * uses the result as both initial and minimum size.
     */
    @Override
    protected Point getInitialSize() {
        return new Point(
            SwtUtils.scaleWidth(Platform.isLinux() ? 970 : 900),
            SwtUtils.scaleHeight(700));
    }

    @Override
    protected void configureShell(@NotNull Shell shell) {
        super.configureShell(shell);

        shell.setText("Preferences");
        // With the minimum equal to the initial size, the dialog can grow but never shrink below
        // it.
        shell.setSize(getInitialSize());
        shell.setMinimumSize(getInitialSize());
    }

    /**
     * Turns the button bar into two cells: a grabbing left cell for the reset button and a right
     * cell for OK and Cancel.
     */
    @Override
    protected void createButtonsForButtonBar(@NotNull Composite parent) {
        ((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
        parent.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());

        //
        // Layout container for the left buttons
        //
        ((GridLayout)parent.getLayout()).numColumns = 2;
        Composite reset = new Composite(parent, SWT.NONE);
        // Starts at zero columns because JFace's createButton adds one column to the parent's
        // GridLayout for each button it creates.
        reset.setLayout(GridLayoutBuilder.create().numColumns(0).spacing(5, 0).build());
        reset.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        final Button resetAll = createButton(reset, 2, "Reset all to default", false);
        resetAll.setText("Reset all to default");
        resetAll.addSelectionListener(new ResetAllListener(this));
        resetAll.setVisible(false);

        // Composite holder
        Composite okCancel = new Composite(parent, SWT.NONE);
        okCancel.setLayout(GridLayoutBuilder.create().numColumns(0).spacing(5, 0).build());
        okCancel.setLayoutData(GridDataBuilder.create().build());

        // OK button
        createButton(okCancel, IDialogConstants.OK_ID, "OK", true);

        // Cancel button
        createButton(okCancel, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    /**
     * Selecting the node fires the tree's selection listener, so the failing page is shown before
     * the error; the entry's optional action runs after showError returns.
     */
    private void showValidationError(@NotNull CategoryNode node, @NotNull MenuEntry category) {
        treeViewer.setSelection(new StructuredSelection(node));
        DialogUtils.showError(getShell(), category.title, category.description);
        if (category.action != null) {
            category.action.run();
        }
    }

    @Override
    protected void okPressed() {
        try {
            // The first failing page stops the save; showValidationError has already reported it,
            // and the dialog stays open.
            MenuEntry category = validateAll();
            if (category != null) {
                return;
            }

            // Pages compare their controls with the stored values, so this is asked before saving.
            boolean restartRequired = hasChanges();

            //
            // Save changes
            //
            commitAll();
            // Order: each built page saves its values, applyAll then puts them into effect, and
            // only then is the preference store saved.
            applyAll();
            AppPreferences.getInstance().save();

            //
            // Check if history was turned on/off
            //
            CategoryNode node = prefTree.findCategory(PreferenceCategory.COLLECTION_HISTORY);
            // Null when the category is not found, in which case no history telemetry is sent.
            if (node != null) {
                CollectionHistoryPanel history = (CollectionHistoryPanel)node.getPage();
                if (history.isEnabledChanged(false)) {
                    TelemetryHelper.onHistoryDisabled();
                }
                else if (history.isEnabledChanged(true)) {
                    Analytics.INSTANCE.logCollectionHistoryEnabledViaPrefTabGlobally();
                    TelemetryHelper.onHistoryEnabled();
                }
            }

            //
            // If any of the changed properties require an application restart,
            // show this info
            //
            if (restartRequired) {
                NotificationManager.INSTANCE.show(new NotificationData(NotificationType.INFO,
                    "Restart required",
                    "One or more preferences that require an application restart have been changed.",
                    "Restart now",
                    Studio3TApp::restart));
            }

            // The dialog closes only on success. Any exception above is logged and shown, and the
            // dialog stays open with whatever steps ran before it already done.
            super.okPressed();
        }
        catch (Exception e) {
            Logger.error(e);
            DialogUtils.showError(getShell(), "Error", e);
        }
    }

    /**
     * Checks if any of the changed properties require the application restart
     *
     * @return True - a change requires the application restart, False - otherwise.
     */
    private boolean hasChanges() {
        // Breadth-first walk: pop takes from the head and addAll appends children at the tail, so
        // roots A and B with a child a1 of A are checked A, B, a1. Unbuilt pages are skipped, and
        // the first page requiring a restart ends the walk.
        Deque children = new ArrayDeque(prefTree.getRoots());
        while (!children.isEmpty()) {
            CategoryNode node = (CategoryNode) children.pop();
            if (!node.getPage().isNotCreated() && node.getPage().requiresRestart()) {
                return true;
            }
            children.addAll(node.getChildren());
        }
        return false;
    }

    /** Put the saved settings of each tree page into effect, which each page does in its cancel() */
    private void applyAll() {
        // Same breadth-first walk as hasChanges; pages never built are skipped.
        Deque children = new ArrayDeque(prefTree.getRoots());
        while (!children.isEmpty()) {
            CategoryNode node = (CategoryNode) children.pop();
            if (!node.getPage().isNotCreated()) {
                node.getPage().cancel();
            }
            children.addAll(node.getChildren());
        }
    }

    /**
     * Validate user input on each tree page
     *
     * @return entry page with validation error
     */
    private MenuEntry validateAll() {
        Deque children = new ArrayDeque(prefTree.getRoots());
        while (!children.isEmpty()) {
            CategoryNode node = (CategoryNode) children.pop();
            // An unbuilt page counts as valid; the walk stops at the first page that returns an
            // entry.
            MenuEntry category = node.getPage().isNotCreated() ? null : node.getPage().validate();
            if (category != null) {
                showValidationError(node, category);
                return category;
            }
            children.addAll(node.getChildren());
        }
        return null;
    }

    /** Save changes on each tree page */
    private void commitAll() {
        Deque children = new ArrayDeque(prefTree.getRoots());
        while (!children.isEmpty()) {
            CategoryNode node = (CategoryNode) children.pop();
            // A page whose controls were never built has nothing to save: its stored values stay.
            if (!node.getPage().isNotCreated()) {
                node.getPage().save();
            }
            children.addAll(node.getChildren());
        }
    }

    /**
     * Centres on the main application window. A 1200-wide window at x 100 and a 900-wide dialog
     * give x = (1200 - 900) / 2 + 100 = 250, and y is computed the same way. The result is left of
     * the window when the dialog is wider than it.
     */
    private void centerShell() {
        Rectangle confirmRect = AppWindow.getInstance().getShell().getBounds();
        Rectangle schemaRect = this.getShell().getBounds();

        final int x = (confirmRect.width - schemaRect.width) / 2 + confirmRect.x;
        final int y = (confirmRect.height - schemaRect.height) / 2 + confirmRect.y;

        this.getShell().setLocation(new Point(x, y));
    }

}
