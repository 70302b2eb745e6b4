package t3.utils.codec;

/**
 * Shows the bytes of a binary value of one subtype as text, and reads them back.
 */
public interface BinaryCodec {

    /**
     * @throws IllegalArgumentException when the bytes can't be shown in this codec's form
     */
    String encode(byte[] bytes);

    /**
     * @throws IllegalArgumentException when the text is not in this codec's form
     */
    byte[] decode(String text);

    /**
     * @return a valid text of this codec's form
     */
    String getExample();

    /**
     * @return what the user should know about the text typed so far
     */
    String getHint(String text);
}
