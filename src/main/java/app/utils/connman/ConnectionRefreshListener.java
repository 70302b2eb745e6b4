package app.utils.connman;

public interface ConnectionRefreshListener {

	/**
	 * Receives both the old and the refreshed entry, so listeners can compare them or swap one for
	 * the other.
	 */
	void connectionRefreshed(Connection3 oldEntry, Connection3 refreshedEntry);

}
