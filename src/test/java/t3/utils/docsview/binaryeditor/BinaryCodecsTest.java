/*
 * Checks three codecs on a UUID string and on 16-byte values, then opens BinaryValuePanel in a
 * throwaway SWT shell for subtype 0 and subtype 4 and reads back what it returns.
 */
package t3.utils.docsview.binaryeditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.codec.CustomCodec;
import t3.utils.codec.HexCodec;
import t3.utils.codec.SubtypeCodec;

/**
 * The codecs that the binary value panel picks for subtypes 3, 4 and 5, and the panel for a
 * subtype without a codec.
 */
class BinaryCodecsTest {

    /**
     * Its 16 bytes run from 00 to ff in order, which makes each byte's position easy to check.
     */
    private static final String UUID = "00112233-4455-6677-8899-aabbccddeeff";

    @Test
    void legacyUuidsKeepTheJavaByteOrder() {
        // SubtypeCodec keeps the text's byte order: first byte 00, last ff.
        byte[] standard = new SubtypeCodec().decode(UUID);
        assertEquals(0x00, standard[0]);
        assertEquals((byte) 0xff, standard[15]);

        // HexCodec reverses each 8-byte half: the first half 00..77 starts with 77, the second
        // 88..ff ends with 88, and encode turns the bytes back into the same string.
        byte[] legacy = new HexCodec().decode(UUID);
        assertEquals(0x77, legacy[0]);
        assertEquals((byte) 0x88, legacy[15]);
        assertEquals(UUID, new HexCodec().encode(legacy));
    }

    @Test
    void md5HashesAreThirtyTwoHexDigits() {
        CustomCodec codec = new CustomCodec();
        // The codec's own example must decode to 16 bytes and survive an encode and decode round
        // trip; three hex digits or three bytes are rejected.
        byte[] bytes = codec.decode(codec.getExample());
        assertEquals(16, bytes.length);
        assertArrayEquals(bytes, codec.decode(codec.encode(bytes)));
        assertThrows(IllegalArgumentException.class, () -> codec.decode("abc"));
        assertThrows(IllegalArgumentException.class, () -> codec.encode(new byte[3]));
    }

    @Test
    void panelForASubtypeWithoutACodecOpensAndTakesText() {
        Shell shell = new Shell(Display.getDefault());
        try {
            BinaryValuePanel panel = new BinaryValuePanel(shell, 0);
            // With no codec for subtype 0, the text abc typed over the value yields null from
            // getValue.
            panel.setValue(new byte[] { 1, 2 });
            panel.valueText.setText("abc");
            assertNull(panel.getValue());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void bytesThatAreNoUuidComeBackUnchanged() {
        Shell shell = new Shell(Display.getDefault());
        try {
            BinaryValuePanel panel = new BinaryValuePanel(shell, 4);
            // Three bytes cannot be a 16-byte UUID, so subtype 4 returns them as given.
            panel.setValue(new byte[] { 1, 2, 3 });
            assertArrayEquals(new byte[] { 1, 2, 3 }, panel.getValue());
        } finally {
            shell.dispose();
        }
    }
}
