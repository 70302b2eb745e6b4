package t3.eldanex.gui.reschema;

import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.model.FieldGroup;
import app.utils.docsview.DocumentLabelProvider;
import app.utils.document.FieldType;

class ChangeDescriptionLabelProvider extends DocumentLabelProvider
{
    final ReschemaEditor controller;

    ChangeDescriptionLabelProvider(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public String getText(Object element)
    {
        if (element instanceof FieldGroup) {
            return "";
        }

        if (element instanceof ExpressionNode) {
            ExpressionNode node = (ExpressionNode)element;

            // An UNKNOWN type means no conversion was chosen. Any other type is shown as "Change
            // to " followed by that type's description.
            return node.getFieldType().equals(FieldType.UNKNOWN) ? "No change" : "Change to " + node.getFieldType().getDescription();
        }
        else {
            return "Integer (auto-generated)";
        }
    }
}
