/*
 * Two kinds of license holder: commercial and non-commercial.
 */
package t3.utils.gui.collectionview.prefs;

public enum LicenseUserType {
    CommercialLicenseUser,
    NonCommercialLicenseUser;
}
