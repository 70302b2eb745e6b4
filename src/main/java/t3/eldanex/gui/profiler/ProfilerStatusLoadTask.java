/*
 * Operation that reads the profiling flags, then the profiling status, for the owner tab's active
 * connection and database, and stores both in the owner's fields.
 */
package t3.eldanex.gui.profiler;

import t3.utils.tasks2.Operation;

class ProfilerStatusLoadTask extends Operation
{
	final QueryProfilerTab owner;

    ProfilerStatusLoadTask( QueryProfilerTab owner )
    {
	    this.owner = owner;
    }

	@Override
	public void execute()
	{
		owner.permission =
				owner.connectionManager.getProfilingFlags( owner.activeConnection,
						owner.database );
		owner.profilingStatus =
				owner.connectionManager.getProfilingStatus( owner.activeConnection, owner.database );
	}
}
