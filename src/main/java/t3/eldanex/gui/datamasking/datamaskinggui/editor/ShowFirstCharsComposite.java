/*
 * Editor panel for the show-only-first-characters method, built around a digits-only field holding
 * the number of leading characters left unmasked. After the superclass handles shared state,
 * writeTo and readFrom copy that count between the field and the ShowFirstCharsInfo stored under
 * this method in the rule's method infos. initContent makes each edit of the field dispatch a
 * METHOD_UPDATE event.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.task.DocumentLoader;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory2;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowFirstCharsInfo;

/**
 * Show first n characters of a value.
 */
class ShowFirstCharsComposite extends OptionalMaskingPanel {
	/**
	 * Assigned inside the factory lambda passed to addLabeledControl.
	 */
	Text charCountText;

	public ShowFirstCharsComposite(Composite parent, EventDispatcher eventDispatcher) {
		super(parent, eventDispatcher, true);
		// Set before the controls are built. readFrom uses it as the method-infos key.
		maskingType = MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS;

		DocumentLoader.addLabeledControl(this, "Number of characters", (Function<Composite, Control>)parent1 -> {
			charCountText = (Text)WidgetFactory2.TEXT.create(parent1);
			charCountText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
			// Rejects a whole insertion if any character falls outside 0-9. Pasting "12a" or "-5"
			// is refused, while a deletion passes because its text is empty.
			charCountText.addVerifyListener(event -> {
				String value = event.text;
				char[] chars = new char[value.length()];
				value.getChars(0, chars.length, chars, 0);
				for (char c : chars) {
					if ('0' > c || c > '9') {
						event.doit = false;
						break;
					}
				}
			});
			// setText also passes through the verify listener, so the default must be all digits.
			charCountText.setText(Integer.toString(MaskingDefaults.DEFAULT_CHAR_COUNT));
			charCountText.addFocusListener(new DefaultCharCountFocusAdapter(this));
			return charCountText;
		});
	}

	@Override
	protected void writeTo(MaskingRule mask) {
		super.writeTo(mask);
		// The cast assumes the rule's infos hold a ShowFirstCharsInfo under this key. A missing
		// entry would fail on the setter call.
		ShowFirstCharsInfo config1 = (ShowFirstCharsInfo)mask.getMethodInfos().get(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS);
		config1.setShowFirstCharsValue(parseCharCount());
	}

	@Override
	protected void readFrom(MaskingRule mask) {
		super.readFrom(mask);
		ShowFirstCharsInfo config1 = (ShowFirstCharsInfo)mask.getMethodInfos().get(maskingType);
		charCountText.setText(Integer.toString(config1.getShowFirstCharsValue()));
	}

	@Override
	protected void initContent() {
		// Added here rather than in the constructor, so the constructor's default setText
		// dispatches no event.
		charCountText.addModifyListener(e -> eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null));
		descriptionLabel.setText("This method masks all the characters of a field value excluding the first n characters.");
		layout();
	}

	/**
	 * Blank text gives the default. Digits are parsed, so "3" gives 3. The verify listener blocks
	 * non-digits, so the catch mainly meets values beyond int range such as "99999999999", which
	 * reset the field to the default and return it.
	 */
	public int parseCharCount() {
		String text = this.charCountText.getText();
		if (StringUtils.isBlank(text)) {
			return MaskingDefaults.DEFAULT_CHAR_COUNT;
		} else {
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				charCountText.setText(Integer.toString(MaskingDefaults.DEFAULT_CHAR_COUNT));
				return MaskingDefaults.DEFAULT_CHAR_COUNT;
			}
		}
	}
}
