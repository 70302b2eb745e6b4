package app.csvexport;

import java.util.List;

/**
 * The choices of the export dialog, as ExportDialog.buildOptions snapshots them: the target
 * (clipboard or file path), the ticked fields in order and the CSV format.
 */
public class CopyMode {

	public final boolean toClipboard;
	public final String filePath;
	public final List fieldNames;
	public final char delimiter;
	/**
	 * '\0' when the format has no quote character.
	 */
	public final char quoteChar;
	public final String recordSeparator;
	public final boolean escapeControlChars;
	public final boolean leaveNullsEmpty;

	public CopyMode(boolean toClipboard, String filePath, List fieldNames, char delimiter, char quoteChar, String recordSeparator,
			boolean escapeControlChars, boolean leaveNullsEmpty) {
		this.toClipboard = toClipboard;
		this.filePath = filePath;
		this.fieldNames = fieldNames;
		this.delimiter = delimiter;
		this.quoteChar = quoteChar;
		this.recordSeparator = recordSeparator;
		this.escapeControlChars = escapeControlChars;
		this.leaveNullsEmpty = leaveNullsEmpty;
	}
}
