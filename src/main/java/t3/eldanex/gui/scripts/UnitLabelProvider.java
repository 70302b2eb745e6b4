/*
 * Text, tooltip and styled label that the UI shows for one unit.
 */
package t3.eldanex.gui.scripts;

import org.eclipse.jface.viewers.StyledString;

public interface UnitLabelProvider {

	public String getLabelText();

	public String getTooltip();

  String getDescription();

  StyledString getStyledLabel();

}
