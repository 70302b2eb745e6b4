package t3.utils.gui.license.profile;

import org.eclipse.swt.widgets.Composite;

/**
 * Plain SWT Composite subclass whose constructor only passes parent and style through.
 */
public class PreferencesComposite extends Composite
{
    public PreferencesComposite( Composite parent, int style )
    {
        super( parent, style );
    }



}
