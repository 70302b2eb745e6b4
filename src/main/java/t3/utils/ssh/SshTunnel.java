package t3.utils.ssh;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import t3.utils.keystore.dialog.EncryptedSecret;

/**
 * A local port on 127.0.0.1 forwarded through an SSH session to a remote host and port. The
 * session authenticates with a password or a private key (OpenSSH PEM or PuTTY PPK), as the
 * settings say.
 */
public class SshTunnel implements PortForwarder
{
	private static final String LOCAL_HOST = "127.0.0.1";
	private static final int CONNECT_TIMEOUT_MS = 20000;

	private final Session session;
	private final String remoteHost;
	private final int remotePort;
	private final int localPort;

	private SshTunnel(Session session, String remoteHost, int remotePort, int localPort)
	{
		this.session = session;
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.localPort = localPort;
	}

	/**
	 * Connects to the SSH server of the settings and forwards a free local port to remoteHost:remotePort,
	 * as the SSH server resolves that address.
	 */
	public static SshTunnel open(SshTunnelSettings settings, String remoteHost, int remotePort) throws SshTunnelException
	{
		Session session = null;
		try
		{
			JSch jsch = new JSch();
			if (settings.getAuthMode() == SshAuthMethod.PRIVATE_KEY)
			{
				byte[] passphrase = settings.isPrivateKeyUsePassword() ? toBytes(settings.getPrivateKeyPassword()) : null;
				jsch.addIdentity(settings.getPrivateKeyPath(), passphrase);
			}
			session = jsch.getSession(settings.getUsername(), settings.getHost(), settings.getPort());
			if (settings.getAuthMode() == SshAuthMethod.PASSWORD)
			{
				session.setPassword(toBytes(settings.getPassword()));
			}
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(CONNECT_TIMEOUT_MS);
			int localPort = session.setPortForwardingL(LOCAL_HOST, 0, remoteHost, remotePort);
			Logger.info("SSH tunnel {0} -> {1} via {2}", LOCAL_HOST + ":" + localPort, remoteHost + ":" + remotePort,
				settings.getHost() + ":" + settings.getPort());
			return new SshTunnel(session, remoteHost, remotePort, localPort);
		}
		catch (JSchException e)
		{
			if (session != null)
				session.disconnect();
			throw new SshTunnelException("Could not open SSH tunnel to " + settings.getHost() + ":" + settings.getPort()
				+ ": " + e.getMessage(), e);
		}
	}

	private static byte[] toBytes(EncryptedSecret secret)
	{
		if (secret == null)
			return new byte[0];
		return (byte[]) secret.withPlaintext((Function<char[], byte[]>) chars -> new String(chars).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getRemoteHost()
	{
		return remoteHost;
	}

	@Override
	public int getRemotePort()
	{
		return remotePort;
	}

	@Override
	public String getLocalHost()
	{
		return LOCAL_HOST;
	}

	@Override
	public int getLocalPort()
	{
		return localPort;
	}

	@Override
	public boolean isOpen()
	{
		return session.isConnected();
	}

	@Override
	public void close() throws IOException
	{
		session.disconnect();
	}
}
