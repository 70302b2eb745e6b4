package t3.utils.docsview.editors;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.docsview.DocsView;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.widgets.TextCellEditingSupport;

public class NameCellEditingSupport extends TextCellEditingSupport
{

	private final DocsView view;
	
	public NameCellEditingSupport(DocsView view)
	{
		super( view.getViewer() );
		this.view = view;
	}

	/**
	 * Return true if the given element / table node can be renamed
	 */
	@Override
	protected boolean canEdit(Object element) 
	{
		if (!AppInfo.hasFeature(Feature.IN_PLACE_EDITING))
			return false;
		
		// You can not rename nodes when the view is read only
		if (this.view.isReadOnly())
			return false;
		
		if (element instanceof RootNode)
			return false;
		
		if (!(element instanceof DocNode))
			return false;
		
		DocNode child = (DocNode)element;

		// The root key of a document can not be renamed
		if (child.isDocumentChild() && child.getDocument() != null && child.getName().equals(child.getDocument().getRootKey()))
			return false;
		
		// We can not edit REQUIRED nodes
		if (child.getRequired())
			return false;
		
		// Array elements can not be renamed
		if (child.isArrayElement())
			return false;

		// All other nodes can be edited
		return true;
		

	}

	protected Object getValue(Object obj) {
		
		if (obj != null && obj instanceof DocNode)
		{
			return ((DocNode)obj).getName();
		}
		else
			return null;
	}

	protected void setValue(Object obj, Object value)
	{
		if (obj == null || !(obj instanceof DocNode))
			return;
		
		if (value == null || !(value instanceof String))
			return;

		String name = (String)value;
		if (name.isEmpty())
			return;
		
		this.view.renameNode((DocNode)obj, name);
	}

}
