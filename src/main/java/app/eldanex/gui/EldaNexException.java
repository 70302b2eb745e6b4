package app.eldanex.gui;

/**
 * A value the user entered can't be applied; the message says why and is shown to the user.
 */
public class EldaNexException extends Exception
{
	public EldaNexException(String message)
	{
		super(message);
	}
}
