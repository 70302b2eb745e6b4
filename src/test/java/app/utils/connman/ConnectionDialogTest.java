package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.PaidEditions;
import app.utils.connman.ConnectionManager.ConnectionStore;
import app.utils.connman.model.ServerDescription;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ReadPreference;
import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ClusterSettings;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.vault.store.ssh.SshVault;
import t3.eldanex.gui.vault.store.ssh.SshVaultProvider;
import t3.utils.ssh.SshAuthMethod;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.tls.CertificatePreference;

/**
 * A new connection made in the connection dialog from a connection string is saved, opens against
 * the server, and is read back from the settings folder; so are a typed replica set and sharded
 * cluster, with their servers. SSH settings given From URI are kept and
 * the connection goes through their tunnel; they and the connect timeout survive To URI and From URI.
 * In the paid edition, whose SSH tab names saved SSH profiles, From URI shows the URI's tunnel there,
 * and Edit shows the profile that the saved tunnel was named and keeps it. A ticked "not protected"
 * box greys the Passphrase field of a private-key tunnel from the start, and an unticked tunnel box
 * greys the tunnel's fields. Read preference tags, a seedlist's replica set name and server
 * selection timeout, the Load Balanced tick (kept by To URI and From URI) and the SSL tab's
 * protocol reach the driver.
 */
class ConnectionDialogTest {

	@BeforeAll
	static void settingsFolder() throws Exception {
		System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
	}

	@Test
	void connectionMadeInTheDialogIsSavedOpensAndReloads() {
		MongoServer server = new MongoServer(new MemoryBackend());
		InetSocketAddress address = server.bind();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		Connection2 created = null;
		try {
			// The name is new in every run: the settings folder may be the user's, kept between runs.
			String name = "Local test " + System.nanoTime();
			created = buildFromUri(shell, "mongodb://127.0.0.1:" + address.getPort() + "/?3t.connection.name=" + name.replace(' ', '+'));
			assertEquals(name, created.getName());
			assertEquals(store.getRootFolder().getId(), created.getParentId());
			assertTrue(store.put(created));

			OpenConnection open = ConnectionManager.getInstance().loadConnection(created.getId(), false);
			assertNotNull(open);
			assertNotNull(open.getDatabaseNames());

			store.reload();
			assertEquals(name, store.get(created.getId()).getName());
		} finally {
			if (created != null) {
				ConnectionManager.getInstance().reset(created.getId());
				store.removeAll(List.of(created.getId()));
			}
			shell.dispose();
			server.shutdownNow();
		}
	}

	@Test
	void editingAConnectionInTheDialogKeepsItsIdAndServer() {
		Display display = Display.getDefault();
		Connection2 original = new Connection2();
		original.setName("Reports");
		original.setStandaloneServer(new app.utils.connman.model.ServerDescription("db.example", 27019));
		// The dialog blocks in open(); Save is pressed once it shows.
		display.timerExec(1000, () -> {
			for (Shell shell : display.getShells())
				if (shell.getData() instanceof ConnectionDialog dialog)
					dialog.okPressed();
		});
		// Should Save fail and show its error, everything left open is closed so the test ends.
		Runnable closeAll = () -> {
			for (Shell shell : display.getShells())
				shell.close();
		};
		display.timerExec(8000, closeAll);

		Connection2 edited = ConnectionManager.getInstance().editConnection(original);
		display.timerExec(-1, closeAll);

		assertEquals(original.getId(), edited.getId());
		assertEquals("Reports", edited.getName());
		assertEquals("db.example:27019", edited.getServerAddress());
	}

	@Test
	void anEditMadeOnlyOnTheAdvancedTabCanBeSaved() {
		Display display = Display.getDefault();
		Connection2 original = new Connection2();
		original.setName("Reports");
		original.setStandaloneServer(new app.utils.connman.model.ServerDescription("db.example", 27019));
		// Once the dialog shows, the connect timeout is changed and Save is clicked if it is enabled.
		display.timerExec(1000, () -> {
			for (Shell shell : display.getShells())
				if (shell.getData() instanceof ConnectionDialog dialog) {
					List<Control> controls = new ArrayList<>();
					collect(shell, controls);
					Control label = controls.stream().filter(c -> c instanceof Label l && "Connect timeout (in ms):".equals(l.getText())).findFirst().orElseThrow();
					((Text) controls.get(controls.indexOf(label) + 1)).setText("4321");
					if (controls.stream().anyMatch(c -> c instanceof Button b && "&Save".equals(b.getText()) && b.isEnabled()))
						dialog.okPressed();
					else
						shell.close();
				}
		});

		Connection2 edited = ConnectionManager.getInstance().editConnection(original);

		assertNotNull(edited, "Save was disabled");
		assertEquals(4321, edited.getConnectTimeout());
	}

	/**
	 * W "majority" and a wtimeout typed on the Advanced tab survive Save and a reload from the
	 * settings folder: Edit shows them, To URI writes them and the connection's writes carry them.
	 */
	@Test
	void aUriWithoutAWriteConcernImportedOverOneClearsIt() throws Exception {
		Connection2 connection = new Connection2();
		connection.setWriteConcern(com.mongodb.WriteConcern.MAJORITY.withWTimeout(2500, java.util.concurrent.TimeUnit.MILLISECONDS).withJournal(true));
		Shell shell = new Shell(Display.getDefault());
		try {
			ConnectionDialog dialog = new ConnectionDialog(shell, ConnectionManager.getInstance().getConnections());
			dialog.setBlockOnOpen(false);
			dialog.loadConnection(connection);
			dialog.open();
			assertTrue(dialog.importUri("mongodb://127.0.0.1:27017/", false));
			assertEquals("default  select", textAfter(dialog.getShell(), "W:") + " " + textAfter(dialog.getShell(), "Wtimeout (in ms):")
					+ " " + textAfter(dialog.getShell(), "Journal:"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void theWriteConcernSurvivesSaveAndAReloadAndWritesCarryIt() {
		Document[] sent = new Document[1];
		MongoServer server = new MongoServer(new MemoryBackend() {
			@Override
			public Document handleCommand(Channel channel, String database, String command, Document query) {
				if ("insert".equals(command))
					sent[0] = (Document) query.get("writeConcern");
				return super.handleCommand(channel, database, command, query);
			}
		});
		Connection2 connection = new Connection2();
		connection.setName("Majority " + System.nanoTime());
		connection.setStandaloneServer(new ServerDescription("127.0.0.1", server.bind().getPort()));
		Shell shell = new Shell(Display.getDefault());
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		Connection2[] built = new Connection2[1];
		try {
			ConnectionDialog dialog = new ConnectionDialog(shell, store);
			dialog.setBlockOnOpen(false);
			dialog.setFolderNames(store.getFolders());
			dialog.loadConnection(connection);
			dialog.setOkValidator(() -> (built[0] = dialog.buildConnection()) != null);
			dialog.open();
			((Combo) controlAfter(dialog.getShell(), "W:")).setText("majority");
			((Text) controlAfter(dialog.getShell(), "Wtimeout (in ms):")).setText("2500");
			dialog.okPressed();
			store.put(built[0]);
			store.reload();
			Connection2 saved = store.get(built[0].getId());

			ConnectionDialog edit = new ConnectionDialog(shell, store);
			edit.setBlockOnOpen(false);
			edit.loadConnection(saved);
			edit.open();
			assertEquals("majority 2500", textAfter(edit.getShell(), "W:") + " " + textAfter(edit.getShell(), "Wtimeout (in ms):"));
			edit.close();
			assertTrue(new LocalConnectionManager(store).toUri(saved, false, false, false, false).contains("w=majority"));
			ConnectionManager.getInstance().loadConnection(saved.getId(), false).getDatabase("shop").getCollection("orders")
					.insertOne(new org.bson.Document("n", 1));
			assertEquals("majority 2500", sent[0].get("w") + " " + sent[0].get("wtimeout"));
		} finally {
			if (built[0] != null) {
				ConnectionManager.getInstance().reset(built[0].getId());
				store.removeAll(List.of(built[0].getId()));
			}
			shell.dispose();
			server.shutdownNow();
		}
	}

	@Test
	void editKeepsAllowInvalidHostnamesOfATlsConnection() {
		Connection2 original = new Connection2();
		original.setStandaloneServer(new ServerDescription("db.example", 27019));
		original.setSslEnabled(true);
		original.setAllowInvalidHostnames(true);
		Display.getDefault().timerExec(1000, () -> {
			for (Shell shell : Display.getDefault().getShells())
				if (shell.getData() instanceof ConnectionDialog dialog)
					dialog.okPressed();
		});

		assertTrue(ConnectionManager.getInstance().editConnection(original).isSslInvalidHostNameAllowed());
	}

	/**
	 * A TLS connection with a client certificate, its key under a password, is saved, edited, saved
	 * and read back (a new start); it then opens a TLS front of the server that asks for that
	 * certificate by DEFAULT (any server certificate) and with the server's certificate as CA file,
	 * not with another CA file nor with the system's certificates.
	 */
	@Test
	void aTlsConnectionKeepsItsCertificatesThroughEditAndOpensByItsCaSource() throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		int port = server.bind().getPort();
		char[] password = "secret".toCharArray();
		Path dir = Files.createTempDirectory("tls");
		KeyStore serverKeys = keyStore(dir, "server"), clientKeys = keyStore(dir, "client");
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
		keyManagers.init(serverKeys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
		trustManagers.init(clientKeys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		SSLServerSocket front = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0);
		front.setNeedClientAuth(true);
		new Thread(() -> relay(front, port)).start();
		Path serverCa = Files.writeString(dir.resolve("server.pem"), pem("CERTIFICATE", serverKeys.getCertificate("server").getEncoded()));
		Path otherCa = Files.writeString(dir.resolve("other.pem"), pem("CERTIFICATE", keyStore(dir, "other").getCertificate("other").getEncoded()));
		// the client's key as openssl writes it under a password: PKCS#8, PBES2 with AES-256
		Cipher cipher = Cipher.getInstance("PBEWithHmacSHA256AndAES_256");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(cipher.getAlgorithm()).generateSecret(new PBEKeySpec(password)));
		byte[] encryptedKey = new DERSequence(new ASN1Encodable[] { new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2,
				ASN1Primitive.fromByteArray(cipher.getParameters().getEncoded())), new DEROctetString(cipher.doFinal(clientKeys.getKey("client", password).getEncoded())) }).getEncoded();
		Path clientPem = Files.writeString(dir.resolve("client.pem"), pem("CERTIFICATE", clientKeys.getCertificate("client").getEncoded())
				+ pem("ENCRYPTED PRIVATE KEY", encryptedKey));
		Display display = Display.getDefault();
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		List<CertificatePreference> caSources = List.of(CertificatePreference.DEFAULT, CertificatePreference.FROM_FILE, CertificatePreference.FROM_FILE, CertificatePreference.FROM_OS);
		List<String> caFiles = List.of("", serverCa.toString(), otherCa.toString(), "");
		List<Boolean> opened = new ArrayList<>();
		try {
			for (int i = 0; i < caSources.size(); i++) {
				Connection2 connection = new Connection2();
				connection.setName("TLS " + System.nanoTime());
				connection.setStandaloneServer(new ServerDescription("127.0.0.1", front.getLocalPort()));
				connection.setServerSelectionTimeout(3000);
				connection.setSslEnabled(true);
				connection.setAllowInvalidHostnames(true);
				connection.setSslMode(caSources.get(i));
				connection.setCaFilePath(caFiles.get(i));
				connection.setClientCertPath(clientPem.toString());
				connection.setPassphraseEnabled(true);
				connection.setClientCertPassword(password, false);
				store.put(connection);
				display.timerExec(1000, () -> {
					for (Shell shell : display.getShells())
						if (shell.getData() instanceof ConnectionDialog dialog)
							dialog.okPressed();
				});
				assertTrue(new LocalConnectionManager(store).editConnection(connection.getId(), List.of()));
				store.reload();
				OpenConnection open = new OpenConnection(store.get(connection.getId()));
				try {
					opened.add(open.getDatabaseNames() != null);
				} catch (MongoTimeoutException e) {
					opened.add(false);
				} finally {
					open.close();
					store.removeAll(List.of(connection.getId()));
				}
			}
		} finally {
			front.close();
			server.shutdownNow();
		}
		assertEquals(List.of(true, true, false, false), opened);
	}

	/**
	 * A replica set typed in the dialog (its member added, its set name typed) and a sharded cluster
	 * typed with its router keep their server through Save, a reload, Edit and To URI, and open
	 * against the server there (which answers as member of "rs0").
	 */
	@Test
	void aTypedReplicaSetOrShardedClusterKeepsItsServerAndOpens() {
		MongoServer server = new MongoServer(new MemoryBackend() {
			@Override
			public Document handleCommand(Channel channel, String database, String command, Document query) {
				Document reply = super.handleCommand(channel, database, command, query);
				if ("hello".equalsIgnoreCase(command) || "isMaster".equalsIgnoreCase(command)) {
					reply.put("setName", "rs0");
					reply.put("hosts", List.of("127.0.0.1:" + ((InetSocketAddress) channel.localAddress()).getPort()));
				}
				return reply;
			}
		});
		ServerDescription address = new ServerDescription("127.0.0.1", server.bind().getPort());
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		Connection2[] built = new Connection2[1];
		// Should a Save fail and show its error, the error is closed so the test ends.
		Runnable closeAll = () -> {
			for (Shell open : display.getShells())
				if (open != shell && !open.isDisposed())
					open.close();
		};
		display.timerExec(30000, closeAll);
		try {
			for (ClusterKind kind : List.of(ClusterKind.REPLICA_SET, ClusterKind.SHARDED_CLUSTER)) {
				Connection2 connection = new Connection2();
				connection.setName("Typed " + kind + " " + System.nanoTime());
				for (int edit = 0; edit < 2; edit++) {
					ConnectionDialog dialog = new ConnectionDialog(shell, store);
					dialog.setBlockOnOpen(false);
					dialog.setFolderNames(store.getFolders());
					dialog.loadConnection(connection);
					dialog.setOkValidator(() -> (built[0] = dialog.buildConnection()) != null);
					dialog.open();
					if (edit == 0) {
						dialog.connectionTypeSelector.setSelectedValue(kind);
						assertTrue(kind == ClusterKind.REPLICA_SET ? dialog.addMember(address) : dialog.addHost(address));
						((Text) controlAfter(dialog.getShell(), "Replica Set Name:")).setText("rs0");
					}
					dialog.okPressed();
					assertEquals(Window.OK, dialog.getReturnCode());
					store.put(built[0]);
					store.reload();
					connection = store.get(built[0].getId());
				}
				String uri = new LocalConnectionManager(store).toUri(connection, false, false, false, false);
				assertTrue(uri.startsWith("mongodb://" + address.getAddress() + "/"), uri);
				assertNotNull(ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabaseNames());
				ConnectionManager.getInstance().reset(connection.getId());
				store.removeAll(List.of(connection.getId()));
			}
		} finally {
			display.timerExec(-1, closeAll);
			shell.dispose();
			server.shutdownNow();
		}
	}

	@Test
	void sshSettingsFromUriAreKeptAndTheConnectionGoesThroughThem() throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		InetSocketAddress address = server.bind();
		int noSshServer;
		try (ServerSocket free = new ServerSocket(0)) {
			noSshServer = free.getLocalPort();
		}
		Shell shell = new Shell(Display.getDefault());
		try {
			Connection2 built = buildFromUri(shell, "mongodb://127.0.0.1:" + address.getPort() + "/?3t.connection.name=Tunnelled&3t.ssh=true"
					+ "&3t.sshAddress=127.0.0.1&3t.sshPort=" + noSshServer + "&3t.sshUser=me&3t.sshAuthMode=password");

			assertEquals(noSshServer, built.getSshConfig().getServer().getPort());
			// no SSH server answers there, so the connection does not open (rather than going straight to the server)
			assertThrows(IllegalStateException.class, () -> new OpenConnection(built).getClient());
		} finally {
			shell.dispose();
			server.shutdownNow();
		}
	}

	@Test
	void theSshTunnelAndTheConnectTimeoutSurviveToUriAndFromUri() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Connection2 built = buildFromUri(shell, "mongodb://127.0.0.1:27101/?appName=tryapp&connectTimeoutMS=4000&3t.ssh=true"
					+ "&3t.sshAddress=127.0.0.1&3t.sshPort=2222&3t.sshUser=me&3t.sshAuthMode=password");
			assertEquals(4000, built.getConnectTimeout());

			// the dialog keeps the tunnel as its SSH tab does; To URI with the extensions, then From URI of that
			String uri = new LocalConnectionManager(ConnectionManager.getInstance().getConnections()).toUri(built, true, false, false, true);
			Connection2 again = buildFromUri(shell, uri);
			assertEquals(4000, again.getConnectTimeout());
			assertTrue(again.usesSshTunnel(), uri);
			assertEquals("127.0.0.1:2222 me", again.getSshConfig().getServer().getAddress() + " " + again.getSshConfig().getUsername());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void inThePaidEditionFromUriShowsTheTunnelInTheSshTab() {
		PaidEditions.set(true);
		Shell shell = new Shell(Display.getDefault());
		try {
			ConnectionStore store = ConnectionManager.getInstance().getConnections();
			ConnectionDialog dialog = new ConnectionDialog(shell, store);
			dialog.setBlockOnOpen(false);
			dialog.setFolderNames(store.getFolders());
			dialog.loadConnection(new Connection2());
			dialog.open();
			// a private-key tunnel as To URI writes it with the passwords, its "&" as "&amp;"
			assertTrue(dialog.importUri("mongodb://127.0.0.1:27101/?3t.ssh=true&3t.sshAddress=10.1.2.3&3t.sshPort=2200"
					+ "&3t.sshAuthMode=privateKey&3t.sshUser=me&3t.sshPKPath=/keys/id_rsa&3t.sshPKPassphrase=p&amp;1", false));

			List<String> shown = new ArrayList<>();
			for (String label : List.of("SSH Address:", "SSH Username:", "SSH Auth Mode:", "Private Key:", "Passphrase:"))
				shown.add(textAfter(dialog.sshPanel, label));
			assertEquals(List.of("10.1.2.3", "me", "Private Key", "/keys/id_rsa", "p&1"), shown);
		} finally {
			PaidEditions.set(false);
			shell.dispose();
		}
	}

	/**
	 * A tunnel From URI saved as the SSH profile "bastion": Edit of the saved connection (read back
	 * from the settings folder) shows that profile, and its Save keeps it.
	 */
	@Test
	void inThePaidEditionEditShowsAndKeepsTheConnectionsSshProfile() {
		PaidEditions.set(true);
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		Connection2[] built = new Connection2[1];
		// Should a Save fail and show its error, everything left open is closed so the test ends.
		Runnable closeAll = () -> {
			for (Shell open : display.getShells())
				if (open != shell && !open.isDisposed())
					open.close();
		};
		display.timerExec(15000, closeAll);
		try {
			ConnectionDialog dialog = new ConnectionDialog(shell, store);
			dialog.setBlockOnOpen(false);
			dialog.setFolderNames(store.getFolders());
			dialog.loadConnection(new Connection2());
			dialog.setOkValidator(() -> (built[0] = dialog.buildConnection()) != null);
			dialog.open();
			assertTrue(dialog.importUri("mongodb://127.0.0.1:27101/?3t.connection.name=Bastioned+" + System.nanoTime()
					+ "&3t.ssh=true&3t.sshAddress=127.0.0.1&3t.sshPort=2222&3t.sshUser=me&3t.sshAuthMode=password", false));
			((Combo) controlAfter(dialog.sshPanel, "SSH profile:")).setText("bastion");
			dialog.okPressed();
			assertEquals(Window.OK, dialog.getReturnCode());
			store.put(built[0]);
			store.reload();

			String[] shown = new String[1];
			display.timerExec(1000, () -> {
				for (Shell open : display.getShells())
					if (open.getData() instanceof ConnectionDialog edit) {
						shown[0] = ((Combo) controlAfter(edit.sshPanel, "SSH profile:")).getText();
						edit.okPressed();
					}
			});
			Connection2 edited = ConnectionManager.getInstance().editConnection(store.get(built[0].getId()));

			assertEquals("bastion", shown[0]);
			assertNotNull(edited, "Save failed");
			assertEquals("bastion", edited.getSshTunnel().getProfileId());
		} finally {
			display.timerExec(-1, closeAll);
			PaidEditions.set(false);
			if (built[0] != null)
				store.removeAll(List.of(built[0].getId()));
			shell.dispose();
		}
	}

	/** Edits of a shown profile saved under a new name make that profile and leave the shown one as it was. */
	@Test
	void inThePaidEditionEditsSavedAsANewProfileLeaveTheShownProfile() throws Exception {
		PaidEditions.set(true);
		Shell shell = new Shell(Display.getDefault());
		try {
			SshVault vault = SshVaultProvider.find().orElseThrow();
			SshCredential jump = new SshCredential("jump");
			jump.setUsername("me");
			vault.save(jump);
			ConnectionStore store = ConnectionManager.getInstance().getConnections();
			ConnectionDialog dialog = new ConnectionDialog(shell, store);
			dialog.setBlockOnOpen(false);
			dialog.setFolderNames(store.getFolders());
			dialog.loadConnection(new Connection2());
			dialog.setOkValidator(() -> false);
			dialog.open();
			List<Control> controls = new ArrayList<>();
			collect(dialog.sshPanel, controls);
			controls.stream().filter(c -> c instanceof Button b && "Connect via an SSH tunnel".equals(b.getText())).forEach(c -> ((Button) c).setSelection(true));
			Combo profile = (Combo) controlAfter(dialog.sshPanel, "SSH profile:");
			profile.setText("jump");
			profile.notifyListeners(SWT.Selection, new Event());
			((Text) controlAfter(dialog.sshPanel, "SSH Username:")).setText("dave");
			profile.setText("jump copy");
			dialog.okPressed();

			assertEquals("me dave", vault.getTemplate("jump").getUsername() + " " + vault.getTemplate("jump copy").getUsername());
		} finally {
			PaidEditions.set(false);
			shell.dispose();
		}
	}

	@Test
	void inThePaidEditionTypingTheNameOfAnotherProfileLeavesThatProfile() throws Exception {
		PaidEditions.set(true);
		Shell shell = new Shell(Display.getDefault());
		try {
			SshVault vault = SshVaultProvider.find().orElseThrow();
			SshCredential jump = new SshCredential("jump");
			jump.setUsername("me");
			vault.save(jump);
			SshCredential bastion = new SshCredential("bastion");
			bastion.setUsername("ops");
			vault.save(bastion);
			ConnectionStore store = ConnectionManager.getInstance().getConnections();
			ConnectionDialog dialog = new ConnectionDialog(shell, store);
			dialog.setBlockOnOpen(false);
			dialog.setFolderNames(store.getFolders());
			dialog.loadConnection(new Connection2());
			dialog.setOkValidator(() -> false);
			dialog.open();
			List<Control> controls = new ArrayList<>();
			collect(dialog.sshPanel, controls);
			controls.stream().filter(c -> c instanceof Button b && "Connect via an SSH tunnel".equals(b.getText())).forEach(c -> ((Button) c).setSelection(true));
			Combo profile = (Combo) controlAfter(dialog.sshPanel, "SSH profile:");
			profile.setText("jump");
			profile.notifyListeners(SWT.Selection, new Event());
			profile.setText("bastion");
			dialog.okPressed();

			assertEquals("me ops", vault.getTemplate("jump").getUsername() + " " + vault.getTemplate("bastion").getUsername());
		} finally {
			PaidEditions.set(false);
			shell.dispose();
		}
	}

	/** Private-key tunnels of a new and of an edited connection: the ticked "not protected" box greys the Passphrase field from the start. */
	@Test
	void theTickedNoPassphraseBoxDisablesThePassphraseFieldFromTheStart() {
		Shell shell = new Shell(Display.getDefault());
		try {
			SshTunnelConfig keyTunnel = new SshTunnelConfig();
			keyTunnel.setEnabled(true);
			keyTunnel.setAuthMode(SshAuthMethod.PRIVATE_KEY);
			keyTunnel.setPrivateKeyPath("/keys/id_rsa");
			Connection2 edited = new Connection2();
			edited.setSshTunnelConfig(keyTunnel);
			for (Connection2 connection : List.of(new Connection2(), edited)) {
				ConnectionDialog dialog = new ConnectionDialog(shell, ConnectionManager.getInstance().getConnections());
				dialog.setBlockOnOpen(false);
				dialog.loadConnection(connection);
				dialog.open();
				List<Control> controls = new ArrayList<>();
				collect(dialog.sshPanel, controls);
				Button box = (Button) controls.stream().filter(c -> c instanceof Button b && "My private key is not protected by a passphrase".equals(b.getText())).findFirst().orElseThrow();
				Text passphrase = (Text) controlAfter(dialog.sshPanel, "Passphrase:");

				assertTrue(box.getSelection());
				assertFalse(passphrase.getEnabled());
				box.setSelection(false);
				box.notifyListeners(SWT.Selection, new Event());
				assertTrue(passphrase.getEnabled());
				dialog.close();
			}
		} finally {
			shell.dispose();
		}
	}

	/** A new connection's SSH tab: the unticked "Connect via an SSH tunnel" greys the tunnel's fields; ticked, they are enabled but Passphrase, whose key is not protected. */
	@Test
	void theUntickedTunnelBoxDisablesTheTunnelsFields() {
		Shell shell = new Shell(Display.getDefault());
		try {
			ConnectionDialog dialog = new ConnectionDialog(shell, ConnectionManager.getInstance().getConnections());
			dialog.setBlockOnOpen(false);
			dialog.loadConnection(new Connection2());
			dialog.open();
			List<Control> controls = new ArrayList<>();
			collect(dialog.sshPanel, controls);
			Button tunnel = (Button) controls.stream().filter(c -> c instanceof Button b && "Connect via an SSH tunnel".equals(b.getText())).findFirst().orElseThrow();
			Text username = (Text) controlAfter(dialog.sshPanel, "SSH Username:");

			assertFalse(username.getEnabled());
			tunnel.setSelection(true);
			tunnel.notifyListeners(SWT.Selection, new Event());
			assertTrue(username.getEnabled());
			assertFalse(controlAfter(dialog.sshPanel, "Passphrase:").getEnabled());
			dialog.close();
		} finally {
			shell.dispose();
		}
	}

	/** The SSL tab shows each file field with its "..." button, and the passphrase field, on the row of their radio button or check box (they wrapped to the next rows). */
	@Test
	void theSslTabShowsEachFieldOnTheRowOfItsButton() {
		Shell shell = new Shell(Display.getDefault());
		try {
			ConnectionDialog dialog = new ConnectionDialog(shell, ConnectionManager.getInstance().getConnections());
			dialog.setBlockOnOpen(false);
			dialog.loadConnection(new Connection2());
			dialog.open();
			dialog.sslPanel.setSize(700, 500);
			dialog.sslPanel.layout();
			List<Control> controls = List.of(dialog.sslPanel.getChildren());
			List<String> offRow = new ArrayList<>();
			for (String text : List.of("Use own Root CA file:", "Use client certificate:", "Passphrase:")) {
				Control button = controls.stream().filter(c -> c instanceof Button b && text.equals(b.getText())).findFirst().orElseThrow();
				int middle = button.getBounds().y + button.getBounds().height / 2;
				for (Control field : controls.subList(controls.indexOf(button) + 1, controls.indexOf(button) + (text.equals("Passphrase:") ? 2 : 3)))
					if (field.getBounds().x < button.getBounds().x || field.getBounds().y > middle || field.getBounds().y + field.getBounds().height < middle)
						offRow.add(text);
			}
			assertEquals(List.of(), offRow);
			dialog.close();
		} finally {
			shell.dispose();
		}
	}

	/**
	 * What the dialog takes reaches the driver: a replica set's read preference tags, a seedlist's
	 * replica set name and server selection timeout, and the Advanced tab's Load Balanced tick.
	 */
	@Test
	void readPreferenceTagsTheSeedlistsReplicaSetAndTimeoutAndLoadBalancingReachTheDriver() {
		Shell shell = new Shell(Display.getDefault());
		try {
			MongoClientSettings tagged = OpenConnection.buildSettings(buildFromUri(shell,
					"mongodb://a.example:27017,b.example:27017/?replicaSet=rs0&readPreference=secondary&readPreferenceTags=dc:east"));
			assertEquals(ReadPreference.secondary(new TagSet(new Tag("dc", "east"))), tagged.getReadPreference());
			ClusterSettings seedlist = OpenConnection.buildSettings(buildFromUri(shell,
					"mongodb+srv://cluster.example.com/?replicaSet=rs9&serverSelectionTimeoutMS=5000")).getClusterSettings();
			assertEquals("rs9 5000", seedlist.getRequiredReplicaSetName() + " " + seedlist.getServerSelectionTimeout(TimeUnit.MILLISECONDS));

			Connection2 balanced = build(shell, dialog -> {
				List<Control> controls = new ArrayList<>();
				collect(dialog.getShell(), controls);
				controls.stream().filter(c -> c instanceof Button b && b.getText().startsWith("Enable Load Balanced"))
						.forEach(c -> ((Button) c).setSelection(true));
			});
			assertEquals(ClusterConnectionMode.LOAD_BALANCED, OpenConnection.buildSettings(balanced).getClusterSettings().getMode());
			// and From URI of its To URI keeps the tick
			String uri = new LocalConnectionManager(ConnectionManager.getInstance().getConnections()).toUri(balanced, true, false, false, true);
			assertTrue(buildFromUri(shell, uri).isLoadBalanced(), uri);
		} finally {
			shell.dispose();
		}
	}

	/** The protocol chosen on the SSL tab is the one the driver's TLS context speaks. */
	@Test
	void theSslTabsProtocolReachesTheDriver() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Connection2 built = build(shell, dialog -> {
				dialog.sslPanel.setSslOptionsEnabled(true);
				((Combo) controlAfter(dialog.sslPanel, "Protocol:")).setText("TLSv1.2");
			});
			assertEquals("TLSv1.2", OpenConnection.buildSettings(built).getSslSettings().getContext().getProtocol());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * A database typed under "Manually list additional visible databases" on the Authentication
	 * tab is listed with the server's databases once the saved connection opens.
	 */
	@Test
	void aManuallyListedDatabaseIsShownWithTheServersDatabases() {
		MongoServer server = new MongoServer(new MemoryBackend());
		int port = server.bind().getPort();
		Shell shell = new Shell(Display.getDefault());
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		Connection2[] built = new Connection2[1];
		try {
			ConnectionDialog dialog = new ConnectionDialog(shell, store);
			dialog.setBlockOnOpen(false);
			Connection2 connection = new Connection2();
			connection.setName("Listed " + System.nanoTime());
			connection.setStandaloneServer(new ServerDescription("127.0.0.1", port));
			dialog.loadConnection(connection);
			dialog.setOkValidator(() -> (built[0] = dialog.buildConnection()) != null);
			dialog.open();
			dialog.authPanel.setListDatabasesSelected(true);
			dialog.authPanel.setDatabasesText("reports");
			dialog.okPressed();
			store.put(built[0]);
			OpenConnection open = ConnectionManager.getInstance().loadConnection(built[0].getId(), false);
			open.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("n", 1));

			assertEquals(List.of("reports", "shop"), t3.utils.nodes.ConnectionNode.create(open).getDatabases().stream().map(d -> d.getName()).sorted().toList());
		} finally {
			if (built[0] != null) {
				ConnectionManager.getInstance().reset(built[0].getId());
				store.removeAll(List.of(built[0].getId()));
			}
			shell.dispose();
			server.shutdownNow();
		}
	}

	/**
	 * With "Always show the authentication database of the user account" ticked on the
	 * Authentication tab, that database is listed with the server's once the saved connection opens.
	 */
	@Test
	void theTickedAuthenticationDatabaseIsShownWithTheServersDatabases() {
		MongoServer server = new MongoServer(new MemoryBackend());
		int port = server.bind().getPort();
		Shell shell = new Shell(Display.getDefault());
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		Connection2[] built = new Connection2[1];
		try {
			ConnectionDialog dialog = new ConnectionDialog(shell, store);
			dialog.setBlockOnOpen(false);
			Connection2 connection = new Connection2();
			connection.setName("AuthDb " + System.nanoTime());
			connection.setStandaloneServer(new ServerDescription("127.0.0.1", port));
			dialog.loadConnection(connection);
			dialog.setOkValidator(() -> (built[0] = dialog.buildConnection()) != null);
			dialog.open();
			dialog.authPanel.setShowAuthDatabaseSelected(true);
			dialog.okPressed();
			store.put(built[0]);
			OpenConnection open = ConnectionManager.getInstance().loadConnection(built[0].getId(), false);
			open.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("n", 1));

			assertEquals(List.of("admin", "shop"), t3.utils.nodes.ConnectionNode.create(open).getDatabases().stream().map(d -> d.getName()).sorted().toList());
		} finally {
			if (built[0] != null) {
				ConnectionManager.getInstance().reset(built[0].getId());
				store.removeAll(List.of(built[0].getId()));
			}
			shell.dispose();
			server.shutdownNow();
		}
	}

	/** The first field (or drop-down) after the label. */
	private static Control controlAfter(Composite parent, String label) {
		List<Control> controls = new ArrayList<>();
		collect(parent, controls);
		for (int i = controls.indexOf(controls.stream().filter(c -> c instanceof Label l && label.equals(l.getText())).findFirst().orElseThrow()); ; i++)
			if (controls.get(i) instanceof Text || controls.get(i) instanceof Combo)
				return controls.get(i);
	}

	/** The text of the first field (or drop-down) after the label. */
	private static String textAfter(Composite parent, String label) {
		return controlAfter(parent, label) instanceof Text text ? text.getText() : ((Combo) controlAfter(parent, label)).getText();
	}

	private static void collect(Composite parent, List<Control> controls) {
		for (Control child : parent.getChildren()) {
			controls.add(child);
			if (child instanceof Composite composite)
				collect(composite, controls);
		}
	}

	/** A key store (in the folder) that keytool makes with a new key under the name, its certificate self-signed. */
	private static KeyStore keyStore(Path dir, String name) throws Exception {
		Path file = dir.resolve(name + ".p12");
		new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "RSA",
				"-alias", name, "-dname", "CN=" + name, "-keystore", file.toString(), "-storepass", "secret").inheritIO().start().waitFor();
		return KeyStore.getInstance(file.toFile(), "secret".toCharArray());
	}

	private static String pem(String type, byte[] der) {
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der) + "\n-----END " + type + "-----\n";
	}

	/** Relays each connection that the TLS front accepts to the server's port and back, until the front is closed. */
	private static void relay(ServerSocket front, int port) {
		try {
			while (true) {
				Socket in = front.accept(), out = new Socket("127.0.0.1", port);
				for (Socket[] pair : new Socket[][] { { in, out }, { out, in } })
					new Thread(() -> {
						try (in; out) {
							pair[0].getInputStream().transferTo(pair[1].getOutputStream());
						} catch (IOException e) {
							// a refused handshake or a closed socket ends the relay
						}
					}).start();
			}
		} catch (IOException e) {
			// the front is closed
		}
	}

	/** What the dialog builds when a new connection is edited so and OK is pressed. */
	private static Connection2 build(Shell shell, Consumer<ConnectionDialog> edit) {
		ConnectionDialog dialog = new ConnectionDialog(shell, ConnectionManager.getInstance().getConnections());
		dialog.setBlockOnOpen(false);
		Connection2 connection = new Connection2();
		connection.setName("Edited " + System.nanoTime());
		dialog.loadConnection(connection);
		Connection2[] built = new Connection2[1];
		dialog.setOkValidator(() -> (built[0] = dialog.buildConnection()) != null);
		dialog.open();
		edit.accept(dialog);
		dialog.okPressed();
		assertEquals(Window.OK, dialog.getReturnCode());
		return built[0];
	}

	/** What the dialog builds when a new connection is given the URI (From URI) and OK is pressed. */
	private static Connection2 buildFromUri(Shell shell, String uri) {
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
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
		assertTrue(dialog.importUri(uri, false));
		dialog.okPressed();
		assertEquals(Window.OK, dialog.getReturnCode());
		return built[0];
	}
}
