package app.utils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.gui.UpgradeMessages;
import t3.common.license.License;
import t3.common.license.NoLicense;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.license.LicenseHelper;
import t3.utils.connman.version.SemanticVersion;

/**
 * The program's name and version, and its effective licence. The effective licence is the first
 * one that LicenseHelper.collectLicenses lists; with none the program runs as its free edition.
 * The feature gates answer from the effective licence's edition: a feature is allowed only when
 * that edition enables it.
 */
public class AppInfo {

	private static final AppInfo INSTANCE = new AppInfo();

	private static final FeatureNotifier featureNotifier = new FeatureNotifier();

	/** The effective licence, or null when there is none (free edition). Loaded on first use. */
	private static volatile License effectiveLicense;
	private static volatile boolean licenseLoaded;

	private AppInfo() {
	}

	public static AppInfo getInstance() {
		return INSTANCE;
	}

	/**
	 * The program name: the system property app.name, or the name the program ships with.
	 */
	public static String getName() {
		return System.getProperty("app.name", "Nimbus Query");
	}

	/**
	 * The program version: the jar's implementation version, else the system property
	 * app.version.
	 */
	public String getVersion() {
		String version = AppInfo.class.getPackage().getImplementationVersion();
		return version != null ? version : System.getProperty("app.version", "1.0.0");
	}

	/**
	 * The running program's version as a semantic version; 0.0.0 when the version string is not
	 * one.
	 */
	public static SemanticVersion getCurrentVersion() {
		return SemanticVersion.fromString(INSTANCE.getVersion()).orElse(SemanticVersion.of(0, 0, 0));
	}

	/**
	 * The version as used in the names of per-version folders.
	 */
	public String getVersionId() {
		return getVersion();
	}

	/**
	 * Debug mode is switched on by the system property app.debug.
	 */
	public static boolean isDebugMode() {
		return Boolean.getBoolean("app.debug");
	}

	/**
	 * Policy mode (settings read from the system's policies) is switched on by the system
	 * property app.policyMode.
	 */
	public boolean isPolicyModeEnabled() {
		return Boolean.getBoolean("app.policyMode");
	}

	/**
	 * The action the installer asked for on the first start (system property
	 * app.postInstallAction).
	 */
	public static PostInstallAction getPostInstallAction() {
		return PostInstallAction.fromString(System.getProperty("app.postInstallAction"));
	}

	/**
	 * Runs the given action when the program shuts down.
	 */
	public static void addShutdownHook(Runnable action) {
		Runtime.getRuntime().addShutdownHook(new Thread(action, "shutdown-hook"));
	}

	// ----- licence -----

	/**
	 * Reloads the effective licence and tells the feature listeners.
	 */
	public static void reloadLicense() {
		License license = null;
		try {
			List<?> licenses = LicenseHelper.collectLicenses(false);
			if (!licenses.isEmpty()) {
				license = (License) licenses.get(0);
			}
		} catch (RuntimeException e) {
			Logger.warn(e, "Could not load the licences");
		}
		effectiveLicense = license;
		licenseLoaded = true;
		Logger.info("Effective edition: {}", getEdition());
		featureNotifier.fire();
	}

	private static License effective() {
		if (!licenseLoaded) {
			reloadLicense();
		}
		return effectiveLicense;
	}

	/**
	 * The effective licence; the free licence when no licence is in force.
	 */
	public static License getLicense() {
		License license = effective();
		return license != null ? license : NoLicense.INSTANCE;
	}

	/**
	 * The trial licence, whether or not it is in force.
	 */
	public static License getTrialLicense() {
		return LicenseHelper.getTokenTracker().getTrialLicense();
	}

	/**
	 * Whether a licence (other than the free edition) is in force.
	 */
	public static boolean hasValidLicense() {
		return effective() != null && getEdition() != Edition.FREE;
	}

	/**
	 * The edition of the effective licence; the free edition when there is none.
	 */
	private static Edition getEdition() {
		License license = effectiveLicense;
		Edition edition = license != null ? license.getEdition() : null;
		return edition != null ? edition : Edition.FREE;
	}

	/**
	 * Whether the program runs as its free edition.
	 */
	public boolean isFreeVersion() {
		effective();
		return getEdition() == Edition.FREE;
	}

	/**
	 * The free edition runs restricted: settings of features it lacks are hidden.
	 */
	public boolean isRestricted() {
		return isFreeVersion();
	}

	public boolean isEnterprise() {
		effective();
		return getEdition() == Edition.ENTERPRISE;
	}

	/**
	 * Whether a trial licence is in force.
	 */
	public boolean isEnabled() {
		License trial = getTrialLicense();
		return trial != null && trial == effective();
	}

	public static FeatureNotifier getFeatureNotifier() {
		return featureNotifier;
	}

	// ----- feature gates without prompt -----

	/**
	 * Whether the effective licence's edition enables the feature.
	 */
	public static boolean hasFeature(Feature feature) {
		effective();
		return feature.isEnabledIn(getEdition());
	}

	/**
	 * Whether the feature is shown at all: in policy mode the features that the edition lacks are
	 * hidden, otherwise they are shown (locked).
	 */
	public static boolean isFeatureVisible(Feature feature) {
		return !INSTANCE.isPolicyModeEnabled() || hasFeature(feature);
	}

	// ----- feature gates with prompt -----

	/**
	 * Whether the edition enables the feature; if not, shows the upgrade message over the shell.
	 */
	public static boolean checkFeature(Shell shell, Feature feature) {
		if (hasFeature(feature)) {
			return true;
		}
		Logger.info("Feature {} is not enabled in the {} edition", feature, getEdition());
		DialogUtils.showDialog(shell, "Upgrade to unlock",
				DialogUtils.createLinkContent(UpgradeMessages.upgradeMessage(feature, "feature-gate")),
				MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
		return false;
	}

	/**
	 * The action that the installer asks the first start to take.
	 */
	public enum PostInstallAction {
		NONE, ACTIVATE;

		public boolean isNone() {
			return this == NONE;
		}

		static PostInstallAction fromString(String value) {
			if (value == null || value.isEmpty()) {
				return NONE;
			}
			try {
				return valueOf(value.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				Logger.warn("Unknown post-install action: {}", value);
				return NONE;
			}
		}
	}

	/**
	 * Tells its listeners when the effective licence (and so the set of features) has changed.
	 */
	public static class FeatureNotifier {
		private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

		public void addListener(Runnable listener) {
			listeners.add(listener);
		}

		void fire() {
			for (Runnable listener : listeners) {
				listener.run();
			}
		}
	}
}
