package t3.utils.export.ui2;

import java.util.Map;

/**
 * Saved state of a tab of type "CSVImportTab", at version 1. Creating its state builds a
 * CsvImportTab bound to these settings.
 */
public class SaveState extends t3.utils.tabs.TabSettings {

    public SaveState() {
    }

    public SaveState(Map data) {
        super(data);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "CSVImportTab";
    }

    public t3.utils.export.ui2.CsvImportTab createTab(t3.utils.state.TabContext context) {
        return new t3.utils.export.ui2.CsvImportTab(this, context);
    }

    @Override
    public t3.utils.state.Stateful createStateful(t3.utils.state.TabContext context) {
        return createTab(context);
    }
}
