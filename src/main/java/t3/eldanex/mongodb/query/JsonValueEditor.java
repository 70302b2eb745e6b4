package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocField;
import app.utils.document.DocNode;
import app.utils.gui.ColorUtils;
import t3.utils.format.DocumentFormatter;
import t3.utils.json.JsonParseException2;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The value editor of a condition whose value is a document or an array (which the typed editor
 * does not offer): the value as JSON text, such as {@code [1, 2]} for an $in.
 */
class JsonValueEditor extends ConditionValueEditor {

  private static final DocumentFormatter formatter = new DocumentFormatter();

  private final Text text;
  private Object value;
  private boolean invalid;

  JsonValueEditor(Composite parent, Object value, QueryCallbacks callbacks) {
    super(parent, SWT.NONE);
    this.value = value;
    setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0, 0, 0).build());
    text = new Text(this, SWT.BORDER);
    text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    text.setText(formatter.format(value));
    final org.eclipse.swt.graphics.Color normalBg = text.getBackground();
    text.addModifyListener(e -> {
      try {
        DocNode node = DocumentFormatter.parse(text.getText(), false);
        this.value = formatter.visit(node);
        invalid = false;
        text.setBackground(normalBg);
      } catch (JsonParseException2 ex) {
        // the value keeps its last valid content
        invalid = true;
        text.setBackground(ColorUtils.getErrorBackground());
      }
      refreshState();
      callbacks.notifyChanged();
    });
  }

  @Override
  public DocField getFieldValue() {
    return new DocField("", formatter.detectType(value), value);
  }

  @Override
  public boolean hasError() {
    return invalid;
  }

  @Override
  void focusEditor() {
    text.setFocus();
  }
}
