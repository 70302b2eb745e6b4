/*
 * Unchecked import error built from a message, a cause or both; the cause-only form reuses the
 * cause's message.
 */
package t3.utils.dataio;

public class ImportFailure extends RuntimeException {
	public ImportFailure(String msg){
		this(msg, null);
	}

	public ImportFailure(Throwable err){
		super(err.getMessage(), err);
	}

	public ImportFailure(String msg, Throwable err){
		super(msg, err);
	}
}
