package t3.common.lic2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.apache.commons.codec.binary.Hex;

/**
 * Digests and encodings used for licences and shared items.
 */
public final class CryptoUtils
{
	private CryptoUtils()
	{
	}

	/**
	 * The SHA-1 digest of the parts, one after the other, as lower-case hex.
	 */
	public static String sha1(byte[][] parts)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			for (byte[] part : parts)
				digest.update(part);
			return Hex.encodeHexString(digest.digest());
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String base64(byte[] bytes)
	{
		return Base64.getEncoder().encodeToString(bytes);
	}
}
