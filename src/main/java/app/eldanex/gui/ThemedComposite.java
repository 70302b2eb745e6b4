/*
 * Composite that sets its background to the theme's alternate-background color at construction
 * when the theme settings use an alternate background.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public class ThemedComposite extends Composite
{
	public ThemedComposite(Composite parent, int style)
	{
		super(parent, style);

		if (ThemeSettings.instance.usesAlternateBackground())
			setBackground(Theme.colorOf("alternate-background"));
	}

}
