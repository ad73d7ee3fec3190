package app.inference;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Model files encrypted with AES-256-GCM: a 12-byte IV, then the ciphertext with its 16-byte tag.
 * The key is the SHA-256 digest of the password's UTF-8 bytes, so a wrong password always fails.
 */
public class ModelCipher {
    private static final int IV_LENGTH = 12;

    public byte[] decrypt(byte[] data, char[] password) throws ModelDecryptionException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(password), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ModelDecryptionException(e);
        }
    }

    private static SecretKeySpec key(char[] password) throws GeneralSecurityException {
        byte[] bytes = new String(password).getBytes(StandardCharsets.UTF_8);
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(bytes), "AES");
    }
}
