package t3.utils.ssh;

import java.io.Closeable;

/**
 * A local port forwarded through an SSH session to a remote host and port.
 */
interface PortForwarder extends Closeable
{
	String getRemoteHost();

	int getRemotePort();

	String getLocalHost();

	int getLocalPort();

	boolean isOpen();
}
