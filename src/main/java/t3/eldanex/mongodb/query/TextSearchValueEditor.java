/*
 * Builds the value editor of a text-search condition out of a search text, a language text and two
 * check boxes. Each input reports its edits through the given callbacks. The builder reads the
 * parts back through the getters, while getFieldValue reports only the search words, as a string.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocField;
import app.utils.document.FieldType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The value editor of a text index search: the words to search, the language, and whether the
 * search tells case and diacritics apart.
 */
public class TextSearchValueEditor extends ConditionValueEditor {

  private final Text searchText;
  private final Text languageText;
  private final Button matchCase;
  private final Button matchDiacritics;

  public TextSearchValueEditor(Composite parent, Object search, QueryCallbacks callbacks) {
    super(parent, SWT.NONE);
    // Five columns, one for each child created below: search text, language label, language text,
    // and the two check boxes.
    setLayout(GridLayoutBuilder.create().columns(5).equalWidth(false).margins(0, 0, 0, 0).spacing(5, 0).build());

    searchText = new Text(this, SWT.BORDER);
    searchText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    // A null search starts as an empty field; any other value is shown as its toString().
    searchText.setText(search == null ? "" : search.toString());
    searchText.addModifyListener(e -> callbacks.notifyChanged());

    Label languageLabel = new Label(this, SWT.NONE);
    languageLabel.setText("Language:");

    languageText = new Text(this, SWT.BORDER);
    // The language field has an 80-pixel width hint and does not grab space, so the search text
    // takes the remaining width.
    languageText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).hint(80, -1).build());
    languageText.addModifyListener(e -> callbacks.notifyChanged());

    matchCase = new Button(this, SWT.CHECK);
    matchCase.setText("Case sensitive");
    matchCase.addSelectionListener(new ChangeNotifyListener(this, callbacks));

    matchDiacritics = new Button(this, SWT.CHECK);
    matchDiacritics.setText("Diacritic sensitive");
    // The diacritics box is given a RefreshNotifyListener, while the case box gets a
    // ChangeNotifyListener.
    matchDiacritics.addSelectionListener(new RefreshNotifyListener(this, callbacks));
  }

  /** Sets the language of the search; null for the index's default language. */
  public void setText(String language) {
    // Despite its name, this fills the language field; a null language leaves the field empty.
    languageText.setText(language == null ? "" : language);
  }

  public void setMatchCase(boolean match) {
    matchCase.setSelection(match);
  }

  public void setMatchDiacritics(boolean match) {
    matchDiacritics.setSelection(match);
  }

  public String getSearch() {
    return searchText.getText();
  }

  public String getLanguage() {
    return languageText.getText();
  }

  public boolean isMatchCase() {
    return matchCase.getSelection();
  }

  public boolean isMatchDiacritics() {
    return matchDiacritics.getSelection();
  }

  @Override
  public DocField getFieldValue() {
    // Only the search words go into the field value, with no name; the language and the two flags
    // are read through their own getters.
    return new DocField("", FieldType.STRING, searchText.getText());
  }

  @Override
  public boolean hasError() {
    // The search is free text, so no input of this editor counts as an error.
    return false;
  }

  @Override
  void updateColors() {
    // Check boxes draw their own background, so they are given the editor's colour after the base
    // class updates it.
    super.updateColors();
    matchCase.setBackground(getBackground());
    matchDiacritics.setBackground(getBackground());
  }

  @Override
  void focusEditor() {
    searchText.setFocus();
  }
}
