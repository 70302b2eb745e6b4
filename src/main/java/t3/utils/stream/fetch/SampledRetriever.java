package t3.utils.stream.fetch;

import app.utils.connman.OpenConnection;
import t3.utils.query.CursorQuery;

/**
 * retrieves samples from a collection and passes them to the given listener callback.
 */
public class SampledRetriever extends PageSizedRetriever {

	public SampledRetriever(OpenConnection connection, CursorQuery cursor, int docIndex, int batchSize, int inSampleMax, RetrievalListener listener) {
		super(connection, cursor, listener, batchSize);
		
		// Labels continue from this index, so the first document is labelled docIndex + 1.
		this.docIndex = docIndex;
		
		// Min and max are both set to inSampleMax, so the tracker expects exactly that many
		// samples.
		tracker.setSampleMin(inSampleMax);
		tracker.setSampleMax(inSampleMax);
	}

}
