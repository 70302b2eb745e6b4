/*
 * A progress monitor part that remembers the current task name and reports blocked states to the
 * dialog-wide blocked handler. It does so only while the owner's uiLocked flag is false.
 */
package t3.utils.gui.dialogs2;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class WizardProgressMonitorPart extends ProgressMonitorPart {
    String taskName = null;
    final PageContext owner;

    WizardProgressMonitorPart(PageContext owner, Composite parent, Layout layout, boolean createStopButton) {
        super(parent, layout, createStopButton);
        this.owner = owner;
    }

    public void setBlocked(IStatus reason) {
        super.setBlocked(reason);
        // The base class always records the blocked state. The shared handler's dialog shows only
        // when the owner's UI is not locked, and it is labelled with the last task name.
        if (!this.owner.uiLocked) {
            Dialog.getBlockedHandler().showBlocked(this.getShell(), this, reason, this.taskName);
        }

    }

    public void clearBlocked() {
        super.clearBlocked();
        if (!this.owner.uiLocked) {
            Dialog.getBlockedHandler().clearBlocked();
        }

    }

    /**
     * Each new task name replaces the stored one that blocked dialogs show.
     */
    public void beginTask(String name, int totalWork) {
        super.beginTask(name, totalWork);
        this.taskName = name;
    }

    public void setTaskName(String name) {
        super.setTaskName(name);
        this.taskName = name;
    }

    public void subTask(String name) {
        super.subTask(name);
        // A subtask name is kept only when no task name exists yet, so it never replaces the main
        // task's name.
        if (this.taskName == null) {
            this.taskName = name;
        }

    }
}
