package t3.utils.keystore;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.pmw.tinylog.Logger;

import app.utils.AppDataLocations;

/**
 * The key that encrypts the stored secrets (passwords of connections). The default key store keeps
 * a random key in the user's settings folder; a private key store derives its key from the user's
 * master password (its salt and a check value are kept in the settings folder). Secrets are
 * encrypted with AES in GCM mode, so a wrong key is detected.
 */
public final class KeyStore {

	private static final String DEFAULT_FILE = "keystore-default.key";
	private static final String PRIVATE_FILE = "keystore-private.key";
	private static final byte[] CHECK = "key store check".getBytes(StandardCharsets.UTF_8);
	private static final int KEY_BITS = 256;
	private static final int TAG_BITS = 128;
	private static final int ITERATIONS = 210000;

	private static volatile KeyStore active;

	private final KeyStoreMode mode;
	private final byte[] key;

	private KeyStore(KeyStoreMode mode, byte[] key) {
		this.mode = mode;
		this.key = key;
	}

	// ----- the active key store -----

	/** Whether a key store has been chosen (opened) in this run. */
	public static boolean isInitialized() {
		return active != null;
	}

	/** The active key store; the default one while none has been chosen. */
	public static KeyStore getActive() {
		KeyStore ks = active;
		return ks != null ? ks : getDefault();
	}

	public static KeyStore getInstance() {
		return getActive();
	}

	public static KeyStore current() {
		return getActive();
	}

	public static void setActive(KeyStore keyStore) {
		active = keyStore;
	}

	public static void activate(KeyStore keyStore) {
		setActive(keyStore);
	}

	public static void useDefault() {
		setActive(getDefault());
	}

	/** Forgets the chosen key store, so that it is chosen again. */
	public static void reset() {
		active = null;
	}

	// ----- key stores -----

	/**
	 * The default key store; its key is made on first use and kept in the settings folder.
	 */
	public static synchronized KeyStore getDefault() {
		Path file = AppDataLocations.resolve(DEFAULT_FILE);
		try {
			if (Files.isRegularFile(file)) {
				return new KeyStore(KeyStoreMode.DefaultKeyStore,
						Base64.getDecoder().decode(Files.readString(file, StandardCharsets.US_ASCII).trim()));
			}
			byte[] key = randomBytes(KEY_BITS / 8);
			Files.writeString(file, Base64.getEncoder().encodeToString(key), StandardCharsets.US_ASCII);
			return new KeyStore(KeyStoreMode.DefaultKeyStore, key);
		} catch (IOException e) {
			throw new IllegalStateException("Could not read or create the default key store " + file, e);
		}
	}

	/**
	 * Makes a new private key store for the master password (a new salt), replacing any earlier
	 * one.
	 */
	public static synchronized KeyStore createPrivate(char[] password) throws GeneralSecurityException, IOException {
		byte[] salt = randomBytes(16);
		KeyStore ks = new KeyStore(KeyStoreMode.PrivateKeyStore, deriveKey(password, salt));
		byte[] iv = randomBytes(12);
		byte[] check = ks.encrypt(new EncryptionParams().data(CHECK).iv(iv).key(ks.key));
		Base64.Encoder b64 = Base64.getEncoder();
		Files.writeString(AppDataLocations.resolve(PRIVATE_FILE),
				b64.encodeToString(salt) + "\n" + b64.encodeToString(iv) + "\n" + b64.encodeToString(check),
				StandardCharsets.US_ASCII);
		return ks;
	}

	public static KeyStore fromPassword(char[] password) throws GeneralSecurityException, IOException {
		return createPrivate(password);
	}

	/**
	 * Opens the private key store with the master password.
	 *
	 * @throws GeneralSecurityException when the password is wrong
	 * @throws IOException              when there is no private key store
	 */
	public static synchronized KeyStore openPrivate(char[] password) throws GeneralSecurityException, IOException {
		Path file = AppDataLocations.resolve(PRIVATE_FILE);
		if (!Files.isRegularFile(file)) {
			throw new IOException("There is no private key store");
		}
		String[] lines = Files.readString(file, StandardCharsets.US_ASCII).trim().split("\n");
		Base64.Decoder b64 = Base64.getDecoder();
		KeyStore ks = new KeyStore(KeyStoreMode.PrivateKeyStore, deriveKey(password, b64.decode(lines[0].trim())));
		try {
			byte[] check = ks.decrypt(new DecryptionParams().data(b64.decode(lines[2].trim()))
					.iv(b64.decode(lines[1].trim())).key(ks.key));
			if (!Arrays.equals(check, CHECK)) {
				throw new GeneralSecurityException("The master password is wrong");
			}
		} catch (IllegalStateException e) {
			throw new GeneralSecurityException("The master password is wrong", e);
		}
		return ks;
	}

	/** Deletes the private key store. */
	public static void deletePrivate() {
		try {
			Files.deleteIfExists(AppDataLocations.resolve(PRIVATE_FILE));
		} catch (IOException e) {
			Logger.error(e, "Could not delete the private key store");
		}
	}

	private static byte[] deriveKey(char[] password, byte[] salt) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, KEY_BITS);
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		} finally {
			spec.clearPassword();
		}
	}

	private static byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		new SecureRandom().nextBytes(b);
		return b;
	}

	// ----- this key store -----

	public KeyStoreMode getMode() {
		return mode;
	}

	/** The key itself (for re-encrypting keys under another key store). */
	public byte[] getMasterKey() {
		return key.clone();
	}

	/** Encrypts the data with the given key and IV. */
	public byte[] encrypt(EncryptionParams params) {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(params.getKey(), "AES"),
					new GCMParameterSpec(TAG_BITS, params.getIv()));
			return cipher.doFinal(params.getData());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Could not encrypt", e);
		}
	}

	/**
	 * Decrypts the data with the given key and IV.
	 *
	 * @throws IllegalStateException when the key is wrong or the data was altered
	 */
	public byte[] decrypt(DecryptionParams params) {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(params.getKey(), "AES"),
					new GCMParameterSpec(TAG_BITS, params.getIv()));
			return cipher.doFinal(params.getData());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Could not decrypt: wrong key or altered data", e);
		}
	}

	/** Encrypts the text with the given key and IV. */
	public byte[] encryptChars(char[] plainText, byte[] iv, byte[] key) {
		byte[] data = toBytes(plainText);
		try {
			return encrypt(new EncryptionParams().data(data).iv(iv).key(key));
		} finally {
			Arrays.fill(data, (byte) 0);
		}
	}

	/** The UTF-8 bytes of the text. */
	public byte[] toBytes(char[] chars) {
		ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars == null ? new char[0] : chars));
		byte[] data = Arrays.copyOf(bytes.array(), bytes.limit());
		Arrays.fill(bytes.array(), (byte) 0);
		return data;
	}

	/** The text of UTF-8 bytes. */
	public char[] toChars(byte[] data) {
		CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(data));
		char[] result = Arrays.copyOf(chars.array(), chars.limit());
		Arrays.fill(chars.array(), '\0');
		return result;
	}

	/** A new random key. */
	public byte[] generateKey() {
		return randomBytes(KEY_BITS / 8);
	}

	/** A new random IV. */
	public byte[] generateIv() {
		return randomBytes(16);
	}

	/**
	 * Encrypts the text with this key store's key and the IV.
	 */
	public byte[] encrypt(char[] plainText, byte[] iv) {
		return encryptChars(plainText, iv, key);
	}

	/**
	 * Decrypts a text encrypted by {@link #encrypt(char[], byte[])} with the same key.
	 *
	 * @throws IllegalStateException when the text was encrypted with another key
	 */
	public char[] decrypt(byte[] cipherText, byte[] iv) {
		byte[] data = decrypt(new DecryptionParams().data(cipherText).iv(iv).key(key));
		try {
			return toChars(data);
		} finally {
			Arrays.fill(data, (byte) 0);
		}
	}
}
