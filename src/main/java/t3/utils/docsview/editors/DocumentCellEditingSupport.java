/*
 * Connects JFace in-place cell editing of the DocsView tree to typed field editors. canEdit and
 * getCellEditor decide for each node whether editing applies. getValue supplies the starting
 * value, and setValue writes the result back through the table with a detected type. Editors are
 * shared through a static cache, and the history options are refreshed on every getCellEditor
 * call. For NULL fields, getCellEditor stores the chosen type in currentType, which getValue and
 * setValue then read, so they rely on it having run first.
 */
package t3.utils.docsview.editors;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import t3.core.history.HistoryOptions;
import app.utils.AppInfo;
import app.utils.DocumentContext;
import app.utils.Feature;
import app.utils.docsview.DocsView;
import t3.utils.docsview.editors.helpers.NumberHelper;
import app.utils.document.ArrayField;
import app.utils.document.DocObject;
import app.utils.document.DocNode;
import app.utils.document.FieldType;

public class DocumentCellEditingSupport
    extends EditingSupport {

  protected final DocsView table;

  protected final TreeViewer viewer;

  protected final DocumentContext validator;

  
  /**
   * Type picked for the last NULL field handed to getCellEditor; stays null until such a call.
   */
  protected FieldType currentType = null;

  /**
   * Editors are cached per parent composite and field type. A composite's cache is dropped when
   * that composite is disposed.
   */
  private static final WeakHashMap editorCache = new WeakHashMap<Composite, Map<FieldType, CellEditor>>();

  /**
   * History options captured by the last getCellEditor call and passed on in setValue.
   */
  private HistoryOptions context;
  
  public DocumentCellEditingSupport(DocsView table, DocumentContext validator) {
    super(table.getViewer());
    this.table = table;
    this.viewer = table.getViewer();
    this.validator = validator;
  }

  @Override
  protected CellEditor getCellEditor(Object element) {

    // Only DocNode elements get an editor, and only while in-place editing is enabled.
    if (!(element instanceof DocNode))
      return null;
    
    if (!AppInfo.hasFeature(Feature.IN_PLACE_EDITING))
      return null;

    DocNode sec = (DocNode)element;

    // A NULL field takes its registered type, and falls back to STRING when that type cannot be
    // edited (NULL, when no document holds a value there, has no editor).
    if (sec.getType() == FieldType.NULL) {
      FieldType type = table.getTypeRegistry().typeOf(sec.getPath());
      // For example, a NULL field whose registered type is NULL, or whose registered type is not
      // editable at that path, gets a STRING editor.
      if (type == FieldType.NULL || !validator.isEditable(sec.getPath(), type))
        type = FieldType.STRING;
      currentType = type;
      
      this.context = table.getHistoryOptions();        
      return createEditor(viewer.getTree(), type, this.context);      
    }
    
    // Non-NULL fields are checked by name and their own type.
    if (!validator.isEditable(sec.getName(), sec.getType()))
      return null;
    
    this.context = table.getHistoryOptions();        
    return createEditor(viewer.getTree(), sec.getType(), this.context);
  }  
  
  

  private static CellEditor createEditor(Composite composite, FieldType type, HistoryOptions context) {

    // Two-level lookup: first the composite's map, created on first use, then the editor for the
    // type, created by CellEditorFactory on first use. Later calls with the same pair return the
    // same instance.
    CellEditor editor = (CellEditor)((Map) editorCache.computeIfAbsent(
        composite, 
        (Function<Composite, Map>) c -> {
          // Drops the composite's editors from the cache when that composite is disposed.
          c.addDisposeListener(e -> editorCache.remove(c));
          return new HashMap<FieldType, CellEditor>();
        }))
      .computeIfAbsent(
          type, 
          (Function<FieldType, CellEditor>) ftype -> CellEditorFactory.createCellEditor(ftype, composite));
    
    // A cached editor is shared between edits, so it receives the current context on every fetch.
    if (editor instanceof ContextEditor) {
      ((ContextEditor)editor).setContext(context);
    }
    return editor;
  }

  
  @Override
  protected boolean canEdit(Object element) {
    
    if (!AppInfo.hasFeature(Feature.IN_PLACE_EDITING))
      return false;
    
    if (table.isReadOnly()) 
      return false;
    
    // Objects and arrays are containers and are not edited in place.
    if (element instanceof DocObject)
      return false;

    if (element instanceof ArrayField)
      return false;

    if (element instanceof DocNode) {
      DocNode sec = (DocNode)element;
      
      
      // Required fields are never editable here.
      if (sec.getRequired())
        return false;
      
      // NULL fields always pass; their editor type is resolved later in getCellEditor.
      if (sec.getType() == FieldType.NULL)
        return true;
      
      return validator.isEditable(sec.getName(), sec.getType());
    }
    
    return false;
  } 
  
  @Override
  protected Object getValue(Object element) {
    if (!(element instanceof DocNode)) return "";

    DocNode sec = (DocNode)element;
    // For a NULL field the value comes from currentType, so the default value matches the editor
    // that getCellEditor chose.
    Object value = sec.getValue();
    // A missing or NULL value starts from the default value for the field's type (currentType for
    // NULL fields).
    if ((null == value) || (sec.getType() == FieldType.NULL))
      value = validator.defaultValue(sec.getType() == FieldType.NULL ? currentType : sec.getType()); 

    return value; 
  } 
  
  @Override
  protected void setValue(Object element, Object userInputValue) { 
    if (!(element instanceof DocNode)) return;
    
    DocNode sec = (DocNode)element;

    FieldType type = sec.getType();
    // NULL fields are stored with the type chosen in getCellEditor, with no editability check.
    if (type == FieldType.NULL) {
      table.setFieldValue(sec, this.currentType, userInputValue, this.context);
    }
    else if (!validator.isEditable(sec.getName(), type)){
      return;
    } else {
      // The stored type is what NumberHelper.resolveType derives from the input and the field's
      // current type, not always the current type itself.
      FieldType detected = NumberHelper.resolveType(userInputValue, type);
      table.setFieldValue(sec, detected, userInputValue, this.context); 
    }
  } 
}
