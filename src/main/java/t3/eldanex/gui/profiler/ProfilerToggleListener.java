/*
 * Handles a click on the profiler on/off toggle. After the feature check, it builds a confirmation
 * text from the requested state, the viewing permissions and whether the connection is a replica
 * set, and asks the user to confirm. On confirmation it disables the tab's controls and sends the
 * new status through view.connectionManager, storing the returned status on the view. Each early
 * exit sets e.doit to false. Success queues the UI refresh through runAsync and logs an analytics
 * event.
 */
package t3.eldanex.gui.profiler;

import org.bson.Document;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.profiler.model.ProfilerException;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.eldanex.gui.profiler.support.ProfilerCommands;
import t3.eldanex.gui.profiler.support.ProfilerFlags;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.analytics.Analytics;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.SwtUtils;

class ProfilerToggleListener extends SelectionAdapter {

  final QueryProfilerTab view;

  ProfilerToggleListener(QueryProfilerTab view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (!AppInfo.checkFeature(this.view.getShell(), Feature.QUERY_PROFILER)) {
      e.doit = false;
      return;
    }

    // The toggle's current selection is taken as the state being switched to.
    boolean nextProfileOn = view.profilerToggle.isSelected();

    StringBuilder message = new StringBuilder();
    StringBuilder addendum = new StringBuilder();
    StringBuilder viewAddendum = new StringBuilder();

    // This view-only note is appended only on the disable path, when the permission flags allow
    // viewing or managing.
    if (ProfilerFlags.canView(view.permission) || ProfilerFlags.canManage(view.permission)) {
      viewAddendum.append("\n\nYou can continue to view the data that has already been collected.");
    }

    // This replica-set note is appended only on the enable path.
    if (this.view.connection.isReplicaSet()) {
      addendum.append(
          "\n\nYou are enabling the MongoDB Database Profiler for only one member of the replica set. For more accurate results, enable the profiler for all the members of the replica set. Use the connection drop-down list to switch on the profiler for the other servers.");
    }

    String title = nextProfileOn ? "Enabling database profiler" : "Disabling database profiler";

    if (nextProfileOn) {
      message.append(
          "You are enabling the MongoDB Database Profiler to collect data about find and aggregation queries that take longer than 100 milliseconds to run. \n\nProfiling impacts database performance and disk use. ");
      message.append(addendum);
    } else {
      message.append(
          "You are disabling the MongoDB Database Profiler so that it stops collecting data about slow queries.");
      message.append(viewAddendum);
    }

    // Cancelling leaves the profiler untouched and refuses the event.
    if (!DialogUtils.confirmOkCancel(
        this.view.getShell(), title, message.toString())) {
      e.doit = false;
      return;
    }

    // Controls stay disabled during the call; each path below enables them again, the success path
    // through runAsync.
    this.view.setControlsEnabled(false);
    Document filter = ProfilerCommands.buildFilter();

    try {
      view.profilingStatus =
          view.connectionManager.setProfilingStatus(
              view.activeConnection,
              view.database,
              filter,
              view.profilerToggle.isSelected());
    } catch (Exception ex) {

      // A NO_PERMISSION error lowers the cached permission to NO_PRIVILEGES, so the updateControls
      // call below already sees it.
      if (ex instanceof ProfilerException) {
        if (((ProfilerException) ex)
            .getError()
            .equals(ProfilerMessage.NO_PERMISSION)) {
          view.permission = ProfilerFlags.NO_PRIVILEGES;
        }
      }

      if (!SwtUtils.isDisposed(this.view.getShell())) {
        DialogUtils.showError(
            this.view.getShell(),
            String.format("Failed to %s database profiler", nextProfileOn ? "enable" : "disable"),
            ex);
      }

      e.doit = false;
      view.logProfilerToggle(nextProfileOn, ex.getMessage());
      view.setControlsEnabled(true);
      view.updateMessage();
      view.updateControls();

      return;
    }

    // A null status returned without an exception counts as failure; this path only re-enables the
    // controls, without updateMessage or updateControls.
    if (view.profilingStatus == null) {
      e.doit = false;
      view.logProfilerToggle(
          nextProfileOn, "Unable to get the profiler status.");
      view.setControlsEnabled(true);

      return;
    }

    // Success hands the re-enable and UI refresh to SwtUtils.runAsync rather than doing them
    // inline like the failure paths.
    SwtUtils.runAsync(
        () -> {
          view.setControlsEnabled(true);
          view.updateMessage();
          view.updateControls();
        });

    if (nextProfileOn) {
      Analytics.INSTANCE.logQueryProfilerOnSuccess();
    } else {
      Analytics.INSTANCE.logQueryProfilerOffSuccess();
    }
  }
}
