/*
 * Runs the four-step tour of the SQL query tool, using one shared instance created on the first
 * init call. Host code calls each showX method as its part of the screen becomes available. Each
 * method acts only when the tour's current step matches its own number and the tour is still open,
 * so calls made out of turn do nothing. Each step sets the panel's title and text, passes an
 * outline rectangle to cutOutHighlight and passes the panel rectangle with an anchor to highlight.
 * The welcome and final steps have no target, so they centre the panel on the shell and outline a
 * single pixel at its middle.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.ApplicationLinks;
import t3.utils.gui.images.IconName;
import t3.utils.widgets.DpiScale;

public class SqlQueryTour extends TourController {
	
	/**
	 * Shared tour, null until init is called.
	 */
	private static SqlQueryTour instance;
	
	/**
	 * Later calls keep the first instance, whatever shell they pass.
	 */
	public static void init(Shell parent) {
		if (instance == null)
			instance = new SqlQueryTour(parent);
	}

	public static SqlQueryTour getInstance() {
		return instance;
	}
	
	private SqlQueryTour(Shell parent) {
		// Passes step count 4, the SQL toolbar icon, the final button label, the header text and
		// the URL from ApplicationLinks.sqlQueryTool.
		super(parent, 4, IconName.GlobalToolBarSQL, "Start querying", "Welcome to the SQL Query tool", ApplicationLinks.sqlQueryTool.getUrl());
	}
	
	/**
	 * Acts only at step 0 of an open tour; the work is deferred through DpiScale.runLater and
	 * begins with start().
	 */
	public void showWelcome() {
		if (getStep() == 0 && !closed) {
			DpiScale.runLater( () -> {
				start();
				
				popup.setTitle("Welcome to the SQL Query tool");
				popup.setBody("Write queries using familiar SQL syntax to browse and manage your MongoDB database.");
				
				Rectangle shellBounds = shell.getBounds();
				// Centres the panel on the shell: with shell x 100, width 800 and a panel width of
				// 354, x is 100 + 400 - 177 = 323; y is worked out the same way from the heights.
				Rectangle popupBounds = new Rectangle(shellBounds.x + (shellBounds.width / 2) - (popup.width / 2), shellBounds.y + (shellBounds.height / 2) - (popup.height / 2), popup.width, popup.height);
				// A 1x1 outline at the shell's centre gives the cut-out no real target; it is
				// paired with Anchor.NONE because the panel has nothing to sit beside.
				Rectangle noOutline = new Rectangle(shellBounds.x + (shellBounds.width / 2), shellBounds.y + (shellBounds.height / 2), 1, 1);
				
				cutOutHighlight(noOutline);
				highlight(popupBounds, Anchor.NONE);
			});
		}
	}
	
	/**
	 * Step 1 points at the SQL editor; title and body are set at once, while the geometry waits
	 * for the editor through DpiScale.runWhenReady.
	 */
	public void showEditorStep(Composite sqlEditor) {
		if (getStep() == 1 && !closed) {
			popup.setTitle("Write your SQL statements");
			popup.setBody("If you're new to MongoDB but are familiar with SQL, the SQL editor translates SQL into MongoDB queries. Get autocompletion, formatting options, and a syntax guide at a glance.");
			
			DpiScale.runWhenReady(sqlEditor, () -> {
				// toDisplay(0, 0) gives the editor's screen position, because getBounds x and y
				// are relative to the parent; only the size is taken from getBounds.
				Point sqlLocation = sqlEditor.toDisplay(0, 0);
				Rectangle sqlBounds = sqlEditor.getBounds();
				// Grows the outline by one pixel on each side: an editor at (200, 150) sized
				// 400x300 gives (199, 149, 402, 302).
				Rectangle limitOutline = new Rectangle(sqlLocation.x - 1, sqlLocation.y - 1, sqlBounds.width + 2, sqlBounds.height + 2);
				
				cutOutHighlight(limitOutline);
				highlight(limitOutline, Anchor.BOTTOM);
			});
		}
	}

	public void showToolbarStep(ToolBar toolBar) {
		// Step 2 outlines the toolbar the same way and asks for the panel below it.
		if (getStep() == 2 && !closed) {
			popup.setTitle("Run, save, and manage your statements");
			popup.setBody("Run your SQL queries, save, and load your most used queries. Please note, you can only run one SQL query at a time.");
			
			DpiScale.runWhenReady(toolBar, () -> {
				Point sqlLocation = toolBar.toDisplay(0, 0);
				Rectangle sqlBounds = toolBar.getBounds();
				Rectangle toolbarOutline = new Rectangle(sqlLocation.x - 1, sqlLocation.y - 1, sqlBounds.width + 2, sqlBounds.height + 2);
				
				cutOutHighlight(toolbarOutline);
				highlight(toolbarOutline, Anchor.BOTTOM);
			});
		}
	}
	
	public void showResultsStep(Composite sqlResultsEditor) {
		// Step 3 outlines the results area and asks for the panel above it.
		if (getStep() == 3 && !closed) {
			popup.setTitle("Explore the results");
			popup.setBody("Explore your data, see how it\u2019s parsed into MongoDB query format, and export ready to use code in multiple scripting languages.");
			
			DpiScale.runWhenReady(sqlResultsEditor, () -> {
				Point limitLocation = sqlResultsEditor.toDisplay(0, 0);
				Rectangle limitBounds = sqlResultsEditor.getBounds();
				Rectangle limitOutline = new Rectangle(limitLocation.x - 1, limitLocation.y - 1, limitBounds.width + 2, limitBounds.height + 2);
				
				cutOutHighlight(limitOutline);
				highlight(limitOutline, Anchor.TOP);				
			});
		}
	}
	
	public void showFinalStep() {
		// Acts only once the tour has reached its final step index.
		if (getStep() == stepCount && !closed) {
			DpiScale.runLater(() -> {
				popup.setTitle("All set!");
				popup.setBody("You are ready to query your MongoDB database using SQL syntax. Learn more about how to use this tool in our Knowledge Base.");
				
				Rectangle shellBounds = shell.getBounds();
				Rectangle popupBounds = new Rectangle(shellBounds.x + (shellBounds.width / 2) - (popup.width / 2), shellBounds.y + (shellBounds.height / 2) - (popup.height / 2), popup.width, popup.height);
				Rectangle noOutline = new Rectangle(shellBounds.x + (shellBounds.width / 2), shellBounds.y + (shellBounds.height / 2), 1, 1);
				
				cutOutHighlight(noOutline);
				highlight(popupBounds, Anchor.NONE);
				
				// Called last, so the height is fitted to the final step's text after it is set.
				popup.resizeToContent();
			});
		}
	}
	
	/**
	 * TourStepDialog.close passes this kind to analytics to label the step durations it logs.
	 */
	@Override
	public TutorialKind getTourTarget() {
		return TutorialKind.SQL;
	}

}
