package t3.eldanex.gui.migration;

import java.util.Timer;
import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

/**
 * Applies the pending tab title update of the migration tab every tick of the timer; the timer is
 * stopped once the tab is disposed.
 */
class TitleUpdateTask extends TimerTask {
    final MigrationToSqlTab2 tab;
    final Timer timer;

    TitleUpdateTask(MigrationToSqlTab2 tab, Timer timer) {
        this.tab = tab;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (SwtUtils.isDisposed(tab)) {
            timer.cancel();
            return;
        }
        tab.flushPendingUpdate();
    }
}
