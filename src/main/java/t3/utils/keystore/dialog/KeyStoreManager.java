/*
 * Eagerly created singleton with helpers that re-encrypt stored secrets. rekey decrypts with the
 * current KeyStore instance and encrypts again. The two rekey entry points apply it to a
 * connection's passwords and to any SSH tunnel secrets. convertSecret instead moves a secret
 * between two explicitly given key stores.
 */
package t3.utils.keystore.dialog;

import java.security.SecureRandom;

import t3.veltavio.connection.SqlConnectionInfo;
import app.utils.connman.Connection2;
import t3.utils.keystore.KeyStore;
import t3.utils.ssh.SshTunnelConfig;

public class KeyStoreManager {
    private static KeyStoreManager instance = new KeyStoreManager();


    private KeyStoreManager() {

    }


    public static KeyStoreManager getInstance() {
        return instance;
    }

    public EncryptedSecret newSecret(char[] chars) {
        return new EncryptedSecret(chars, true);
    }

    /**
     * The connection's own passwords are rekeyed without a null check, while the tunnel and its
     * two secrets are skipped when null.
     */
    public void rekeyConnection(Connection2 connection) {
        connection.setPassword(rekey(connection.getPassword()));
        connection.setSshPassword(rekey(connection.getSshPassword()), connection.getSshIv());

        SshTunnelConfig tunnel = connection.getSshTunnel();
        if (tunnel != null) {
            EncryptedSecret sshPassword = tunnel.getPassword();
            if (sshPassword != null) {
                tunnel.setPassword(rekey(sshPassword));
            }

            EncryptedSecret sshKeyPassword = tunnel.getPrivateKeyPassword();
            if (sshKeyPassword != null) {
                tunnel.setPrivateKeyPassword(rekey(sshKeyPassword));
            }
        }
    }

    public void rekeyWorkspace(SqlConnectionInfo connection) {
        connection.setPassword(rekey(connection.getPassword()));

        SshTunnelConfig tunnel = connection.getSshTunnel();
        if (tunnel != null) {
            EncryptedSecret sshPassword = tunnel.getPassword();
            if (sshPassword != null) {
                tunnel.setPassword(rekey(sshPassword));
            }

            EncryptedSecret sshKeyPassword = tunnel.getPrivateKeyPassword();
            if (sshKeyPassword != null) {
                tunnel.setPrivateKeyPassword(rekey(sshKeyPassword));
            }
        }
    }

    public EncryptedSecret rekey(EncryptedSecret secret) {
        byte[] iv = secret.getIv();
        char[] pwc = KeyStore.getInstance().decrypt(secret.getCipherText(), iv);
        // An existing IV is reused for the new ciphertext. Only a null or empty one, as in a
        // secret from the no-arg constructor, is replaced by 16 fresh random bytes.
        if (iv == null || iv.length == 0) {
            iv = new byte[16];
            new SecureRandom().nextBytes(iv);
        }
        byte[] cipherText = KeyStore.getInstance().encrypt(pwc, iv);
        return new EncryptedSecret(cipherText, iv);
    }

    /**
     * Converts a password encrypted with {@code fromKeyStore},
     * so that it can be decrypted with {@code toKeyStore}.
     */
    public static EncryptedSecret convertSecret(EncryptedSecret secret, KeyStore fromKeyStore, KeyStore toKeyStore) {
        if (secret == null) {
            return null;
        }
        byte[] ciphertext = secret.getCipherText();
        // Empty ciphertext is never decrypted. The result is an empty secret encrypted under
        // toKeyStore with its own random IV, so it no longer has the empty-ciphertext form.
        if (ciphertext.length == 0) {
            return new EncryptedSecret("".toCharArray(), toKeyStore, false);
        }

        char[] plaintext = fromKeyStore.decrypt(ciphertext, secret.getIv());
        // With wipe set to true, the decrypted chars are masked once they have been encrypted
        // under toKeyStore.
        return new EncryptedSecret(plaintext, toKeyStore, true);
    }

    public char[] decrypt(EncryptedSecret secret) {
        return KeyStore.getInstance().decrypt(secret.getCipherText(), secret.getIv());
    }

}
