/*
 * Styler that sets a text range's font to the bold variant of JFace's default registry font.
 */
package app.utils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class BoldStyler extends StyledString.Styler {

  @Override
  public void applyStyles(TextStyle textStyle) {
    textStyle.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
  }

}
