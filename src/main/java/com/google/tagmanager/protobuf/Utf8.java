package com.google.tagmanager.protobuf;

/**
 * A helper class to check if a byte array is valid utf8.
 */
final class Utf8 {
  public static boolean isValidUtf8(byte[] bytearr, int index, int limit) {
    // A nonzero partial state counts as invalid, so input that is cut off mid-character returns
    // false.
    return partialIsValidUtf8(bytearr, index, limit) == 0;
  }
  
  /**
   * Returns 0 if the bytes are valid UTF-8, -1 if they are malformed, or a nonzero partial
   * state if the input ends inside a multi-byte character.
   *
   * Validates UTF-8 buffer according to the following rules:
   *
   * Lead bytes	Second byte	Third byte	Fourth byte
   * [00..7F]
   * [C2..DF]	[80..BF]
   * [E0]	[A0..BF]	[80..BF]
   * [E1..EC]	[80..BF]	[80..BF]
   * [ED]	[80..9F]	[80..BF]
   * [EE..EF]	[80..BF]	[80..BF]
   * [F0]	[90..BF]	[80..BF]	[80..BF]
   * [F1..F3]	[80..BF]	[80..BF]	[80..BF]
   * [F4]	[80..8F]	[80..BF]	[80..BF]
   */
  public static int partialIsValidUtf8(byte[] bytearr, int index, int limit) {
    // find the index of the first non-ASCII byte:
    while (index < limit && bytearr[index] >= 0) {
      index++;
    }

    // if we don't have any bytes left then it's definitely valid UTF-8
    if (index >= limit) {
      return 0;
    }
    
    while (index < limit)
    {
        int b0 = bytearr[index++];
        if (b0 >= 0) // 0x80
            continue;

        // A two-byte lead cut off at the limit returns the lead byte itself. It is below -32, so
        // it never equals 0 or -1.
        if (b0 < -32) { // 0xC0
            // 2 bytes
            if (index >= limit)
                return b0;

            // The b0 >= -62 test rejects continuation bytes and the C0/C1 leads that the table
            // excludes as leads.
            if (b0 >= -62 && bytearr[index++] <= -65) // 0xC2 80 0xBF
                continue;
            else
                return -1;
        } else if (b0 < -16) { // 0xE0
            // 3 bytes
            if (index >= limit - 1)
                return incompleteStateFor(bytearr, index, limit);

            int b1 = bytearr[index++];
            // Rejects a non-continuation second byte, the E0 range below A0, and the ED range from
            // A0 up, as the table requires.
            if (b1 > -65 || // 0x80
                (b0 == -32 && b1 < -96) || // 0xA0
                (b0 == -19 && b1 >= -96)) // 0xED, 0xA0
                return -1;
            int b2 = bytearr[index++];
            if (b2 > -65) // 0x80
                return -1;
        } else {
            // 4 bytes
            if (index >= limit - 2)
                return incompleteStateFor(bytearr, index, limit);

            int b1 = bytearr[index++];
            if (b1 > -65 || // 0x80
                (((b0 << 28) + (b1 - -112)) >> 30) != 0 // 0x90, 0xBF&0x30
                ) return -1;
            int b2 = bytearr[index++];
            if (b2 > -65 ||  // 0x80
                bytearr[index++] > -65) // 0x80
                return -1;
        }
    }
    return 0;
  }

  /**
   * Partial state for a sequence cut off after two bytes.
   *
   *  @param byte1 A byte over E0 - F4
   *  @param byte2 A byte, either C2-DF or E0-F4, depending on lead byte
   *  @return a partial byte sequence or -1 if invalid
   */
  static int incompleteStateFor(int byte1, int byte2) {
    // The lead byte sits in the low bits and the second byte is shifted 8 bits. A lead above F4 or
    // a non-continuation byte gives -1.
    return (byte1 <= -12 && byte2 <= -65) ? ((byte2 << 8) ^ byte1) : -1;
  }
  
  /** Partial state for a sequence cut off after three bytes. */
  static int incompleteStateFor(int byte1, int byte2, int byte3) {
    return (byte1 <= -12 && byte2 <= -65 && byte3 <= -65) ? ((byte2 << 8) ^ byte1 ^ (byte3 << 16)) : -1;
  }
  
  /**
   * Computes the partial state for a multi-byte character that is cut off by the limit.
   */
  private static int incompleteStateFor(byte[] bytearr, int index, int limit) {
    // byte1 is the lead byte just consumed. limit - index is how many bytes follow it, 0 to 2
    // given the callers' checks.
    int byte1 = bytearr[index - 1];
    switch (limit - index) {
    case 0:
       return byte1 > -12 ? -1 : byte1;
    case 1:
       return incompleteStateFor(byte1, bytearr[index]);
    case 2:
       return incompleteStateFor(byte1, bytearr[index], bytearr[index + 1]);
    default:
       throw new AssertionError();
    }
 }
}
