/*
 * Tests two protobuf helpers. SmallSortedMap keeps its smallest keys in a fixed-size array and the
 * rest in an overflow; Utf8 checks whether bytes are valid UTF-8. The Field key type orders and
 * compares by number alone, and keys records the map's iteration order for the assertions.
 */
package com.google.tagmanager.protobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The sorted field map {@link SmallSortedMap} and the UTF-8 check {@link Utf8}. */
public class LibraryTest {

  /**
   * A minimal field descriptor; equality and hashing use only the number, so a fresh Field with
   * the same number finds the entry.
   */
  static final class Field implements FieldSet.FieldDescriptorLite<Field> {
    final int number;
    final boolean repeated;

    Field(int number, boolean repeated) {
      this.number = number;
      this.repeated = repeated;
    }

    @Override public boolean isRepeated() { return repeated; }
    @Override public int compareTo(Field o) { return Integer.compare(number, o.number); }
    @Override public boolean equals(Object o) { return o instanceof Field && ((Field) o).number == number; }
    @Override public int hashCode() { return number; }
  }

  private static List<Integer> keys(SmallSortedMap<Field, Object> map) {
    List<Integer> keys = new ArrayList<>();
    for (Map.Entry<Field, Object> entry : map.entrySet()) {
      keys.add(entry.getKey().number);
    }
    return keys;
  }

  @Test
  public void arrayKeepsSmallestKeysAndOverflowRefillsInOrder() {
    // The array has room for two entries; inserting 7, 1, 5 and 3 leaves 1 and 3 in the array and
    // 5 and 7 in the overflow.
    SmallSortedMap<Field, Object> map = SmallSortedMap.newFieldMap(2);
    for (int n : new int[] {7, 1, 5, 3}) {
      map.put(new Field(n, false), "v" + n);
    }
    assertEquals(2, map.getNumArrayEntries());
    assertEquals(1, map.getArrayEntryAt(0).getKey().number);
    assertEquals(3, map.getArrayEntryAt(1).getKey().number);
    assertEquals(Arrays.asList(1, 3, 5, 7), keys(map));
    assertEquals("v5", map.get(new Field(5, false)));

    // Removing 1 frees an array slot, which the smallest overflow key, 5, then fills.
    assertEquals("v1", map.remove(new Field(1, false)));
    assertEquals(3, map.getArrayEntryAt(0).getKey().number);
    assertEquals(5, map.getArrayEntryAt(1).getKey().number);
    assertEquals(Arrays.asList(3, 5, 7), keys(map));
    // Removing a key that is not present returns null and leaves the size at 3.
    assertNull(map.remove(new Field(9, false)));
    assertEquals(3, map.size());
  }

  @Test
  public void immutableMapWrapsRepeatedValuesAndRejectsChanges() {
    // With one array slot, field 1 sits in the array and fields 2 and 3 in the overflow, so the
    // list check covers both parts.
    SmallSortedMap<Field, Object> map = SmallSortedMap.newFieldMap(1);
    map.put(new Field(1, true), new ArrayList<>(Arrays.asList("a")));
    map.put(new Field(2, true), new ArrayList<>(Arrays.asList("b")));
    map.put(new Field(3, false), "c");
    map.makeImmutable();
    for (Object value : Arrays.asList(map.get(new Field(1, true)), map.get(new Field(2, true)))) {
      try {
        ((List<Object>) value).add("x");
        fail("a repeated value stays modifiable");
      } catch (UnsupportedOperationException expected) {
      }
    }
    try {
      map.put(new Field(4, false), "d");
      fail("an immutable map took a put");
    } catch (UnsupportedOperationException expected) {
    }
    // Reads still work after makeImmutable.
    assertEquals("c", map.get(new Field(3, false)));
  }

  /**
   * The ints are narrowed to bytes so that values above 127 can be written in hex.
   */
  private static byte[] bytes(int... values) {
    byte[] out = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      out[i] = (byte) values[i];
    }
    return out;
  }

  @Test
  public void utf8ValidMalformedAndCutOff() {
    byte[] text = "a\u00e9\u20ac\uD83D\uDE00".getBytes(StandardCharsets.UTF_8);
    assertTrue(Utf8.isValidUtf8(text, 0, text.length));
    assertEquals(0, Utf8.partialIsValidUtf8(text, 0, text.length));

    assertEquals(-1, Utf8.partialIsValidUtf8(bytes(0xC0, 0x80), 0, 2));       // overlong lead
    assertEquals(-1, Utf8.partialIsValidUtf8(bytes(0xED, 0xA0, 0x80), 0, 3)); // surrogate
    assertEquals(-1, Utf8.partialIsValidUtf8(bytes(0xE2, 0x41, 0x80), 0, 3)); // no continuation
    assertEquals(-1, Utf8.partialIsValidUtf8(bytes(0xF5, 0x80), 0, 2));       // lead above F4, cut off

    // A lone lead byte counts as cut off, and its state is that byte itself.
    assertEquals((byte) 0xC3, Utf8.partialIsValidUtf8(bytes(0xC3), 0, 1));
    assertEquals((byte) 0xE2, Utf8.partialIsValidUtf8(bytes(0xE2), 0, 1));
    // When more bytes of a cut-off sequence are present, the state equals incompleteStateFor
    // applied to those bytes, and isValidUtf8 rejects the same bytes.
    assertEquals(Utf8.incompleteStateFor((byte) 0xE2, (byte) 0x82),
        Utf8.partialIsValidUtf8(bytes(0xE2, 0x82), 0, 2));
    assertEquals(Utf8.incompleteStateFor((byte) 0xF0, (byte) 0x9F, (byte) 0x98),
        Utf8.partialIsValidUtf8(bytes(0xF0, 0x9F, 0x98), 0, 3));
    assertFalse(Utf8.isValidUtf8(bytes(0xF0, 0x9F, 0x98), 0, 3));
  }
}
