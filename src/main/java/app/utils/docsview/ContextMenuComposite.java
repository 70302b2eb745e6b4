/*
 * Code editor that keeps a reference to the data panel that created it and hands back, unchanged,
 * any menu passed to keepMenu.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;

class ContextMenuComposite extends CodeEditor {
  final DataPanel parentPanel;

  ContextMenuComposite(DataPanel parentPanel, Composite parent, int fontSize, CodeLanguage mode,
      int flags) {
    super(parent, fontSize, mode, flags);
    this.parentPanel = parentPanel;
  }

  /**
   * Returns the supplied menu as is, so the caller keeps the menu it built.
   */
  @Override
  protected Menu keepMenu(Menu menu) {
    return menu;
  }
}
