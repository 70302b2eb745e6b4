/*
 * Comparison runner that turns each configuration in a comparison set into a closable tab. For
 * each config it picks the left and right open connections by id and builds a comparison control
 * in the active folder. It then labels the tab with both collection descriptions, optionally
 * prefixed by a title and timestamp, and can select the tab. start delegates to startWithOptions
 * with defaults, and refresh reopens the comparison dialog.
 */
package app.eldanex.gui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.comparison.ComparisonConfig;
import t3.datacompare.compare2.ComparisonControl;
import app.compare2.ComparisonRunner;
import app.compare2.ComparisonSet;
import t3.utils.analytics.Analytics;
import app.utils.TextUtils;
import app.utils.connman.OpenConnection;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;

class WindowComparisonRunner extends ComparisonRunner {
    WindowComparisonRunner(AppWindow parent) {
        this.parent = parent;
    }


    @Override
    public void start(List leftConnections, List rightConnections, ComparisonSet set, TabFolderContainer tabs) {
        // The defaults select each new tab, use no title (and so no timestamp prefix), and take
        // the current instant.
        startWithOptions(leftConnections, rightConnections, set, tabs, true, "", Instant.now());
    }

    @Override
    public void startWithOptions(List leftConnections, List rightConnections, ComparisonSet set, TabFolderContainer tabs, boolean active, String title, Instant now) {
        // A null set opens no tab and logs no analytics event.
        if (set == null) return;
        try {
            Analytics.INSTANCE.logRanComparisonInDataCompareAndSync(set);
            for (ComparisonConfig config : (List<ComparisonConfig>) set.getConfigs()) {
                // The active folder is read again for each config, so each tab goes to whichever
                // folder is active at that point.
                ContainerTabFolder tabFolder = tabs.getActiveFolder();

                OpenConnection leftConnection = null;
                // The loop does not stop at a match, so when several connections share the id, the
                // last one wins. With no match the connection stays null and is passed on as null;
                // the right-hand search below works the same way.
                for (OpenConnection connection : (List<OpenConnection>) leftConnections) {
                    if (Objects.equals(connection.getId(), config.getSourceConfig().getConnectionId())) {
                        leftConnection = connection;
                    }
                }

                OpenConnection rightConnection = null;
                for (OpenConnection connection : (List<OpenConnection>) rightConnections) {
                    if (Objects.equals(connection.getId(), config.getTargetConfig().getConnectionId())) {
                        rightConnection = connection;
                    }
                }

                // Every control gets the fixed name "New comparison", and this runner is passed in
                // as its last argument.
                ComparisonControl comparison = ComparisonControl.create(
                        tabFolder
                        , config
                        , "New comparison"
                        , leftConnection
                        , rightConnection
                        , this);
                ContainerTabItem item = tabs.addTab(tabFolder, false);
                item.setShowClose(true);
                ZonedDateTime time = ZonedDateTime.ofInstant(now, ZoneId.systemDefault());
                // With an empty title, the label is the escaped left description, an arrow, then
                // the escaped right description. A non-empty title puts the escaped title, "@",
                // the ISO local date-time in the system zone and a space in front of that.
                item.setStyledText((title.isEmpty() ? new StyledString("") : new StyledString(TextUtils.escape(title) + "@" + time.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + " "))
                        .append(TextUtils.escape(OpenConnection.describeCollection(leftConnection, config.getSourceConfig().getDatabaseName(), config.getSourceConfig().getCollectionName())))
                        .append("\u2192")
                        .append(TextUtils.escape(OpenConnection.describeCollection(rightConnection, config.getTargetConfig().getDatabaseName(), config.getTargetConfig().getCollectionName())))
                );
                item.setControl(comparison);
                if (active) {
                    tabs.selectTab(item);
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop, so configs after the failing one get no tab. The error
            // is logged and shown in a dialog over the parent's shell.
            Logger.error(e);
            DialogUtils.showError(parent.getShell(), "Couldn't run comparison", e);
        }
    }


    @Override
    public void refresh() {
        // Reopens the comparison dialog over the parent window's shell instead of running the
        // comparisons again.
        parent.showComparisonDialog(parent.getShell());
    }

    final AppWindow parent;
}
