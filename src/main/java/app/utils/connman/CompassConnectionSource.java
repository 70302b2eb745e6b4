/*
 * Finds the connection JSON files that several Compass editions keep under the user's home folder
 * and turns each file into a Connection2. getConnections first collects the readable .json files
 * below each edition's Connections folder for the current platform. It then parses each file as
 * one JSON document and copies its fields onto a single connection: name, host and port, TLS,
 * user, auth source and mechanism, and the SSH tunnel. Files are handled one at a time, so a file
 * that fails does not stop the others from loading. One shared instance is exposed through
 * getInstance.
 */
package app.utils.connman;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.Platform;
import app.utils.connman.model.ServerDescription;
import t3.utils.ssh.SshAuthMethod;

public class CompassConnectionSource implements ConnectionSource {

  private static final CompassConnectionSource INSTANCE = new CompassConnectionSource();

  public static CompassConnectionSource getInstance() {
    return INSTANCE;
  }

/**
 * Compass stores the connections created within the app in a couple of json files.
 *
 * @return the paths ot available connection JSON files
 */
  protected List<Path> collectConnectionFiles() {
    List<Path> files = new ArrayList<>();
/*
    Library/Application Support/MongoDB Compass/Connections
 */
    for (final String productName : new String[]{"MongoDB Compass", "MongoDB Compass Community", "MongoDB Compass Readonly", "MongoDB Compass Isolated Edition"}) {

      // Each platform keeps the folder in a different place below user.home: Library/Application
      // Support on macOS, .config on Linux and AppData/Roaming on every other system.
      if (Platform.isMac()) {
        files.addAll(listJsonFiles(System.getProperty("user.home"), "Library", "Application Support", productName, "Connections"));
      } else if (Platform.isLinux()) {
        files.addAll(listJsonFiles(System.getProperty("user.home"), ".config", productName, "Connections"));
      } else {
        files.addAll(listJsonFiles(System.getProperty("user.home"), "AppData", "Roaming", productName, "Connections"));
      }
    }
    return files;
  }

  protected List<Path> listJsonFiles(String first, String... more) {
    // Files.walk also descends into subfolders, so .json files nested below Connections are picked
    // up too; try-with-resources closes the walk stream.
    try (Stream<Path> walk = Files.walk(Paths.get(first, more))) {
      return walk
              .filter(((Predicate<Path>) Files::isRegularFile).and(Files::isReadable)
                      .and(path -> path.toFile().getName().endsWith(".json")))
              .collect(Collectors.toList());
    } catch (NoSuchFileException ignore) {
      // An edition that is not installed has no Connections folder, which yields an empty list
      // instead of an error.
      return Collections.emptyList();
    } catch (Exception e) {
      Logger.info(e);
      return null;
    }
  }

  @Override
  public List<Connection2> getConnections() {
    // Collecting comes before parsing; parseConnectionFiles returns an empty list when it is given
    // null.
    return parseConnectionFiles(collectConnectionFiles());
  }

  public List<Connection2> parseConnectionFiles(final List<Path> paths) {
    List<Connection2> result = new ArrayList<>();
    if (paths == null) {
      return result;
    }
    for (Path path : paths) {

      try {
        // The file's lines are joined back into one string, read with the default charset, and
        // parsed as a single JSON document; any exception for this file is logged at debug level
        // and only this file is skipped.
        result.addAll(toConnectionSettings(Document.parse(String.join("\n", Files.readAllLines(path, Charset.defaultCharset())))));
      } catch (Exception e) {
        Logger.debug(e);
      }

    }
    return result;
  }

  @Override
  public String getSourceName() {
    return "MongoDB Compass";
  }


  /**
   * Builds exactly one connection per document and returns it as an immutable single-element list.
   */
  protected List<Connection2> toConnectionSettings(final Map<String, ?> document) {
    Connection2 connection = new Connection2();
    // inline values so I can see what I have to process...

    // Compass Connection Desrciption
    final String name = JsonValues.getString(document, "name");
    final String hostname = JsonValues.getString(document, "hostname");
    final String port = JsonValues.getString(document, "port");
    final Boolean ssl = JsonValues.getBoolean(document, "ssl");
    final String username = JsonValues.getString(document, "mongodbUsername");
    final String authSource = JsonValues.getString(document, "authSource");
    final String authMechanism = JsonValues.getString(document, "authMechanism");

    // Map Values
    connection.setName(name.trim());
    connection.setHostAndPort(hostname, port);

    // When host and port yield exactly one server, the connection is marked as a standalone
    // deployment.
    if (connection.getServers().size() == 1) {
      connection.setClusterKind(ClusterKind.STANDALONE);
      connection.addServer((ServerDescription) connection.getServers().get(0));
    }

    connection.setSsl(ssl);

    connection.setUsername(username);
    connection.setAuthSource(authSource);

    switch (authMechanism) {
      case "SCRAM-SHA-1":
        connection.setAuthMechanism(AuthMechanism.SHA1);
        break;
      case "SCRAM-SHA-256":
        connection.setAuthMechanism(AuthMechanism.SHA256);
        break;
      case "X.509":
        connection.setAuthMechanism(AuthMechanism.X509);
        break;
      default:
        // Any other mechanism falls back on the user name: a blank user means no authentication,
        // otherwise SCRAM-SHA-1 is assumed, so a document with mongodbUsername "admin" and an
        // unlisted mechanism ends up with SHA1.
        connection.setAuthMechanism(StringUtils.isBlank(username) ? AuthMechanism.NONE : AuthMechanism.SHA1);
    }

    final String sshHostname = JsonValues.getString(document, "sshTunnelHostname");
    final String sshPort = JsonValues.getString(document, "sshTunnelPort");
    final String sshUsername = JsonValues.getString(document, "sshTunnelUsername");
    final String sshTunnel = JsonValues.getString(document, "sshTunnel");
    connection.setSshHostname(sshHostname);
    connection.setSshPort(sshPort);
    connection.setSshUsername(sshUsername);

    // The tunnel mode decides both the SSH auth method and whether SSH is enabled; the SSH host,
    // port and user are copied even when the tunnel is off.
    switch (sshTunnel) {
      case "NONE":
        connection.setSshEnabled(false);
        break;
      case "USER_PASSWORD":
        connection.setSshAuthMethod(SshAuthMethod.PASSWORD);
        connection.setSshEnabled(true);
        break;
      case "USER_IDENTITY_FILE":
        connection.setSshAuthMethod(SshAuthMethod.PRIVATE_KEY);
        connection.setSshEnabled(true);
        break;
      // An unknown tunnel mode is logged and treated like NONE.
      default:
        Logger.warn("Unsupported authentication mode used" + sshTunnel);
        connection.setSshEnabled(false);
    }

    return Collections.singletonList(connection);
  }
}
