/*
 * Cell editors that take the history options of the current edit.
 */
package t3.utils.docsview.editors;

import t3.core.history.HistoryOptions;

public interface ContextEditor {

  HistoryOptions getContext();
  void setContext(HistoryOptions context);
}
