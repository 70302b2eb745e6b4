package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.bson.Document;

import com.google.common.collect.Lists;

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
public class MaskingDocumentWriter implements DocumentBase {

    private final DocumentBase document;
    private final List items;
    private final LogChannels logChannels;
    private final CodeEditor codeEditor;
    private final File file;
    private final boolean flagOne;
    private final boolean flagTwo;
    /** The documents held back until the finish when a field is shuffled. */
    private final List<RootNode> held = new ArrayList<>();

    MaskingDocumentWriter(DocumentBase document, List items, LogChannels logChannels, CodeEditor codeEditor, File file,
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
     * cannot be masked is logged as an error and left out. While a field is shuffled, the documents
     * are written at the finish instead.
     */
    @Override
    public void write(RootNode node, ProgressListener listener) throws Exception {
        if (shuffles()) {
            held.add(node);
            return;
        }
        write(node, null, listener);
    }

    /** Whether a masked field is shuffled (SHUFFLING), whose values go between all the documents. */
    private boolean shuffles() {
        for (Object field : items) {
            for (MaskingRule rule : ((FieldMapping) field).getTypes()) {
                if (rule.getMethod() == MaskingMethod.SHUFFLING) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Masks the document, a shuffled value taking the one given for it, and writes it to the target. */
    private void write(RootNode node, BiFunction<MaskingRule, Object, Object> shuffled, ProgressListener listener) throws Exception {
        RootNode masked;
        try {
            Document bson = CommandBuilder.toDocument(node);
            masked = CommandBuilder.fromDocument(MaskingConfig.apply(items, bson, shuffled));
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
        if (!held.isEmpty()) {
            // As the Data Masking tab's run: the values of the shuffled fields are read first, to be
            // permuted between the documents.
            BiFunction<MaskingRule, Object, Object> shuffled = ((FieldMapping) items.get(0)).getMappings()
                    .shuffle(Lists.transform(held, CommandBuilder::toDocument));
            for (RootNode node : held) {
                write(node, shuffled, listener);
            }
        }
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
