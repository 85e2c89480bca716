package com.bralavo.pro;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PasswordCipher {


    static private final String keyFactoryAlgorithm = PackedStringCodec.decode(new long[]{
        -3229183469897401747L,
        -2866088528533393614L,
        4549907544881523961L
    });
    static private final String charsetName = PackedStringCodec.decode(new long[]{
        -4802954658777368397L,
        -4342208812390812770L
    });
    static private final String digestAlgorithm = PackedStringCodec.decode(new long[]{
        -8893546805197100709L,
        6778440405052359249L
    });

    static public String hashToHex(String passwordToHash) {
        String generatedPassword = null;
        try {
            MessageDigest md =
                    MessageDigest.getInstance(digestAlgorithm);
            //Add password bytes to digest
            try {
                md.update(passwordToHash.getBytes(charsetName));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //Get the hash's bytes
            byte[] bytes = md.digest();
            //Convert it to hexadecimal format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                sb.append(Integer.toHexString(bytes[i] & 0xff));
            }
            //Get complete hashed password in hex format
            generatedPassword = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return generatedPassword;
    }

    static private final int PASSWORD_ITERATION_COUNT = 19;
    // placeholder salt; must hold the 8 bytes the stored data was encrypted with
    static final private byte[] salt = new byte[] {
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public PasswordCipher(String passphrase) {

        // Create the key
        SecretKey key = null;
        try {
            PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), salt,
                    PASSWORD_ITERATION_COUNT);
            key = SecretKeyFactory.getInstance(keyFactoryAlgorithm).generateSecret(keySpec);
            // Prepare the parameter to the ciphers
            PBEParameterSpec paramSpec = new PBEParameterSpec(salt, PASSWORD_ITERATION_COUNT);
            encryptCipher = Cipher.getInstance(key.getAlgorithm());
            decryptCipher = Cipher.getInstance(key.getAlgorithm());
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (InvalidAlgorithmParameterException e) { } catch (InvalidKeySpecException e) {

        } catch (NoSuchPaddingException e) { } catch (NoSuchAlgorithmException e) {

        } catch (InvalidKeyException e) { }
    }

    public String encrypt(String str) {
        String result = null;
        try {
            byte[] utf8 = str.getBytes(charsetName);

            // Encrypt
            byte[] enc = encryptCipher.doFinal(utf8);
            result = BytesEncoder.encode(enc, 0);
        } catch (BadPaddingException e) {
        } catch (IllegalBlockSizeException e) { } catch (IOException e) { }
        return result;
    }
}
