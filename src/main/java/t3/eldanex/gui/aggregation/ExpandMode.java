package t3.eldanex.gui.aggregation;

/*
 * The working area allows collapsing the stages. This is the state that
 * controls the visibility of stages.
 */
enum ExpandMode {
    /**
     * The order gives the persisted indexes 0, 1 and 2; getIndex and fromIndex must stay in step
     * with it.
     */
    Split,
    InputCollapsed,
    OutputCollapsed;

    static int getIndex(ExpandMode element) {
        if (element == Split) {
            return 0;
        } else if (element == InputCollapsed) {
            return 1;
        } else if (element == OutputCollapsed) {
            return 2;
        } else {
            // Reached only for null.
            return -1;
        }
    }

    static ExpandMode fromIndex(int index) {
        switch (index) {
            case 0:
                return Split;
            case 1:
                return InputCollapsed;
            case 2:
                return OutputCollapsed;
        }

        // Any index other than 0, 1 or 2 returns null, so callers must handle a null result.
        return null;
    }


}
