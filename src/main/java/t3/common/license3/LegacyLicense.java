/*
 * Holds the fields of a signed legacy licence key and answers the License and DatedLicense queries
 * from them: editions come from the decimal digits of a mask, flags such as nc, poc and proj come
 * from the dot-separated license type, and status compares the licence expiry with build dates
 * from the LicenseManager's product context. parseLicense turns verified licence text into an
 * instance by splitting on '|' and picking a field layout from a leading 'v' version token, and
 * serialize writes the v1 layout back. Customer name, company and license type pass through
 * validate before they are stored, so their setters throw IllegalArgumentException when a check
 * fails.
 */
package t3.common.license3;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

import org.pmw.tinylog.Logger;

import t3.common.license.DatedLicense;
import t3.common.license.EditionLicenseManager;
import t3.common.license.License;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;
import t3.common.lic2.CryptoUtils;
import app.utils.Edition;
import app.utils.TextUtils;
import t3.utils.preferences.AppPreferences;

public class LegacyLicense implements License, DatedLicense {

	// Provider of product info needed to determine valid date ranges for a license
	private final LicenseManager manager;
	// Each decimal digit of the mask selects an edition:
	// 1, 3, 7: Pro
	// 2: Core
	// 5: Enterprise
	private int editionMask = -1;
	/**
	 * Returned by isPerpetualLicense and written as the boolean field of both serialized layouts;
	 * parsing sets it only when that field is exactly 'true'.
	 */
	private boolean subscription = false;
	private String key; // signed license key string
	/**
	 * The constructor sets this to the current UTC time in the pattern ddMMYY/HH:mm:ss.SSS, and
	 * parseV1 replaces it with field 4 verbatim.
	 */
	private String generatedAt; // the DateTime field as a string in the license file
	/**
	 * Dot-separated flag list read by LicenseFlags; the empty default splits into one empty token,
	 * so no flag matches until a v1 text sets it.
	 */
	private String licenseType = "";
	private String customerName = "";
	private String customerCompany = "";
	private LocalDate startDate;
	private LocalDate expirationDate;
	/**
	 * Stays 0 when a v1 text holds 'sl', because parseV1 then skips setLicensedUsers.
	 */
	private int licensedUsers; // number of licensed users
	private SupportLevel supportLevel = SupportLevel.UNDEFINED;
	private boolean volumeLicense = false; // volume license has no fixed number of users
	/**
	 * The version number that parseLicense routes to parseV1; text without a leading 'v' reads as
	 * version 0.
	 */
	private final static int licenseVersion = 1;

	public LegacyLicense(LicenseManager manager) {
		Preconditions.checkNotNull(manager);
		this.manager = manager;
		// The stamp uses its own pattern, separate from the dd.MM.yyyy dates that serialize
		// writes.
		DateTimeFormatter customFmt = DateTimeFormatter.ofPattern("ddMMYY/HH:mm:ss.SSS");
		// Converting the instant at offset zero keeps the stamp independent of the default time
		// zone.
		setGeneratedAt(LocalDateTime.ofInstant(Instant.now(), ZoneOffset.UTC).format(customFmt));
	}

	public String getKey() {
		return key;
	}

	void setKey(String key) {
		this.key = key;
	}

	/**
	 * A legacy licence has no ID of its own: its signed key identifies it.
	 */
	public String getLicenseId() {
		return key;
	}

	@Override
	public boolean isPerpetualLicense() {
		return subscription;
	}

	public boolean isSubscriptionOrAnnual() {
		// && binds tighter than ||, so a type starting with 'annual' (any case) returns true by
		// itself, while one starting with 'sub' also needs isPerpetualLicense.
		return isPerpetualLicense() && getLicenseType().toLowerCase().startsWith("sub") || getLicenseType().toLowerCase().startsWith("annual");
	}

	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}

	public DateTimeFormatter getDateFormatter() {
		// A new formatter each call, used both to write start and expiry dates and to parse them
		// back, so writing and reading always agree on two-digit day and month and four-digit
		// year.
		return DateTimeFormatter.ofPattern("dd.MM.yyyy");
	}

	public String getEditionMaskString() {
		return Integer.toString(editionMask);
	}

	@Override
	public EnumSet getEditions() {
		List<Edition> editions = new ArrayList<>();
		// Zero and negative masks give an empty set; this also keeps a '-' sign from reaching the
		// digit switch.
		if (editionMask <= 0) {
			return EnumSet.noneOf(Edition.class);
		}

		// Trace: mask 25 gives digits 2 and 5, so CORE and ENTERPRISE; mask 13 adds PRO twice,
		// which EnumSet.copyOf collapses to one; digits 0, 4, 6, 8 and 9 add nothing.
		Integer.toString(editionMask).chars().forEach(ch -> {
			switch (ch - '0') {
				case 1:
				case 3:
				case 7:
					editions.add(Edition.PRO);
					break;
				case 2:
					editions.add(Edition.CORE);
					break;
				case 5: // Enterprise
					editions.add(Edition.ENTERPRISE);
					break;
				default:
					break;
			}
		});
		// EnumSet.copyOf throws on an empty collection, so a mask whose digits all miss, such as
		// 4, takes the noneOf branch.
		return editions.isEmpty() ? EnumSet.noneOf(Edition.class) : EnumSet.copyOf(editions);
	}

	public void setEditionMask(int editionMask) {
		this.editionMask = editionMask;
	}

	@Override
	public boolean isTrialOnly() {
		return false;
	}

	@Override
	public boolean isTrial() {
		return !isPerpetual();
	}

	@Override
	public boolean isPerpetual() {
		// allMatch is true on an empty stream, so a mask with no recognised digit plus the nc flag
		// also counts as perpetual.
		boolean allMatch = getEditions().stream().allMatch(e -> e == Edition.CORE);
		return LicenseFlags.hasNonCommercialFlag(licenseType) && allMatch;
	}

	@Override
	public boolean isOffline() {
		return LicenseFlags.hasPocFlag(licenseType);
	}

	@Override
	public boolean isOfflineAllowed() {
		return LicenseFlags.hasProjectFlag(licenseType);
	}

	@Override
	public boolean isSubscription() {
		return false;
	}

	@Override
	public String getName() {
		return "REGISTERED";
	}

	@Override
	public String getDisplayName() {
		return "Studio 3T " + getEdition().displayString() + " - 3T Legacy license";
	}

	@Override
	public String getDisplayInfoString() {
		// FULL style in English spells out weekday and month names.
		final DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);
		final String infoTemplate = "%s\nFirst name: %s\nLast name: %s\nEmail: %s\n" +
			"Customer name: %s\nCompany name: %s\nExpiration date: %s\nLicensed users: %s\nLicensed editions: %s\nLicense status: %s";

		final StringBuilder sb = new StringBuilder();
		// getEditions returns a raw EnumSet, so it is cast to iterate typed Edition values, joined
		// with ', '.
		for (Edition edition : (Iterable<Edition>) getEditions()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(edition.getFullAppDisplayString());
		}
		// The ten slots are filled in template order; getValidUntil must be non-null here because
		// DateTimeFormatter.format rejects null.
		return String.format(infoTemplate,
			getDisplayName(), AppPreferences.getInstance().getFirstName(),
			AppPreferences.getInstance().getLastName(), AppPreferences.getInstance().getEmail(),
			getCustomerName(), getCustomerCompany(),
			dateFormatter.format(getValidUntil()),
			isVolumeLicense() ? "Volume License" : "" + getLicensedUsers(),
			sb, isNone() ? "No license details" : getStatus().getTitle()
		);
	}

	public String getCustomerName() {
		return (customerName != null) ? customerName : "";
	}

	@Override
	public boolean isRevoked() {
		return true;
	}

	public int getLicensedUsers() {
		return licensedUsers;
	}

	public void setLicensedUsers(int licensedUsers) {
		this.licensedUsers = licensedUsers;
	}

	public boolean isVolumeLicense() {
		return volumeLicense;
	}

	public void setVolumeLicense(boolean volumeLicense) {
		this.volumeLicense = volumeLicense;
	}

	/**
	 * Validation runs before assignment, so a rejected name leaves the previous value in place,
	 * and the exception message joins every failed check's message.
	 */
	public void setCustomerName(String customerName) throws IllegalArgumentException {
		ValidationResult result = validateCustomerName(customerName);
		if (!result.isValid()) {
			throw new IllegalArgumentException(result.getErrorMessage());
		}
		this.customerName = customerName;
	}

	public String getCustomerCompany() {
		return (customerCompany != null) ? customerCompany : "";
	}

	/**
	 * Same checks and failure behaviour as setCustomerName.
	 */
	public void setCustomerCompany(String customerCompany) {
		ValidationResult result = validateCustomerCompany(customerCompany);
		if (!result.isValid()) {
			throw new IllegalArgumentException(result.getErrorMessage());
		}
		this.customerCompany = customerCompany;
	}

	public static ValidationResult validateCustomerName(String customerName) {
		// The length check runs first and the pipe check then sees its sanitized value, so a name
		// over 48 characters is pipe-checked only in its first 40.
		return validate("customerName", customerName, LegacyLicense::validateMaxLength, LegacyLicense::validateNoPipe);
	}

	public static ValidationResult validateCustomerCompany(String customerCompany) {
		return validate("customerCompany", customerCompany, LegacyLicense::validateMaxLength, LegacyLicense::validateNoPipe);
	}

	public static ValidationResult validateNotes(String notes) {
		// Only '|' is rejected; license type goes through this check and so has no length limit.
		return validate("notesField", notes, LegacyLicense::validateNoPipe);
	}

	private static ValidationResult validateMaxLength(final String fieldName, final String s) {
		// Over 48 characters is invalid, yet the sanitized suggestion is cut to 40, e.g. a
		// 50-character value yields its first 40.
		if (s.length() > 48) {
			return ValidationResult.ofInvalid(s, s.substring(0, Math.min(40, s.length())), fieldName + " is too long (longer than 48 characters). ");
		}
		return ValidationResult.ofValid(s);
	}

	private static ValidationResult validateNoPipe(final String fieldName, final String s) {
		if (s.contains("|")) {
			// replaceAll takes a regex, hence the escaped pipe; each '|' becomes '-', so 'a|b' is
			// suggested as 'a-b'.
			return ValidationResult.ofInvalid(s, s.replaceAll("\\|", "-"), fieldName + " cannot contain the character '|'. ");
		}
		return ValidationResult.ofValid(s);
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}

	@Override
	public LocalDate getValidUntil() {
		return expirationDate;
	}

	public void setExpirationDate(LocalDate expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * Company X with name Y gives 'X [Y]'; when either is null or empty only the other is
	 * returned.
	 */
	public String getCustomerDescription() {
		if (Strings.isNullOrEmpty(customerName)) {
			return customerCompany;
		}
		if (Strings.isNullOrEmpty(customerCompany)) {
			return customerName;
		}
		return String.format("%s [%s]", customerCompany, customerName);
	}

	public SupportLevel getSupportLevel() {
		return supportLevel;
	}

	public void setSupportLevel(SupportLevel supportLevel) {
		this.supportLevel = supportLevel;
	}

	@Override
	public String toString() {
		return serialize();
	}

	@Override
	public String toCrashReportEditionFieldText() {
		return serialize();
	}

	public String serialize() {
		// Writes the eleven fields parseV1 expects: v1, mask, users or 'sl', the boolean,
		// generatedAt, start, expiry, type, name, company and a closing '_'.
		return String.format("v1|%s|%s|%b|%s|%s|%s|%s|%s|%s|_", getEditionMaskString(),
			volumeLicense ? "sl" : ("" + getLicensedUsers()), isPerpetualLicense(),
			getGeneratedAt(), (getStartDate() != null) ? getDateFormatter().format(getStartDate()) : "",
			(getValidUntil() != null) ? getDateFormatter().format(getValidUntil()) : "",
			getLicenseType(), getCustomerName(), getCustomerCompany());
	}

	public String serializeLegacy() {
		// Writes the nine-field layout parseV0 reads: mask, a fixed 0, users, the boolean, name,
		// company, start, expiry and a fixed timestamp; with no 'v' token, readVersion gives 0.
		return String.format("%s|%d|%d|%b|%s|%s|%s|%s|01.01.2000 00:00:00", getEditionMaskString(), 0, getLicensedUsers(), isPerpetualLicense(),
			getCustomerName(), getCustomerCompany(), (getStartDate() != null) ? getDateFormatter().format(getStartDate()) : "", (getValidUntil() != null) ? getDateFormatter().format(getValidUntil()) : "");
	}

	/**
	 * Returns null for versions other than 0 and 1 or when the chosen parser rejects the fields,
	 * but a name, company or type that fails validation throws IllegalArgumentException instead.
	 */
	static LegacyLicense parseLicense(final LicenseManager manager, String s) {
		final String[] parts = splitFields(s);
		final int version = readVersion(parts);
		if (0 == version) {
			return parseV0(manager, parts);
		} else if (LegacyLicense.licenseVersion == version) {
			return parseV1(manager, parts);
		}
		return null;
	}

	private static String[] splitFields(final String s) {
		// String.split drops trailing empty fields, which is why serialize ends with '_': with an
		// empty company the v1 text still splits into eleven parts.
		return s.split("\\|");
	}

	private static int readVersion(final String[] parts) {
		int version = 0;

		// A first field without 'v' means version 0; a field like 'vx' logs the parse failure and
		// also gives 0, so that text is then tried as v0.
		if (parts.length > 0 && parts[0].startsWith("v")) {
			try {
				version = Integer.parseInt(parts[0].substring(1));
			} catch (NumberFormatException ex) {
				Logger.error(ex, "Failed to read the version of the license file from {0}", parts[0]);
			}
		}

		return version;
	}

	public static boolean isCurrentVersion(String s) {
		// True only when the version number exceeds licenseVersion, e.g. 'v2'; 'v1' and v0 texts
		// give false.
		return readVersion(splitFields(s)) > LegacyLicense.licenseVersion;
	}

	private static LegacyLicense parseV0(final LicenseManager manager, final String[] parts) {
		final LegacyLicense lic = new LegacyLicense(manager);
		//if there are 9 parts then this is V0 of the license file
		if (parts.length != 9) {
			return null;
		}
		try {
			// Field 1 is skipped; serializeLegacy writes a fixed 0 there.
			lic.setEditionMask(Integer.valueOf(parts[0]));
			lic.setLicensedUsers(Integer.valueOf(parts[2]));
		} catch (NumberFormatException ex) {
			Logger.error(ex, "Number Formatting Issue");
			return null;
		}
		// Any value other than exactly 'true' reads as false.
		lic.setSubscription(parts[3].equals("true"));
		lic.setCustomerName(parts[4]);
		lic.setCustomerCompany(parts[5]);
		try {
			// Dates come from fields 6 and 7; field 8 is not read.
			lic.setStartDate(lic.getDateFormatter().parse(parts[6], LocalDate::from));
			lic.setExpirationDate(lic.getDateFormatter().parse(parts[7], LocalDate::from));
		} catch (DateTimeParseException ex) {
			Logger.error(ex, "Date Formatting Issue");
			return null;
		}
		return lic;
	}

	private static LegacyLicense parseV1(final LicenseManager manager, final String[] parts) {
		final LegacyLicense lic = new LegacyLicense(manager);
		//if there are 11 parts then this is V1 of the license file
		if (parts.length != 11) {
			return null;
		}
		try {
			lic.setEditionMask(Integer.valueOf(parts[1]));
			// 'sl' marks a volume license and leaves licensedUsers at 0; any other non-number ends
			// in NumberFormatException and null.
			if (parts[2].equals("sl")) {
				lic.setVolumeLicense(true);
			} else {
				lic.setVolumeLicense(false);
				lic.setLicensedUsers(Integer.valueOf(parts[2]));
			}
		} catch (NumberFormatException ex) {
			Logger.error(ex, "Number Formatting Issue");
			return null;
		}
		lic.setSubscription(parts[3].equals("true"));
		// Kept verbatim; its format is never checked.
		lic.setGeneratedAt(parts[4]);
		try {
			lic.setStartDate(lic.getDateFormatter().parse(parts[5], LocalDate::from));
			lic.setExpirationDate(lic.getDateFormatter().parse(parts[6], LocalDate::from));
		} catch (DateTimeParseException ex) {
			Logger.error(ex, "Date Formatting Issue");
			return null;
		}
		// Fields 7 to 9 are validated by setters that throw rather than return null; field 10 is
		// only the '_' terminator.
		lic.setLicenseType(parts[7]);
		lic.setCustomerName(parts[8]);
		lic.setCustomerCompany(parts[9]);
		return lic;
	}

	public void setLicenseType(String licenseType) {
		ValidationResult result = validateNotes(licenseType);
		if (!result.isValid()) {
			throw new IllegalArgumentException(result.getErrorMessage());
		}
		this.licenseType = licenseType;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public String getGeneratedAt() {
		return generatedAt;
	}

	public void setGeneratedAt(String generatedAt) {
		this.generatedAt = generatedAt;
	}

	@Override
	public Object accept(final LicenseVisitor visitor) {
		return visitor.visit(this);
	}

	@Override
	public StatusInfo getStatus() {
		// Perpetual licences report deprecated before any date check; otherwise the first match
		// wins: expiry, free-upgrade expiry, then an edition outside the manager's default
		// edition.
		if (isPerpetual()) {
			return StatusInfo.deprecated();
		} else {
			if (this.isExpired()) {
				return StatusInfo.expired("License expired on " + TextUtils.formatDate(getValidUntil()));
			} else if (this.isFreeUpgradeExpired()) {
				return StatusInfo.expired("Your free upgrade period has expired");
			} else if (manager.getDefaultEdition().isPresent() && !getEditions().contains(manager.getDefaultEdition().get())) {
				return StatusInfo.expired("License key not valid for this edition of Studio 3T");
			}
			return StatusInfo.active("Active");
		}
	}

	private boolean isExpired() {
		// Exactly one of isExpired and isFreeUpgradeExpired can apply, chosen by
		// isPerpetualLicense; isAfter means a build date equal to the expiry day still passes.
		return isPerpetualLicense() && getBuildDateLocal().isAfter(getValidUntil());
	}

	private boolean isFreeUpgradeExpired() {
		return !isPerpetualLicense() && getBuildDateUtc().isAfter(getValidUntil());
	}

	private LocalDate getBuildDateUtc() {
		// Reads the product context's validFrom as a UTC date, whereas getBuildDateLocal reads
		// validUntil in the system default zone.
		return manager.getProductInfo().getValidFrom().atOffset(ZoneOffset.UTC).toLocalDate();
	}

	private LocalDate getBuildDateLocal() {
		return manager.getProductInfo().getValidUntil().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	@Deprecated
	public static LegacyLicense createEnterpriseLicense() {
		return new LegacyLicense(new EditionLicenseManager(Edition.ENTERPRISE).getStandaloneStore());
	}

	/**
	 * Each check gets the previous check's sanitized value and, once invalid, the result stays
	 * invalid while keeping the original input; a null value is not accepted since the first check
	 * calls length() on it.
	 */
	private static ValidationResult validate(final String fieldName, final String s, final BiFunction<String, String, ValidationResult>... fns) {
		ValidationResult result = ValidationResult.ofValid(s);
		for (final BiFunction<String, String, ValidationResult> bf : fns) {
			final ValidationResult tmp = (ValidationResult) bf.apply(fieldName, result.getSanitizedValue());
			if (!tmp.isValid()) {
				// The joined message starts with a space because a valid result's message is
				// empty.
				result = ValidationResult.ofInvalid(s, tmp.getSanitizedValue(), result.errorMessage + " " + tmp.errorMessage);
			}
		}
		return result;
	}

	public String getKeyFingerprint() {
		// Needs setKey first, since a null key fails on getBytes; hashes the UTF-8 bytes of the
		// normalized signed key and upper-cases the digest string.
		return CryptoUtils.sha1(new byte[][]{this.getKey().getBytes(StandardCharsets.UTF_8)}).toUpperCase();
	}
}
