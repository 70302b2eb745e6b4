/*
 * Serves a string as an import source. Each openReader call returns a new reader from the start,
 * and length counts UTF-16 chars, not bytes.
 */
package t3.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class StringExportSource implements ImportSource
{
	private final String content;

	public StringExportSource(String content)
	{
		this.content = content;
	}

	@Override public Reader openReader() throws IOException
	{
		return new StringReader(this.content);
	}

	@Override public long length()
	{
		return content.length();
	}
}
