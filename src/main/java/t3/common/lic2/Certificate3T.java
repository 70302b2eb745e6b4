package t3.common.lic2;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A certificate of the licence service: a usage token, or one certificate of the chain that signs
 * it. Its Base64 form holds properties text: the custom parameters (see {@link CertParameter}),
 * the subject's public key ("publicKey", Base64 X.509 RSA) for certificates that sign others, and
 * "signature", the issuer's SHA256withRSA signature over the other entries ("key=value" lines
 * sorted by key).
 */
public final class Certificate3T
{
	private static final String PUBLIC_KEY = "publicKey";
	private static final String SIGNATURE = "signature";

	private final String base64;
	private final Properties entries;

	private Certificate3T(String base64, Properties entries)
	{
		this.base64 = base64;
		this.entries = entries;
	}

	/**
	 * @throws IllegalArgumentException when the text is not a Base64 certificate
	 */
	public static Certificate3T fromBase64Encoded(String base64)
	{
		Properties entries = new Properties();
		try
		{
			entries.load(new StringReader(new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8)));
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Not a certificate", e);
		}
		if (entries.getProperty(SIGNATURE) == null)
			throw new IllegalArgumentException("The certificate has no signature");
		return new Certificate3T(base64.trim(), entries);
	}

	public String encodeBase64()
	{
		return base64;
	}

	public Optional<String> getCustomParameterAsOptional(CertParameter parameter)
	{
		return Optional.ofNullable(entries.getProperty(parameter.name()));
	}

	/**
	 * The key this certificate vouches for, or null when it signs no other certificate.
	 */
	public PublicKey getPublicKey()
	{
		String key = entries.getProperty(PUBLIC_KEY);
		if (key == null)
			return null;
		try
		{
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			return null;
		}
	}

	/**
	 * Whether the issuer's key made this certificate's signature.
	 */
	public boolean isSignedBy(PublicKey issuerKey)
	{
		if (issuerKey == null)
			return false;
		StringBuilder signed = new StringBuilder();
		new TreeMap<>(entries).forEach((k, v) -> {
			if (!SIGNATURE.equals(k))
				signed.append(k).append('=').append(v).append('\n');
		});
		try
		{
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(issuerKey);
			signature.update(signed.toString().getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.getDecoder().decode(entries.getProperty(SIGNATURE)));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			return false;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Certificate3T && ((Certificate3T) o).base64.equals(base64);
	}

	@Override
	public int hashCode()
	{
		return base64.hashCode();
	}
}
