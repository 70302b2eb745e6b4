package app.utils.connman;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.pmw.tinylog.Logger;

import app.utils.ExceptionUtils;

/**
 * Decrypts version 3 ciphertexts with a 64-bit key, optionally verifying a CRC-16 integrity checksum.
 */
public class StringDecryptor {

    private static final byte FLAG_NONE = 0x00;
    private static final byte FLAG_ONE = 0x01;
    private static final byte FLAG_TWO = 0x02;
    private static final byte FLAG_FOUR = 0x04;

    private static final short[] CRC_TABLE = {0x0000, 0x1081, 0x2102, 0x3183,
            0x4204, 0x5285, 0x6306, 0x7387, (short) 0x8408, (short) 0x9489, (short) 0xa50a, (short) 0xb58b,
            (short) 0xc60c, (short) 0xd68d, (short) 0xe70e, (short) 0xf78f};

    private final long key;

    /**
     * Constructor.
     *
     * @param key the 64-bit key
     */
    public StringDecryptor(long key) {
        this.key = key;
    }

    /**
     * Calculate CRC of byte array using a 16-entry nibble table.
     *
     * @param data input data
     * @param flip flip the bits?
     * @return the crc16
     */
    private static short crc16(byte[] data, boolean flip) {
        // Each byte is processed low nibble first, then high nibble. The 0xfff mask clears the
        // bits that the short's sign extension brings in. For example, crc 0x8000 shifted right by
        // 4 gives 0xF800 as a short; masked, it becomes 0x0800.
        short crc = (short) (flip ? 0xffff : 0x6363);
        for (int i = 0; i < data.length; i++) {
            byte d = data[i];
            crc = (short) (((crc >> 4) & 0xfff) ^ CRC_TABLE[(crc ^ d) & 0x0f]);
            crc = (short) (((crc >> 4) & 0xfff) ^ CRC_TABLE[(crc ^ (d >> 4)) & 0x0f]);
        }
        if (flip) {
            crc ^= 0xffff;
        }
        return (short) (crc & 0xffff);
    }

    /**
     * Try to decrypt a string value using the given key.
     *
     * @param encryptedText encrypted text
     * @return the decrypted content or empty string if decryption failed.
     */
    public String decrypt(String encryptedText) {
        // Zero is treated as no key, and nothing is decoded.
        if (this.key == 0) {
            Logger.warn("No key set.");
            return "";
        }
        byte[] encryptedData = ExceptionUtils.decode(encryptedText);

        // convert key to little endian bytes
        byte[] keyBytes = new byte[8];
        // Byte i holds bits 8i to 8i+7. For example, key 0x0102030405060708 gives keyBytes[0] =
        // 0x08 and keyBytes[7] = 0x01.
        long mutatedKey = key;
        for (int i = 0; i < 8; i++) {
            mutatedKey = (key >> (8 * i));
            keyBytes[i] = (byte) (mutatedKey & 0xff);
        }
        // A valid input needs at least the version byte, the flags byte and one ciphertext byte.
        if (encryptedData.length < 3) {
            return "";
        }
        if (encryptedData[0] != 3) {
            Logger.warn("Invalid version or not a cyphertext.");
            return "";
        }
        // flags applied
        byte flags = encryptedData[1];
        // Input layout: version byte (must be 3), flags byte, then the ciphertext.
        byte[] cyphertext = Arrays.copyOfRange(encryptedData, 2, encryptedData.length);

        // try decrypting with 8 byte key
        byte last = 0;
        byte[] plaintext = new byte[cyphertext.length];
        // Each plaintext byte is its ciphertext byte XORed with the previous ciphertext byte (0
        // for the first) and key byte i % 8, so the key repeats every 8 bytes.
        for (int i = 0; i < cyphertext.length; i++) {
            plaintext[i] = (byte) (cyphertext[i] ^ last ^ keyBytes[i % 8]);
            last = cyphertext[i];
        }

        // skip first byte
        byte[] plaintextAdjusted = Arrays.copyOfRange(plaintext, 1, plaintext.length);
        String result = new String(plaintextAdjusted, StandardCharsets.UTF_8);
        // check crc if flags indicate to do so
        boolean valid = true;
        // When FLAG_TWO is set, the next two bytes hold the CRC, high byte first. For example,
        // 0x12 and 0x34 give 0x1234. The CRC is computed over the remaining text re-encoded as
        // UTF-8, so bytes that are not valid UTF-8 change in the round trip and fail the check.
        if ((flags & FLAG_TWO) != 0) {
            if (plaintextAdjusted.length < 2) {
                return "";
            }
            int num = plaintextAdjusted[0] & 0xff;
            int num2 = plaintextAdjusted[1] & 0xff;
            short crc = (short) ((num << 8 | num2));
            plaintextAdjusted = Arrays.copyOfRange(plaintextAdjusted, 2, plaintextAdjusted.length);
            result = new String(plaintextAdjusted, StandardCharsets.UTF_8);
            short calculatedCrc = crc16(result.getBytes(StandardCharsets.UTF_8), true);
            valid = (calculatedCrc == crc);
        }
        // Every failure in this method returns an empty string rather than throwing.
        if (valid) {
            return result;
        } else {
            Logger.warn("Integrity check failed.");
            return "";
        }
    }

}
