/*
 * Holds a secret only as ciphertext plus IV, encrypted and decrypted through the shared KeyStore
 * instance. Plaintext is lent out through withPlaintext, which overwrites the decrypted chars once
 * the callback returns. Equality and hashing both work on the decrypted value, so two secrets with
 * different IVs but the same plaintext compare equal and hash alike. XML persistence goes through
 * SecretConverter, which writes the encrypted bytes.
 */
package t3.utils.keystore.dialog;

import com.thoughtworks.xstream.XStream;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.pmw.tinylog.Logger;

import t3.utils.keystore.KeyStore;

public class EncryptedSecret implements Serializable {
    private static final int FORMAT_VERSION = 1;
    final byte[] cipherText;
    final byte[] iv;

    /**
     * Empty ciphertext marks the empty secret: decrypt returns an empty array for it without
     * calling the key store.
     */
    public EncryptedSecret() {
        cipherText = new byte[0];
        iv = new byte[0];
    }

    /**
     * Re-encrypts the other secret's plaintext under a new random IV; the delegated constructor
     * masks the decrypted copy.
     */
    public EncryptedSecret(EncryptedSecret secret) {
        this(secret.decrypt(), true);
    }

    public EncryptedSecret(byte[] cipherText, byte[] iv) {
        this.cipherText = cipherText;
        this.iv = iv;
    }

    public EncryptedSecret(char[] plainText) {
        this(plainText, true);
    }


    public EncryptedSecret(char[] plainText, boolean wipe) {
        this(plainText, KeyStore.getInstance(), wipe);
    }

    /**
     * Each call draws 16 fresh random bytes, so encrypting the same plaintext twice gives
     * different IVs. With wipe set, the caller's array ends up all '*'.
     */
    public EncryptedSecret(char[] plainText, KeyStore keyStore, boolean wipe) {
        SecureRandom sr = new SecureRandom();
        iv = new byte[16];
        sr.nextBytes(iv);
        cipherText = keyStore.encrypt(plainText, iv);
        if (wipe && plainText != null) {
            Arrays.fill(plainText, '*');
        }
    }

    public boolean hasContent() {
        return (Boolean) withPlaintext((Function<char[], Boolean>) pwc -> pwc != null && pwc.length > 0);
    }

    protected char[] decrypt() {
        if (cipherText.length == 0) {
            return "".toCharArray();
        }
        return KeyStore.getInstance().decrypt(cipherText, iv);
    }

    /**
     * Passes the decrypted password to {@code closure} and overwrites it afterwards,
     * so the unencrypted password is only in memory temporarily.
     */
    public Object withPlaintext(Function closure) {
        char[] pwc = decrypt();
        try {
            return closure.apply(pwc);
        } finally {
            // The mask is applied even when the closure throws. A closure that keeps the array
            // sees only '*' afterwards, so it must copy what it needs inside the call.
            if (pwc != null && pwc.length > 0) {
                Arrays.fill(pwc, '*');
            }
        }
    }

    public void useCharArray(Consumer<char[]> closure) {
        withPlaintext(rawChars -> {
            closure.accept((char[]) rawChars);
            return null;
        });
    }

    public String asString() {
Logger.debug("");
        // String::new copies the chars before the finally block masks them, so the returned String
        // still holds the plaintext.
        return (String) withPlaintext((Function<char[], String>) String::new);
    }

    public byte[] getCipherText() {
        return cipherText;
    }

    public byte[] getIv() {
        return iv;
    }

    /**
     * This registers {@code SecretConverter}, which makes {@link EncryptedSecret}
     * written out to xml still be encrypted.
     */
    public static void registerConverters(XStream xs) {
        xs.registerConverter(new SecretConverter());
        // Serialized EncryptedSecret values appear under the element name PWD.
        xs.alias("PWD", EncryptedSecret.class);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        char[] pwdA = decrypt();
        char[] pwdB = ((EncryptedSecret)obj).decrypt();
        try {
            // Compares plaintext rather than ciphertext or IV, which is why hashCode also hashes
            // the plaintext.
            return Arrays.equals(pwdA, pwdB);
        } finally {
            if (pwdA != null) {
                Arrays.fill(pwdA, ' ');
            }
            if (pwdB != null) {
                Arrays.fill(pwdB, ' ');
            }
        }
    }

    /**
     * Hash derived from a SHA-1 digest of the decrypted password.
     */
    @Override
    public int hashCode() {

        char[] pwc = decrypt();
        if (pwc == null) {
            return 0;
        }


        Digest digest = new SHA1Digest();
        byte[] pwb = KeyStore.getInstance().toBytes(pwc);
        Arrays.fill(pwc, '*');
        digest.update(pwb, 0, pwb.length);
        Arrays.fill(pwb, (byte)0);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);

// BigInteger.intValue keeps the low-order 32 bits, so the result is the last four bytes of the
// 20-byte SHA-1 digest read as a big-endian int.
return new BigInteger(hash).intValue();
    }



    protected static final char[] passwordCharset = (
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "abcdefghijklmnopqrstuvwxyz" +
            "0123456789" +
            "!@#$%^&*()_+-=.,/';:?><~*/-+"
    ).toCharArray();

    /**
     * Generates a password of the given length from {@code passwordCharset}.
     */
    public static EncryptedSecret randomPassword(Random random, int len) {

        char[] password = new char[len];
        for (int i = 0; i < len; i++) {
            // Each character is drawn independently with nextInt over the charset length; a len of
            // 0 gives an empty secret.
            password[i] = passwordCharset[random.nextInt(passwordCharset.length)];
        }

        return new EncryptedSecret(password, true);
    }

    /**
     * Shows only the Base64 ciphertext, so printing a secret never reveals its plaintext.
     */
    @Override
    public String toString() { return Base64.getEncoder().encodeToString(cipherText); }
}
