package t3.common.license;

/**
 * The state of a licence: active, or why it is not valid (expired, deprecated, an update or an
 * online check is needed, the machine limit is reached, no seat is assigned), with a title to show.
 *
 * @param <K> the type of the kind ({@link Kind})
 */
public final class StatusInfo<K>
{
	/** The kinds of licence state. */
	public enum Kind
	{
		ACTIVE, EXPIRED, DEPRECATED, UPDATE_REQUIRED, ONLINE_REQUIRED, MACHINE_LIMIT_REACHED, NO_SEAT
	}

	private final K kind;
	private final String title;

	private StatusInfo(K kind, String title)
	{
		this.kind = kind;
		this.title = title;
	}

	public static StatusInfo<Kind> active(String title)
	{
		return new StatusInfo<>(Kind.ACTIVE, title);
	}

	public static StatusInfo<Kind> expired(String title)
	{
		return new StatusInfo<>(Kind.EXPIRED, title);
	}

	/** A licence key of a kind that this version no longer takes. */
	public static StatusInfo<Kind> deprecated()
	{
		return new StatusInfo<>(Kind.DEPRECATED, "License no longer supported");
	}

	/** A licence that does not cover this version of the program. */
	public static StatusInfo<Kind> updateRequired()
	{
		return new StatusInfo<>(Kind.UPDATE_REQUIRED, "License not valid for this version");
	}

	/** A licence that must be checked online again before it can be used. */
	public static StatusInfo<Kind> onlineRequired()
	{
		return new StatusInfo<>(Kind.ONLINE_REQUIRED, "License must be checked online");
	}

	public static StatusInfo<Kind> machineLimitReached()
	{
		return new StatusInfo<>(Kind.MACHINE_LIMIT_REACHED, "License used on too many machines");
	}

	public static StatusInfo<Kind> noSeat()
	{
		return new StatusInfo<>(Kind.NO_SEAT, "No seat of the license is assigned to you");
	}

	public K getKind()
	{
		return kind;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isActive()
	{
		return kind == Kind.ACTIVE;
	}

	/** Only an active licence is valid. */
	public boolean isValid()
	{
		return isActive();
	}

	public boolean isInvalid()
	{
		return !isValid();
	}

	public boolean isInstalled()
	{
		return isActive();
	}

	/** A licence key of a kind this version no longer takes, or one that does not cover it. */
	public boolean isUnsupported()
	{
		return kind == Kind.DEPRECATED || kind == Kind.UPDATE_REQUIRED;
	}

	public boolean isOverUsageLimit()
	{
		return kind == Kind.MACHINE_LIMIT_REACHED;
	}

	public boolean isSeatUnassigned()
	{
		return kind == Kind.NO_SEAT;
	}

	/** Valid in itself, but not usable here: the machine limit is reached or no seat is assigned. */
	public boolean isLimited()
	{
		return isOverUsageLimit() || isSeatUnassigned();
	}

	@Override
	public String toString()
	{
		return kind + ": " + title;
	}
}
