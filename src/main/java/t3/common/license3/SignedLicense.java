/*
 * Wraps licence text in a signed string of three Base64 tokens joined by backslashes: a one-byte
 * encoding version, the UTF-8 licence text and a SHA256withRSA signature over that text.
 * fromSignedString strips characters outside Base64 and backslash, decodes, checks the version
 * byte and verifies with a public key; sign builds the same form with a private key.
 * fromSignedString sets licence text only on a verified instance, so callers check isVerified
 * before reading it.
 */
package t3.common.license3;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.pmw.tinylog.Logger;

public class SignedLicense {

	// Signed string of the license
	private String signedString = null;
	// Unsigned license text
	private String licenseText = null;
	// Has the signed string been verified as valid
	private boolean verified = false;

	public String getSignedString() {
		return this.signedString;
	}

	public String getLicenseText() {
		return this.licenseText;
	}

	public boolean isVerified() {
		return this.verified;
	}

	private SignedLicense() {
	}

	// Parse a signedString, sanitize, and verify the signature using the public key
	public static SignedLicense fromSignedString(String signedString, PublicKey verificationKey) throws IllegalArgumentException {
		SignedLicense parsedSignedString = new SignedLicense();
		parsedSignedString.signedString = signedString;
		parsedSignedString.verified = false;
		if ( null == signedString || null == verificationKey ) {
			throw new IllegalArgumentException("One of the arguments is null.");
		}
		// Split signedString into its 3 tokens, the Encoding version, the License text, and the signature
		String sanitizedSignedString = sanitizeBase64(signedString);
		// Four backslashes in Java source make a regex matching one literal backslash.
		String[] tokens = sanitizedSignedString.split("\\\\");
		if ( tokens.length != 3 ) {
			throw new IllegalArgumentException("signedString is not readable.");
		}
		// Parse each token from base64
		byte[] encodingVersion;
		byte[] licenseBytes;
		byte[] signatureBytes;
		try {
			BaseEncoding base64 = BaseEncoding.base64();
			encodingVersion = base64.decode(tokens[0]);
			// An empty first token returns an unverified instance instead of throwing, so callers
			// just see isVerified false.
			if ( encodingVersion.length == 0 ) {
				// No encoding version: leave unverified
				return parsedSignedString;
			}
			licenseBytes = base64.decode(tokens[1]);
			signatureBytes = base64.decode(tokens[2]);
		} catch (IllegalArgumentException e) {
			IllegalArgumentException iae = new IllegalArgumentException("signedString is not readable.");
			iae.initCause(e);
			throw iae;
		}
		// Encoding version must be 3
		if ( encodingVersion[0] != 3 ) {
			throw new IllegalArgumentException("signedString is not readable (version mismatch).");
		}
		// Verify the signature
		try {
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initVerify(verificationKey);
			sig.update(licenseBytes);
			// A mismatched signature is not an error: the instance comes back unverified with no
			// licence text.
			if ( !sig.verify(signatureBytes) ) {
				// Signature does not match
				return parsedSignedString;
			}

			// Text is decoded only after the signature matches, so licenseText stays null on every
			// unverified path.
			parsedSignedString.licenseText = new String(licenseBytes, "UTF-8");
			parsedSignedString.verified = true;
		} catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | UnsupportedEncodingException e) {
			IllegalArgumentException iae = new IllegalArgumentException("signedString is not readable.");
			iae.initCause(e);
			throw iae;
		}
		return parsedSignedString;
	}

	public static SignedLicense sign(String licenseText, PrivateKey signingKey) {
		SignedLicense lic = new SignedLicense();
		lic.licenseText = licenseText;
		lic.verified = false;
		// Version 3 is the value fromSignedString requires.
		byte[] encodingVersionBytes = {3};
		byte[] licenseBytes;
		try {
			licenseBytes = licenseText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.error(e, "Encoding failure");
			return null;
		}
		byte[] signatureBytes;
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(signingKey);
			signature.update(licenseBytes);
			signatureBytes = signature.sign();
		} catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
			Logger.error(e, "Encryption failure");
			// On signing failure the instance returns unverified and without a signed string,
			// unlike the null returned on an encoding failure.
			return lic;
		}
		BaseEncoding base64 = BaseEncoding.base64();
		try {
			base64.encode(encodingVersionBytes);
			base64.encode(licenseBytes);
			base64.encode(signatureBytes);
		} catch (IllegalArgumentException e) {
			Logger.error(e, "Encryption failure");
			return lic;
		}
		// The format string holds one escaped backslash, giving a single literal backslash between
		// tokens, which fromSignedString splits on.
		String unsanitizedSignedString = String.format("%s\\%s\\%s", base64.encode(encodingVersionBytes), base64.encode(licenseBytes), base64.encode(signatureBytes));
		// Standard Base64 output passes sanitizing unchanged, so the string round-trips through
		// fromSignedString.
		lic.signedString = sanitizeBase64(unsanitizedSignedString);
		lic.verified = true;
		return lic;
	}

	private static String extractSegment(String signedKey) {
		// Split signedKey on '#'.
		// If there are more than two segments, use the 2nd to last.
		// With exactly two segments, use the 2nd part.
		String sanitizedSegment = signedKey;
		String[] segments = sanitizedSegment.split("#");
		if ( segments.length > 2 ) {
			sanitizedSegment = segments[segments.length - 2];
		} else if ( segments.length == 2 ) {
			sanitizedSegment = segments[1];
		}
		return sanitizedSegment;
	}

	private static String sanitizeBase64(String base64) {
		return base64.replaceAll("[^0-9a-zA-Z/=+\\\\]", "");
	}
}
