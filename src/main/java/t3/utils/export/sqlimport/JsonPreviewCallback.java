/*
 * Handles the end of a preview transfer for the owning tab. On completion it clears the tab's
 * cache, creates a default masking configuration if none exists, then shows each document as
 * indented text and refreshes the column table. On failure it unwraps one wrapper layer, ignores
 * cancellation and interruption, and either records invalid field names in the cache or shows any
 * other error in the preview viewer.
 */
package t3.utils.export.sqlimport;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import app.task.DocumentLoader;
import app.utils.ExceptionUtils;
import app.utils.SqlExportFactory;
import app.utils.document.InvalidFieldNamesException;
import app.utils.document.RootNode;
import t3.utils.format.DocumentFormatter;
import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;
import t3.utils.transfer.pipeline.preview.PreviewSource;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.widgets.SwtUtils;

class JsonPreviewCallback implements TransferCallbacks
{
    final PreviewSource source;
    final SqlImportTab2 owner;

    JsonPreviewCallback( SqlImportTab2 owner, PreviewSource source )
    {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void onComplete( TransferStats stats )
    {
        // Problems from an earlier run are cleared first, so old highlights do not survive a
        // successful preview.
        owner.cache.clear();

        List<RootNode> roots = source.getDocuments();

        MaskingUnit maskingConfigs = owner.importUnit.getTarget().getMaskingConfigs();
        // Without a masking configuration yet, derive a default one
        // from the schema of the preview documents.
        if ( maskingConfigs.getConfig() == null && ! roots.isEmpty() ) {
            SchemaField schemaField = SqlExportFactory.buildSchema( "", roots, true, true, true );
            maskingConfigs.setConfig(new MaskingConfig( schemaField ) );
        }

        // Viewer updates go through SwtUtils.asyncExec, and the disposal check skips them if the
        // preview viewer is gone by the time they run.
        SwtUtils.asyncExec( owner, () -> {
            if( ! SwtUtils.isDisposed( owner.previewViewer ) ) {
                owner.previewViewer.setLoading( false );
                roots.forEach( ( Consumer< RootNode > ) DocumentLoader::prepare );
                owner.previewViewer.setDocuments(
                        ( List ) roots.stream()
                                .map( root -> new DocumentFormatter()
                                        .indented()
                                        .format( root )
                                        .text ).collect( Collectors.toList() ) );
            }
            // The column table is refreshed even when the preview viewer is disposed, so the
            // cleared cache also removes highlights.
            owner.columnViewer.refresh();
        } );
    }

    @Override
    public void onAbort( TransferStats stats )
    {
        SwtUtils.asyncExec( owner, () -> {
            if( ! SwtUtils.isDisposed( owner.previewViewer ) )
            {
                owner.previewViewer.setLoading( false );
                owner.previewViewer.clear();
            }
        } );

        owner.cache.clear();
    }

    @Override
    public void onFailure( TransferStats stats, Throwable error )
    {
        // Unwraps one CompletionException or ExecutionException layer so that the underlying
        // failure is the one that gets reported.
        if( error instanceof CompletionException
                || error instanceof ExecutionException )
        {
            error = error.getCause();
        }

        // Cancelled or interrupted previews are not reported.
        if( ExceptionUtils.findCause( error, CancellationException.class ) != null ) {
            return;
        }

        if( ExceptionUtils.findCause( error, InterruptedException.class ) != null ) {
            return;
        }

        if( ExceptionUtils.findCause( error, InvalidFieldNamesException.class ) != null ) {
            InvalidFieldNamesException ex = ( InvalidFieldNamesException ) ExceptionUtils.findCause( error, InvalidFieldNamesException.class );
            // HighlightLabelProvider looks these problems up by column alias; in this case no
            // error message is shown in the preview viewer.
            owner.cache.putAll( ex.getProblems() );
        }
        else {
            // Copied into an effectively final local because the lambda cannot capture the
            // reassigned error parameter.
            Throwable failure = error;
            Logger.debug( failure, "create JSON preview" );
            SwtUtils.asyncExec( owner, () -> {
                if (!SwtUtils.isDisposed(owner.previewViewer)) {
                    owner.previewViewer.setErrorMessage(failure.getMessage());
                }
            } );
        }

        // Runs in both the problem case and the error case: it stops the loading indicator and
        // refreshes the column table so new highlights appear.
        SwtUtils.asyncExec( owner, () -> {
            if (!SwtUtils.isDisposed(owner.previewViewer)) {
                owner.previewViewer.setLoading(false);
            }

            owner.columnViewer.refresh();
        } );

    }
}
