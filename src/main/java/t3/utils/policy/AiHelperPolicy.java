package t3.utils.policy;

import t3.utils.registry.WindowsPolicyFacade;

/**
 * Settings an organisation enforces through the system policy (on Windows, in policy mode): the
 * AI helper can be switched off, and passwords can be kept from being shown or exported. A value
 * that is not set allows the feature.
 */
public class AiHelperPolicy {

	static final String DISABLE_AI_HELPER = "DisableAiHelper";
	static final String DISABLE_PASSWORD_REVEAL = "DisablePasswordReveal";
	static final String RESTRICT_PASSWORD_EXPORT = "RestrictPasswordExport";

	private AiHelperPolicy() {
	}

	private static boolean isSet(String valueName) {
		return Boolean.TRUE.equals(WindowsPolicyFacade.readBoolean(valueName));
	}

	/** Whether the organisation has switched the AI helper off. */
	public static boolean isAiHelperDisabled() {
		return isSet(DISABLE_AI_HELPER);
	}

	public static boolean isDisabledByOrganization() {
		return isAiHelperDisabled();
	}

	public static boolean isAiHelperEnabled() {
		return !isAiHelperDisabled();
	}

	public static boolean isEnabled() {
		return !isAiHelperDisabled();
	}

	/** Whether stored passwords may not be shown in clear text. */
	public static boolean isPasswordRevealDisabled() {
		return isSet(DISABLE_PASSWORD_REVEAL);
	}

	public static boolean isRevealDisabled() {
		return isPasswordRevealDisabled();
	}

	public static boolean isDisabled() {
		return isPasswordRevealDisabled();
	}

	/** Whether passwords may not be written into exported connection strings. */
	public static boolean arePasswordsRestricted() {
		return isSet(RESTRICT_PASSWORD_EXPORT);
	}

	public static boolean isRestricted() {
		return arePasswordsRestricted();
	}
}
