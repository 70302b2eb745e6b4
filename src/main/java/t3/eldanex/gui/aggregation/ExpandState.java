/*
 * Three display modes of a stage panel; getIndex and fromIndex map them to and from 0, 1 and 2 for
 * saved state, giving -1 or null otherwise.
 */
package t3.eldanex.gui.aggregation;

enum ExpandState {
    Split,
    InputCollapsed,
    OutputCollapsed;

    static int getIndex(ExpandState element) {
        if (element == Split) {
            return 0;
        } else if (element == InputCollapsed) {
            return 1;
        } else if (element == OutputCollapsed) {
            return 2;
        } else {
            return -1;
        }
    }

    static ExpandState fromIndex(int index) {
        switch (index) {
            case 0:
                return Split;
            case 1:
                return InputCollapsed;
            case 2:
                return OutputCollapsed;
        }

        return null;
    }

}
