package t3.utils.widgets;

/**
 * A control whose title shows an icon that reacts to clicks (see TitleIconClickListener).
 */
interface TitleHost {

    TitleIcon getTitleIcon();

    /** Runs the action of the title icon. */
    void onTitleIconClick();
}
