package t3.utils.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the sections of the session (see {@link StateSection}) by id, so a saved layout that names
 * a tab's section by id finds its state again.
 */
public class SessionManager
{
	private static final SessionManager INSTANCE = new SessionManager();

	private final Map<String, StateSection> sections = new ConcurrentHashMap<>();

	private SessionManager()
	{
	}

	public static SessionManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Keeps the section, replacing any earlier one of the same id.
	 */
	public void store(StateSection section)
	{
		sections.put(section.getId(), section);
	}

	/**
	 * @return the section of the id, or null when the session holds none
	 */
	public StateSection load(String id)
	{
		return id == null ? null : sections.get(id);
	}
}
