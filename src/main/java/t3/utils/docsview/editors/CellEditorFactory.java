/*
 * Maps a FieldType to one of three editor kinds: an inline CellEditor, a ValueEditor, or a popup
 * FieldEditorDialog, plus two fixed text ValueEditors. Each switch covers a different set of types
 * and returns null for the rest, so callers must handle null. Every editor built here gets its own
 * new DocumentFormatter.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.docsview.editors.helpers.BooleanHelper;
import t3.utils.docsview.editors.helpers.DateHelper;
import t3.utils.docsview.editors.helpers.ExtendedTextHelper;
import t3.utils.docsview.editors.helpers.NumberHelper;
import t3.utils.docsview.editors.helpers.TextHelper;
import t3.utils.docsview.chooser.ChooserField;
import t3.utils.docsview.chooser.FieldChooserEditor;
import t3.utils.docsview.chooser.TextEditorBase;
import t3.utils.docsview.chooser.ValueEditor;
import t3.utils.docsview.editors2.ArrayEditorDialog;
import t3.utils.docsview.editors2.BinaryEditorDialog;
import t3.utils.docsview.editors2.CodeEditorDialog;
import t3.utils.docsview.editors2.CodeWithScopeDialog;
import t3.utils.docsview.editors2.DBRefDialog;
import t3.utils.docsview.editors2.JsonEditorDialog;
import t3.utils.docsview.extended.editors.helpers.ObjectIdHelper;
import t3.utils.docsview.extended.editors.helpers.SymbolHelper;
import t3.utils.docsview.extended.editors.helpers.TimestampHelper;
import app.utils.document.FieldType;
import t3.utils.format.DocumentFormatter;

// Creates the appropriate cell editor for a leaf field.
// Used by FieldCellEditingSupport for inline editing in the table view.
public class CellEditorFactory {
	
	public static CellEditor createCellEditor(FieldType fieldType, Composite parent) {
		// An analytics event is logged on every call, before the type is checked, so it fires even
		// when null is returned.
		t3.utils.analytics.Analytics.INSTANCE.logInlineEditStarted();
		switch (fieldType) {
		
		case STRING:
			return new StringFieldEditor(parent);
			
		case CODE:
			return new t3.utils.docsview.editors2.CodeField(parent, new DocumentFormatter());
			
		case BOOLEAN:
			return new BooleanFieldEditor(parent);
			
		case DATE:
			return new DateFieldEditor(parent);
			
		// All four numeric types share one inline editor class; unlike createTypedEditor, the
		// concrete numeric type is not passed on.
		case NUMBER:
		case NUMBER_INT:
		case NUMBER_DECIMAL:
		case NUMBER_LONG:

			return new ValueFieldEditor(parent);
			
		case TIMESTAMP:
			return new t3.utils.docsview.editors2.TimestampFieldEditor(parent);
			
		case CODE_WITH_SCOPE:
			return new t3.utils.docsview.editors2.CodeCellEditor(parent, new DocumentFormatter());
			
		case OBJECT_ID:
			return new t3.utils.docsview.editors2.ObjectIdFieldEditor(parent);
			
		case REGEX:
			return new RegexFieldEditor(parent);
			
		case DBREF:
			return new t3.utils.docsview.editors2.DbRefField(parent, new DocumentFormatter());
			
		case BINARY:
			return new t3.utils.docsview.editors2.BinaryField(parent, new DocumentFormatter());
			
		// inline editing of symbol field
		case SYMBOL:
			return new t3.utils.docsview.editors2.SymbolFieldEditor(parent);
			
		// ARRAY, OBJECT and any other type get no inline editor. FieldCellEditingSupport stores
		// this result through HashMap.computeIfAbsent, which records no entry for a null result,
		// so the factory is asked again on the next edit.
		default:
			return null;
		}

	}

	// Creates a value editor for a leaf field.
	public static ValueEditor createTypedEditor(FieldType type, Composite parent) {
		// Simple scalar types pair TextEditorBase with a parse/format helper, while structured
		// types use ChooserField keyed by the field type.
		switch(type) {
		case STRING:
			return new FieldChooserEditor(parent, new TextHelper(), FieldType.STRING, new DocumentFormatter());
		case CODE:
			return new ChooserField(parent, FieldType.CODE, new DocumentFormatter());
		case BOOLEAN:
			return new TextEditorBase(parent, new BooleanHelper(), new DocumentFormatter());
		case DATE:
			return new TextEditorBase(parent, new DateHelper(), new DocumentFormatter());
		case NUMBER:
		case NUMBER_DECIMAL:
		case NUMBER_INT:
		case NUMBER_LONG:
			// NumberHelper receives the exact type, so NUMBER_LONG and NUMBER_DECIMAL, for
			// example, each get a helper for their own type.
			return new TextEditorBase(parent, new NumberHelper(type), new DocumentFormatter());
		case TIMESTAMP:
			return new TextEditorBase(parent, new TimestampHelper(), new DocumentFormatter());
		case CODE_WITH_SCOPE:
			return new ChooserField(parent, FieldType.CODE_WITH_SCOPE, new DocumentFormatter());
		case OBJECT_ID:
			return new TextEditorBase(parent, new ObjectIdHelper(), new DocumentFormatter());
		case REGEX:
			return new ChooserField(parent, FieldType.REGEX, new DocumentFormatter());
		case DBREF:
			return new ChooserField(parent, FieldType.DBREF, new DocumentFormatter());
		case BINARY:
			return new ChooserField(parent, FieldType.BINARY, new DocumentFormatter());
		case SYMBOL:
			return new TextEditorBase(parent, new SymbolHelper(), new DocumentFormatter());
			
		// ARRAY and OBJECT have a value editor and a dialog here but no inline editor in
		// createCellEditor.
		case ARRAY:
			return new ChooserField(parent, FieldType.ARRAY, new DocumentFormatter());
		case OBJECT:
			return new ChooserField(parent, FieldType.OBJECT, new DocumentFormatter());
			
		default:
			return null;
	
		}
		
	}
	
	/**
	 * Only types with a large editor form get a dialog: STRING, CODE, CODE_WITH_SCOPE, REGEX,
	 * DBREF, BINARY, ARRAY and OBJECT; for BOOLEAN, DATE, numbers, TIMESTAMP, OBJECT_ID or SYMBOL
	 * it returns null, and FieldDialogCellEditor then opens nothing.
	 */
	public static FieldEditorDialog createDialogEditor(FieldType fieldType, Shell parent, t3.core.history.HistoryOptions editorContext) {
		
		switch (fieldType) {
		
		// Opens a field value editor in a large frame
		case STRING:
			// STRING's dialog is the only one here built without a DocumentFormatter.
			return new MultilineEditorDialog(parent, editorContext);
			
		case CODE:
			return new CodeEditorDialog(parent, new DocumentFormatter(), editorContext);
			
		case CODE_WITH_SCOPE:
			return new CodeWithScopeDialog(parent, new DocumentFormatter(), editorContext);
			
		case REGEX:
			return new RegexEditorDialog(parent, new DocumentFormatter(), editorContext);
			
		case DBREF:
			return new DBRefDialog(parent, new DocumentFormatter(), editorContext);
			
		case BINARY:
			return new BinaryEditorDialog(parent, new DocumentFormatter(), editorContext);
			
		case ARRAY:
			return new ArrayEditorDialog(parent, new DocumentFormatter(), editorContext);

		case OBJECT:
			return new JsonEditorDialog(parent, new DocumentFormatter(), editorContext);
			
		default:
			return null;
		}
		
	}
	
	/**
	 * Plain text ValueEditor not tied to any field type.
	 */
	public static ValueEditor createBasicEditor(Composite parent) {
		return new TextEditorBase(parent, new TextHelper(), new DocumentFormatter());
	}
	
	/**
	 * Differs from createBasicEditor only in using ExtendedTextHelper instead of TextHelper.
	 */
	public static ValueEditor createExtendedEditor(Composite parent) {
		return new TextEditorBase(parent, new ExtendedTextHelper(), new DocumentFormatter());
	}

}
