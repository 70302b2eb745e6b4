package t3.eldanex.gui.tour;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;

/**
 *  A simple dialog box with a predictable size, to be implemented by the application's tours.
 */
public abstract class PopupDialog extends Window {
  /**
   * width is fixed at construction, while height is left changeable.
   */
  protected final int width;
  protected int height;

  /**
   * Falls back to system white when the theme lacks "primary-background". Display.getCurrent() is
   * null off the UI thread, so instances must be created there.
   */
  protected Color backgroundColor = Theme.getColor( "primary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE) );

  
  /**
   *  Creates a new popup.
   * 
   *  @param parent a reference to another display widget to determine where this popup pops up.
   *  @param width  width of the popup window.
   *  @param height height of the popup window.
   */
  protected PopupDialog( Shell parent, int width, int height ) {
    super( parent );
    
    this.width  = width;
    this.height = height;
  }

  
  
  /**
   *  Sets the bounds of this popup.
   *  
   *  @param newBounds new bounds for this popup window.
   */
  public void applyBounds( Rectangle newBounds ) {
    // Each positioning method returns silently when SwtUtils.isUnusable rejects the shell.
    Shell window = getShell();
    if ( SwtUtils.isUnusable( window ) ) return;
    
    window.setLocation( newBounds.x, newBounds.y );
    // Only the shell is resized. The width and height fields keep their values, so getWidth and
    // getHeight do not follow this call.
    window.setSize( newBounds.width, newBounds.height );
  }
  
  
  
  /**
   *  Moves the popup to the location and changes the size of the popup.
   *  
   *  @param x horizontal location of the popup.
   *  @param y vertical location of the popup.
   *  @param w new width of the popup.
   *  @param h new height of the popup.
   */
  public void setBounds( int x, int y, int w, int h ) {
    Shell window = getShell();
    if ( SwtUtils.isUnusable( window ) ) return;
    
    window.setLocation( x, y );
    window.setSize( w, h );
  }
  
  
  
  /**
   *  Sets the screen position of this popup.
   *  
   *  @param x horizontal location of the popup.
   *  @param y vertical location of the popup.
   */
  public void setPosition( int x, int y ) {
    Shell window = getShell();
    if ( SwtUtils.isUnusable( window ) ) return;
    
    window.setLocation( x, y );
  }
  
  
  
  /**
   *  Moves the popup to the location.
   *  
   *  @param topLeftCorner new position of this popup on the screen.
   */
  public void moveTo( Point topLeftCorner ) {
    Shell window = getShell();
    if ( SwtUtils.isUnusable( window ) ) return;

    window.setLocation( topLeftCorner.x, topLeftCorner.y );
  }

  
  
  /**
   *  @return the width of this popup.
   */
  public int getWidth() { return width; }

  
  
  /**
   *  @return the height of this popup.
   */
  public int getHeight() { return height; }
}
