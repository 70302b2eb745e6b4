/*
 * Converts a raw statistics Pair into CollectionStats and estimates bandwidth from latency, for
 * PageSizedRetriever.estimatePageSize.
 */
package t3.utils.stream.fetch;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.CollectionStats;
import app.utils.document.RootNode;

public final class StatsEstimator {
	
	private StatsEstimator() {}
	
	public static int estimateBandwidth(long latencyMs) {
		// Clamped to at least 1 ms so that log10 stays finite.
		latencyMs = Math.max(latencyMs,  1);
		double t = (double) Math.log10(latencyMs);
		// Amounts to 102400 * latency^(-1/1.1) KB/s with a floor of 100: 1 ms gives 102400 and 10
		// ms about 12626.
		double m = Math.max(100,  Math.round(  Math.pow(10.0, -t / 1.1) * (1024  * 100) ));
		Logger.debug(
				String.format("given latency of %d ms, bandwidth estimate is %d KB/sec", latencyMs, (long) m)
				);
		return (int)(long) m;
	}
	
	@SuppressWarnings("unchecked")
	public static CollectionStats toCollectionStats(Pair stats) {
		if (stats == null) return null;
		
		// The Pair's first element is the statistics document and its second the latency in
		// milliseconds; each failed check below returns null.
		final RootNode statsDoc = ((Pair<RootNode, Integer>)stats).getFirst();
		if (statsDoc == null) return null;

		if (statsDoc.findChild("count") == null || !(statsDoc.findChild("count").getValue()instanceof Number)) return null;
		final long numDocs = ((Number)statsDoc.findChild("count").getValue()).longValue();
		
		if (numDocs <= 0) return null;
		
		if (statsDoc.findChild("avgObjSize") == null || !(statsDoc.findChild("avgObjSize").getValue()instanceof Number)) return null;
		
		final long avgObjSz = ((Number)statsDoc.findChild("avgObjSize").getValue()).longValue();
		// an average size of 0 or above 16 MB is not usable
		if (avgObjSz <= 0 || avgObjSz > 16777216L) return null;
		
		int latency = (int) stats.getSecond();
		if (latency < 0) return null;
		
		return new CollectionStats(numDocs, (int) avgObjSz, latency);
	}
}
