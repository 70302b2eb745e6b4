/*
 * Turns a connection's settings into command-line options for a tool: the host list or SRV URI,
 * authentication flags, and TLS or SSL flags. Each builder asks the tool to create its options, so
 * an unsupported flag surfaces as UnsupportedOptionException, which is logged and skipped where a
 * fallback exists. Host building may open SSH tunnels and returns a cleanup action the caller must
 * run to close them. formatOption and flattenOptions then render the option objects either as
 * single quoted strings or as separate argument elements.
 */
package app.command;

import com.google.common.base.Strings;
import com.mongodb.AuthenticationMechanism;
import com.mongodb.ServerAddress;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.ToolOption;
import app.utils.connman.AuthMechanism;
import app.utils.connman.ClusterKind;
import app.utils.connman.Connection2;
import t3.utils.connman.resolve.ConnectionResolver;
import app.utils.connman.model.ServerDescription;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnelException;

public class ConnectionArgs {
    // args for connecting to server(s)
    static Pair buildHostArgs(MongoTool tool, Connection2 connection, boolean singleServer) throws CommandException {
        List args = new ArrayList<>();
        List hostPortPairs = new ArrayList<>();

        switch (connection.getClusterKind()) {
            case STANDALONE -> hostPortPairs.add(connection.getStandaloneServer());
            case SHARDED_CLUSTER -> hostPortPairs = connection.getShardedServers();
            case DNS_SEEDLIST -> {
                // Seed list hosts are resolved through ConnectionResolver and rewrapped as
                // ServerDescription so that all branches yield the same element type.
                for (ServerAddress addr : (List<ServerAddress>) ConnectionResolver.resolveSeedList(connection)) {
                    hostPortPairs.add(new ServerDescription(addr.getHost(), addr.getPort()));
                }
            }
            default -> hostPortPairs = connection.getServers();
        }

        // Keeping only element 0 requires the resolved list to be non-empty; get(0) throws
        // IndexOutOfBoundsException on an empty list.
        if (singleServer) {
            // only use the first host
            hostPortPairs = Collections.singletonList((ServerDescription)(hostPortPairs.get(0)));
        }

        Runnable tunnelCleanup = () -> {};
        if (connection.usesSshTunnel()) {
            final List<SshTunnel> tunnels;
            try {
                // One tunnel may be returned per reachable server; if tunnel creation fails
                // outright, the exception is wrapped so callers only handle CommandException.
                tunnels = ConnectionResolver.openTunnels(connection, hostPortPairs);
            } catch (SshTunnelException e) {
                throw new CommandException("SSH tunnel could not be created to any server", e);
            }

            if (tunnels.isEmpty()) {
                throw new CommandException("SSH tunnel could not be created to any server");
            }

            // Each tunnel is closed in its own try, so an IOException on one is logged at debug
            // level and the remaining tunnels are still closed.
            tunnelCleanup = () -> {
                tunnels.forEach(tunnel -> {
                    try {
                        tunnel.close();
                    } catch (IOException e) {
                        Logger.debug(e);
                    }
                });
            };

            // and set the connection host to localhost
            hostPortPairs = tunnels.stream()
                    .map((tunnel) -> new ServerDescription("localhost", tunnel.getLocalPort()))
                    .collect(Collectors.toList());
        }

        // The prefix is the replica set name or seed list name; with an empty name the host string
        // is just the joined addresses, e.g. name rs0 with addresses A and B gives rs0/A,B.
        String rsName = "";
        if (connection.getClusterKind().isReplicaSet()) {
            rsName = connection.getReplicaSetName();
        } else if (connection.getClusterKind().isDNSSeedlist()) {
            rsName = connection.getSeedlistName();
        }
        String hostStr;
        // handle DNS Seed List + load balancer
        if (connection.getClusterKind() == ClusterKind.DNS_SEEDLIST && connection.getConnectionMode() == ClusterConnectionMode.LOAD_BALANCED) {
            // A load-balanced seed list connection is passed as a mongodb+srv URI instead of a
            // host list, so the resolved or tunnelled addresses are not used in the arguments.
            String uri = "mongodb+srv://" + connection.getSeedlistHost();
            args.add(tool.createOption("--uri", uri));
        }
        else {
            hostStr = (rsName.isEmpty() ? "" : rsName + "/")
                    + String.join(",",
                    ((List<ServerDescription>) hostPortPairs).stream()
                            .map(ServerDescription::getAddress)
                            .collect(Collectors.toList()));

            args.add(tool.flagWithValue(OptionName.HOST, hostStr));
        }
        return new Pair(tunnelCleanup, args);
    }

    /**
     * Authentication flags depend on the mechanism: when it maps to no driver mechanism name, no
     * mechanism, username, password or session token flags are added at all.
     */
    static List buildAuthArgs(MongoTool tool, Connection2 connection) {
        List args = new ArrayList<>();

        String authDB = connection.getAuthDatabase();
        // The authentication database flag is independent of the mechanism and is added whenever
        // the name is non-empty.
        if (!authDB.isEmpty()) {
            args.add(tool.flagWithValue(OptionName.AUTHENTICATION_DATABASE, authDB));
        }

        String mechName = "";
        // Mechanisms not listed here leave mechName empty, which skips the whole block below.
        switch (connection.getAuthMechanism()) {
            case X509 -> mechName = AuthenticationMechanism.MONGODB_X509.getMechanismName();
            case KERBEROS -> mechName = AuthenticationMechanism.GSSAPI.getMechanismName();
            case LDAP -> mechName = AuthenticationMechanism.PLAIN.getMechanismName();
            case SHA1 -> mechName = AuthenticationMechanism.SCRAM_SHA_1.getMechanismName();
            case SHA256 -> mechName = AuthenticationMechanism.SCRAM_SHA_256.getMechanismName();
            case MONGODB_AWS -> mechName = AuthenticationMechanism.MONGODB_AWS.getMechanismName();
        }
        if (!mechName.isEmpty()) {
            String username = connection.getUsername();
            args.add(tool.flagWithValue(OptionName.AUTHENTICATION_MECHANISM, mechName));
            // The password is only added together with a non-empty username, and only if the
            // connection holds one.
            if (!username.isEmpty()) {
                args.add(tool.flagWithValue(OptionName.USERNAME, username));
                if (connection.hasPassword()) {
                    args.add(tool.flagWithValue(OptionName.PASSWORD, connection.getPasswordSecret().asString()));
                }
            }

            String mongodb_aws_session_token = connection.getSessionToken();
            // The session token is sent only for MONGODB_AWS and only when it is non-null and
            // non-empty.
            if (AuthMechanism.MONGODB_AWS.equals(connection.getAuthMechanism()) && !Strings.isNullOrEmpty(mongodb_aws_session_token)) {
                args.add(tool.flagWithValue(OptionName.AWS_SESSION_TOKEN, mongodb_aws_session_token));
            }
        }
        return args;
    }

    /**
     * Chooses the flag style per tool: mongosh gets no TLS arguments here, the legacy mongo shell
     * from version 4.2.0 gets tls-style flags, and older shells and every other tool get ssl-style
     * flags.
     */
    static List buildTlsArgs(MongoTool tool, Connection2 connection) {
        List args = new ArrayList<>();
        if (connection.isTlsEnabled()) {
            if (tool instanceof MongoShell) {
                MongoShell mongo = (MongoShell) tool;
                if (mongo.isMongosh()) {
                    return args;
                }
                if (mongo.isMongo() && tool.isVersionAtLeast(4, 2, 0)) {
                    args.addAll(buildTlsOnlyArgs(tool, connection));
                } else {
                    args.addAll(buildSslArgs(tool, connection));
                }
            } else {
                args.addAll(buildSslArgs(tool, connection));
            }
        }
        return args;
    }

    private static List buildTlsOnlyArgs(MongoTool tool, Connection2 connection) {
        List args = new ArrayList();

        args.add(tool.flag(OptionName.TLS));
        // FROM_FILE uses the configured CA file, FROM_OS exports the OS certificate to a file
        // first, and any other source allows invalid certificates instead of naming a CA.
        switch (connection.getCaSource()) {
            case FROM_FILE -> args.add(tool.flagWithValue(OptionName.TLS_CA_FILE, connection.getCaFile()));
            case FROM_OS -> {
                try {
                    String certPath = connection.extractOsCertificate();
                    Logger.debug("Using certificate extracted from OS store: {0}", certPath);
                    args.add(tool.flagWithValue(OptionName.TLS_CA_FILE, certPath));
                } catch (IOException e) {
                    // Extraction failure is logged and the method continues, so the tool runs
                    // without a CA file flag.
                    Logger.error(e, "Failed to extract certificate into temporary file");
                }
            }
            default -> {
                try {
                    // If the tool rejects the flag, a warning is logged and the remaining flags
                    // are still built.
                    args.add(tool.flag(OptionName.TLS_ALLOW_INVALID_CERTIFICATES));
                } catch (UnsupportedOptionException e) {
                    Logger.warn(e);
                }
            }
        }

        if (connection.allowsInvalidHostnames()) {
            try {
                args.add(tool.flag(OptionName.TLS_ALLOW_INVALID_HOSTNAMES));
            } catch (UnsupportedOptionException e) {
                Logger.warn(e);
            }
        }

        String keyFile = connection.getKeyFile();
        if (!Strings.isNullOrEmpty(keyFile)) {
            args.add(tool.flagWithValue(OptionName.TLS_CERTIFICATE_KEY_FILE, keyFile));
            // The key password is only added when a key file was given.
            if (connection.hasKeyPassword()) {
                args.add(tool.flagWithValue(OptionName.TLS_CERTIFICATE_KEY_FILE_PASSWORD, connection.getKeyPassword().asString()));
            }
        }
        return args;
    }

    private static List buildSslArgs(MongoTool tool, Connection2 connection) {
        List args = new ArrayList();

        args.add(tool.flag(OptionName.SSL));
        switch (connection.getCaSource()) {
            case FROM_FILE -> args.add(tool.flagWithValue(OptionName.SSL_CA_FILE, connection.getCaFile()));
            case FROM_OS -> {
                try {
                    String certPath = connection.extractOsCertificate();
                    Logger.debug("Using certificate extracted from OS store: {0}", certPath);
                    args.add(tool.flagWithValue(OptionName.SSL_CA_FILE, certPath));
                } catch (IOException e) {
                    Logger.error(e, "Failed to extract certificate into temporary file");
                }
            }
            default -> {
                // For dump or restore against a DNS seed list with no CA file, no certificate flag
                // is added; break leaves the switch and continues with hostname handling.
                if (tool instanceof DumpTool && connection.getClusterKind().isDNSSeedlist() ||
                        tool instanceof RestoreTool && connection.getClusterKind().isDNSSeedlist()) {
                    // when dumping or restoring to DNS Seedlist without a CA file, don't add the ssl-allow-invalid-certificates option
                    break;
                }

                try {
                    args.add(tool.flag(OptionName.SSL_ALLOW_INVALID_CERTIFICATES));
                } catch (UnsupportedOptionException e) {
                    // fall back to TLS_INSECURE when the option is not supported
                    try {
                        // When the ssl-style flag is unsupported, TLS_INSECURE is tried instead;
                        // if that also fails, both exceptions are logged and no flag is added.
                        args.add(tool.flag(OptionName.TLS_INSECURE));
                        Logger.info(String.format("Using %s option to execute %s", OptionName.TLS_INSECURE.getFlag(),
                                tool.getClass().getSimpleName().toLowerCase()));
                    } catch (UnsupportedOptionException ex) {
                        Logger.warn(e);
                        Logger.warn(ex);
                    }
                }
            }
        }

        if (connection.allowsInvalidHostnames()) {
            try {
                args.add(tool.flag(OptionName.SSL_ALLOW_INVALID_HOSTNAMES));
            } catch (UnsupportedOptionException e) {
                // fall back to TLS_INSECURE unless it was already added
                try {
                    ToolOption tlsInsecure = tool.flag(OptionName.TLS_INSECURE);
                    // Both fallbacks can pick TLS_INSECURE, so it is added here only if the
                    // certificate branch has not already added it, preventing a duplicate flag.
                    if (!args.stream()
                            .map(arg -> ((ToolOption) arg).getName())
                            .anyMatch(str -> OptionName.TLS_INSECURE.getFlag().equals(str))) {
                        args.add(tlsInsecure);
                        Logger.info(String.format("Using %s option to execute %s", OptionName.TLS_INSECURE.getFlag(),
                                tool.getClass().getSimpleName().toLowerCase()));
                    }
                } catch (UnsupportedOptionException ex) {
                    Logger.warn(e);
                    Logger.warn(ex);
                }
            }
        }

        String keyFile = connection.getKeyFile();
        if (!Strings.isNullOrEmpty(keyFile)) {
            args.add(tool.flagWithValue(OptionName.SSL_PEM_KEY_FILE, keyFile));
            if (connection.hasKeyPassword()) {
                args.add(tool.flagWithValue(OptionName.SSL_PEM_KEY_PASSWORD, connection.getKeyPassword().asString()));
            }
        }
        return args;
    }

    static String formatOption(ToolOption option) {
        // Backslashes are doubled before quotes are escaped, so the backslashes inserted for
        // quotes are not doubled again; e.g. value p"q\r becomes --name="p\"q\\r".
        return option.hasValue() ?
                option.getName() + "=\""
                        + option.getValue().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"")
                        + "\""
                : option.getName();
    }

    static List flattenOptions(List options) {
        // Capacity 2 × size covers the worst case where every option has a value; e.g. a --host
        // option with value h plus --norc flattens to --host, h, --norc.
        ArrayList args = new ArrayList(2 * options.size());
        options.forEach(obj -> {
            ToolOption o = (ToolOption) obj;
            args.add(o.getName());
            if (o.hasValue()) args.add(o.getValue());
        });
        return args;
    }
}
