/*
 * Tab settings for the roles tab: reports version 1, type key "RolesTab" and the ROLES_TAB
 * feature, and builds its page as a RoleManagerPanel bound to these settings and the given
 * context; the map constructor hands saved data to the base class.
 */
package t3.eldanex.gui.roles;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabSettings;

public class RolesTab extends TabSettings {

	public RolesTab() {
	}

	public RolesTab(Map data) {
		super( data );
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "RolesTab";
	}

	@Override
	public Feature getAppFeature() {
		return Feature.ROLES_TAB;
	}


	public RoleManagerPanel createRolesPage( TabContext context ) {
		return new RoleManagerPanel( this, context);
	}

	@Override
	public Stateful createPage( TabContext context ) {
		return createRolesPage( context );
	}
}
