package t3.common.license.client;

/**
 * The licence service answered, but refused the request.
 */
public class LicenseClientException extends Exception
{
	private final int status;

	public LicenseClientException(int status, String message)
	{
		super("The licence service refused the request (HTTP " + status + "): " + message);
		this.status = status;
	}

	/** The HTTP status of the answer. */
	public int getStatus()
	{
		return status;
	}
}
