/*
 * Collects the settings for a MaskingDocumentWriter and hands them to its constructor. The
 * document, item list and log channels are fixed through the static create factory. The editor,
 * file and two boolean flags are optional and are set by chained calls that each return the same
 * builder. Settings left unset reach the writer as null or false.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogChannels;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.editor.code.CodeEditor;

@SuppressWarnings("UnusedReturnValue")
public class ConfigBuilder
{
    private final DocumentBase document;
    private final List items;
    /**
     * Starts as a fresh LogChannels, so the writer gets a non-null value whenever create is passed
     * null.
     */
    private LogChannels logChannels = new LogChannels();
    private CodeEditor codeEditor = null;
    private File file = null;

    private boolean flagOne = false;
    private boolean flagTwo = false;

    private ConfigBuilder( final DocumentBase document, final List items,
                           final LogChannels logChannels)
    {
        this.document = document;
        this.items = items;
        // Only a non-null argument replaces the default log channels set in the field initializer.
        if (logChannels != null)
            this.logChannels = logChannels;
    }

    /**
     * Stores the editor under the codeEditor field. It stays null unless this method is called.
     */
    public ConfigBuilder withStrategy( final CodeEditor strategy) {
        this.codeEditor = strategy;
        return this;
    }

    public ConfigBuilder withFile( final File file) {
        this.file = file;
        return this;
    }

    /**
     * The flags can only be switched on. Calling either enable method twice has no further effect.
     */
    public ConfigBuilder enableFlagOne() {
        this.flagOne = true;
        return this;
    }

    public ConfigBuilder enableFlagTwo() {
        this.flagTwo = true;
        return this;
    }

    public static ConfigBuilder create( final DocumentBase document, final List items,
                                        final LogChannels logChannels)
    {
        return new ConfigBuilder( document, items, logChannels);
    }

    /**
     * Each call builds a new MaskingDocumentWriter from the current settings, so the builder can be
     * reused.
     */
    public MaskingDocumentWriter build() {
        return new MaskingDocumentWriter( document, items, logChannels, codeEditor, file, flagOne, flagTwo);
    }
}
