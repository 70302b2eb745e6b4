/*
 * Base for the export wizards. It holds the ExportState that the pages read and write, and it
 * saves the "ExportWizard" preference store after finishing. It also builds a styled one-line
 * summary of the chosen sources. Pages fill model.selectedSources before getSummary gives a useful
 * result.
 */
package t3.utils.export.wizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils;
import t3.utils.export.ExportFormat;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ServerItem;
import t3.utils.gui.dialogs2.BaseWizard;
import t3.utils.preferences.PreferencesManager;

public abstract class AbstractExportWizard extends BaseWizard {
        /**
         * One state object per wizard, handed to each page so they all see the same selection,
         * format and source type.
         */
        protected ExportState model = new ExportState();

    @Override
    public boolean performFinish() {
        // The store is saved after super.performFinish whatever that returned, so preferences
        // changed in the wizard persist even when finishing reports false.
        boolean done = super.performFinish();
        PreferencesManager.getInstance().getStore("ExportWizard").save();
        return done;
    }

    public ExportFormat getFormat() {
            return model.exportFormat;
        }

    @Override
    public String getWindowTitle() {
        return "Export";
    }

    @Override
    public String getActionLabel(){
            return "Configure";
    }

    public StyledString getSummary() {
        int sourceCount = model.selectedSources.size();
        String label = TextUtils.pluralize("Selected source",sourceCount);
        StyledString summary = new StyledString(label+": ");
        // With exactly one source its display name is shown; with zero or several, a list of
        // counts per type follows the label.
        if(model.selectedSources.size()== 1){

                summary.append(((ExportItem) model.selectedSources.get(0)).getDisplayName());

    } else {
            // Counts start at zero for three kinds, and items of any other type are not counted.
            // Example: two ServerItem and one CollectionItem give server=2, database=0,
            // collection=1, and only the two non-zero kinds enter the summary.
            Map<String, Integer> typeAmounts = new HashMap<>();
            typeAmounts.put("server", 0);
            typeAmounts.put("database", 0);
            typeAmounts.put("collection", 0);
            for(ExportItem d : (List<ExportItem>) model.selectedSources){
                if(d instanceof ServerItem){
                    typeAmounts.replace("server", typeAmounts.get("server")+1);
                    continue;
                } if(d instanceof DatabaseItem){
                    typeAmounts.replace("database", typeAmounts.get("database")+1);
                    continue;
                } if(d instanceof CollectionItem){
                    typeAmounts.replace("collection", typeAmounts.get("collection")+1);
                    continue;
                }
            }
            List<String> plurals = new ArrayList<>();
            // Iteration follows HashMap order, so the kinds may appear in any order; with nothing
            // selected, only the label remains.
            typeAmounts.forEach((s, integer) -> {
                if(integer>0) {
                    plurals.add(TextUtils.countOf(integer, s));
                }
            });

            summary.append(String.join(", ", plurals));
        }

        return summary;
    }

}
