package t3.utils.ssh;

/**
 * An SSH tunnel could not be opened: the SSH server was not reachable, refused the credentials or
 * refused the port forwarding.
 */
public class SshTunnelException extends Exception
{
	public SshTunnelException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
