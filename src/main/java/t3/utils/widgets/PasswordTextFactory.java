/*
 * Creates a bordered Text widget that hides typed characters behind an echo character chosen per
 * platform.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import app.utils.Platform;

class PasswordTextFactory
  extends WidgetFactory2
{
  public Text createPasswordText(Composite parent)
  {
    // macOS and Windows get code point 9679 as the echo character; all other platforms get 42.
    int mask = !Platform.isMac() && !Platform.isWindows() ? 42 : 9679;

    Text passwordText = new Text(parent, SWT.BORDER);
    passwordText.setEchoChar((char)mask);

    return passwordText;
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createPasswordText(parent);
  }
}
