/*
 * Drives a tour of steps 0 to 5 plus a closing all-set step at index 6, each shown by its own
 * public method that the owning screens call with the widget to spotlight. Every show method first
 * checks that the popup's current step equals its own index and that the tour is not closed.
 * Through SwtUtils.runOnUiThread it then sets the popup text and computes a screen-coordinate
 * rectangle. It dims everything but that rectangle with cutOutHighlight and places the popup with
 * highlight. Only the welcome step calls start, so it must run before any other step can appear.
 * The step counter itself lives in the popup.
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

/**
 *  Implements a feature tour of IntelliShell.
 * 
 */
public class IntelliShellTour extends TourController {
  /**
   * Single shared tour; stays null until initialize is called.
   */
  private static IntelliShellTour instance;

  
  /**
   *  Initializes the tour controller. 
   */
  public static void initialize(Shell shell) {
    // Later calls are ignored, so the tour stays bound to the first shell passed.
    if (instance == null) { instance = new IntelliShellTour( shell ); }
  }
  
  
  /**
   * Returns null if initialize has not run yet.
   */
  public static IntelliShellTour getInstance() { return instance; }
  
  
  
  /**
   *  Hidden constructor to implement the singleton pattern.
   */
  private IntelliShellTour(Shell shell) {
    // Six steps, so showAllSetStep matches at step index 6.
    super( shell, 6, IconName.GlobalToolBarIntelliShell, "Start scripting", 
           "Welcome to IntelliShell", ApplicationLinks.GETTING_STARTED.getUrl() );
  }

  
  
  public void showWelcomeStep() {
    // Acts only on step 0 of an open tour; once the tour has advanced, calls do nothing.
    if (getStep() != 0 || closed) return; 

    SwtUtils.runOnUiThread( () -> {
      // start is guarded by the started flag, so the guard shells and popup open only once.
      start();
      popup.setTitle( "Welcome to IntelliShell" );
      popup.setBody( "Learn how to master the most powerful custom MongoDB shell in five short steps." );

      Rectangle shellBounds = shell.getBounds();
      // Centers the popup on the shell: with shell x 100, width 1000 and popup width 400, x is 100
      // + 500 - 200 = 400; y is found the same way.
      Rectangle popupBounds = new Rectangle( shellBounds.x + shellBounds.width / 2 - popup.width / 2,
                                             shellBounds.y + shellBounds.height / 2 - popup.height / 2,
                                             popup.width, popup.height );
      // A 1x1 cut-out at the shell center leaves the whole window dimmed; that pixel lies under
      // the centered popup.
      cutOutHighlight( new Rectangle( shellBounds.x + shellBounds.width / 2, shellBounds.y + shellBounds.height/ 2, 1, 1 ) );
      // Passes the centered popup bounds with Anchor.NONE, unlike the widget steps, which pass the
      // spotlighted widget and a side.
      highlight( popupBounds, Anchor.NONE );
    } );
  }
  
  
  
  public void showWriteScriptsStep(Composite scriptEditor) {
    // Acts only at step 1.
    if (getStep() != 1 || closed) return; 

    SwtUtils.runOnUiThread( () -> {
      popup.setTitle( "Write powerful scripts" );
      popup.setBody( "Create powerful scripts to browse and edit the data stored in your MongoDB database. " + 
                     "Formatting options, powerful autocompletion, and a syntax guide to get you started are available at a glance." );
      
      // toDisplay turns the editor's top-left corner into screen coordinates, which
      // cutOutHighlight needs because it subtracts the shell's screen position.
      Point location = scriptEditor.toDisplay(0, 0);
      Rectangle editor = scriptEditor.getBounds();
      // Grows the box by one pixel per side: an editor at (200, 150) sized 600x400 gives (199,
      // 149, 602, 402).
      Rectangle editorBounds = new Rectangle( location.x - 1, location.y - 1, editor.width + 2, editor.height + 2 );

      cutOutHighlight( editorBounds );
      // The same rectangle drives both the cut-out and the popup placement, so the two stay
      // aligned.
      highlight( editorBounds, Anchor.BOTTOM );
    } );
  }

  
  
  
  public void showVisualBuilderStep(ToolBar scriptToolbar, ToolItem aggregationButton) {
    // Acts only at step 2.
    if (getStep() != 2 || closed) return; 

    SwtUtils.runOnUiThread( () -> {
      popup.setTitle( "Create powerful scripts in a visual way" );
      popup.setBody( "Visual Query Builder helps you to create complex scripts in minutes." );
      
      Point location = scriptToolbar.toDisplay(0, 0);
      // ToolItem bounds are relative to the toolbar, so the item's x is added to the toolbar's
      // screen x below.
      Rectangle aggregationBox = aggregationButton.getBounds();
      // With the toolbar at (300, 80) and the item at x 48 sized 24x22, the box is (347, 79, 26,
      // 24); the item's own y is not used.
      Rectangle aggregationBoxBounds = new Rectangle( location.x + aggregationBox.x - 1, location.y - 1, 
                                                      aggregationBox.width + 2,  
                                                      aggregationBox.height
                                                        + 2 );

      cutOutHighlight( aggregationBoxBounds );
      highlight( aggregationBoxBounds, Anchor.BOTTOM_RIGHT );
    } );
  }
  
  
  public void showNaturalLanguageStep(ToolBar scriptToolbar, ToolItem aggregationButton) {
    // Acts only at step 3.
    if (getStep() != 3 || closed) return; 

    SwtUtils.runOnUiThread( () -> {
      popup.setTitle( "Automatically generate scripts using natural language" );
      popup.setBody( "Leverage the power of OpenAI\u2019s GPT technology to automatically generate the code you need using natural language." );
      
      Point location = scriptToolbar.toDisplay(0, 0);
      Rectangle aggregationBox = aggregationButton.getBounds();
      // Here the box starts at the toolbar's left edge rather than at the item's x; it takes the
      // item's width unchanged and adds two pixels only to the height.
      Rectangle aggregationBoxBounds = new Rectangle( location.x - 1, location.y - 1, 
                                                      aggregationBox.width,  
                                                      aggregationBox.height + 2 );

      cutOutHighlight( aggregationBoxBounds );
      highlight( aggregationBoxBounds, Anchor.BOTTOM_RIGHT );
    } );
  }
  
  
  
  /**
   * Passes a step the tab has nothing to show for: on to the next step when onward, else back.
   */
  public void passStep(boolean onward) {
    // Unlike the show methods, this checks neither the step nor the closed flag, and does not go
    // through runOnUiThread.
    if (onward) popup.nextStep(); else popup.previousStep();
  }
  
  
  
  public void showRunSaveStep(ToolBar scriptToolbar) {
    // Acts only at step 4.
    if (getStep() != 4 || closed) return; 

    SwtUtils.runOnUiThread( () -> {
      popup.setTitle( "Run, save, and manage your scripts" );
      popup.setBody( "Run your scripts, save, and load your most used scripts. Query Assist " +
                     "augments your queries and allows for much better management of the results." );
      
      Point location = scriptToolbar.toDisplay(0, 0);
      // Uses the size of the whole toolbar, so every button on it is left undimmed.
      Rectangle runBox = scriptToolbar.getBounds();
      Rectangle runBoxBounds = new Rectangle( location.x - 1, location.y - 1, runBox.width + 2, runBox.height + 2 );

      cutOutHighlight( runBoxBounds );
      highlight( runBoxBounds, Anchor.BOTTOM );
    } );
  }
  
  
  
  public void showExploreStep(Composite resultsTable) {
    // Acts only at step 5, the last widget step.
    if (getStep() != 5 || closed) return; 

    SwtUtils.runOnUiThread( () -> {
      popup.setTitle( "Explore the results" );
      popup.setBody( "Explore the data returned by the MongoDB Shell. By running your queries " +
                     "with Query Assist, get an enhanced view of your data in table, tree, and JSON format." );

      Point location = resultsTable.toDisplay(0, 0);
      Rectangle table = resultsTable.getBounds();
      // Same one-pixel growth on each side as the editor step.
      Rectangle tableBounds = new Rectangle( location.x - 1, location.y - 1, table.width + 2, table.height + 2 );

      cutOutHighlight( tableBounds );
      // Uses Anchor.TOP, where the other widget steps use BOTTOM or BOTTOM_RIGHT.
      highlight( tableBounds, Anchor.TOP );
    } );
  }
  
  
  
  public void showAllSetStep() {
    // Matches stepCount (6), one past the last widget step; it does not call start, so it shows
    // only on a tour the welcome step has opened.
    if (getStep() != stepCount || closed) return; 

    SwtUtils.runOnUiThread( () -> {
      popup.setTitle( "All set!" );
      popup.setBody( "You are ready to start writing scripts. Learn more about how to use this tool in our Knowledge Base." );

      Rectangle shellBounds = shell.getBounds();
      // Same centering and 1x1 cut-out as the welcome step.
      Rectangle popupBounds = new Rectangle( shellBounds.x + shellBounds.width / 2 - popup.width / 2,
                                             shellBounds.y + shellBounds.height / 2 - popup.height / 2,
                                             popup.width, popup.height );
      cutOutHighlight( new Rectangle( shellBounds.x + shellBounds.width / 2, shellBounds.y + shellBounds.height/ 2, 1, 1 ) );
      highlight( popupBounds, Anchor.NONE );
    } );
  }


  /**
   * Ties this tour to the IntelliShell page.
   */
  @Override
  public TutorialKind getTourTarget() { return TutorialKind.INTELLISHELL; }
}
