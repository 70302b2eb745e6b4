package app.eldanex.gui;

/**
 * The direction of a collection scan hint: natural ({@code $natural: 1}) or reverse
 * ({@code $natural: -1}) order.
 */
enum ScanDirection
{
	NATURAL("Natural order"),
	REVERSE("Reverse order");

	private final String text;

	ScanDirection(String text)
	{
		this.text = text;
	}

	@Override
	public String toString()
	{
		return text;
	}

	/**
	 * The direction whose text is given, null for any other text.
	 */
	static ScanDirection fromString(String text)
	{
		for (ScanDirection direction : values())
		{
			if (direction.text.equals(text))
				return direction;
		}
		return null;
	}
}
