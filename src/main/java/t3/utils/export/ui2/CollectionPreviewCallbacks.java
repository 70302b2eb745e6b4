package t3.utils.export.ui2;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.SqlExportFactory;
import app.utils.document.RootNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.utils.transfer.pipeline.preview.PreviewSource;
import t3.utils.format.DocumentFormatter;
import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;
import t3.utils.widgets.SwtUtils;

/**
 * Shows the documents of the collection import's output preview once the preview transfer ends, or its error; the
 * sampled documents give the masking unit its fields.
 */
class CollectionPreviewCallbacks implements TransferCallbacks {

    final CollectionImportTab tab;
    final PreviewSource source;
    /** The source the preview reads (connection, database, collection). */
    final List<Object> sourceRef;

    CollectionPreviewCallbacks(CollectionImportTab tab, PreviewSource source) {
        this.tab = tab;
        this.source = source;
        this.sourceRef = Arrays.asList(tab.sourceConnection, tab.sourceDatabase, tab.sourceCollection);
    }

    @Override
    public void onComplete(TransferStats stats) {
        List<RootNode> roots = source.getDocuments();
        SwtUtils.asyncExec(tab, () -> {
            // The preview of a source changed since is dropped; the new source's own preview follows.
            if (!sourceRef.equals(Arrays.asList(tab.sourceConnection, tab.sourceDatabase, tab.sourceCollection))) {
                return;
            }
            // As the JSON and CSV imports: the masking editor is given the fields of the sampled
            // documents, unless the unit has its fields already. This is no edit of the tab.
            if (tab.dataMaskingUnit.getConfig() == null) {
                boolean ignoreChanges = tab.ignoreChanges;
                tab.ignoreChanges = true;
                tab.dataMaskingUnit.setConfig(
                        new MaskingConfig(SqlExportFactory.buildSchema(tab.sourceCollection, roots, true, true, true)));
                tab.ignoreChanges = ignoreChanges;
            }
            if (SwtUtils.isDisposed(tab.previewTable)) {
                return;
            }
            tab.previewTable.setLoading(false);
            tab.previewTable.setDocuments(roots.stream()
                    .map(root -> new DocumentFormatter().indented().format(root).text)
                    .collect(Collectors.toList()));
        });
    }

    @Override
    public void onAbort(TransferStats stats) {
        SwtUtils.asyncExec(tab, () -> {
            if (!SwtUtils.isDisposed(tab.previewTable)) {
                tab.previewTable.setLoading(false);
                tab.previewTable.clear();
            }
        });
    }

    @Override
    public void onFailure(TransferStats stats, Throwable error) {
        Logger.debug(error, "output preview");
        SwtUtils.asyncExec(tab, () -> {
            if (!SwtUtils.isDisposed(tab.previewTable)) {
                tab.previewTable.setLoading(false);
                tab.previewTable.setErrorMessage(error.getMessage());
            }
        });
    }
}
