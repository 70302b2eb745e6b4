package t3.utils.keystore;

/**
 * What KeyStore needs for one encryption: the data, the IV and the key, set one after the other.
 */
public class EncryptionParams {

    private byte[] data;
    private byte[] iv;
    private byte[] key;

    public EncryptionParams data(byte[] data) {
        this.data = data;
        return this;
    }

    public EncryptionParams iv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public EncryptionParams key(byte[] key) {
        this.key = key;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKey() {
        return key;
    }
}
