/*
 * Watches heap usage and shows a critical-memory message through SettingsRegistry while usage
 * stays high. start arms a JMX usage threshold at 85% of the heap pool's maximum; when the JVM
 * reports it was crossed, the UI thread requests a GC and starts polling every 1.5 seconds. Each
 * poll counts consecutive readings above 85% and below 80% and shows the message after two high
 * readings. Polling ends after three low readings, when the user dismisses the message, or when
 * the shell is disposed.
 */
package t3.utils.widgets;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;

import javax.management.NotificationEmitter;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.banner.AppSettings;
import t3.eldanex.gui.banner.MessageId;
import t3.eldanex.gui.banner.SettingsRegistry;

public class MemoryUsageMonitor
{
  private final Shell shell;
  private final SettingsRegistry notifier;
  /**
   * True while a chain of polls is scheduled; the notification listener checks it so that repeated
   * threshold notifications start no second chain.
   */
  private boolean monitoring;
  private boolean notificationShown;
  /**
   * Consecutive polls above 85% of the maximum; any poll at or below that resets it to 0.
   */
  private int aboveUpperCount;
  /**
   * Consecutive polls below 80%; a reading between the two limits, e.g. 820,000,000 of
   * 1,000,000,000 bytes, resets both counters.
   */
  private int belowLowerCount;
  /**
   * Set by start; checkMemory and showNotification dereference it, so start must run before any
   * polling.
   */
  private MemoryPoolMXBean heapPool;
  private static final int UPDATE_INTERVAL_MS = 1500;
  private static final int SHOW_THRESHOLD = 2;
  private static final int CLOSE_THRESHOLD = 3;
  private static final long UPPER_PERCENT = 85L;
  private static final long LOWER_PERCENT = 80L;

  public MemoryUsageMonitor(Shell shell, SettingsRegistry notifier)
  {
    this.shell = shell;
    this.notifier = notifier;
    this.monitoring = false;
    this.aboveUpperCount = 0;
    this.belowLowerCount = 0;
    this.notificationShown = false;
  }

  public void start()
  {
    this.heapPool = findHeapPool();

    long maxHeap = this.heapPool.getUsage().getMax();
    // For example, a maximum of 1,000,000,000 bytes gives a threshold of 850,000,000, and the JVM
    // emits a threshold-exceeded notification when pool usage crosses it.
    long threshold = Math.round(0.85D * maxHeap);
    this.heapPool.setUsageThreshold(threshold);

    MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
    NotificationEmitter emitter = (NotificationEmitter)memBean;
    emitter.addNotificationListener((notif, handback) -> {
      // Notifications may arrive on a non-UI thread, so the work is handed to the UI thread before
      // any widget or monitor state is touched.
      if (notif.getType().equals("java.management.memory.threshold.exceeded")) {
        SwtUtils.runOnUiThread(() -> {
          // The monitoring flag stops repeated notifications from starting a second polling loop;
          // a monitor whose shell is gone stays stopped.
          if (!this.monitoring && !this.shell.isDisposed()) {
            // A collection is requested first, so the first poll, 1.5 seconds later, is less
            // likely to count collectable garbage.
            System.gc();
            startMonitoring();
          }
        });
      }
    }
    , null, null);
  }

  /**
   * Resets all counters and schedules the first poll; each call starts its own chain of polls, so
   * callers must check monitoring first, as the notification listener does.
   */
  public void startMonitoring() {
    this.monitoring = true;
    this.aboveUpperCount = 0;
    this.belowLowerCount = 0;
    this.notificationShown = false;
    scheduleUpdate();
  }

  /**
   * Each scheduled poll runs only once; checkMemory calls this again at the end of every pass that
   * should continue, so returning without calling it ends the loop.
   */
  private void scheduleUpdate() {
    Display display = SwtUtils.getDisplay();
    SwtUtils.runSafely(display, () -> display.timerExec(UPDATE_INTERVAL_MS, () -> SwtUtils.runSafely(display, this::checkMemory)));
  }

  private void checkMemory()
  {
    if (this.shell.isDisposed()) {
      this.monitoring = false;
      Logger.info("Memory monitor update: Shell is disposed, stopping monitor.");
      return;
    }

    MemoryUsage usage = this.heapPool.getUsage();
    long max = usage.getMax();
    long used = usage.getUsed();

    // The division comes first: a maximum of 1,000,000,050 gives 10,000,000 per percent, so the
    // upper limit is 850,000,000 and the lower limit 800,000,000.
    long upperThreshold = max / 100L * 85L;
    long lowerThreshold = max / 100L * 80L;

    if (used > upperThreshold)
    {
      this.aboveUpperCount += 1;
      Logger.info("Memory above upper limit (" + this.aboveUpperCount + ")");
    } else {
      this.aboveUpperCount = 0;
      Logger.info("Memory below upper limit (" + this.aboveUpperCount + ")");
    }

    if (used < lowerThreshold) {
      this.belowLowerCount += 1;
      Logger.info("Memory below lower limit (" + this.belowLowerCount + ")");
    } else {
      this.belowLowerCount = 0;
      Logger.info("Memory above lower limit (" + this.belowLowerCount + ")");
    }

    // Three low readings in a row end the loop even if the message was never shown; remove is
    // called in either case.
    if (this.belowLowerCount >= 3) {
      Logger.info("Closing notification and stopping monitor.");
      this.notifier.remove(MessageId.CRITICAL_MEMORY_USAGE);
      this.monitoring = false;
      return;
    }if (!this.notificationShown) {
      if (this.aboveUpperCount >= 2) {
        Logger.info("Showing notification ...");
        showNotification();
      }
      scheduleUpdate();
    } else if (isNotificationClosed()) {
      Logger.info("User closed notification, stopping monitor.");
      this.monitoring = false;
    } else {
      Logger.info("Updating notification ...");
      // While the message stays open it is re-shown on each poll with fresh numbers, and another
      // GC is requested whenever the reading was above 85%.
      showNotification();
      if (this.aboveUpperCount > 0) {
        System.gc();
      }
      scheduleUpdate();
    }
  }

  private boolean isNotificationClosed()
  {
    return !this.notifier.contains(MessageId.CRITICAL_MEMORY_USAGE);
  }

  private void showNotification()
  {
    // Set before showing, so later polls take the update-or-closed branches.
    this.notificationShown = true;
    this.notifier.show(AppSettings.lowMemory(this.heapPool.getUsage().getUsed(), this.heapPool.getUsage().getMax()));
  }

  private static MemoryPoolMXBean findHeapPool()
  {
    // Returns the first heap pool, in the JVM's listing order, that supports usage thresholds,
    // because start calls setUsageThreshold on the result.
    for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
      if ((pool.getType() == MemoryType.HEAP) && (pool.isUsageThresholdSupported())) {
        return pool;
      }
    }

    // Thrown when no heap pool supports thresholds, so start fails instead of arming nothing.
    throw new AssertionError("Could not find tenured space");
  }
}
