/*
 * Timer task that calls refresh on its TunnelOwner each time the timer fires.
 */
package t3.utils.ssh;

import java.util.TimerTask;

class TunnelTimerTask extends TimerTask
{
	final TunnelOwner owner;
	
	TunnelTimerTask(TunnelOwner owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.refresh();
	}
}
