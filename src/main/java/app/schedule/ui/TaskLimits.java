/*
 * Shared row-count bounds: at least 3 and at most 10 visible rows.
 */
package app.schedule.ui;

public interface TaskLimits {

    int MAX_VISIBLE_ROWS = 10;
    int MIN_VISIBLE_ROWS = 3;
}
