/*
 * Tells layoutPage which way the page moved; NONE makes no focus or owner change.
 */
package app.utils.pagedtable;

enum PageDirection {
    LEFT, RIGHT, NONE
}
