package t3.utils.stream.fetch;

import app.utils.connman.OpenConnection;
import t3.utils.query.FindQuery;

/**
 * retrieves a single document from a collection and passes it to the given listener callback.
 * FindQuery must have its limit set at 1.
 */

public class SingleDocRetriever extends DocumentRetriever {

	public SingleDocRetriever(OpenConnection connection, FindQuery query, RetrievalListener listener) {
		super(connection, query, listener);
		// The limit must be exactly 1. No limit is overridden here, so the query's limit alone
		// stops the read after one document.
		if (query.getLimit() != 1) {
			throw new IllegalArgumentException("expected limit(1)");
		}
		cursor.setBatchSizeValue(computeBatchSize());
	}

	@Override protected int computeBatchSize() {
		return 1;
	}

}
