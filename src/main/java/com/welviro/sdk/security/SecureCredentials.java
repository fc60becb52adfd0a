/*
 * Encrypts a username and password pair with an AES-GCM key held in the Android keystore, and
 * keeps only the Base64 IV and ciphertext in the SDK cache. updateCachedCredentials generates the
 * key, encrypts the joined pair and writes both strings into the cached instance.
 * getDecryptedCredentials loads the key by the same alias, rebuilds the cipher from the stored IV
 * and splits the plaintext back into two strings. Both methods need API 23 or later, and both turn
 * any failure into false or null instead of throwing.
 */
package com.welviro.sdk.security;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Pair;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import miralia.sdk.core.NovoSdk;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Stored through SessionCache as a single cached model holding only the Base64 IV and ciphertext;
 * the plaintext never lives in a field.
 */
@JsonModel
public class SecureCredentials {
    private String encIv;
    private String encCreds;

    @Nullable
    @JsonIgnore
    public static SecureCredentials getCachedCredentials() {
        // KeyGenParameterSpec and the keystore AES keys it describes exist only from API 23, so
        // older devices report no stored credentials.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;

        return NovoSdk.getCache().loadCachedObject(SecureCredentials.class);
    }

    public static boolean updateCachedCredentials(final String username, final String password) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        // A null or empty username clears the stored entry instead of encrypting anything, and
        // that clearing still counts as success.
        if (StringUtils.isNullOrEmpty(username)) {
            NovoSdk.getCache().removeCachedObject(SecureCredentials.class);
            return true;
        }

        try {
            KeyGenParameterSpec spec =
                    new KeyGenParameterSpec.Builder("com.welviro.sdk.ksalias",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build();
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(spec);
            // Generating a key under the fixed alias replaces any earlier key there, so the IV and
            // ciphertext are rewritten below to stay paired with this key.
            SecretKey key = generator.generateKey();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher makes its own, which is read back and stored beside
            // the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            // The two values are joined with one separator character, and getDecryptedCredentials
            // splits on that same character.
            String joined = String.format("%s\u00fe%s", username, password);
            byte[] encCreds = cipher.doFinal(joined.getBytes(StandardCharsets.UTF_8));

            // An existing cached instance is reused and overwritten in place; otherwise a new one
            // is made.
            SecureCredentials creds = getCachedCredentials();
            if (creds == null) {
                creds = new SecureCredentials();
            }

            creds.setEncIv(Base64.encodeToString(iv, Base64.DEFAULT));
            creds.setEncCreds(Base64.encodeToString(encCreds, Base64.DEFAULT));
            NovoSdk.getCache().cacheObject(creds);

            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Nullable
    @JsonIgnore
    public Pair<String, String> getDecryptedCredentials() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // getEntry returns null when no key exists under the alias; the cast and getSecretKey
            // call then fail, and the catch below turns that into null.
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)keyStore.getEntry("com.welviro.sdk.ksalias", null);
            SecretKey key = secretKeyEntry.getSecretKey();

            byte[] ivRaw = Base64.decode(encIv, Base64.DEFAULT);
            // The IV must be the one stored with this ciphertext, or GCM verification in doFinal
            // throws and the method returns null.
            GCMParameterSpec spec = new GCMParameterSpec(128, ivRaw);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, spec);

            byte[] encCredBytes = Base64.decode(encCreds, Base64.DEFAULT);
            String decoded = new String(cipher.doFinal(encCredBytes), StandardCharsets.UTF_8);
            String[] parts = decoded.split("\u00fe");

            // split drops trailing empty strings, so a pair stored with an empty password, such as
            // "alice" plus the separator, yields one part and returns ("alice", ""); only the
            // first two parts are ever read.
            switch (parts.length) {
                case 0:
                    return null;
                case 1:
                    return Pair.create(parts[0], "");
                default:
                    return Pair.create(parts[0], parts[1]);
            }
        } catch (Throwable t) {
            return null;
        }
    }

    public String getEncCreds() {
        return encCreds;
    }

    public String getEncIv() {
        return encIv;
    }

    public void setEncCreds(String encCreds) {
        this.encCreds = encCreds;
    }

    public void setEncIv(String encIv) {
        this.encIv = encIv;
    }
}
