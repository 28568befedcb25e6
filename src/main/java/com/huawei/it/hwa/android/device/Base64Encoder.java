package com.huawei.it.hwa.android.device;

import android.util.Base64;

/**
 * Encodes the posted data in Base64, the collector's encoding, on one line.
 */
public class Base64Encoder
{
  private static Base64Encoder instance = new Base64Encoder();

  public static Base64Encoder getInstance() {
    return instance;
  }

  /**
   * NO_WRAP leaves out line breaks, so the text stays on one line.
   */
  public String encode(byte[] data) {
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }
}
