/*
 * A command that replaces the masking rules of every selected FieldMapping with the rules chosen
 * in one FieldMaskingDialog, with undo and redo. Before the dialog opens it copies each field's
 * current rules and puts them back if the dialog is cancelled; after OK each field gets its own
 * copy of the dialog's rules. Each edit is pushed to the history as a pair of before and after
 * lists, and undo and redo write fresh copies of one side back, refresh the views and log the
 * field names. It checks the data masking feature first and needs a parent that is both a
 * SelectionProvider and an ItemProvider.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.Feature;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMapping;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SelectionProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingDialogBuilder;

/**
 * Edits the masking rules of the selected fields in the field masking dialog.
 */
public class EditMaskAction implements Command {

    /**
     * A new random id is made each time the class loads.
     */
    public static final UUID instance = UUID.randomUUID();
    private final Composite parent;

    /**
     * Each entry is one edit: the fields with their rules before (first) and after (second).
     */
    private final UndoHistory history = new UndoHistory();

    public static EditMaskAction create(Composite parent) {
        return new EditMaskAction(parent);
    }

    private EditMaskAction(Composite parent) {
        this.parent = parent;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return false;

        AtomicBoolean result = new AtomicBoolean(false);
        ((SelectionProvider)parent).runWithSelection(() -> result.set(editMask()));
        return result.get();
    }

    private boolean editMask() {
        List<FieldMapping> fields = ((SelectionProvider)parent).getMappingTree().getSelectedFields();
        // With no selection, no dialog opens and nothing is recorded.
        if (fields.isEmpty()) return false;

        // The dialog edits the fields' own rules, so copies are kept for undo and for a cancel.
        List<Pair<FieldMapping, List<MaskingRule>>> before = new ArrayList<>();
        for (FieldMapping field : fields) {
            before.add(Pair.create(field, field.getTypes().stream().map(MaskingRule::copy).collect(Collectors.toList())));
        }
        // The builder's default EDIT mode is the only one that accepts several fields.
        FieldMaskingDialog dialog = new FieldMaskingDialogBuilder(parent.getShell(), fields).build();
        if (dialog.open() != Window.OK) {
            // On cancel only the copies go back, and the history is left untouched.
            before.forEach(p -> p.getFirst().setTypes(p.getSecond()));
            return false;
        }

        List<Pair<FieldMapping, List<MaskingRule>>> after = new ArrayList<>();
        for (FieldMapping field : fields) {
            // Each field gets its own copies, so later edits of one field leave the others alone.
            List<MaskingRule> rules = dialog.getRules().stream().map(MaskingRule::copy).collect(Collectors.toList());
            field.setTypes(rules);
            // The history keeps yet another copy, so editing the rules now set on the field cannot
            // alter what redo restores.
            after.add(Pair.create(field, rules.stream().map(MaskingRule::copy).collect(Collectors.toList())));
        }
        // One entry covers the whole selection, so one undo reverts every field of this edit
        // together.
        history.push(Pair.create(before, after));
        ((ItemProvider)parent).getConfigs().refreshViews();
        log("Edit mask", fields);
        return true;
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return;

        ((SelectionProvider)parent).runWithSelection(() -> {
            Optional<Pair<List<Pair<FieldMapping, List<MaskingRule>>>, List<Pair<FieldMapping, List<MaskingRule>>>>> edit = history.undo();
            if (edit.isEmpty()) return;
            // Undo restores the before side and redo the after side; restore also refreshes the
            // views.
            restore(edit.get().getFirst());
            log("Undo: Edit mask", edit.get().getFirst().stream().map(Pair::getFirst).collect(Collectors.toList()));
        });
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return;

        ((SelectionProvider)parent).runWithSelection(() -> {
            Optional<Pair<List<Pair<FieldMapping, List<MaskingRule>>>, List<Pair<FieldMapping, List<MaskingRule>>>>> edit = history.redo();
            if (edit.isEmpty()) return;
            restore(edit.get().getSecond());
            log("Redo: Edit mask", edit.get().getSecond().stream().map(Pair::getFirst).collect(Collectors.toList()));
        });
    }

    /**
     * Sets copies of the saved rules, so later edits leave the history alone.
     */
    private void restore(List<Pair<FieldMapping, List<MaskingRule>>> state) {
        state.forEach(p -> p.getFirst().setTypes(p.getSecond().stream().map(MaskingRule::copy).collect(Collectors.toList())));
        ((ItemProvider)parent).getConfigs().refreshViews();
    }

    /**
     * Joins the names with commas; for example, fields a and b are logged as "a, b".
     */
    private void log(String message, List<FieldMapping> fields) {
        ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withFieldId(message,
                fields.stream().map(f -> f.getField().getName()).collect(Collectors.joining(", "))));
    }
}
