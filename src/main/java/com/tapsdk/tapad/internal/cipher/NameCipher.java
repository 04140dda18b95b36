/*
 * Turns a simple name into an encoded string made of a prefix, an encoded group-and-name segment
 * and the AES-encrypted simple name, and recovers only that last segment. Both directions share
 * the secret and the ByteCodec singleton.
 */
package com.tapsdk.tapad.internal.cipher;

import com.tapsdk.tapad.internal.cipher.impl.AesCipher;

public class NameCipher {
  private final String prefix;
  private final String secret;
  private final String group;
  private final String name;

  public NameCipher(String prefix, String secret, String group, String name) {
    this.prefix = prefix;
    this.secret = secret;
    this.group = group;
    this.name = name;
  }

  public String decryptSimpleName(String cipheredName) throws Exception {
    String rawName = new String(ByteCodec.getInstance().decode(cipheredName), "UTF-8");

    // Only text after the last dot is decrypted; with no dot, lastIndexOf gives -1 and the whole
    // string is used.
    return AesCipher.decrypt(
        rawName.substring(rawName.lastIndexOf('.') + 1),
        secret
    );
  }

  public String encryptName(String simpleName) throws Exception {

    // Layout is prefix.encoded(group.name).aes(simpleName); the parameter is encrypted, while the
    // name field supplies the middle segment.
    String fullName = prefix + "." + ByteCodec.getInstance().encode((group + "." + name).getBytes()) + "." + AesCipher.encrypt(simpleName, secret);
    // The dotted string is encoded once more, which decryptSimpleName undoes before splitting.
    return ByteCodec.getInstance().encode(fullName.getBytes());
  }


}
