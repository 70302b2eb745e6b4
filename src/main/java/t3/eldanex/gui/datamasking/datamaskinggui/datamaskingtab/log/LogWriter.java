/*
 * Turns every queued entry of a MaskingLog into one text line and sends all lines to a CodeEditor
 * or a BufferedWriter. Each line holds the timestamp, the level label, an optional document or
 * field ID, then the message. write checks the arguments and hands off to writeEntries, which
 * builds every line before any output starts. The log is cleared only after the output step
 * returns without throwing; any exception there is just logged, and the entries remain queued.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.SwtUtils;

/** Writes out the log data. Calling this clears the log.*/
public class LogWriter
{

    /**
     * One shared pattern for the bracketed timestamp that starts every line: date, 24-hour time
     * and time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

    /**
     * destination must be a CodeEditor or a BufferedWriter, or IllegalArgumentException is thrown;
     * prepend is read only on the editor path.
     */
    public static void write(MaskingLog maskingLog, Object destination, boolean prepend)
    {
        Objects.requireNonNull(maskingLog, "Data Masking session cannot be null");
        if (!(destination instanceof CodeEditor || destination instanceof BufferedWriter)) {
            throw new IllegalArgumentException("Destination must be an Editor or a BufferedWriter");
        }

        writeEntries(maskingLog, destination, prepend);
    }

    private static void writeEntries(MaskingLog maskingLog, Object destination, boolean prepend)
    {
        final String lineSeparator = System.getProperty("line.separator");

        // A null queue returns early with nothing written and nothing cleared.
        final Queue<LogEntry> entries = maskingLog.getEntries();
        if (entries == null)
            return;

        final List<String> lines = new ArrayList<>();
        for (LogEntry entry : entries) {
            final StringBuilder strEntry = new StringBuilder();

            final Date timestamp = entry.getTimestamp();
            strEntry.append("[").append(DATE_FORMAT.format(timestamp)).append("] ");

            final LogLevel level = entry.getLevel();
            // The timestamp bracket ends in a space and each label starts with one, giving "]
            // [INFO] "; LOG matches no case, so those lines have no label.
            switch (level) {
                case INFO:
                    strEntry.append(" [INFO] ");
                    break;
                case WARNING:
                    strEntry.append(" [WARNING] ");
                    break;
                case ERROR:
                    strEntry.append(" [ERROR] ");
                    break;
            }

            final DMLogMessage logMessage = entry.getContext();
            // Only the two ID-bearing message types add a parenthesised ID, e.g. "(Field ID: 7) "
            // before the text; any other type goes straight to the message.
            switch (logMessage.getType()) {
                case LOG_WITH_DOC_ID:
                    strEntry.append("(Document ID: ").append(logMessage.getId()).append(") ");
                    break;
                case LOG_WITH_FIELD_ID:
                    strEntry.append("(Field ID: ").append(logMessage.getId()).append(") ");
                    break;
            }

            strEntry.append(logMessage.getMessage());

            lines.add(strEntry.toString());
        }

        try {
            if (destination instanceof CodeEditor) {
                // The editor is read and rewritten inside the UI task; existing text is kept ahead
                // of the new lines only when it is non-blank and prepend is true, otherwise it is
                // replaced.
                SwtUtils.runInUiThread(() -> {
                    final CodeEditor editor = (CodeEditor) destination;
                    final String text = editor.getText();
                    String content = String.join(lineSeparator, lines);
                    if (StringUtils.isNotBlank(text) && prepend) {
                        content = text + lineSeparator + content;
                    }
                    editor.setText(content);
                });
            } else if (destination instanceof BufferedWriter) {
                BufferedWriter writer = (BufferedWriter) destination;
                // Each line gets a platform newline; the writer is neither flushed nor closed
                // here, so the caller keeps ownership of it.
                for (CharSequence line : lines) {
                    writer.append(line);
                    writer.newLine();
                }
            }

            maskingLog.clear();
        } catch (Exception exc) {
            Logger.error(exc);
        }
    }

}
