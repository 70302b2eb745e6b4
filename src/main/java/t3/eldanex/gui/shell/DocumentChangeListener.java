/*
 * Marks a script editor dirty and refreshes its status only when an edit really changes the text.
 * The about-to-change callback snapshots the text, and the changed callback compares against that
 * snapshot.
 */
package t3.eldanex.gui.shell;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class DocumentChangeListener implements IDocumentListener {
  // Editor text captured before the change, to skip changes that leave it unchanged
  private String prev;
  final ScriptEditorComposite owner;

  DocumentChangeListener(ScriptEditorComposite owner) {
    this.owner = owner;
  }

  @Override
  public void documentChanged(DocumentEvent event) {
    try {
      if (prev.equals(owner.getEditor().getText())) return;
      owner.dirtyState.markDirty();
      owner.updateStatus();
    } finally {
      // Dropping the snapshot in finally means each comparison only uses text captured for that
      // same change.
      prev = null;
    }
  }

  @Override
  public void documentAboutToBeChanged(DocumentEvent event) {
    prev = owner.getEditor().getText();
  }
}
