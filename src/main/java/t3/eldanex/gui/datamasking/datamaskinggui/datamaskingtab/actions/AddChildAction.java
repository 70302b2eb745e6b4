/*
 * A command that adds a FieldMapping under or next to the selected mapping after the user fills in
 * a FieldMaskingDialog, and can undo and redo that addition. execute, undo and redo each check the
 * data masking feature first and then run inside the parent's runWithSelection; the casts require
 * the parent composite to be both a SelectionProvider and an ItemProvider. Each successful
 * addition is pushed to the history with its sibling index. Undo removes that mapping and redo
 * restores it at the same index, and after each step the views are refreshed and a log entry is
 * written.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMapping;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SelectionProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.MaskingMode;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingDialogBuilder;

/**
 * Adds the mapping of a new field, with its masking rules, under the selected field (a child) or
 * beside it (a sibling).
 */
public class AddChildAction implements Command {

    /**
     * A new random id is made each time the class loads, with separate ids for the child and the
     * sibling forms.
     */
    public static final UUID instance = UUID.randomUUID();
    public static final UUID siblingInstance = UUID.randomUUID();
    private final Composite parent;
    private final MaskingMode mode;

    /**
     * Each entry is one added mapping with its index among its siblings.
     */
    private final UndoHistory history = new UndoHistory();

    public static AddChildAction create(Composite parent) {
        return new AddChildAction(parent, MaskingMode.ADD_CHILD);
    }

    public static AddChildAction createSibling(Composite parent) {
        return new AddChildAction(parent, MaskingMode.ADD_SIBLING);
    }

    private AddChildAction(Composite parent, MaskingMode mode) {
        this.parent = parent;
        this.mode = mode;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return false;

        // AtomicBoolean carries the result out of the lambda, since a lambda cannot assign a local
        // variable.
        AtomicBoolean result = new AtomicBoolean(false);
        ((SelectionProvider)parent).runWithSelection(() -> result.set(addMapping()));
        return result.get();
    }

    private boolean addMapping() {
        FieldMapping selected = ((SelectionProvider)parent).getMappingTree().getSelectedField();
        if (selected == null) return false;
        // A sibling goes under the selected mapping's parent; a top-level selection has no parent,
        // so nothing is added.
        FieldMapping under = mode == MaskingMode.ADD_CHILD ? selected : selected.getParentField();
        if (under == null) return false;

        FieldMaskingDialog dialog = new FieldMaskingDialogBuilder(parent.getShell(), selected).setMode(mode).build();
        // Cancelling adds nothing and records nothing in the history.
        if (dialog.open() != Window.OK) return false;

        // A child is appended at the end, and a sibling goes right after the selection; for
        // example, a selection at index 2 gives index 3.
        int index = mode == MaskingMode.ADD_CHILD ? under.getChildren().size() : selected.getIndex() + 1;
        // The new field takes the type of its first rule.
        SchemaField field = new SchemaField(under.getField(), dialog.getFieldName(),
                dialog.getRules().isEmpty() ? ScalarSchemaType.unknownType : dialog.getRules().get(0).getMongoType(),
                !dialog.isAddingEmbedded());
        FieldMapping added = under.getMappings().addMapping(under, index, field, dialog.getRules());
        // The index is kept so that redo can put the mapping back in the same place after undo has
        // removed it.
        history.push(Pair.create(added, index));
        ((ItemProvider)parent).getConfigs().refreshViews();
        log(mode == MaskingMode.ADD_CHILD ? "Add child" : "Add sibling", added);
        return true;
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return;

        ((SelectionProvider)parent).runWithSelection(() -> {
            Optional<Pair<FieldMapping, Integer>> added = history.undo();
            // With nothing left to undo there is no change and no log entry.
            if (added.isEmpty()) return;
            FieldMapping field = added.get().getFirst();
            field.getMappings().removeMapping(field);
            ((ItemProvider)parent).getConfigs().refreshViews();
            log(mode == MaskingMode.ADD_CHILD ? "Undo: Add child" : "Undo: Add sibling", field);
        });
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return;

        ((SelectionProvider)parent).runWithSelection(() -> {
            Optional<Pair<FieldMapping, Integer>> added = history.redo();
            if (added.isEmpty()) return;
            FieldMapping field = added.get().getFirst();
            field.getMappings().restoreMapping(field, added.get().getSecond());
            ((ItemProvider)parent).getConfigs().refreshViews();
            log(mode == MaskingMode.ADD_CHILD ? "Redo: Add child" : "Redo: Add sibling", field);
        });
    }

    /**
     * Logs under the name of the mapping's SchemaField.
     */
    private void log(String message, FieldMapping field) {
        ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog(
                DMLogMessage.withFieldId(message, field.getField().getName()));
    }
}
