package t3.utils.state;

import java.util.UUID;

/**
 * A section of the saved session: the state of one tab content (or window), found again by its id
 * through the {@link SessionManager}. The content's own saved state is kept under
 * {@link #CONTENT}; restoring the section rebuilds the content from it.
 */
public class StateSection extends TabState
{
	/** The key of the content's own saved state. */
	public static final String CONTENT = "content";

	private final String id;

	private final String type;

	/**
	 * A new section with a fresh id.
	 *
	 * @param type the type key of what the section describes
	 */
	public StateSection(String type)
	{
		this.id = UUID.randomUUID().toString();
		this.type = type;
	}

	public String getId()
	{
		return id;
	}

	@Override
	public String getType()
	{
		return type;
	}

	/**
	 * Rebuilds the content from its saved state; null when the section holds none.
	 */
	@Override
	public Stateful restore(TabContext context)
	{
		return Stateful.createContent(Stateful.class, get(CONTENT), context);
	}
}
