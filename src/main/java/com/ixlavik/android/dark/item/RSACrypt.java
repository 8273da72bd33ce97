/*
 * Decrypts data with an RSA public key given as Base64 text. Input longer than one key block is
 * split into blocks, and each block is decrypted separately.
 */
package com.ixlavik.android.dark.item;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class RSACrypt
{

    /**
     * publicKey is the Base64 of an X.509 SubjectPublicKeyInfo, as RSA_config.txt holds it. data
     * longer than the key size is decrypted one key-size block at a time.
     */
    static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception
    {
        byte[] keyBytes = new Base64().decode(publicKey);
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);

        // The block size is the modulus length in bytes, rounded up. For example, a 2048-bit
        // modulus gives (2048 + 7) / 8 = 256 bytes.
        int blockSize = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize)
        {
            // Each doFinal call decrypts one block on its own and resets the cipher, so the loop
            // can reuse it. A 600-byte input with 256-byte blocks is read as 256, 256, then 88
            // bytes.
            byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }

}
