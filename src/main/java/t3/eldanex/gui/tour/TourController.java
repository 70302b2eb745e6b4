package t3.eldanex.gui.tour;

import com.sun.jna.platform.win32.User32;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.Platform;
import app.utils.ReflectionUtil;
import t3.utils.gui.images.IconName;
import t3.utils.widgets.SwtUtils;

/**
 * Base class for feature tours. It combines a dimming shell (focusGuard), a second guard window
 * (mouseGuard) and the step popup, which holds the step counter.
 */
public abstract class TourController {
  protected final Shell shell;
  protected final FocusGuard focusGuard;
  protected final HighlightPopup mouseGuard;
  protected TourStepDialog popup;
  /**
   * The step whose region was last built. Starting at -1 makes the first cutOutHighlight call
   * build a region.
   */
  private int  lastStep = -1;
  
  protected final int stepCount;
  
  protected boolean started = false;
  protected boolean closed  = false;
  
  /**
   * Set by refresh(true) to force a rebuild even when the step has not changed. lastUpdateTime
   * limits how often these rebuilds run on Windows.
   */
  private boolean repaintPending = false;
  private long lastUpdateTime    = 0;


  /**
   *  Height of the title bar, between the top of the main window and its client area.
   */
  protected final static int topInset = Platform.isWindows() 
                                      ? (User32.INSTANCE.GetSystemMetrics(33) + User32.INSTANCE.GetSystemMetrics(4) + User32.INSTANCE.GetSystemMetrics(92))
                                      : SwtUtils.scaleDpi(29);
  
  /**
   *  Width of the window border at the sides of the main window.
   */
  private final static int sideInset       = Platform.isWindows() ? SwtUtils.scaleDpiOffset(7) : 0;

  /**
   * The border appears on both the left and right sides.
   */
  private final static int horizontalInset = 2 * sideInset;

  /**
   * A single thread that only delays region rebuilds. Its tasks hop back to the UI thread.
   */
  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  
  
  /** 
   *  Callbacks registered by key, run when the tour reaches the matching step.
   */
  private final HashMap actions = new HashMap();


  /**
   *  Handles and prepares the appearance of feature tour popups.
   */
  protected TourController( Shell shell, 
                            int stepCount,
                            IconName icon, 
                            String buttonText, 
                            String title,
                            String learnMoreLink ) {
    this.shell = shell;
    this.stepCount = stepCount;
    
    Runnable openLink = () -> Program.launch( learnMoreLink );
    // Always returns focus to the popup shell, and does nothing once the popup has no shell.
    Runnable refocus  = () -> SwtUtils.runOnUiThread( () -> { if ( popup != null && (popup.getShell()) != null ) popup.getShell().forceFocus(); } );
    
    focusGuard = new FocusGuard( shell, refocus );
    mouseGuard = new HighlightPopup( shell, refocus );
    popup = new TourStepDialog( this, 
                               shell, 
                               stepCount,
                               buttonText,
                               title, 
                               icon,
                               this::close, 
                               openLink );
  }
  
  
  
  /**
   *  Draws a shape over the window surface to dim the system user interface, while
   *  leaving the specified box visible.
   *  
   *  @param visibleArea outline of an area where we will not draw a shape over.
   */
  protected void cutOutHighlight(Rectangle visibleArea) {
    // shellBounds is in screen coordinates. The region built below is relative to the guard shell,
    // which is placed at the same origin.
    Rectangle shellBounds = shell.getBounds();
    // In Mac full screen, the covered area is extended 100 pixels upward.
    if ( Platform.isMac() && shell.getFullScreen() ) {
      shellBounds.y      -= 100;
      shellBounds.height += 100;
    }

    // Keeps the dimming shell on the main window's origin on every call, even when the region is
    // not rebuilt.
    focusGuard.getShell().setLocation( shellBounds.x, shellBounds.y );
    
    // On Windows, a forced repaint within 250 ms of the last one is retried after 125 ms instead.
    // The retry goes through this same check again.
    if ( Platform.isWindows() && repaintPending 
          && System.currentTimeMillis() - lastUpdateTime <= 250 ) {
      if ( ! scheduler.isShutdown() )
        scheduler.schedule( 
          () -> SwtUtils.runOnUiThread( () -> cutOutHighlight( visibleArea ) ),
          125, TimeUnit.MILLISECONDS );
      return;
    }
    
    // The region is rebuilt only when the step changed or a repaint was requested. Otherwise the
    // current region stays as it is.
    if ( lastStep != popup.getStep() || repaintPending ) {
      lastUpdateTime = System.currentTimeMillis();
      lastStep       = popup.getStep();
      repaintPending = false;
        
      Region region = new Region( shell.getDisplay() );
      if ( Platform.isWindows() ) {
        // On Windows the rectangle is added through addInPixels by reflection. Its values are
        // scaled to the device zoom with DPIUtil.pointToPixel, except topInset, which is passed as is.
        try {
          // Set a region to draw around
          ReflectionUtil.invokeMethod( "org.eclipse.swt.graphics.Region", region, "addInPixels", 
                        new Object[] { DPIUtil.pointToPixel( sideInset, DPIUtil.getDeviceZoom() ),
                                       topInset, /* top */
                                       DPIUtil.pointToPixel( shellBounds.width - horizontalInset, DPIUtil.getDeviceZoom() ), /* width */
                                       DPIUtil.pointToPixel( shellBounds.height - sideInset, DPIUtil.getDeviceZoom() )  - topInset } );
        } catch( Exception e ) {
          // A failure is logged and the whole tour is closed.
          Logger.error( e, "Could not display the inhibiting window during feature tour" );
          close();
        }
      } else {
        // Covers the shell minus the title bar and the side and bottom borders.
        region.add( new Rectangle( sideInset, 
                                   topInset, 
                                   shellBounds.width - horizontalInset, 
                                   shellBounds.height - topInset - sideInset ) );
      }

      // Moves the hole from screen coordinates into shell-relative coordinates.
      region.subtract( new Rectangle( visibleArea.x - shellBounds.x,
                                      visibleArea.y - shellBounds.y,  
                                      visibleArea.width, 
                                      visibleArea.height ) );
        
      // Cut corners
      Rectangle bounds = region.getBounds();
      // A Windows window that is not maximized gets a small polygon cut from each bottom corner, 7
      // pixels along each edge.
      if ( Platform.isWindows() && ! shell.getMaximized() ) {
        region.subtract( new int[] { sideInset, bounds.y + bounds.height,
                                     sideInset + 7, bounds.y + bounds.height,
                                     (sideInset*3 + 7) / 3 - (SwtUtils.needsRounding() ? 1 : 0), ((bounds.y + bounds.height)*3 - 7) / 3 - (SwtUtils.needsRounding() ? 1 : 0),
                                     sideInset, bounds.y + bounds.height - 7 } );
      
        // Cut another corner
        region.subtract( new int[] { bounds.x + bounds.width - 7, bounds.y + bounds.height,
                                     bounds.x + bounds.width, bounds.y + bounds.height,
                                     bounds.x + bounds.width, bounds.y + bounds.height - 7,  
                                     ((bounds.x + bounds.width) * 3 - 7) / 3 + 1, ((bounds.y + bounds.height) * 3 - 7) / 3 } );
      } else if ( ! shell.getFullScreen() ) {
        // The same corner cut with 6-pixel legs. For example, a bottom edge at 800 gives the inner
        // point (3, (2400 - 6) / 3) = (3, 798).
        region.subtract( new int[] { 0, bounds.y + bounds.height,
                                     6, bounds.y + bounds.height,
                                     3, ((bounds.y + bounds.height) * 3 - 6) / 3,
                                     0, bounds.y + bounds.height - 6 } );
      
        // Cut another corner
        region.subtract( new int[] { bounds.x + bounds.width - 6, bounds.y + bounds.height,
                                     bounds.x + bounds.width, bounds.y + bounds.height,
                                     bounds.x + bounds.width, bounds.y + bounds.height - 6,  
                                     ((bounds.x + bounds.width) * 3 - 6) / 3, ((bounds.y + bounds.height) * 3 - 6) / 3 } );
      }
        
      // The dimming shell's shape changes only here.
      Region oldRegion = focusGuard.getShell().getRegion();
      focusGuard.getShell().setRegion( region );
      if ( oldRegion != null && oldRegion != region ) oldRegion.dispose();
    }
  }
  
  
  
  /**
   *  @return the page in the shell associated with this tour. 
   */
  public abstract TutorialKind getTourTarget();
  
  
  
  /**
   *  Hide everything except for the highlighted area.
   *  
   *  @param visibleArea outline of an area where we will not draw a shape over.
   *  @param anchor      where to anchor the popup window in relation to the visible area.
   */
  protected void highlight(Rectangle visibleArea, Anchor anchor) {
    // The popup is placed first, then the mouse guard is shown over the same area.
    popup.showAt( visibleArea, anchor, shell );
    mouseGuard.showHighlight( visibleArea, anchor );
  }

  
  
  /**
   *  Start showing the tour popups.
   */
  protected void start() {
    // Repeat calls do nothing.
    if ( started ) return;
    
    started = true;
    focusGuard.open();
    mouseGuard.open();
    popup.open();
  }
  
  
  
  /**
   *  Stop showing the tour popups.
   */
  public void close() {
    // The shown code never resets closed, so after this every show method returns at once.
    focusGuard.close();
    popup.close();
    mouseGuard.close();
    scheduler.shutdownNow();
    
    closed = true;
  }
  
  
  
  /**
   *  @return the current step of the tour.
   */
  public int getStep() { return popup.getStep(); }
  
  
  
  /**
   *  Registers a function to call in the specified circumstances. 
   */
  public void registerAction(Integer onWhat, Runnable doWhat, Composite owningControl) {
    // Keyed by step number. A second registration with the same key replaces the first.
    actions.put( onWhat, doWhat );
    
    // Disposing the owning control closes the whole tour.
    if ( owningControl != null )
      owningControl.addDisposeListener( (DisposeEvent e) -> { close(); } );
  }
  
  
  
  /**
   *  Activates an action that was stowed earlier. No stowed action? That's okay.
   *  
   *  @param actionCode key of the action to run.
   */
  protected void runAction(Integer actionCode) {
    // Codes with no registered action are ignored.
    Runnable action = (Runnable)actions.get( actionCode );
    if ( action != null ) action.run();
  }

  
  
  /**
   *  Repaints this tour dialog.
   *  
   *  @param animate true to redraw the dimmed area even if the step is unchanged.
   */
  public void refresh(boolean animate) {
    // The OR keeps an earlier pending request, so refresh(false) never clears it.
    repaintPending |= animate;
    runAction( Integer.valueOf(popup.getStep()) );
  }
}
