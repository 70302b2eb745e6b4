package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.PaidEditions;
import app.utils.connman.ConnectionManager.ConnectionStore;

/**
 * Enterprise authentication in the connection dialog: a connection string naming Kerberos
 * (GSSAPI), LDAP (PLAIN) or X.509 fills the authentication tab, and the connection that the dialog
 * builds keeps the mechanism, the user and the Kerberos service settings, which reach the driver;
 * so does an AWS IAM session token.
 */
class EnterpriseAuthJobTest {

	@Test
	void kerberosLdapAndX509ConnectionStringsAreKeptByTheDialog() throws Exception {
		System.setProperty("app.dataDir", Files.createTempDirectory("auth").toString());
		Shell shell = new Shell(Display.getDefault());
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		try {
			Connection2 kerberos = build(shell, store, "mongodb://alice%40EXAMPLE.COM@db.example:27017/"
					+ "?authMechanism=GSSAPI&authSource=$external&authMechanismProperties=SERVICE_NAME:mongo");
			assertEquals(AuthMechanism.KERBEROS, kerberos.getAuthMechanism());
			assertTrue(kerberos.isKerberosEnabled());
			assertEquals("alice@EXAMPLE.COM", kerberos.getUsername());
			assertEquals("mongo", kerberos.getServiceName());
			// The driver is handed the mechanism, the user and the service name.
			com.mongodb.MongoCredential credential = OpenConnection.buildSettings(kerberos).getCredential();
			assertEquals("GSSAPI", credential.getMechanism());
			assertEquals("alice@EXAMPLE.COM", credential.getUserName());
			assertEquals("mongo", credential.getMechanismProperty(com.mongodb.MongoCredential.SERVICE_NAME_KEY, null));

			Connection2 ldap = build(shell, store, "mongodb://bob:pw@db.example:27017/?authMechanism=PLAIN&authSource=$external");
			assertEquals(AuthMechanism.LDAP, ldap.getAuthMechanism());
			assertEquals("bob", ldap.getUsername());

			Connection2 x509 = build(shell, store, "mongodb://db.example:27017/?authMechanism=MONGODB-X509&tls=true");
			assertEquals(AuthMechanism.X509, x509.getAuthMechanism());
		} finally {
			shell.dispose();
		}
	}

	/** An AWS IAM connection string with a session token: the driver is handed the token with the key pair. */
	@Test
	void theAwsSessionTokenReachesTheDriver() throws Exception {
		System.setProperty("app.dataDir", Files.createTempDirectory("auth").toString());
		PaidEditions.set(true);
		Shell shell = new Shell(Display.getDefault());
		try {
			Connection2 aws = build(shell, ConnectionManager.getInstance().getConnections(), "mongodb://AKIA1:secret@db.example:27017/"
					+ "?authMechanism=MONGODB-AWS&authSource=$external&authMechanismProperties=AWS_SESSION_TOKEN:token1");
			com.mongodb.MongoCredential credential = OpenConnection.buildSettings(aws).getCredential();
			assertEquals("MONGODB-AWS AKIA1 token1", credential.getMechanism() + " " + credential.getUserName() + " "
					+ credential.getMechanismProperty(com.mongodb.MongoCredential.AWS_SESSION_TOKEN_KEY, null));
		} finally {
			PaidEditions.set(false);
			shell.dispose();
		}
	}

	private static Connection2 build(Shell shell, ConnectionStore store, String uri) {
		ConnectionDialog dialog = new ConnectionDialog(shell, store);
		dialog.setBlockOnOpen(false);
		dialog.setFolderNames(store.getFolders());
		dialog.loadConnection(new Connection2());
		Connection2[] built = new Connection2[1];
		dialog.setOkValidator(() -> {
			built[0] = dialog.buildConnection();
			return true;
		});
		dialog.open();
		assertTrue(dialog.importUri(uri, false), uri);
		dialog.okPressed();
		assertEquals(Window.OK, dialog.getReturnCode());
		return built[0];
	}
}
