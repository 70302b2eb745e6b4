/*
 * Each time the timer fires, passes the owner's widget and action to SwtUtils.asyncExec.
 */
package app.utils;

import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

class PeriodicFlushTask extends TimerTask {
  final DelayedRunner owner;

  PeriodicFlushTask(DelayedRunner delayedRunner) {
    owner = delayedRunner;
  }

  @Override
  public void run() {
    SwtUtils.asyncExec(owner.widget, owner.action);
  }
}
