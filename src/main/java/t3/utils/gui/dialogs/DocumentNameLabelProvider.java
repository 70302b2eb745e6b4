/*
 * Label provider that shows a document node as its XML-escaped name, and shows an empty string for
 * anything else.
 */
package t3.utils.gui.dialogs;

import app.utils.docsview.DocumentLabelProvider;
import app.utils.document.DocNode;
import t3.utils.text.StringEscapers;

class DocumentNameLabelProvider extends DocumentLabelProvider {
	final FieldChooserDialog owner;

	DocumentNameLabelProvider(FieldChooserDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public String getText(Object item) {
		if (item == null) return "";

		if (item instanceof DocNode) {
			// The name is escaped, so characters such as < and & come out as entity references,
			// not raw markup.
			return StringEscapers.XmlEscaper.escape(((DocNode) item).getName());
		}

		return "";
	}
}
