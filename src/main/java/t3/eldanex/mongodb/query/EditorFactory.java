package t3.eldanex.mongodb.query;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.docsview.chooser.ValueEditor;

/**
 * Creates the editor of a value of one type inside a value editor.
 */
@FunctionalInterface
public interface EditorFactory {

  ValueEditor getEditor(FieldType type, Composite parent);
}
