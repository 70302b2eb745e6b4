package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogChannels;
import t3.utils.editor.code.CodeEditor;
import t3.utils.transfer.docs.sink.DocumentBase;

/**
 * The settings of one masking run, as {@link ConfigBuilder} puts them together: the target the
 * masked documents are written to, the masking configurations of the fields, where the run logs,
 * the editor that shows the log, the file of the masking configuration and the two options of
 * the run.
 */
public class DropTargetWidget {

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
}
