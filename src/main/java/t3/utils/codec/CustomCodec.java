/*
 * Converts a 16-byte MD5 value to and from lowercase hex using Guava's base16 encoding.
 */
package t3.utils.codec;

import com.google.common.io.BaseEncoding;

/**
 * MD5 hashes of binary subtype 5, as 32 hex digits.
 */
public class CustomCodec implements BinaryCodec {

    @Override
    public String encode(byte[] bytes) {
        if (bytes == null || bytes.length != 16) {
            throw new IllegalArgumentException("An MD5 hash has 16 bytes");
        }
        // Two hex digits per byte give 32 digits for 16 bytes.
        return BaseEncoding.base16().lowerCase().encode(bytes);
    }

    @Override
    public byte[] decode(String text) {
        // Surrounding spaces and uppercase digits are accepted. The length is checked first, and
        // any non-hex character makes Guava throw IllegalArgumentException.
        String hex = text.trim().toLowerCase();
        if (hex.length() != 32) {
            throw new IllegalArgumentException("An MD5 hash has 32 hex digits");
        }
        return BaseEncoding.base16().lowerCase().decode(hex);
    }

    @Override
    public String getExample() {
        return "d41d8cd98f00b204e9800998ecf8427e";
    }

    @Override
    public String getHint(String text) {
        // Every decoding failure, whether a wrong length or a bad digit, gives the same hint.
        try {
            decode(text);
            return "Valid MD5 hash";
        } catch (IllegalArgumentException e) {
            return "An MD5 hash has 32 hex digits";
        }
    }
}
