/*
 * Describes the types a scan found for a document node, looking them up by the node's path in the
 * unit model's type distribution. Each type is listed with its formatted value, and the entries
 * are joined by commas. Paths with no distribution or an empty one show the UNKNOWN description.
 * Elements that are not nodes are left blank.
 */
package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.TextUtils;
import app.utils.document.DocNode;
import app.utils.document.FieldType;

class FieldTypeLabelProvider extends ColumnLabelProvider
{
    final ReschemaEditor controller;

    FieldTypeLabelProvider(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public String getText(Object obj)
    {
        if (obj instanceof DocNode) {
            Map<FieldType, Double> dist = controller.unitModel.getTypeDistribution().get(((DocNode)obj).getPath());
            List<String> parts = new ArrayList<>();
            if (dist == null) {
                dist = new HashMap<>();
            }

            // Entries appear in the map's own iteration order.
            for (Map.Entry<FieldType, Double> e: dist.entrySet()) {
                parts.add(e.getKey().toString() + "(" + TextUtils.formatNumber(e.getValue()) + ")");
            }

            if (parts.isEmpty()) {
                return FieldType.UNKNOWN.getDescription();
            }
            else {
                return String.join(", ", parts);
            }
        }
        else {
            return "";
        }
    }
}
