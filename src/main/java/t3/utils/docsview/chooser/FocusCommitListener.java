/*
 * When keepValueOnFocusLost is false, leaving the text rewrites it from the editor's stored value,
 * dropping unparsed typing. A null stored value leaves the text unchanged.
 */
package t3.utils.docsview.chooser;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusCommitListener extends FocusAdapter {
	final TextEditorBase editor;
	
	FocusCommitListener(TextEditorBase editor) {
		this.editor = editor;
	}
	
	@Override
	public void focusLost(FocusEvent e) {
		if (!editor.keepValueOnFocusLost) {
        editor.setValue(editor.value);
    }
	}
}
