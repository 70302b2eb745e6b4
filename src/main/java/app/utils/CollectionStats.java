package app.utils;

/**
 * Three values kept together, e.g. a collection's document count, average document size and the
 * measured latency, or a privilege's description with the first and last server version that
 * knows it.
 */
public class CollectionStats<A, B, C> {

	public final A first;
	public final B second;
	public final C third;

	public CollectionStats(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
