package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

/** UI component for choosing a file or folder path either by typing/pasting it to the free text input field or by selecting it through a file/directory chooser dialog */
public final class PathChooserComposite extends Composite {
  final Text textField;
  /**
   * Last text seen in the field. The modify listener keeps it in step, and the shortcut and
   * buttons commit it.
   */
  String value;

  /**
   * Creates the path chooser
   * @param parent the parent composite
   * @param onChange event that fires when the chosen value has changed
   * @param onCommit event that fires when the chosen value should be committed
   * @param initForPick passed to the file/directory chooser action
   */
  public PathChooserComposite(Composite parent,
                              Consumer<String> onChange,
                              Consumer<String> onCommit,
                              Supplier<String> initForPick) {
    super(parent, SWT.NONE);

    // Two columns: the text field grabs the spare width, and the tool bar takes its natural size.
    setLayout(GridLayoutBuilder.create().columns(2).build());
    setLayoutData(GridDataBuilder.createFill()
                                 .grab(true, false)
                                 .build());

    textField = (Text) WidgetFactory2.TEXT.create(this);
    textField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
                                           .grab(true, false)
                                           .build());
    ShortcutTable shortcutTable = new ShortcutTable();
    // The shortcut commits the stored value without reading the field again.
    shortcutTable.create(ShortcutBinder.letterKeyMatcher())
                 .bindRunnable(() -> onCommit.accept(value));
    ShortcutListeners.attach(textField, shortcutTable);

    // setText fires a modify event in SWT, so setValue also reaches onChange.
    textField.addModifyListener(event -> {
      this.value = textField.getText();
      onChange.accept(value);
    });
    // Set after the listener is added, so the value starts from the field's initial text.
    this.value = textField.getText();


    ToolBar actionToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(this);
    actionToolBar.setLayoutData(GridDataBuilder.create()
                                               .align(SWT.LEFT, SWT.CENTER)
                                               .build());

    ToolItem chooseBtn = new ToolItem(actionToolBar, SWT.PUSH);
    chooseBtn.setImage(ImageRegistry.getImage(IconName.FilePicker));
    chooseBtn.setToolTipText("Opens a file/directory chooser dialog");
    chooseBtn.addSelectionListener(new PathPickerAction(this, initForPick, onCommit));

    ToolItem applyBtn = new ToolItem(actionToolBar, SWT.PUSH);
    applyBtn.setToolTipText("Applies the currently selected path");
    applyBtn.setImage(ImageRegistry.getImage(IconName.Tick));
    applyBtn.addSelectionListener(new PathApplyAction(this, onCommit));
  }

  public String getValue() {
    return value;
  }

  /**
   * Text.setText rejects null in SWT, so the value must not be null.
   */
  public void setValue(String value) {
    this.value = value;
    this.textField.setText(value);
  }

  public void focusText() {
    textField.setFocus();
  }
}
