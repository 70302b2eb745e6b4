/*
 * Builds the borderless, semi-transparent black shell that covers the main window during a tour;
 * TourController later sets its region so that only the spotlighted area shows through. Whenever
 * this shell gains focus, the listener added here runs focusAction, which the controller supplies
 * to hand focus back to the tour popup.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.gui.theming.ThemeSettings;

class FocusGuard extends PopupDialog {
  final Runnable focusAction;


  public FocusGuard( Shell parent, Runnable focusAction ) {
    super( parent, 0, 0 );
    setShellStyle( SWT.NO_TRIM | SWT.RESIZE );
    
    this.focusAction = focusAction;
  }

  
  @Override
  protected void configureShell(Shell newShell) {
    newShell.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_BLACK ) );
    // Alpha runs from 0 to 255: in dark theme it is 200 on Windows and 240 elsewhere, and in light
    // theme it is 175.
    newShell.setAlpha( ThemeSettings.INSTANCE.isDarkTheme() 
                         ? ( Platform.isWindows() ? 200 :  240 )
                         : 175 );

    newShell.addFocusListener( new DimmingShellFocusListener( this ) );
  }


  protected Composite createBody(Composite parent) {
    return null;
  }
  
  
  protected Control createContents(Composite parent) {
    return createBody( parent );
  }
  
  
  protected Point getInitialSize() { return new Point( width, height ); }
}
