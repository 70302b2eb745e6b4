package t3.utils.gui.images;

/**
 * The pictures of the activation pages, field trees and compare view that {@link ImageRegistry}
 * hands out as blank placeholders.
 */
public enum ImageKey {
    Add,
    Collection,
    CollectionHistory,
    Count,
    Delete,
    DeselectAll,
    Info,
    RegistrationSuccess,
    RegistrationSuccessWithWarning,
    SelectAll,
    ShowLegend
}
