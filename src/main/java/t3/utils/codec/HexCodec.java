package t3.utils.codec;

/**
 * UUIDs of binary subtype 3 as the Java driver wrote them: each half of the UUID in reversed
 * (little-endian) byte order.
 */
public class HexCodec implements BinaryCodec {

    private final SubtypeCodec standard = new SubtypeCodec();

    @Override
    public String encode(byte[] bytes) {
        if (bytes == null || bytes.length != 16) {
            throw new IllegalArgumentException("A UUID has 16 bytes");
        }
        return standard.encode(swapHalves(bytes));
    }

    @Override
    public byte[] decode(String text) {
        return swapHalves(standard.decode(text));
    }

    @Override
    public String getExample() {
        return standard.getExample();
    }

    @Override
    public String getHint(String text) {
        return standard.getHint(text) + " (legacy Java byte order)";
    }

    private static byte[] swapHalves(byte[] bytes) {
        byte[] result = new byte[16];
        for (int i = 0; i < 8; i++) {
            result[i] = bytes[7 - i];
            result[8 + i] = bytes[15 - i];
        }
        return result;
    }
}
