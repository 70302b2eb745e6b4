/*
 * Callback that receives both the previous and the refreshed entry when an open connection is
 * refreshed.
 */
package app.utils.connman;

public interface ConnectionRefreshListener {

	void connectionRefreshed(OpenConnection oldEntry, OpenConnection refreshedEntry);

}
