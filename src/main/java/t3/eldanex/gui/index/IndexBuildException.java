/*
 * Index build error carrying a numeric errorCode with its message; IndexCreateTask throws it with
 * code 100 when newIndexName already exists.
 */
package t3.eldanex.gui.index;

public class IndexBuildException extends IllegalArgumentException {
    private String message;
    private int errorCode;

    public IndexBuildException(String message, int errorCode) {
        super(message);
        this.message = message;
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
