/*
 * Gives a category its name and its user-visible display string.
 */
package t3.utils.gui.license.profile;

public interface CategoryDescriptor {
    String getCategoryName();
    String getDisplayString();

}
