/*
 * Plain Composite whose package-private constructor limits creation to this package.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.widgets.Composite;

public class TutorialComposite extends Composite {
	
	TutorialComposite(Composite parent, int style) {
		super(parent,style);
	}
	
}
