/*
 * Builds a scrollable panel with a title and a collation editor, loads the index model's collation
 * into it and writes each user change back to the model. The loading flag stays raised for the
 * whole of createControl, so change events fired while the editor is being filled neither write to
 * the model nor notify listeners; saveCollation checks it before touching anything. In read-only
 * state the editor is made non-editable after it has been filled.
 */
package t3.eldanex.gui.index2;

import static t3.utils.widgets.GridDataBuilder.defaultGridData;
import static t3.utils.widgets.GridDataBuilder.gridData;
import static t3.utils.widgets.GridLayoutBuilder.gridLayout;
import static t3.utils.widgets.WidgetUtils.isNullOrDisposed;

import java.util.Optional;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.CollationEditor;
import t3.eldanex.gui.index.validation.CollationValidator;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.utils.stream.CommandBuilder;
import app.utils.document.DocObject;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;

/**
 * Edits the optional collation of an index through a CollationEditor.
 */
public class CollationPanel {
    private CollationEditor collationField;
    private IndexEditState state;
    private boolean loading;

    public ScrolledComposite createControl(IndexEditState indexState, Composite parent) {
        // Set before the editor exists and cleared only at the end, so saveCollation ignores the
        // change events triggered by loadCollation below.
        loading = true;
        state = indexState;
        ScrolledComposite scrolled = new ScrolledComposite(parent, 512);
        scrolled.setLayoutData(gridData().grab(true, false).create());
        Composite content = new Composite(scrolled, SWT.NONE);
        content.setLayout(gridLayout().create());
        content.setLayoutData(gridData().align(4, 4).grab(true, true).create());
        Label titleLabel = new Label(content, SWT.NONE);
        titleLabel.setText("Custom collation");
        titleLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        collationField = CollationEditor.create(content, 0, null);
        collationField.addChangeListener((Consumer<Optional>) (selection) -> saveCollation(indexState.getChangeListener()));
        if (collationField != null) {
            collationField.setLayoutData(defaultGridData().align(4, 4).grab(true, false).create());
        }

        loadCollation(indexState.getChangeListener());
        if (indexState.isReadOnly() && isNullOrDisposed(collationField) == false) {
            collationField.disableEditing();
        }
        scrolled.setContent(content);
        scrolled.setExpandVertical(true);
        scrolled.setExpandHorizontal(true);
        // The minimum size is computed for a width of 500, so the content is not squeezed narrower
        // than that; the scrolled composite scrolls instead.
        scrolled.setMinSize(content.computeSize(500, SWT.DEFAULT));
        loading = false;
        return scrolled;
    }

    public void loadCollation(IndexDefinition indexDefinition) {
        DocObject collationObj = indexDefinition.getCollation();
        // A model without a collation clears the editor.
        if (null == collationObj) {
            this.collationField.setCollation(null);
        } else {
            // Only a collation with no validation errors is shown; otherwise setCollation is not
            // called and the editor keeps whatever it held before.
            if (CollationValidator.validate(collationObj).isEmpty()) {
                Document collation = CommandBuilder.toDocument(collationObj);
                collationField.setCollation(collation);
            }

            if (state.isReadOnly() && null != collationField) {
                collationField.setEditable(false);
            }

        }
    }

    public void saveCollation(IndexDefinition indexDefinition) {
        // Skips both the model write and the notification while loading; an empty editor result
        // stores null, which removes the collation from the model.
        if (null != collationField && !loading) {
            indexDefinition.setCollation((Document) collationField.getCollation().orElse(null));
            state.notifyIndexInfoChanged();
        }
    }
}
