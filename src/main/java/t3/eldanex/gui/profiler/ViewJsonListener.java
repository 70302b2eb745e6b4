/*
 * Opens the selected profiler document as JSON when the button is clicked. It converts the
 * RootNode to a BSON Document, removes the generated command field, and passes the result to
 * SwtUtils.showDocument on the panel's shell.
 */
package t3.eldanex.gui.profiler;

import org.bson.Document;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.profiler.columns.ProfilerColumn;
import t3.utils.analytics.Analytics;
import t3.utils.stream.CommandBuilder;
import app.utils.document.RootNode;
import t3.utils.widgets.SwtUtils;

/**
 * "View Full JSON" action is tracked here. It opens the full JSON view of the
 * currently selected document.
 */
class ViewJsonListener extends SelectionAdapter
{
	final DocumentsPanel panel;

	ViewJsonListener( DocumentsPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		RootNode doc = panel.getSelectedDocument();
		// With no row selected nothing happens, and no analytics event is logged.
		if ( null != doc )
		{
			Analytics.INSTANCE.logQueryProfilerOpenViewFullJson();

			Document parsed = CommandBuilder.toDocument( doc );

			// The generated command column is left out of the JSON that is shown.
			parsed.remove( ProfilerColumn.GENERATED_COMMAND.getFieldName() );

			SwtUtils.showDocument( panel.parent.getShell(), parsed );
		}
	}
}
