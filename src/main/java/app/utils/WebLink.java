package app.utils;

/**
 * Pages of the vendor's web site that the program links to.
 */
public enum WebLink {
    UPGRADE_ULTIMATE(ApplicationLinks.PURCHASE_URL + "?edition=ultimate"),
    UPGRADE_ULTIMATE_ACCOUNT(ApplicationLinks.PURCHASE_URL + "?edition=ultimate&account=true");

    private final String url;

    WebLink(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
