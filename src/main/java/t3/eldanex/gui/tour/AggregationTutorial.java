/*
 * Runs a guided tour of the aggregation editor as one shared instance built by init. Each show
 * method acts only when the inherited step counter equals its own step and the tour is not closed,
 * so callers can call all of them and only the current step renders. Numbered steps set the popup
 * text at once, then wait for the target widget before cutting a hole in the overlay and anchoring
 * the popup beside it. Closing also requests the in-app aggregation tutorial for the active tab's
 * content.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.utils.ApplicationLinks;
import t3.utils.gui.images.IconName;
import t3.utils.tutorial.TutorialTarget;
import t3.utils.widgets.SwtUtils;

public class AggregationTutorial extends TourController {
	
	/**
	 * Stays null until init runs, so getInstance returns null before then.
	 */
	private static AggregationTutorial instance = null;
	
	/**
	 * Only the first call builds the tour; later shells are ignored.
	 */
	public static void init(Shell shell) {
		if (instance==null)
			instance=new AggregationTutorial(shell);
	}
	
	public static AggregationTutorial getInstance() {
		return instance;
	}
	
	@Override
	public void close() {
		// Skips everything when the tour is already marked closed.
		if (closed) return;
		// After the base close, the aggregation in-app tutorial is requested for the content of the
		// active tab, when there is one.
		super.close();
		if (AppWindow.getInstance().getTabManager()!=null && AppWindow.getInstance().getTabManager().getActiveContent()!=null)
			TutorialTarget.AGGREGATION.getInAppTutorial(AppWindow.getInstance().getTabManager().getActiveContent());
	}
	
	private AggregationTutorial(Shell shell) {
		super(shell,
				5,
				IconName.GlobalToolBarAggregation,
				"Get started",
				"Welcome to the Aggregation Editor",
				ApplicationLinks.AGGREGATION_EDITOR_HELP.getUrl());
	}
	
	public void showWelcome() {
		if (getStep()==0  && !closed) {
			// start and all popup layout run together inside the one UI task.
			SwtUtils.runInUiThread(()->{
			start();
			popup.setTitle("Welcome to the Aggregation Editor");
			popup.setBody("Learn to write complex aggregate queries with greater confidence and accuracy in just 4 steps.");
			Rectangle bounds = shell.getBounds();
			// Centers the popup on the shell: bounds (100,50,800,600) and a 300×200 popup give x =
			// 100+400-150 = 350 and y = 50+300-100 = 250; the cut-out is only a 1×1 point at the
			// center.
			Rectangle outerWindow = new Rectangle(bounds.x+bounds.width/2-popup.width/2,bounds.y+bounds.height/2-popup.height/2,popup.width,popup.height);
			cutOutHighlight(new Rectangle(bounds.x+bounds.width/2,bounds.y+bounds.height/2,1,1));
			highlight(outerWindow,Anchor.NONE);
			});
		}
	}
	
	
	public void showOperatorStep(Composite operatorEditor) {
		if (getStep()==1 && !closed) {
			// The text is set immediately; only the geometry waits for the editor, since it needs
			// the widget's screen position and size.
			popup.setTitle("Set the operator and write your query");
			popup.setBody("Select the stage operator and create queries that benefit from powerful autocompletion and advanced editing options. A guide to get you started is available at a glance.");
			SwtUtils.runWhenReady(operatorEditor,()->{
				Point loc = operatorEditor.toDisplay(0,0);
				Rectangle bounds = operatorEditor.getBounds();
				// Adds one pixel of margin on every side: a 200×40 editor at screen (50,60) gives
				// a frame of 202×42 at (49,59).
				Rectangle innerWindow = new Rectangle(loc.x-1,loc.y-1,bounds.width+2,bounds.height+2);
				cutOutHighlight(innerWindow);
				highlight(innerWindow,Anchor.BOTTOM);
			});
		}
	}
	
	public void showDebugStep(Composite pipeline) {
		if (getStep()==2 && !closed) {
			popup.setTitle("Make debugging easy");
			popup.setBody("Check the input and output of each stage, so that you’re sure your MongoDB aggregation query is on track.");
			SwtUtils.runWhenReady(pipeline,()->{
				Point loc = pipeline.toDisplay(0,0);
				Rectangle bounds = pipeline.getBounds();
				Rectangle innerWindow = new Rectangle(loc.x-1,loc.y-1,bounds.width+2,bounds.height+2);
				cutOutHighlight(innerWindow);
				// Anchored at the top, unlike the other numbered steps here.
				highlight(innerWindow,Anchor.TOP);
			});
		}
	}
	
	public void showPipelineStep(CTabFolder snippetsEditor) {
		if (getStep()==3 && !closed) {
			popup.setTitle("Get the full picture");
			popup.setBody("Get a full overview of the pipeline you are building. Manage queries one stage at a time, see how they are processed in that stage, and export your aggregation in multiple scripting languages.");
			SwtUtils.runWhenReady(snippetsEditor,()->{
				Point loc = snippetsEditor.toDisplay(0,0);
				// Frames only the tab strip: the width reaches the last tab's right edge plus 3
				// and the height is one tab plus 2, so the folder needs at least one tab.
				Rectangle bounds = snippetsEditor.getItem(snippetsEditor.getItemCount()-1).getBounds();
				Rectangle innerWindow = new Rectangle(loc.x-1,loc.y-1,bounds.x+bounds.width+3,bounds.height+2);
				cutOutHighlight(innerWindow);
				highlight(innerWindow,Anchor.BOTTOM);
			});
		}
	}
	
	public void showRunStep(Composite toolbar) {
		if (getStep()==4 && !closed) {
			popup.setTitle("Run and manage your aggregation");
			popup.setBody("Run and manage your pipeline, save, and load your most used queries.");
			SwtUtils.runWhenReady(toolbar,()->{
				Point loc = toolbar.toDisplay(0,0);
				Rectangle bounds = toolbar.getBounds();
				Rectangle innerWindow = new Rectangle(loc.x-1,loc.y-1,bounds.width+2,bounds.height+2);
				cutOutHighlight(innerWindow);
				highlight(innerWindow,Anchor.BOTTOM);
			});
		}
	}
	
	
	public void showFinished() {
		// Renders only when the counter equals stepCount, not a fixed step number.
		if (getStep()==stepCount && !closed) {
			SwtUtils.runInUiThread(()->{
			popup.setTitle("All set!");
			popup.setBody("You are ready to master aggregate queries. Learn more about how to use this tool in our Knowledge Base.");
			Rectangle bounds = shell.getBounds();
			Rectangle outerWindow = new Rectangle(bounds.x+bounds.width/2-popup.width/2,bounds.y+bounds.height/2-popup.height/2,popup.width,popup.height);
			cutOutHighlight(new Rectangle(bounds.x+bounds.width/2,bounds.y+bounds.height/2,1,1));
			highlight(outerWindow,Anchor.NONE);
			});
		}
	}
	
	@Override
	public TutorialKind getTourTarget() {
		return TutorialKind.AGGREGATION;
	}
	
}
