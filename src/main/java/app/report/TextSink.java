/*
 * Receives status text, as DataDictionaryWriter does for progress messages.
 */
package app.report;

public interface TextSink {
	public void setText(String txt);
}
