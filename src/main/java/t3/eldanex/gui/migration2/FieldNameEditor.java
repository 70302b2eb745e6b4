/*
 * Pairs a text box for a field name with a hidden message label that reports problems as the user
 * types. Each edit first checks the name against the spec's existing names, then against the name
 * rules from Messages. It shows the first failing message or hides the label, and then passes the
 * text to the change listener. isValid repeats the same two checks for callers deciding whether to
 * accept the name.
 */
package t3.eldanex.gui.migration2;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.function.Consumer;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.ExceptionUtils;
import app.utils.Messages;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

class FieldNameEditor {

  private static final String INVALID_NAME_MESSAGE = "Not a valid field name for MongoDB";
  private static final String DUPLICATE_NAME_MESSAGE = "A field with this name already exists";

  private final StyledMessageText spec;
  private final Text nameText;
  private final Label messageLabel;
  /**
   * Starts as a no-op so edits made before a listener is set, including setting the initial name,
   * have somewhere to go.
   */
  private Consumer changeListener = ExceptionUtils.noopConsumer();

  public static FieldNameEditor createWithNewPanel(Composite parent, StyledMessageText spec) {
    Composite placeholder = new Composite(parent, SWT.NONE);
    placeholder.setLayoutData(GridDataBuilder.create().build());
    placeholder.setLayout(GridLayoutBuilder.create().build());

    // The panel is a sibling of the placeholder in the same parent; the placeholder takes the text
    // box and the panel takes the message label.
    PanelComposite panel = new PanelComposite(parent, SWT.NONE);
    panel.setLayoutData(GridDataBuilder.create().build());
    panel.setLayout(GridLayoutBuilder.create().build());

    return new FieldNameEditor(placeholder, panel, spec);
  }

  public static FieldNameEditor createInPanel(Composite placeholder, PanelComposite panel, StyledMessageText spec) {
    return new FieldNameEditor(placeholder, panel, spec);
  }

  private FieldNameEditor(Composite parent, PanelComposite panel, StyledMessageText spec) {

    this.spec = spec;

    this.nameText = WidgetFactory2.TEXT.createText(parent);
    this.nameText.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    this.messageLabel = new Label(panel, SWT.NONE);
    this.messageLabel.setForeground(ColorUtils.rgb(
        200 + ThemeSettings.current.getBrightnessOffset(),
        58 + ThemeSettings.current.getBrightnessOffset(),
        58 + ThemeSettings.current.getBrightnessOffset()));

    // Measures both messages with a GC on the label and sets the wider one before hiding it, so
    // the label's size already fits either message.
    GC gc = new GC(this.messageLabel);
    String longestMessage = Lists.newArrayList(INVALID_NAME_MESSAGE, DUPLICATE_NAME_MESSAGE).stream()
        .max(Comparator.comparingInt(s -> gc.textExtent(s).x)).get();
    gc.dispose();

    this.messageLabel.setText(longestMessage);
    this.messageLabel.setVisible(false);

    this.nameText.addModifyListener((ModifyEvent e) -> {
      // The duplicate check runs first, so a name that is both taken and malformed shows only the
      // duplicate message; for example, if existingNames holds "id", typing "id" shows the
      // duplicate text.
      if (!isNameUnique()) {
        messageLabel.setText(DUPLICATE_NAME_MESSAGE);
        messageLabel.setVisible(true);
      } else if (!isNameValid()) {
        messageLabel.setText(INVALID_NAME_MESSAGE);
        messageLabel.setVisible(true);
      } else {
        messageLabel.setVisible(false);
      }
      changeListener.accept(nameText.getText());
    });

    // Set after the listener is attached so the starting name is validated at once.
    this.nameText.setText(spec.initialName);
  }

  public void setFieldName(String name) {
    nameText.setText(name);
  }

  public void setChangeListener(Consumer listener) {
    this.changeListener = ObjectUtils.defaultIfNull(listener, ExceptionUtils.noopConsumer());
  }

  private boolean isNameUnique() {
    return !spec.existingNames.contains(nameText.getText());
  }

  private boolean isNameValid() {
    return Messages.validationError(nameText.getText(), "").isEmpty();
  }

  public boolean isValid() {
    return isNameUnique() && isNameValid();
  }

  public Text getNameText() {
    return nameText;
  }

}
