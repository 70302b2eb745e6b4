/*
 * Creates a horizontally filling combo for choosing a save location and marks it while the shared
 * readOnly flag is true. On Linux the combo sits in a padded wrapper composite whose background
 * turns red. Elsewhere the combo's paint handler sets a tooltip and draws a red outline. The flag
 * is read only during painting, so the marking changes only when the control repaints.
 */
package app.utils.connman;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class SaveLocationCombo
{
  private final String readOnlyMessage = "You do not have the rights to save at the selected location.";

  private final Combo  combo;
  
  public SaveLocationCombo(Composite parent, AtomicBoolean readOnly)
  {
    this(parent, readOnly, 1);
  } 
  
  public SaveLocationCombo(Composite parent, AtomicBoolean readOnly, int span)
  {
    var parentControl = parent;
    if (Platform.isLinux())
    {
      parentControl = new Composite(parent, SWT.NONE);
      parentControl.setLayout(GridLayoutBuilder.createCompact().padding(1, 1, 1, 1).build());
      parentControl.setLayoutData(GridDataBuilder.createHorizontal().span(span, 1).build());
      // The wrapper takes the requested span in the parent grid, so the combo spans one column
      // inside it.
      span = 1;
    }

    combo = (Combo) WidgetFactory2.COMBO.create(parentControl);
    combo.setLayoutData(GridDataBuilder.createHorizontal().grab(true, false).span(span, 1).build());

    // After each selection, the parent is laid out again with all descendants, so sizes follow the
    // new text.
    combo.addListener(SWT.Selection, e -> combo.getParent().layout(true, true));

    if (Platform.isLinux())
    {
      Color color1 = parentControl.getBackground(), color2 = parentControl.getDisplay().getSystemColor(SWT.COLOR_RED);
      parentControl.addListener(SWT.Paint, e -> combo.getParent().setBackground(readOnly.get() ? color2 : color1));
    }
    else
    {
      combo.addListener(SWT.Paint, e -> {
        combo.setToolTipText(readOnly.get() ? readOnlyMessage : "");
        if (!readOnly.get())
          return;
        var gc = e.gc;
        gc.setForeground(combo.getDisplay().getSystemColor(SWT.COLOR_RED));
        // Windows gets a full-size rectangle; other platforms get a rounded one inset three pixels
        // horizontally.
        if (Platform.isWindows())
          gc.drawRectangle(e.x, e.y, e.width - 1, e.height - 1);
        else
          gc.drawRoundRectangle(e.x + 3, e.y, e.width - 7, e.height - 4, 10, 10);
      });
    }
  }
  
  public Combo getCombo()
  {
    return combo;
  }
}
