package t3.utils.ssh;

/**
 * Holder of SSH tunnels that a TunnelTimerTask refreshes from its Timer thread.
 */
interface TunnelOwner
{
	void refresh();
}
