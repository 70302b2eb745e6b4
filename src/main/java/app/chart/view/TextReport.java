package app.chart.view;

/**
 * Plain-text writer that emits "header : record" lines, or "    - record" for sub-rows, and drops
 * descriptions.
 */
class TextReport extends SchemaReportWriter {
	public final StringBuilder text = new StringBuilder();
	final InspectorPanel owner;

	TextReport(InspectorPanel owner){
		this.owner = owner;
	}

	@Override
	protected void addRow(String header, String record, String desc){
		// the description is not part of the text report
		if( header != null ){
			// header -> record
			text.append(header);
			text.append(" : ");

		} else{
			// (*) record
			record = "    - " + record;
		}
		text.append(record + "\n");

	}
}
