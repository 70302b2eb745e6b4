package t3.eldanex.gui.migration;

import t3.utils.export.ui3.TreeActions;

/**
 * The actions of the overview's SQL target panel: connecting picks the target SQL connection,
 * disconnecting closes it and clears the job's target.
 */
class ConnectionMenuBuilder implements TreeActions {
    final ExportTab tab;
    final MigrationToSqlTab2 state;

    ConnectionMenuBuilder(ExportTab tab, MigrationToSqlTab2 state) {
        this.tab = tab;
        this.state = state;
    }

    @Override
    public void onSwitch() {
        state.useActiveTargetConnection();
        tab.updateTargetEditing();
    }

    @Override
    public void onDisconnect() {
        state.disconnectTarget(true);
        tab.updateTargetEditing();
    }
}
