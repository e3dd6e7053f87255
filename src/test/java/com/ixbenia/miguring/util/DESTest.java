/*
 * Checks that the client's key derivation and DES decryption work with a plain JCE
 * DES/CBC/PKCS5Padding encryption made the way the server side does it. It also checks that
 * CipherUtils round-trips text with the same key and that a too-short seed is refused.
 */
package com.ixbenia.miguring.util;

import static org.junit.Assert.assertEquals;

import com.ixbenia.miguring.exception.KeyGenerateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class DESTest {

   /** The server encrypts its upload answer with the key both sides derive from the seed; the client reads it. */
   @Test
   public void clientDecryptsWhatTheServerEncrypts() throws Exception {
      // A UUID string is 36 characters, long enough for the derivation; the 5-character seed in
      // shortSeedIsRefused is not.
      String seed = UUID.randomUUID().toString();
      String key = KeyGeneratorUtils.generateKeyByInitKeyAndSeed("YOUR_SIGN_KEY", seed);
      assertEquals(KeyDeriver.deriveKey("YOUR_SIGN_KEY", seed), key);

      // The UTF-8 key bytes serve as both the DES key and the CBC IV. CBC needs an IV of exactly
      // one 8-byte DES block, so this passes only when the derived key is 8 bytes long.
      byte[] k = key.getBytes("utf-8");
      Cipher server = Cipher.getInstance("DES/CBC/PKCS5Padding");
      server.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
      // java.util.Base64's basic encoder adds no line breaks, so DES.decryptDES is expected to
      // accept Base64 in that form.
      String answer = Base64.getEncoder().encodeToString(server.doFinal("<root><status>000000</status>上传</root>".getBytes("utf-8")));

      assertEquals("<root><status>000000</status>上传</root>", DES.decryptDES(answer, key, "utf-8"));
      // the remembered password goes the same way through CipherUtils
      assertEquals("秘密pw", CipherUtils.decrypt(CipherUtils.encrypt("秘密pw", key, "utf-8"), key, "utf-8"));
   }

   /**
    * The seed "short" (5 characters) is expected to make the derivation throw
    * KeyGenerateException.
    */
   @Test(expected = KeyGenerateException.class)
   public void shortSeedIsRefused() throws Exception {
      KeyGeneratorUtils.generateKeyByInitKeyAndSeed("YOUR_SIGN_KEY", "short");
   }
}
