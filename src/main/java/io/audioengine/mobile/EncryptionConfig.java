package io.audioengine.mobile;

import javax.crypto.Cipher;

/**
 * Cipher and chunk size that MrCrypto reads its stream with.
 */
public interface EncryptionConfig {
  Cipher cipher();

  int chunckSize();
}
