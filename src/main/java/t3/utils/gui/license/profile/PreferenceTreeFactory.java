/*
 * Builds the whole preference tree in one static call. It creates a page for each leaf category,
 * groups leaves under overview nodes whose pages show links to their children, and collects the
 * top-level nodes as roots. Each CategoryNode constructor sets the parent of its children, so
 * children are always built before their parent. The roots go into a CategoryIndex that is
 * returned at once, while keyword indexing is queued for later on the SWT UI thread. The selection
 * callback goes to every overview panel; the JDBC callback goes only to the External tools panel.
 */
package t3.utils.gui.license.profile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.connection.settings.ChartLabelHost;
import t3.eldanex.gui.vault.store.ssh.SshVaultProvider;
import t3.eldanex.gui.vault.store.ssh.SshVault;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.document.FieldType;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.gui.preferences.dialog.pages.BackgroundOperationsPage;
import t3.utils.gui.collectionview.prefs.CollectionHistoryPanel;
import t3.utils.gui.collectionview.prefs.CollectionViewPage;
import t3.utils.gui.collectionview.prefs.ColorsTabPanel;
import t3.utils.gui.collectionview.prefs.DataToolsPage;
import t3.utils.gui.collectionview.prefs.FontOptionsPanel;
import t3.utils.gui.collectionview.prefs.IntelliShellPage;
import t3.utils.gui.preferences.dialog.pages.JdbcDriversPage;
import t3.utils.gui.collectionview.prefs.KeyStoreSettingsPage;
import t3.utils.gui.collectionview.prefs.LicenseListPanel;
import t3.utils.gui.collectionview.prefs.ProxySettingsPage;
import t3.utils.gui.collectionview.prefs.QueryHistoryPrefsPage;
import t3.utils.gui.collectionview.prefs.SettingsPage;
import t3.utils.gui.collectionview.prefs.ShortcutsEditor;
import t3.utils.gui.preferences.dialog.pages.TasksAction;
import t3.utils.gui.collectionview.prefs.UuidEncodingPage;
import t3.utils.gui.preferences.dialog.pages.colors.BaseResultsPanel;
import t3.utils.gui.updatelabels.ColorSettings;
import t3.utils.gui.preferences.dialog.pages.colors.ReportWriter;
import t3.utils.preferences.AppPreferences;

/**
 * <p>Builds the preference tree</p>
 */

public class PreferenceTreeFactory {

    /**
     * Returns the index immediately: it has its roots but no keywords until the queued task runs,
     * so searchIndex returns an empty set before then. onCategorySelected receives the clicked
     * CategoryNode, and onJdbcDriversAvailable receives a Runnable that rechecks the JDBC link's
     * visibility.
     */
    public static CategoryIndex buildCategories(Composite mainPanel,  Consumer onCategorySelected,
            Consumer<Runnable> onJdbcDriversAvailable )
    {
        // Insertion order fixes the order of the top-level nodes, which is where findCategory and
        // the indexing walk begin.
        Set roots = new LinkedHashSet( );

        CategoryNode app = new CategoryNode( PreferenceCategory.APPEARANCE,
                new CollectionViewPage( mainPanel ) );

        CategoryNode behavior = new CategoryNode( PreferenceCategory.BEHAVIOR,
                new QueryHistoryPrefsPage( mainPanel ) );

        CategoryNode notification = new CategoryNode( PreferenceCategory.NOTIFICATIONS,
                new SettingsPage( mainPanel ) );

        // The table and tree color panels share one list of selectable field types; the JSON panel
        // gets the ReportWriter values instead.
        List queryTreeOrTable = List.of( FieldType.getSelectableTypes() );
        List jsonTypeList = List.of( ReportWriter.values() );

        // The getter and setter lambdas call AppPreferences each time they run, so the panel reads
        // and writes the stored table view colors rather than a value captured here.
        PreferenceCategory TABLE_VIEW_category = PreferenceCategory.TABLE_VIEW;
        // table results view
        ColorsTabPanel appLabels = new ColorsTabPanel( mainPanel,
                TABLE_VIEW_category.getCategoryName(), ColorSettings.fieldTypeDefaults(),
                queryTreeOrTable,
                () -> AppPreferences.getInstance().getTableViewColors(),
                (Consumer<ColorSettings>) colors -> AppPreferences.getInstance().setTableViewColors( colors ),
                true );
        CategoryNode table = new CategoryNode( TABLE_VIEW_category, appLabels);

        // query tree
        PreferenceCategory TREE_VIEWcategory = PreferenceCategory.TREE_VIEW;
        ColorsTabPanel dcPanel = new ColorsTabPanel( mainPanel,
                TREE_VIEWcategory.getCategoryName(), ColorSettings.fieldTypeDefaults(),
                queryTreeOrTable,
                () -> AppPreferences.getInstance().getTreeViewColors(),
                (Consumer<ColorSettings>) colors -> AppPreferences.getInstance().setTreeViewColors( colors ),
                true );
        CategoryNode tree = new CategoryNode( TREE_VIEWcategory, dcPanel );

        // json view
        PreferenceCategory JSON_VIEW_EDITORS_category = PreferenceCategory.JSON_VIEW_EDITORS;
        ColorsTabPanel changeLabelAction = new ColorsTabPanel( mainPanel,
                JSON_VIEW_EDITORS_category.getCategoryName(), ColorSettings.jsonDefaults(),
                jsonTypeList,
                () -> AppPreferences.getInstance().getJsonViewColors(),
                (Consumer<ColorSettings>) colors -> AppPreferences.getInstance().setJsonViewColors( colors ),
                false );
        CategoryNode json = new CategoryNode( JSON_VIEW_EDITORS_category, changeLabelAction );


        PreferenceCategory COLORS_category = PreferenceCategory.COLORS;

        // reference one another
        List pendingItems = List.of(new BaseResultsPanel( TREE_VIEWcategory.getCategoryName(),
                        dcPanel::currentSettings )
        );
        // The table and tree panels each get a BaseResultsPanel bound by method reference to the
        // other panel's currentSettings. Both panels must therefore exist before this step, and
        // each one sees the other's settings as they are when called.
        appLabels.setPendingItems( pendingItems );
        pendingItems = List.of( new BaseResultsPanel( TABLE_VIEW_category.getCategoryName(),
                appLabels::currentSettings ) );
        dcPanel.setPendingItems( pendingItems );

        // This order sets the order of the links on the Colors page and of the Colors node's
        // children in the tree.
        List childrenCol = Arrays.asList( json, table, tree );



        // APPEARANCE AND BEHAVIOR
        CategoryNode colors = new CategoryNode( COLORS_category,
                new CategoryOverviewPanel( mainPanel,
                    "Customize the color scheme of selected data types in Studio 3T.\n",  onCategorySelected, childrenCol ), childrenCol );

        // Colors is itself an overview node, so this branch is three levels deep: Appearance and
        // behavior, then Colors, then the JSON, table and tree pages. Each overview gets the same
        // list for its links and for its node's children.
        List childrenApp = Arrays.asList( app, behavior, notification, colors );
        PreferenceCategory APPEARANCE_AND_BEHAVIOR_category = PreferenceCategory.APPEARANCE_AND_BEHAVIOR;
        CategoryNode appAndBehavior = new CategoryNode( APPEARANCE_AND_BEHAVIOR_category,
                new CategoryOverviewPanel(mainPanel,
                        "Customize Studio 3T appearance and behavior to fit your needs: change themes, colors and notifications.",
                        onCategorySelected, childrenApp ),childrenApp );
        roots.add( appAndBehavior );



        //TOOLS
        PreferenceCategory TOOLS_category = PreferenceCategory.TOOLS;
        PreferenceCategory INTELLISHELL_category = PreferenceCategory.INTELLISHELL;
        CategoryNode intelliShell = new CategoryNode( INTELLISHELL_category,
                new IntelliShellPage( mainPanel ) );

        List childrenTool = List.of( intelliShell);
        CategoryNode toolNode = new CategoryNode( TOOLS_category,
                new CategoryOverviewPanel(mainPanel,
                        "Customize the main tools available in Studio 3T, and tailor their features to suit your workflow and needs.",
                        onCategorySelected, childrenTool ),childrenTool );
        roots.add( toolNode);





        // EXTERNAL TOOLS
        PreferenceCategory MONGODB_TOOLS_category = PreferenceCategory.MONGODB_TOOLS;
        CategoryNode mongo = new CategoryNode( MONGODB_TOOLS_category,
                new DataToolsPage( mainPanel )
        );

        PreferenceCategory AIHELPER_category = PreferenceCategory.AIHELPER;
        CategoryNode ai = new CategoryNode( AIHELPER_category,
                new LicenseListPanel( mainPanel )
        );

        PreferenceCategory JDBC_DRIVERS_category = PreferenceCategory.JDBC_DRIVERS;

        CategoryNode jdbc = new CategoryNode( JDBC_DRIVERS_category,
                new JdbcDriversPage( mainPanel )
        );

        // Unlike the other child lists, this one is a resizable ArrayList. Its order sets the
        // order of the AI helper, MongoDB tools and JDBC drivers links.
        ArrayList childrenEx = new ArrayList(
                Arrays.asList( ai, mongo, jdbc ) );

        PreferenceCategory EXTERNAL_TOOLS_category = PreferenceCategory.EXTERNAL_TOOLS;
        // Only this overview receives the JDBC callback, so this is the only place where the JDBC
        // drivers link is shown or hidden by edition.
        CategoryNode external = new CategoryNode( EXTERNAL_TOOLS_category,
                new CategoryOverviewPanel( mainPanel,
                        "Integrate external applications and services to enhance functionality and leverage cutting-edge technologies.",
                        onCategorySelected, childrenEx, onJdbcDriversAvailable), childrenEx );
        roots.add( external );



        // TEAM SHARING
        if ( Feature.TEAM_SHARING.isEnabled( true ) ) {
            // Team sharing becomes a root only when the feature check passes; otherwise it is
            // absent from both the tree and the index.
            PreferenceCategory TEAM_SHARING_category = PreferenceCategory.TEAM_SHARING;
            roots.add(new CategoryNode( TEAM_SHARING_category,
                    new TasksAction( mainPanel )
            ) );
        }

        // COLLECTION HISTORY
        PreferenceCategory COLLECTION_HISTORY_category = PreferenceCategory.COLLECTION_HISTORY;
        // Collection history, background operations, keymap and online are leaf roots with no
        // overview page above them.
        roots.add (new CategoryNode( COLLECTION_HISTORY_category,
                new CollectionHistoryPanel( mainPanel )
        ));

        // BACKGROUND OPERATIONS
        PreferenceCategory BACKGROUND_OPERATIONS_category = PreferenceCategory.BACKGROUND_OPERATIONS;
        roots.add(new CategoryNode( BACKGROUND_OPERATIONS_category,
                new BackgroundOperationsPage( mainPanel )
        ));

        // KEYMAP
        PreferenceCategory KEYMAP_category = PreferenceCategory.KEYMAP;
        roots.add( new CategoryNode( KEYMAP_category,
                new ShortcutsEditor( mainPanel )
        ) );

        // ONLINE
        PreferenceCategory ONLINE_category = PreferenceCategory.ONLINE;
        roots.add (new CategoryNode( ONLINE_category,
                new FontOptionsPanel( mainPanel )
        ));


        // ADVANCED SETTINGS
        PreferenceCategory NETWORK_category = PreferenceCategory.NETWORK;
        CategoryNode proxy = new CategoryNode( NETWORK_category,
                new ProxySettingsPage( mainPanel )
        );

        PreferenceCategory SECURITY_category = PreferenceCategory.SECURITY;
        CategoryNode security = new CategoryNode( SECURITY_category,
                new KeyStoreSettingsPage( mainPanel )
        );

        PreferenceCategory SSH_category = PreferenceCategory.SSH;
        // The SSH node exists only when SshVaultProvider.find returns a vault. Otherwise it stays
        // null and is left out of the advanced settings children below.
        CategoryNode ssh = null;
        Optional sshProfiles = SshVaultProvider.find();
        if(sshProfiles.isPresent()) {
            ssh = new CategoryNode(SSH_category, new ChartLabelHost(mainPanel,
                    (SshVault) sshProfiles.get()));
        }

        PreferenceCategory LEGACY_UUID_category = PreferenceCategory.LEGACY_UUID;
        CategoryNode legacy = new CategoryNode( LEGACY_UUID_category,
                new UuidEncodingPage( mainPanel )
        );

        // When present, the SSH link comes last on the advanced settings page.
        List childrenAdv;
        if(ssh != null){
            childrenAdv = Arrays.asList(proxy, security, legacy, ssh);
        }else{
             childrenAdv = Arrays.asList(proxy, security, legacy);
        }

        PreferenceCategory ADVANCED_SETTINGS_category = PreferenceCategory.ADVANCED_SETTINGS;
        roots.add ( new CategoryNode(ADVANCED_SETTINGS_category,
                new CategoryOverviewPanel(mainPanel, "Enhance data security through authentication protocols, encryption methods, and access controls, while enabling compatibility with older systems using legacy UUID support.", onCategorySelected, childrenAdv), childrenAdv ));


        // The index keeps this same roots set and starts with an empty keyword map.
        CategoryIndex index = new CategoryIndex(roots );

        // index the categories later on the SWT UI thread
        mainPanel.getShell().getDisplay().asyncExec(() -> {

            // This runs after buildCategories has returned, so the edition check reflects that
            // later moment. push puts children at the head of the deque, ahead of the remaining
            // roots, so the walk is depth-first with siblings visited in reverse. The order does
            // not change the index, since it stores sets.
            Deque queue = new ArrayDeque<>(roots);
            while (!queue.isEmpty())
            {
                CategoryNode current = (CategoryNode) queue.pop();
                FilterablePanel currentPanel = current.getPage();

                // the free version keeps JDBC drivers and collection history out of the index
                if (!(AppInfo.getInstance().isFreeVersion() &&
                        (PreferenceCategory.JDBC_DRIVERS.getCategoryName().equals(current.getName()) ||
                                PreferenceCategory.COLLECTION_HISTORY.getCategoryName().equals(current.getName())))
                )
                {
                    // Each node is filed under one keyword, its lowercased name, which fits
                    // searchIndex lowercasing the query: "JDBC drivers" is stored as "jdbc
                    // drivers", and a search for "Driv" becomes "driv" and matches it. Nodes
                    // skipped in the free version stay in the tree, and findCategory still finds
                    // them.
                    index.addToIndex( current, current.getName().toLowerCase() );
                }

                // Runs for every node, whether indexed or not.
                currentPanel.getComposite();

                // Leaves hold an empty list rather than null, so this loop needs no hasChildren
                // check.
                for (CategoryNode child : (List<CategoryNode>) current.getChildren() )
                {
                    queue.push( child );
                }
            }

        } );

        return index;
    }
}
