package t3.utils.export.formatoptions;

import java.io.IOException;

/**
 * Where JsonDocumentWriter writes its text, a string or a line break at a time.
 */
public interface LineSink {

	void write(String string) throws IOException;

	void newLine() throws IOException;
}
