/*
 * Receives the outcome of loading a preview sample for one import source of the JSON import tab
 * and shows it in the tab's result view. Each callback defers its work to the UI thread through
 * runAsync and stops early if the result view is disposed. Completion builds a schema from the
 * loaded root nodes, seeds the source's masking config from it when none exists, prepares and
 * formats every node as indented text, and shows those rows; abort clears the view and failure
 * shows the error message.
 */
package t3.utils.export.ui2;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

class SampleLoadCallbacks implements t3.utils.transfer.TransferCallbacks {

    final t3.utils.transfer.pipeline.preview.PreviewSource source;
    final ImportSource importSource;
    /**
     * Identifies the source this load was started for; results are shown only if it is still the
     * first item in the table's selection.
     */
    final Integer expectedId;
    final JsonImportTab tab;

    SampleLoadCallbacks(JsonImportTab tab, t3.utils.transfer.pipeline.preview.PreviewSource source, ImportSource importSource, Integer expectedId) {
        this.tab = tab;
        this.source = source;
        this.importSource = importSource;
        this.expectedId = expectedId;
    }


    @Override
    public void onComplete(t3.utils.transfer.TransferStats stats) {
        t3.utils.transfer.pipeline.preview.PreviewSource s = this.source;
        ImportSource is = this.importSource;
        Integer id = this.expectedId;
        t3.utils.widgets.SwtUtils.runAsync(() -> {
            t3.utils.format.DocumentFormatter formatter = new t3.utils.format.DocumentFormatter();
            List nodes = s.getRootNodes();
            app.utils.sqlexport.schema.SchemaField rootFieldSchema = app.utils.SqlExportFactory.buildSchema(tab.defaultCollection, nodes, true, true, true);
            eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit maskingConfigs = is.getMaskingConfigs();
            // An existing masking config is kept; only a missing one is created from the freshly
            // built schema.
            if (maskingConfigs.getConfig() == null)
                maskingConfigs.setConfig(new eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig(rootFieldSchema));

            nodes.forEach((Consumer<app.utils.document.DocNode>) app.task.DocumentLoader::prepare);

            List result = (List) nodes.stream().map(dataNode -> formatter.indented().format((app.utils.document.RootNode) dataNode).text).collect(Collectors.toList());
            // The schema, masking and formatting work above runs even when the view is gone; this
            // check guards only the widget calls.
            if (t3.utils.widgets.SwtUtils.isDisposed(tab.resultView)) return;
            // check selection and update
            if (!tab.sourceTable.getSelectedItems().isEmpty() && tab.sourceTable.getSelectedItems().get(0) == id) {
                tab.resultView.setLoading(false);
                tab.resultView.setRows(result);
            }
        });
    }

    @Override
    public void onAbort(t3.utils.transfer.TransferStats stats) {
        t3.utils.widgets.SwtUtils.runAsync(() -> {
            if (t3.utils.widgets.SwtUtils.isDisposed(tab.resultView)) return;
            tab.resultView.setLoading(false);
            tab.resultView.clear();
        });


    }

    @Override
    public void onFailure(t3.utils.transfer.TransferStats stats, Throwable error) {
        t3.utils.widgets.SwtUtils.runAsync(() -> {
            if (t3.utils.widgets.SwtUtils.isDisposed(tab.resultView)) return;
            tab.resultView.setLoading(false);
            tab.resultView.setErrorMessage(error.getMessage());
        });
    }
}
