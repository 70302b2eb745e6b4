/*
 * LicenseInfo is a read-only view over a Certificate3T. Each getter looks up one custom
 * certificate parameter by its CertParameter key and parses the text on every call; nothing is
 * cached. An absent flag reads as false, and most other absent values read as null. toSummary
 * copies a subset of these values into a LicenseSummary, and toString prints that summary, so a
 * parse failure in one of those getters also surfaces from toString.
 */
package t3.common.license2;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Set;

import t3.common.lic2.CertParameter;
import t3.common.lic2.Certificate3T;
import app.utils.Edition;

public class LicenseInfo {
	private final Certificate3T certificate;
	/**
	 * Held as a Guava ImmutableSet, so callers of getFeatures cannot change it.
	 */
	private final Set features;

	public LicenseInfo(Certificate3T certificate, Set features) {
		this.certificate = certificate;
		// Guava's copyOf throws NullPointerException if the given set is null or holds a null
		// element.
		this.features = ImmutableSet.copyOf(features);
	}

	public Certificate3T getCertificate() {
		return certificate;
	}

	public Set getFeatures() {
		return features;
	}

	/**
	 * Boolean.parseBoolean yields true only for the text "true", ignoring case; any other value,
	 * like an absent parameter, gives false.
	 */
	public boolean hasLicense() {
		return certificate.getCustomParameterAsOptional(CertParameter.HAS_LICENSE).map(Boolean::parseBoolean).orElse(false);
	}

	public boolean isUsageGranted() {
		return certificate.getCustomParameterAsOptional(CertParameter.USAGE_GRANTED).map(Boolean::parseBoolean).orElse(false);
	}

	public String getUsageDeniedReason() {
		// Null means the certificate carries no reason, not an empty one.
		return certificate.getCustomParameterAsOptional(CertParameter.USAGE_DENIED_REASON).orElse(null);
	}

	public String getLicenseId() {
		return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_ID).orElse(null);
	}

	public Edition getEdition() {
		// Edition.valueOf needs the exact constant name and throws IllegalArgumentException for an
		// unknown name.
		return certificate.getCustomParameterAsOptional(CertParameter.EDITION).map(Edition::valueOf).orElse(null);
	}

	public boolean isNonCommercial() {
		return certificate.getCustomParameterAsOptional(CertParameter.IS_NON_COMMERCIAL).map(Boolean::parseBoolean).orElse(false);
	}

	public boolean isEducational() {
		return certificate.getCustomParameterAsOptional(CertParameter.IS_EDUCATIONAL).map(Boolean::parseBoolean).orElse(false);
	}

	public boolean isProjectLicense() {
		return certificate.getCustomParameterAsOptional(CertParameter.IS_PROJECT_LICENSE).map(Boolean::parseBoolean).orElse(false);
	}

	public boolean isProofOfConcept() {
		return certificate.getCustomParameterAsOptional(CertParameter.IS_PROOF_OF_CONCEPT).map(Boolean::parseBoolean).orElse(false);
	}

	public Instant getTokenExpires() {
		// Instant.parse expects ISO-8601 UTC text ending in Z and throws DateTimeParseException
		// otherwise; the two Instant getters below parse the same way.
		return certificate.getCustomParameterAsOptional(CertParameter.TOKEN_EXPIRES).map(Instant::parse).orElse(null);
	}

	public Instant getRefreshAfter() {
		return certificate.getCustomParameterAsOptional(CertParameter.REFRESH_AFTER).map(Instant::parse).orElse(null);
	}

	public Instant getWarnUserAfter() {
		return certificate.getCustomParameterAsOptional(CertParameter.WARN_USER_AFTER).map(Instant::parse).orElse(null);
	}

	public boolean isAutoRenewing() {
		return certificate.getCustomParameterAsOptional(CertParameter.IS_AUTO_RENEWING).map(Boolean::parseBoolean).orElse(false);
	}

	public boolean isContactDetailsNeeded() {
		return certificate.getCustomParameterAsOptional(CertParameter.IS_CONTACTDETAILS_NEEDED).map(Boolean::parseBoolean).orElse(false);
	}

	public LocalDate getLicenseExpires() {
		// Holds a calendar date with no time, parsed as ISO yyyy-MM-dd.
		return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_EXPIRES).map(LocalDate::parse).orElse(null);
	}

	public EmailVerificationStatus getEmailAddressVerificationStatus() {
		// The stored text must match a constant name exactly, for example NEEDS_REVERIFICATION.
		return certificate.getCustomParameterAsOptional(CertParameter.EMAIL_ADDRESS_VERIFICATION_STATUS).map(EmailVerificationStatus::valueOf).orElse(null);
	}

	public boolean isTeamSharingEnabled() {
		return certificate.getCustomParameterAsOptional(CertParameter.IS_TEAM_SHARING_ENABLED).map(Boolean::parseBoolean).orElse(false);
	}

	public Integer getTotalMachineSlots() {
		// Integer.valueOf throws NumberFormatException for non-numeric text, so a malformed slot
		// count fails here rather than returning null.
		return certificate.getCustomParameterAsOptional(CertParameter.TOTAL_MACHINE_SLOTS).map(Integer::valueOf).orElse(null);
	}

	public Integer getTakenMachineSlots() {
		return certificate.getCustomParameterAsOptional(CertParameter.TAKEN_MACHINE_SLOTS).map(Integer::valueOf).orElse(null);
	}

	@Override
	public String toString() {
		return toSummary().toString();
	}

	/**
	 * Turn this ("full") object into a smaller container holding a subset of its information.
	 */
	public LicenseSummary toSummary() {
		// The summary's expiresAt comes from the token expiry, not from getLicenseExpires.
		return new LicenseSummary()
				.setLicenseId(this.getLicenseId())
				.setEdition(this.getEdition())
				.setExpiresAt(this.getTokenExpires())
				.setProofOfConcept(this.isProofOfConcept())
				.setProject(this.isProjectLicense())
				.setNonCommercial(this.isNonCommercial())
				.setEducational(this.isEducational());
	}

	public String getFirstName() {
		return certificate.getCustomParameterAsOptional(CertParameter.FIRST_NAME).orElse(null);
	}

	public String getLastName() {
		// Unlike getFirstName, an absent last name returns an empty string rather than null.
		return certificate.getCustomParameterAsOptional(CertParameter.LAST_NAME).orElse("");
	}
}
