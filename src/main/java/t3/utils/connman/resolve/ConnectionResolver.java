package t3.utils.connman.resolve;

import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.model.ServerDescription;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.ssh.SshTunnelException;

/**
 * Turns a saved connection into the addresses that tools and drivers reach it under: the servers
 * behind a DNS seedlist, and local ports of SSH tunnels.
 */
public final class ConnectionResolver {

    private ConnectionResolver() {
    }

    /**
     * The servers that the SRV records of a DNS seedlist connection name, e.g. the records of
     * "_mongodb._tcp.cluster.example.com" for the host "cluster.example.com".
     */
    public static List<ServerAddress> resolveSeedList(Connection2 connection) {
        String host = connection.getSrvHost();
        String service = connection.getSrvServiceName() == null || connection.getSrvServiceName().isEmpty()
            ? "mongodb" : connection.getSrvServiceName();
        List<ServerAddress> servers = new ArrayList<>();
        Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        try {
            DirContext dns = new InitialDirContext(env);
            try {
                Attribute records = dns.getAttributes("_" + service + "._tcp." + host, new String[] { "SRV" }).get("SRV");
                if (records != null) {
                    NamingEnumeration<?> all = records.getAll();
                    while (all.hasMore()) {
                        // priority weight port target
                        String[] parts = all.next().toString().trim().split("\\s+");
                        String target = parts[3].endsWith(".") ? parts[3].substring(0, parts[3].length() - 1) : parts[3];
                        servers.add(new ServerAddress(target, Integer.parseInt(parts[2])));
                    }
                }
            } finally {
                dns.close();
            }
        } catch (NamingException e) {
            Logger.warn(e, "Could not resolve the seedlist of {0}", host);
        }
        return servers;
    }

    /**
     * The options of the TXT record of a DNS seedlist connection's host (such as
     * "replicaSet=rs0&authSource=admin"), or an empty string when it has none.
     */
    public static String resolveSeedListOptions(Connection2 connection) {
        String host = connection.getSrvHost();
        Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        try {
            DirContext dns = new InitialDirContext(env);
            try {
                Attribute record = dns.getAttributes(host, new String[] { "TXT" }).get("TXT");
                return record == null ? "" : record.get().toString().replace("\"", "").trim();
            } finally {
                dns.close();
            }
        } catch (NamingException e) {
            Logger.warn(e, "Could not read the TXT record of {0}", host);
            return "";
        }
    }

    /**
     * The SSH settings of the connection: its tunnel settings when they are switched on, else
     * those kept in the connection's own SSH fields.
     */
    public static SshTunnelConfig tunnelSettings(Connection2 connection) {
        SshTunnelConfig config = connection.getSshTunnel();
        if (config != null && config.isEnabled()) {
            return config;
        }
        config = new SshTunnelConfig();
        config.setEnabled(connection.isSshEnabled());
        config.setServer(new ServerDescription(connection.getSshAddress(), parsePort(connection.getSshPort())));
        config.setUsername(connection.getSshUser());
        config.setAuthMode(connection.getSshAuthMethod());
        config.setPassword(connection.getSshPassword());
        config.setPrivateKeyPath(connection.getSshPkPath());
        config.setPrivateKeyUsePassword(connection.isSshUsePkPassphrase());
        config.setPrivateKeyPassword(connection.getSshPkPassphrase());
        return config;
    }

    private static int parsePort(String port) {
        try {
            return Integer.parseInt(port.trim());
        } catch (RuntimeException e) {
            return 22;
        }
    }

    /**
     * Opens one SSH tunnel per server through the connection's SSH server. Servers that cannot be
     * reached are skipped; when none can, the last failure is thrown.
     */
    public static List<SshTunnel> openTunnels(Connection2 connection, List servers) throws SshTunnelException {
        SshTunnelConfig settings = tunnelSettings(connection);
        List<SshTunnel> tunnels = new ArrayList<>();
        SshTunnelException failure = null;
        for (Object o : servers) {
            ServerDescription server = (ServerDescription) o;
            try {
                tunnels.add(SshTunnel.open(settings, server.getHost(), server.getPort()));
            } catch (SshTunnelException e) {
                Logger.warn(e, "No SSH tunnel to {0}", server.getAddress());
                failure = e;
            }
        }
        if (tunnels.isEmpty() && failure != null) {
            throw failure;
        }
        return tunnels;
    }
}
