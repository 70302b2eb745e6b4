package t3.utils.docsview.binaryeditor;

import com.google.common.io.BaseEncoding;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import t3.utils.codec.BinaryCodec;
import t3.utils.codec.CustomCodec;
import t3.utils.codec.HexCodec;
import t3.utils.codec.SubtypeCodec;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * Edits the value as text through a codec chosen by subtype: 3, 4 or 5. Other subtypes get no
 * codec, so no hint or example is shown, getValue returns null and setValue ignores the bytes.
 */
public class BinaryValuePanel extends BinarySection {

    Text valueText;
    Label hintLabel;
    Link exampleLink;
    byte[] value;
    BinaryCodec codec;

    public BinaryValuePanel(Composite parent, int subtype) {
        super(parent, subtype);

        // subtypes without a codec leave codec null
        switch (subtype) {
            case 3:
                codec = new HexCodec();
            break;
            case 4:
                codec = new SubtypeCodec();
            break;
            case 5:
                codec = new CustomCodec();
            break;
        }

        setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(10,10).spacing(0, 0).build());

        valueText = (Text) WidgetFactory.TEXT.createText(this);
        valueText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1,1).grab(true, true).build());
        // Hint and example are refreshed on every text change, so they follow what is typed.
        valueText.addModifyListener(evt -> {
            updateHint();
            updateExample();
        });

        hintLabel = new Label(this, SWT.NONE);
        hintLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, true).build());

        exampleLink = new Link(this, SWT.NONE);
        exampleLink.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1,1).grab(true, true).build());
        // Clicking the example copies its text into the value field.
        exampleLink.addSelectionListener(new LinkListener(this));
        updateExample();


    }

    private void updateExample()
    {
        if(null == codec) return;

        String s = codec.getExample();
        exampleLink.setText(String.format("Use this example: <a href=\"%s\">%s</a>", s, s));
    }

    private void updateHint()
    {
        if(null == codec) return;

        hintLabel.setText("Hint: " + codec.getHint(valueText.getText()));
    }

    @Override
    public byte[] getValue() {
        // Without a codec there is nothing to decode, so null is returned.
        if(null == codec) return null;

        // Text left as setValue's Base64 gives back the bytes it shows.
        if(null != value && valueText.getText().equals(BaseEncoding.base64().encode(value))) return value;

        // Decodes the text as currently shown, so edits typed after setValue are included.
        return codec.decode(valueText.getText());
    }

    @Override
    public void setValue(byte[] bytes) {
        if(null == codec) return;

        try {
            valueText.setText(codec.encode(bytes));
            value = bytes;
        }
        catch(IllegalArgumentException e)
        {
            // values the codec can't show are displayed as Base64
            valueText.setText(BaseEncoding.base64().encode(bytes));
            value = bytes;
        }
    }
}
