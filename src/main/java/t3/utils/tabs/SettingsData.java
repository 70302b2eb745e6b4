package t3.utils.tabs;

import java.util.Map;

import t3.utils.state.StatefulFactory;

/**
 * A state factory whose saved state is a set of named settings, read and written by key.
 */
public abstract class SettingsData extends StatefulFactory {

	protected SettingsData() {
		super();
	}

	protected SettingsData(Map custom) {
		super(custom);
	}

	/**
	 * The version of the settings this tab writes.
	 */
	public abstract int getTabVersion();

	@Override
	public int getVersion() {
		return getTabVersion();
	}

	/** The setting stored under the key, or null. */
	public Object getValue(String key) {
		return getParams().get(key);
	}

	public void setValue(String key, Object value) {
		getParams().put(key, value);
	}
}
