/*
 * Lists the email verification states that LicenseInfo parses from certificate parameters.
 */
package t3.common.license2;

public enum EmailVerificationStatus {
	VERIFIED, NEVER_VERIFIED, NEEDS_REVERIFICATION
}
