/*
 * Resizable dialog that edits a text value in a CodeEditor. The value lives in the text field:
 * setInitialValue fills it, okPressed copies the editor's contents back, and getResult returns it.
 * Toggling word wrap rebuilds the editor while keeping its text, caret and scroll. When the
 * history options have history enabled, a check box below the editor lets the user choose whether
 * updated documents are added to Collection History. The constructor that takes a message leaves
 * the context null, so that variant shows no history row.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.HistoryOptions;
import app.utils.Platform;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.DpiScale;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class MultilineEditorDialog extends FieldEditorDialog
    implements DpiScale {

  private final String title;

  private String text = "";

  private Composite container;

  private final CodeLanguage language;

  public CodeEditor editor;

  private Label messageLabel;

  protected boolean readOnly;

  protected Button okButton;

  private String message = null;
  
  protected Button wordWrapButton;
  
  HistoryOptions context;
  
  /**
   * Public entry point: plain text with no language, editable, and a fixed title.
   */
  public MultilineEditorDialog(Shell parent, HistoryOptions context) {
    this(parent, "Multiline Editor: Text", CodeLanguage.NO_LANGUAGE, context);
  }

  private MultilineEditorDialog(
      Shell parent, 
      String title, 
      CodeLanguage language, 
      HistoryOptions context) {
    this(parent, title, language, false, context);
  }

  private MultilineEditorDialog(
      Shell parent, 
      String title, 
      CodeLanguage language, 
      boolean readOnlyField,
      HistoryOptions context) {   
    super(parent, null);
    this.title = title;
    this.language = language;
    this.readOnly = readOnlyField;
    this.context = context;
  }

  protected MultilineEditorDialog(
      Shell parentShell, 
      String title,
      CodeLanguage language, 
      boolean readOnlyField, 
      String message) {    
    super(parentShell, null);
    this.title = title;
    this.language = language;
    this.readOnly = readOnlyField;
    this.message = message;
  }
    
  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(title);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    
    container = (Composite)super.createDialogArea(parent);
    
    container.setLayout(GridLayoutBuilder.create()
        .columns(1)
        .equalWidth(false)
        .spacing(10, 10)
        .margins(10, 10) 
        .build());
    
    buildEditor();
    
    
    // The history row appears only when a context exists and its history is enabled.
    if (context != null) {
      if (context.isHistoryEnabled()) {
  
        // Created on parent rather than container, so the history row sits below the editor area.
        Composite historyComposite = new Composite(parent, SWT.NONE);
        
        historyComposite.setLayout(GridLayoutBuilder.create()
            .columns(1)
            .equalWidth(false)
            .spacing(10, 10)
            .margins(10, 10) 
            .build());
        
        Button button = new Button(historyComposite, SWT.CHECK);
        button.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .build());
        button.setText("Add documents updated through this operation to Collection History.");
        
        // The check box is enabled only when the collection is tracked, the operation writes and
        // add-to-history is on; its selection mirrors the add-to-history flag.
        button.setEnabled(context.isCollectionTracked() && context.isWriting() && context.isAddToHistory());
        button.setSelection(context.isAddToHistory());
        button.addSelectionListener(new MultilineHistoryListener(this, button));
        
        Text label = new Text(historyComposite, SWT.WRAP);
        label.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .build());
        label.setEditable(false);
        label.setBackground(parent.getBackground());
        label.setText("This may increase the time necessary to complete this operation.");
        label.setEnabled(context.isCollectionTracked() && context.isWriting() && context.isAddToHistory());   
      }
    }
    
    
    return container;
  }
  
  @Override
  protected Control createButtonBar(Composite parent) {
    Control buttonBar = super.createButtonBar(parent);
    buttonBar.setLayoutData(GridDataBuilder.create()
        .align(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .build());
    return buttonBar;
  }
  
  
  
  @Override
  public int open() {
    // The history options return to their defaults on every open, so a choice from an earlier edit
    // does not carry over.
    if (context != null)
      context.resetToDefault();
    return super.open();
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    
    // JFace's createButton adds a column for each button it makes, but the check box is added
    // directly, so it needs a column of its own.
    ++((GridLayout)parent.getLayout()).numColumns;
    wordWrapButton = new Button(parent, SWT.CHECK);
    wordWrapButton.setText("Enable word wrap");
    wordWrapButton.addSelectionListener(new ButtonSelectionListener(this));
    // The check box starts from the editor's current word wrap state.
    wordWrapButton.setSelection(editor.isWordWrapEnabled());
    
    addLabelRow(parent);
      
    okButton = createButton(
        parent, 
        IDialogConstants.OK_ID,
        IDialogConstants.OK_LABEL, 
        true);
    if (readOnly)
      okButton.setEnabled(false);
    
    createButton(
        parent, 
        IDialogConstants.CANCEL_ID,
        IDialogConstants.CANCEL_LABEL, 
        false);
  } 

  public String getDialogId() {
    return "DialogEditorMultiline";
  }
  
  /**
   * Rebuilds the editor first, then syncs the check box. The button may be null if this runs
   * before the button bar is created.
   */
  public void onWordWrapChanged(boolean wordWrap) {
    recreateEditor(); 
    if (wordWrapButton == null) return;
    wordWrapButton.setSelection(wordWrap);
  }

  private void recreateEditor() {
    
    // Nothing is rebuilt while the editor is null or disposed.
    if (!t3.utils.widgets.SwtUtils.isNullOrDisposed(editor)) {
      
      // save current text and state
      String text = editor.getText();
      // Caret and scroll state are saved so the rebuilt editor opens at the same spot.
      int[] state = editor.getCaretAndScroll();
      
      // dispose
      editor.dispose();
      editor = null;
      
      // The message label is disposed so that buildEditor can recreate it after the new editor,
      // keeping the label below it.
      if (!t3.utils.widgets.SwtUtils.isNullOrDisposed(messageLabel)) {
        messageLabel.dispose();
        messageLabel = null;
      }
      
      // recreate editor
      buildEditor();
      
      // update to use text and state
      editor.setCodeText(text);
      editor.restoreState(state);
      
      // Relayout is needed because the new widgets were added after the container was last laid
      // out.
      container.layout(true, true);
    }
    
  }

  private void buildEditor() {
    int lineNumberRulerStyle=516;
    // The JSON language gets an extra ruler flag on top of the base style.
    if (language == CodeLanguage.JAVA_JSON)
      lineNumberRulerStyle |= 0x400;

    this.editor = new CodeEditor(
        container,
        (Platform.isMac() ? SWT.NONE : SWT.BORDER) | 
          SWT.MULTI | 
          SWT.WRAP | 
          4 | 
          0x10,
        language,
        lineNumberRulerStyle, 
        this);
    editor.setLayoutData(GridDataBuilder.create()
        .align(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .size(450, SwtUtils.heightFor(editor.getLineCount()) * 10) 
        .build());
   
    // set text
    editor.setText(text);
    
    // MOD1+Enter presses OK
    ShortcutTable shortcuts = new ShortcutTable();
    // Pressing MOD1 (Ctrl, or Command on a Mac) with Enter runs okPressed, the same as clicking
    // OK.
    shortcuts.create((k, m) -> ShortcutBinder.sameModifiers(SWT.MOD1, m) && SwtUtils.isEnterKey(k))
      .bindRunnable(this::okPressed);
    editor.addKeyListener(ShortcutListeners.keyListener(shortcuts));
    
    if (readOnly) {
      // In read-only mode OK starts disabled, and this listener enables it only while the text has
      // non-whitespace content. okButton is read when an edit happens, after the button bar has
      // been built.
      editor.addModifyListener((ModifyEvent event) -> { 
          okButton.setEnabled(!editor.getText().strip().isEmpty());
        });            
    }
    
    // The message label is shown only by the constructor that takes a message.
    if (message != null) {
      messageLabel = new Label(container, SWT.WRAP);
      messageLabel.setLayoutData(GridDataBuilder.createLabel()
          .grab(true, false)
          .size(450, -1) 
          .build());
      messageLabel.setFont(FontFactory.get(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, getShell().getDisplay()));
      messageLabel.setText(message);
   }
  } 


  @Override
  public void setInitialValue(Object initialValue) {
    // A null value is ignored and the current text is kept.
    if (null == initialValue) return;
    text = initialValue.toString();
    // Before the dialog area exists there is no editor; buildEditor picks up the stored text
    // later.
    if (editor != null)
      editor.setText(text);
  }

  public String getText() {
    return text;
  }

  @Override
  protected void okPressed() {
    // The text is copied before super.okPressed closes the dialog, so getText still works after
    // the widgets are gone.
    text = editor.getText();
    super.okPressed();
  }

  @Override
  protected void initializeBounds() {
    super.initializeBounds();
    // The first computed size becomes the minimum, so the dialog can grow but not shrink below it.
    getShell().setMinimumSize(getShell().getSize());
  }
  
  @Override
  public Object getResult() {
    return getText();
  }

}
