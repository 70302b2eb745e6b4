/*
 * Progress listener for a script pane; both callbacks ignore the counts they receive.
 */
package t3.eldanex.gui.migration;

import t3.utils.mongo.dataio.progress.ProgressListener;

class ListenerAdapter implements ProgressListener
{
	final SqlScriptPane owner;

	ListenerAdapter(SqlScriptPane owner)
	{
		this.owner = owner;
	}

	@Override
	public void onTotal(int i)
	{

	}

	@Override
	public void onProgress(int i)
	{

	}
}
