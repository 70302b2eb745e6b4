package t3.eldanex.gui.teamsharing;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabSettings;

/**
 * The saved state of the Team Sharing tab; restoring it shows the (one) Team Sharing tab again.
 */
public class TeamSharingSettings extends TabSettings {

	public TeamSharingSettings() {
	}

	public TeamSharingSettings(Map<String, Object> map) {
		super(map);
	}

	@Override
	public String getType() {
		return "TeamSharingTab";
	}

	@Override
	public Stateful createPage(TabContext context) {
		return TeamSharingTab.getInstance((Composite) context.getParameter("parent"));
	}
}
