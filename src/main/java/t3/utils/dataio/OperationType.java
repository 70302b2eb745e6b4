/*
 * Kinds of data operation; toString gives the display label, such as "Import".
 */
package t3.utils.dataio;

public enum OperationType {

    IMPORT("Import"),
	EXPORT("Export"),
	COPY("Copy");

	private final String displayString;

	OperationType(String displayString){
		this.displayString = displayString;
	}

	@Override
	public String toString(){
		return displayString;
	}

}
