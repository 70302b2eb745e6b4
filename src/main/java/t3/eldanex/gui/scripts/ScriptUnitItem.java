/*
 * Links a ScriptJobUnit to its position and CTabItem in the UI and supplies that unit's label and
 * tooltip text.
 */
package t3.eldanex.gui.scripts;

import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class ScriptUnitItem implements UnitLabelProvider {

	// Field names are referenced by the XStream aliases in ScriptJob.registerConverters
	private ScriptJobUnit TD;

	private int WU;

	/**
	 * Null until setTabItem is called.
	 */
	private CTabItem WV;

	public ScriptUnitItem(final int unitNo, final ScriptJobUnit unit) {

		this.WU = unitNo;
		this.TD = unit;
	}

	@Override
	public String getLabelText() {

		// Read from the unit's current UnitSourceLabel, so it follows setSource.
		return TD.getLabel().getDisplayName();
	}

	@Override
	public StyledString getStyledLabel() {

		return TD.getSource().getStyledDisplayName();
	}

	@Override
	public String getTooltip() {

		// The tooltip is empty without a target, the stored invalid path for an invalid target,
		// and the target description otherwise.
		if(Objects.isNull(TD.getTarget())) {
			return "";
		}
		if(!TD.getTarget().isValid()) {
			return TD.getTarget().getInvalidPath();
		}
		return TD.getTarget().describe();
	}

	@Override
	public String getDescription() {

		// Same text as getLabelText.
		return TD.getLabel().getDisplayName();
	}

	public int getIndex() {

		return this.WU;
	}

	public CTabItem getTabItem() {

		return this.WV;
	}

	public void setIndex(final int unitNo) {

		this.WU = unitNo;
	}

	public void setTabItem(final CTabItem containerTab) {

		this.WV = containerTab;
	}

	public ScriptJobUnit getUnit() {

		return this.TD;
	}
}
