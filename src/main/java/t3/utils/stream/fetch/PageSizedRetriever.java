/*
 * Stops a DocumentRetriever after pageSize documents and sets the cursor's batch size, either to
 * pageSize or to an estimate from collection statistics and measured latency. estimatePageSize
 * picks a number of pages so that the expected fetch time plus latency stays within the value held
 * in MAX_PAGE_DOCS. It caps that number so a batch stays near ten million bytes.
 */
package t3.utils.stream.fetch;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.CollectionStats;
import app.utils.connman.OpenConnection;
import t3.utils.query.CursorQuery;

public class PageSizedRetriever extends DocumentRetriever {
	
	private static final int MAX_PAGE_DOCS = 500; // latency limit in milliseconds
    
    private final int pageSize;
	
	public PageSizedRetriever(OpenConnection connection, CursorQuery cursor, RetrievalListener listener, int pageSize) {
		super(connection, cursor, listener);
		this.pageSize = pageSize;
		// A positive pageSize is used directly as the batch size; only otherwise are statistics
		// fetched.
		int batchSize = pageSize > 0 ? pageSize : computeBatchSize();
		cursor.setBatchSizeValue(batchSize);
	}

	@Override protected boolean limitReached() {
		return documentsYielded >= pageSize;
	}
	
	@Override protected int computeBatchSize() {
		Pair latencyStats = connection.getStatistics().fetchStats(cursor.getDatabaseName(), cursor.getCollectionName(), 3000);
		return estimatePageSize(cursor.getDatabaseName(), cursor.getCollectionName(), latencyStats, pageSize);
	}
	
	public static int estimatePageSize(String databaseName, String collectionName, Pair latencyStats, int pageSize) {
		assert pageSize > 0;
		
		CollectionStats stats = StatsEstimator.toCollectionStats(latencyStats);
		if (stats == null) {
			return pageSize;
		}
		
		long numDocs = (Long) stats.first;
		int avgObjSize = (Integer) stats.second;
		int latency = (Integer) stats.third;
		
		// a latency of half a second or more: keep the given page size.
		if (latency >= 500) {
			return pageSize; // no estimate.
			
		} else {
			int bytesPP = avgObjSize * pageSize;
			int bw = StatsEstimator.estimateBandwidth(latency);
			
			Logger.debug(
					String.format(
							"statistics for %s.%s: total document count = %d, average document size = %d, page size = %d, bytes per page = %d",
							databaseName, collectionName, numDocs, avgObjSize, pageSize, bytesPP
							)
					);
			
			double bpms = bytesPP / (bw * 1024.0);
			// bpms is the seconds needed per page, so this counts the pages that fit in the
			// remaining milliseconds. Example: avgObjSize 200, pageSize 50 and latency 10 give
			// bytesPP 10000, a bandwidth of about 12626 KB/s, bpms about 0.00077 and pp =
			// floor(490 / 0.77) = 633, so the method returns 31650.
			int pp = (int) Math.max((long) Math.floor((MAX_PAGE_DOCS - latency)/(bpms * 1000)), 1);
			// Example: with 1,000,000 bytes per page, pp is cut to 10.
			if (pp * bytesPP > 10000000) { // sanity check
				pp = Math.max(10000000 / bytesPP, 1);
			}
			Logger.debug( String.format(
					"by our estimate, %d page(s) will yield %d document(s) = %d byte(s) and take %.03f second(s) to fetch",
					pp, pp * pageSize,  pp * bytesPP, pp * bpms
					) );

			return pp * pageSize;
		}
	}
}
