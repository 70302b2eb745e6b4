package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bson.Document;

import app.utils.document.RootNode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogChannels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogWriter;
import t3.utils.editor.code.CodeEditor;
import t3.utils.stream.CommandBuilder;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * The settings of one masking run, as {@link ConfigBuilder} puts them together: the target the
 * masked documents are written to, the masking configurations of the fields, where the run logs,
 * the editor that shows the log, the file of the masking configuration and the two options of
 * the run.
 */
public class DropTargetWidget implements DocumentBase {

    private final DocumentBase document;
    private final List items;
    private final LogChannels logChannels;
    private final CodeEditor codeEditor;
    private final File file;
    private final boolean flagOne;
    private final boolean flagTwo;

    DropTargetWidget(DocumentBase document, List items, LogChannels logChannels, CodeEditor codeEditor, File file,
            boolean flagOne, boolean flagTwo) {
        this.document = document;
        this.items = items;
        this.logChannels = logChannels;
        this.codeEditor = codeEditor;
        this.file = file;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public void open() throws Exception {
        document.open();
    }

    /**
     * Masks the document with the fields' rules and writes it to the target. A document that
     * cannot be masked is logged as an error and left out.
     */
    @Override
    public void write(RootNode node, ProgressListener listener) throws Exception {
        RootNode masked;
        try {
            Document bson = CommandBuilder.toDocument(node);
            masked = CommandBuilder.fromDocument(MaskingConfig.apply(items, bson));
        } catch (RuntimeException e) {
            Object id = node.getKeyedValue();
            logChannels.getSecondaryLog().addError(id == null ? "Masking failed: " + e.getMessage()
                    : "Masking of document " + id + " failed: " + e.getMessage());
            listener.onFailures(1);
            return;
        }
        document.write(masked, listener);
    }

    /**
     * Finishes the target, then writes the run's log to the editor and the file, when set.
     */
    @Override
    public void finish(ProgressListener listener) throws Exception {
        document.finish(listener);
        if (file != null) {
            try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                LogWriter.write(logChannels.getSecondaryLog(), writer, false);
            }
        }
        if (codeEditor != null) {
            LogWriter.write(logChannels.getSecondaryLog(), codeEditor, false);
        }
    }

    @Override
    public void close() throws Exception {
        document.close();
    }
}
