/*
 * Selection listener that, when its widget is selected, calls openEditor on the editor field of
 * the MultilineEditorDialog given at construction.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for the button on the MultilineEditorDialog
 *
 */
class ButtonSelectionListener extends SelectionAdapter {
	final MultilineEditorDialog owner;

	ButtonSelectionListener(MultilineEditorDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.owner.editor.openEditor();
	}
}
