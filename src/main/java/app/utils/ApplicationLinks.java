/*
 * Every link is a static constant built from a path under SITE and, for the contact links, an
 * e-mail address. The tracking methods (area, kind, source, id and the with* forms) each copy the
 * parameter map into a new instance, so chained calls leave the shared constants unchanged. getUrl
 * joins site, path and parameters; the anchor and contact methods wrap that address or the e-mail
 * in the markup an SWT Link widget shows.
 */
package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Links to the vendor's web pages (documentation, licensing, purchase, support) and its e-mail
 * addresses. A link is immutable: the with* methods return a copy that carries the given tracking
 * parameter. The web site's address is the setting app.website.
 */
public final class ApplicationLinks {

	/**
	 * The property is read once, when the class initializes, so setting app.website later changes
	 * none of the addresses below.
	 */
	private static final String SITE = System.getProperty("app.website", "https://vendor.example");
	private static final String EMAIL_DOMAIN = "vendor.example";

	public static final String SUPPORT_EMAIL = "support@" + EMAIL_DOMAIN;
	public static final String RENEWALS = "renewals@" + EMAIL_DOMAIN;
	public static final String PURCHASE_URL = SITE + "/buy";
	public static final String LICENSE_RENEWAL_URL = SITE + "/renew";
	public static final String LINK_LABEL = SITE.replaceFirst("^https?://", "");
	public static final String tagline = "The IDE for MongoDB";
	public static final String connectionStringDocsUrl = SITE + "/docs/connection-string";
	public static final String atlasUrl = SITE + "/docs/atlas";

	/**
	 * Several fields alias one instance (docs is HELP; INSTANCE and instance are links), so they
	 * are the same object and carry no tracking parameters until a with* call returns a copy.
	 */
	public static final ApplicationLinks HELP = new ApplicationLinks("/docs");
	public static final ApplicationLinks docs = HELP;
	public static final ApplicationLinks links = new ApplicationLinks("/");
	public static final ApplicationLinks INSTANCE = links;
	public static final ApplicationLinks instance = links;
	public static final ApplicationLinks GETTING_STARTED = new ApplicationLinks("/docs/getting-started");
	public static final ApplicationLinks TEAM_SHARING_TUTORIAL = new ApplicationLinks("/docs/team-sharing");
	public static final ApplicationLinks TUTORIAL = new ApplicationLinks("/docs/sql-query");
	public static final ApplicationLinks sqlQueryTool = TUTORIAL;
	public static final ApplicationLinks COLLECTION_VIEWER_HELP = new ApplicationLinks("/docs/collection-tab");
	public static final ApplicationLinks AGGREGATION_EDITOR_HELP = new ApplicationLinks("/docs/aggregation-editor");
	public static final ApplicationLinks OPERATOR_REFERENCE = new ApplicationLinks("/docs/aggregation-operators");
	public static final ApplicationLinks OPERATOR_QUICK_REFERENCE = new ApplicationLinks("/docs/aggregation-quick-reference");
	public static final ApplicationLinks DNS_SEEDLIST = new ApplicationLinks("/docs/dns-seedlist");
	public static final ApplicationLinks INCREASE_MEMORY = new ApplicationLinks("/docs/increase-memory");
	public static final ApplicationLinks INFO_PAGE = new ApplicationLinks("/info");
	public static final ApplicationLinks PRIVACY_POLICY = new ApplicationLinks("/privacy");
	public static final ApplicationLinks LICENSE_HELP = new ApplicationLinks("/docs/license");
	public static final ApplicationLinks TRIAL_LICENSE_HELP = new ApplicationLinks("/docs/trial-license");
	public static final ApplicationLinks LICENSE_MANAGER = new ApplicationLinks("/account/licenses");
	public static final ApplicationLinks LICENSING = new ApplicationLinks("/licensing");
	public static final ApplicationLinks ACCOUNT_LICENSING = new ApplicationLinks("/account/licensing");
	public static final ApplicationLinks PRICING = new ApplicationLinks("/pricing");
	public static final ApplicationLinks PROJECT_LICENSE_PRICING = new ApplicationLinks("/pricing/project-license");
	public static final ApplicationLinks COMPARE_EDITIONS = new ApplicationLinks("/editions");
	public static final ApplicationLinks productComparisonLinks = COMPARE_EDITIONS;
	public static final ApplicationLinks BUY = new ApplicationLinks("/buy");
	public static final ApplicationLinks PURCHASE = BUY;
	public static final ApplicationLinks purchaseLinks = BUY;
	public static final ApplicationLinks commercialLinks = new ApplicationLinks("/buy/seats");
	public static final ApplicationLinks UPGRADE = new ApplicationLinks("/upgrade");
	public static final ApplicationLinks ACCOUNT_UPGRADE = new ApplicationLinks("/account/upgrade");
	/**
	 * Only SUPPORT, CONTACT and SALES are given an e-mail address; getEmailAddress returns null
	 * for every other link.
	 */
	public static final ApplicationLinks SUPPORT = new ApplicationLinks("/support", SUPPORT_EMAIL);
	public static final ApplicationLinks supportLinks = SUPPORT;
	public static final ApplicationLinks CONTACT = new ApplicationLinks("/contact", "info@" + EMAIL_DOMAIN);
	public static final ApplicationLinks SALES = new ApplicationLinks("/contact-sales", "sales@" + EMAIL_DOMAIN);
	public static final ApplicationLinks LICENSE_RENEWAL = new ApplicationLinks("/renew");
	public static final ApplicationLinks LICENSE_RENEWAL_LINK = LICENSE_RENEWAL;
	public static final ApplicationLinks DEFAULT_RENEWAL = LICENSE_RENEWAL;
	public static final ApplicationLinks TRIAL_RENEWAL = new ApplicationLinks("/renew/trial");
	public static final ApplicationLinks CORE_RENEWAL = new ApplicationLinks("/renew/basic");
	public static final ApplicationLinks PRO_RENEWAL = new ApplicationLinks("/renew/pro");
	public static final ApplicationLinks ENTERPRISE_RENEWAL = new ApplicationLinks("/renew/ultimate");
	public static final ApplicationLinks OFFLINE_RENEWAL = new ApplicationLinks("/renew/project-license");
	public static final ApplicationLinks ACCOUNT_RENEWAL = new ApplicationLinks("/account/renew");
	public static final ApplicationLinks renewAccount = ACCOUNT_RENEWAL;
	public static final ApplicationLinks renewCore = CORE_RENEWAL;
	public static final ApplicationLinks renewPro = PRO_RENEWAL;
	public static final ApplicationLinks renewOffline = OFFLINE_RENEWAL;
	public static final ApplicationLinks renewOther = LICENSE_RENEWAL;
	public static final ApplicationLinks renewExpiredCore = new ApplicationLinks("/renew/basic/expired");
	public static final ApplicationLinks renewExpiredPro = new ApplicationLinks("/renew/pro/expired");
	public static final ApplicationLinks renewExpiredOffline = new ApplicationLinks("/renew/project-license/expired");
	public static final ApplicationLinks renewExpiredOther = new ApplicationLinks("/renew/expired");

	private final String path;
	private final String email;
	/** The tracking parameters (utm_*) in the order they were added. */
	private final Map<String, String> params;

	private ApplicationLinks(String path) {
		this(path, null);
	}

	private ApplicationLinks(String path, String email) {
		this(path, email, new LinkedHashMap<>());
	}

	/**
	 * Stores the map without copying it; the one-argument and two-argument constructors pass a new
	 * empty map and with passes its own copy, so no two instances share a map.
	 */
	private ApplicationLinks(String path, String email, Map<String, String> params) {
		this.path = path;
		this.email = email;
		this.params = params;
	}

	/**
	 * Copying before the put keeps the receiver unchanged. Repeating a name replaces its value but
	 * keeps its first position in the LinkedHashMap, e.g. HELP.area("a").area("b") ends in
	 * "?utm_campaign=b".
	 */
	private ApplicationLinks with(String name, String value) {
		Map<String, String> copy = new LinkedHashMap<>(params);
		copy.put(name, value);
		return new ApplicationLinks(path, email, copy);
	}

	public ApplicationLinks withSource(String source) {
		return with("utm_source", source);
	}

	public ApplicationLinks withMedium(String medium) {
		return with("utm_medium", medium);
	}

	public ApplicationLinks withCampaign(String campaign) {
		return with("utm_campaign", campaign);
	}

	public ApplicationLinks withContent(String content) {
		return with("utm_content", content);
	}

	/** The area of the program the link is shown in (the campaign). */
	public ApplicationLinks area(String area) {
		// area, kind, source and id only map onto the four utm_* setters, so mixing the two naming
		// styles on one link sets the same parameters.
		return withCampaign(area);
	}

	/** The kind of control that shows the link (the medium). */
	public ApplicationLinks kind(String kind) {
		return withMedium(kind);
	}

	public ApplicationLinks source(String source) {
		return withSource(source);
	}

	/** The id of the control that shows the link (the content). */
	public ApplicationLinks id(String id) {
		return withContent(id);
	}

	/**
	 * The full address, with the tracking parameters.
	 */
	public String getUrl() {
		String url = SITE + path;
		// A link with no parameters gets no "?" at all, so a plain constant yields exactly SITE +
		// path.
		if (params.isEmpty()) {
			return url;
		}
		// Names and values are appended as given, without URL encoding. Example:
		// HELP.area("menu").kind("button") yields SITE +
		// "/docs?utm_campaign=menu&utm_medium=button".
		return url + "?" + params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
				.collect(Collectors.joining("&"));
	}

	public String url() {
		return getUrl();
	}

	public String toUrl() {
		return getUrl();
	}

	/**
	 * An HTML anchor (as SWT Link widgets show) with the given text.
	 */
	public String toAnchor(String text) {
		// Both the address and the text are inserted as given, without escaping.
		return "<a href=\"" + getUrl() + "\">" + text + "</a>";
	}

	public String anchor(String text) {
		return toAnchor(text);
	}

	public String asLink(String text) {
		return toAnchor(text);
	}

	public String toLink(String text) {
		return toAnchor(text);
	}

	/**
	 * An anchor that shows the address itself.
	 */
	public String toLink() {
		// The shown text is the full address minus its scheme, so any tracking parameters appear
		// in it as well.
		return toAnchor(getUrl().replaceFirst("^https?://", ""));
	}

	/**
	 * The e-mail address of this contact link.
	 */
	public String getEmailAddress() {
		return email;
	}

	/**
	 * The e-mail address of this contact link as a mailto anchor.
	 */
	public String getContact() {
		// Builds a mailto anchor whose visible text is the address itself.
		return "<a href=\"mailto:" + email + "\">" + email + "</a>";
	}

	public String getLink() {
		return getContact();
	}

	/**
	 * Ignores the receiver and always returns the SALES address, so any instance can be used to
	 * call it.
	 */
	public String getSalesEmail() {
		return SALES.getEmailAddress();
	}

	/**
	 * Returns the fixed atlasUrl string; tracking parameters on this link are not added to it.
	 */
	public String getMongoAtlasUrl() {
		return atlasUrl;
	}

	public String getOnlineContentUrl() {
		// Built straight from SITE, so this address never carries the link's tracking parameters.
		return SITE + "/online-content";
	}

	@Override
	public String toString() {
		// Returns the full address, so a link concatenated into a string reads as its URL with its
		// parameters.
		return getUrl();
	}
}
