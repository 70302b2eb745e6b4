package app.utils;

import java.util.List;

/**
 * Moves an element of a list next to another one.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Moves the element right before the target. Nothing changes when either is not in the list
     * or both are the same.
     */
    public static <T> void moveBefore(List<T> list, T element, T target) {
        if (element == target || !list.contains(element) || !list.contains(target)) {
            return;
        }
        list.remove(element);
        list.add(list.indexOf(target), element);
    }

    /**
     * Moves the element right after the target. Nothing changes when either is not in the list
     * or both are the same.
     */
    public static <T> void moveAfter(List<T> list, T element, T target) {
        if (element == target || !list.contains(element) || !list.contains(target)) {
            return;
        }
        list.remove(element);
        list.add(list.indexOf(target) + 1, element);
    }
}
