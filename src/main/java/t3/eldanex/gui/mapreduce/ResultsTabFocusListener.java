/*
 * Focus listener that makes the results tab the current tab of the editor owning the given job
 * whenever a watched control gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class ResultsTabFocusListener extends FocusAdapter {
    final JobTab job;

    ResultsTabFocusListener(JobTab job) {
        this.job = job;
    }

    @Override
    public void focusGained(FocusEvent e) {
        job.owner.currentTab = TabId.RESULTS_TAB;
    }
}
