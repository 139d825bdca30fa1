package com.belvivio.util;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// 以种子字符串为密钥的等长加解密(AES/CTR，密钥为种子的SHA-256)
public class SeededCipher {
    /**
     * A null seed ends in the catch block, so encrypt and decrypt return null.
     */
    private final String seed;
    private String errorMessage = "";

    public SeededCipher(String seed) {
        this.seed = seed;
    }

    public byte[] encrypt(byte[] input) {
        return run(Cipher.ENCRYPT_MODE, input);
    }

    public byte[] decrypt(byte[] input) {
        return run(Cipher.DECRYPT_MODE, input);
    }

    // 出错返回null，原因由getErrorMessage()给出
    private byte[] run(int mode, byte[] input) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // The key is the 32-byte SHA-256 of the seed, which makes it AES-256.
            byte[] key = sha.digest(seed.getBytes("UTF-8"));
            // The IV is the first 16 bytes of the key's hash. The same seed always gives the same
            // key and IV, so equal inputs give equal outputs.
            byte[] iv = Arrays.copyOf(sha.digest(key), 16);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // CTR uses no padding, so the output has the same length as the input.
            return cipher.doFinal(input);
        } catch (Exception e) {
            errorMessage = e.toString();
            return null;
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
