/*
 * Null-object PortForwarder: it always reports itself closed, close does nothing, and each host or
 * port getter throws IllegalStateException carrying the NULL_PORT_FORWARDER name.
 */
package t3.utils.ssh;

import java.io.IOException;

class NullPortForwarder implements PortForwarder
{
	@Override
	public String getRemoteHost()
	{
		throw new IllegalStateException(toString());
	}

	@Override
	public int getRemotePort()
	{
		throw new IllegalStateException(toString());
	}

	@Override
	public String getLocalHost()
	{
		throw new IllegalStateException(toString());
	}

	@Override
	public int getLocalPort()
	{
		throw new IllegalStateException(toString());
	}

	@Override
	public boolean isOpen()
	{
		return false;
	}

	@Override
	public void close() throws IOException
	{
	}

	@Override
	public String toString()
	{
		return "NULL_PORT_FORWARDER";
	}
}
