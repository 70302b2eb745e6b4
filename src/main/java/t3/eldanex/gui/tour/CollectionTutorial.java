/*
 * Runs a guided tour of the collection viewer as one shared instance, built by init and fetched
 * with getInstance. Each show method renders only when the inherited step counter matches its
 * step, 0 through 4 or stepCount for the finish, and the tour is still open. Numbered steps fill
 * in the popup text right away but defer the overlay cut-out and popup anchoring until the target
 * widget is ready. The welcome and finish screens center the popup on the shell around a one-pixel
 * hole.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.ApplicationLinks;
import t3.utils.gui.images.IconName;
import t3.utils.widgets.SwtUtils;

public class CollectionTutorial extends TourController {
	/**
	 * Null until init is called.
	 */
	private static CollectionTutorial instance = null;
	/**
	 * A second call is ignored, so the tour stays bound to the first shell.
	 */
	public static void init(Shell shell) {
		if (instance==null)
			instance=new CollectionTutorial(shell);
	}
	
	public static CollectionTutorial getInstance() {
		return instance;
	}
	
	private CollectionTutorial(Shell shell) {
		super(shell,
				5,
				IconName.GlobalToolBarCollection,
				"Start querying",
				"Welcome to the Collection Viewer",
				ApplicationLinks.COLLECTION_VIEWER_HELP.getUrl());
	}
	
	public void showWelcome() {
		if (getStep()==0 && !closed) {
			SwtUtils.runInUiThread(()->{
			// start runs inside the UI task, before the popup text is set and placed.
			start();
			popup.setTitle("Welcome to the Collection Viewer");
			popup.setBody("Learn how to explore collections and manage your data in four short steps.");
			Rectangle bounds = shell.getBounds();
			// Shell bounds (0,0,1000,700) and a 320×180 popup give (340,260): 500-160 and 350-90,
			// which centers the popup.
			Rectangle outerWindow = new Rectangle(bounds.x+bounds.width/2-popup.width/2,bounds.y+bounds.height/2-popup.height/2,popup.width,popup.height);
			cutOutHighlight(new Rectangle(bounds.x+bounds.width/2,bounds.y+bounds.height/2,1,1));
			highlight(outerWindow,Anchor.NONE);
			});
		}
	}
	
	public void showFilterStep(Composite filterBar) {
		if (getStep()==1 && !closed) {
			popup.setTitle("Filter your data");
			popup.setBody("Browse the entire collection, or write your own query to filter the data you need. Custom JavaScript and parameters are supported for advanced use.");
			SwtUtils.runWhenReady(filterBar,()->{
				Point loc = filterBar.toDisplay(0,0);
				Rectangle bounds = filterBar.getBounds();
				// Grows the frame by one pixel on each side so the outline sits just outside the
				// filter bar.
				Rectangle innerWindow = new Rectangle(loc.x-1,loc.y-1,bounds.width+2,bounds.height+2);
				cutOutHighlight(innerWindow);
				highlight(innerWindow,Anchor.BOTTOM);
			});
		}
	}
	
	public void showQueryStep(Composite queryButton) {
		if (getStep()==2 && !closed) {
			popup.setTitle("Create and run complex queries in minutes");
			popup.setBody("Visual Query Builder helps you to create complex queries in minutes.");
			SwtUtils.runWhenReady(queryButton,()->{
				Point loc = queryButton.toDisplay(0,0);
				Rectangle bounds = queryButton.getBounds();
				// The width is not grown here, so the frame starts one pixel left of the button
				// and stops one pixel short of its right edge.
				Rectangle innerWindow = new Rectangle(loc.x-1,loc.y-1,bounds.width,bounds.height+2);
				cutOutHighlight(innerWindow);
				highlight(innerWindow,Anchor.BOTTOM_RIGHT);
			});
		}
	}
	
	public void showRunStep(ToolBar toolbar) {
		if (getStep()==3 && !closed) {
			popup.setTitle("Run, save, and manage your queries");
			popup.setBody("Run your queries, save, and load your most used queries, and copy and paste them for use in other tools.");
			SwtUtils.runWhenReady(toolbar,()->{
				Point loc = toolbar.toDisplay(0,0);
				Rectangle bounds = toolbar.getBounds();
				// Sums only the tool items' widths instead of using the toolbar's width; items 24,
				// 24 and 30 wide give 78, so the frame is 80 wide.
				int w = 0;
				for (ToolItem item:toolbar.getItems())
					w+=item.getBounds().width;
				Rectangle innerWindow = new Rectangle(loc.x-1,loc.y-1,w+2,bounds.height+2);
				cutOutHighlight(innerWindow);
				highlight(innerWindow,Anchor.BOTTOM);
			});
		}
	}
	
	public void showResultsStep(Composite queryResults) {
		if (getStep()==4 && !closed) {
			popup.setTitle("Explore the results");
			popup.setBody("Explore your data and customize the way you browse it. Add data, remove data, or edit data. Access data using ready-made code for the most popular scripting languages.");
			SwtUtils.runWhenReady(queryResults,()->{
				Point loc = queryResults.toDisplay(0,0);
				Rectangle bounds = queryResults.getBounds();
				Rectangle innerWindow = new Rectangle(loc.x-1,loc.y-1,bounds.width+2,bounds.height+2);
				cutOutHighlight(innerWindow);
				highlight(innerWindow,Anchor.TOP);
			});
		}
	}
	
	public void showFinished() {
		// Matches when the counter equals stepCount rather than a fixed number.
		if (getStep()==stepCount && !closed) {
			SwtUtils.runInUiThread(()->{
			popup.setTitle("All set!");
			popup.setBody("You are ready to start querying. Learn more about how to use this tool in our Knowledge Base.");
			Rectangle bounds = shell.getBounds();
			Rectangle outerWindow = new Rectangle(bounds.x+bounds.width/2-popup.width/2,bounds.y+bounds.height/2-popup.height/2,popup.width,popup.height);
			cutOutHighlight(new Rectangle(bounds.x+bounds.width/2,bounds.y+bounds.height/2,1,1));
			highlight(outerWindow,Anchor.NONE);
			});
		}
	}
	
	@Override
	public TutorialKind getTourTarget() {
		return TutorialKind.COLLECTION;
	}
	
}
