package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethods;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;

/**
 * The method combo of the field masking dialog: sets the picked method on the selected rule and
 * shows the method's options.
 */
class TechniqueSelectionListener extends SelectionAdapter
{
    final FieldMaskingDialog dialog;

    TechniqueSelectionListener(FieldMaskingDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        MaskingRule rule = dialog.getCurrentRule();
        int index = dialog.typeCombo.getSelectionIndex();
        if (rule == null || index < 0) {
            return;
        }
        // The combo lists the methods of the rule's type sorted by description.
        List<MaskingMethod> methods = MaskingMethods.forType(rule.getMongoType()).stream()
                .sorted(Comparator.comparing(MaskingMethod::getDescription))
                .collect(Collectors.toList());
        rule.setMethod(methods.get(index));
        dialog.refreshOptionsPanel();
        dialog.ruleTable.getViewer().refresh();
        dialog.preview.dispatch(MaskingEvent.METHOD_UPDATE, null);
    }
}
