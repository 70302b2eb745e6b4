/*
 * Event kinds for index information changes, index copies and time-series index modifications.
 */
package t3.eldanex.gui.index;

public enum IndexEventType {
  INDEX_INFO_CHANGED, INDEX_INFO_CHANGED_FORCEFUL, INDEX_COPIED, TIMESERIES_INDEX_MODIFIED;
}
