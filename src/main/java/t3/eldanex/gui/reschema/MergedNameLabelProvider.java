/*
 * Labels document nodes with their name. When the editor's changeLabels map holds an entry for the
 * node's path, the merge partner is appended. For example, name "id" with entry "_id" shows "id
 * (merged with _id)". Other elements are blank.
 */
package t3.eldanex.gui.reschema;

import app.utils.docsview.DocumentLabelProvider;
import app.utils.document.DocNode;

class MergedNameLabelProvider extends DocumentLabelProvider
{
    final ReschemaEditor controller;

    MergedNameLabelProvider(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public String getText(Object element)
    {
        if (element instanceof DocNode) {
            DocNode sec = (DocNode)element;
            String name = sec.getName();
            if (controller.changeLabels.containsKey(sec.getPath())) {
                name += " (merged with " + controller.changeLabels.get(sec.getPath()) + ")";
            }

            return name;
        }
        else {
            return "";
        }
    }
}
