package app.utils.connman;

import java.util.HashMap;
import java.util.Map;

/**
 * Checked state of the elements of a checkbox viewer; elements without an entry are unchecked.
 */
class CheckStateModel {

    final Map states = new HashMap();
}
