package app.utils.connman;

import org.pmw.tinylog.Logger;

import app.utils.connman.model.ServerDescription;

/**
 * Opens connections straight to one server of a saved connection, such as a single member of a
 * replica set, with the saved connection's other settings (authentication, TLS, SSH tunnel).
 */
public class ConnectionFactory {

	/**
	 * @param options receives the progress; null for none
	 * @throws ConnectionException when the server cannot be reached
	 */
	public OpenConnection create(Connection2 config, ConnectionProgress options, ServerDescription server) throws ConnectionException {
		Connection2 direct = new Connection2(config);
		direct.setClusterKind(ClusterKind.STANDALONE);
		direct.setStandaloneServer(server);
		if (options != null) {
			options.report("Connecting to " + server);
		}
		OpenConnection connection = new OpenConnection(direct);
		try {
			connection.getDatabaseNames();
			return connection;
		} catch (RuntimeException e) {
			Logger.warn(e, "Could not connect to {}", server);
			connection.close();
			throw new ConnectionException("Could not connect to " + server, e);
		} finally {
			if (options != null) {
				options.done();
			}
		}
	}
}
