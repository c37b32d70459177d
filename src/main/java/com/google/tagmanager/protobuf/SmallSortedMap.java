package com.google.tagmanager.protobuf;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An map implementation that is backed by both an array and a {@link SortedMap}. This allows
 * closer control of iteration ordering.
 */
class SmallSortedMap<K extends Comparable<K>, V> extends AbstractMap<K, V> {

  /**
   * The backing array of entries, ordered by key. It holds the smallest entries, at most
   * {@code maxArraySize} of them.
   */
  private List<ArrayEntry> entryList;

  /**
   * This is the maximum size of the {@code entryList} array before finding the next field number
   * results in the entry being put into the overflow map.
   */
  private final int maxArraySize;

  /**
   * A map for storing objects that have a key greater than those in {@code entryList}. This map
   * is unmodifiable once the map has been made immutable.
   */
  private Map<K, V> overflowEntries;

  /**
   * If true, this map is immutable and should not allow changes.
   */
  boolean isImmutable;

  /**
   * Lazily created entry set view.
   */
  private volatile SmallSortedMap<K, V>.EntrySet lazyEntrySet;

  /**
   * Factory method for creating a map of field descriptors. Repeated values are wrapped in
   * unmodifiable lists when the map is made immutable.
   *
   * @param maxArraySize The maximum size of the array before elements go into overflow.
   * @return Returns the built sorted field map.
   */
  static <FieldDescriptorType extends FieldSet.FieldDescriptorLite<FieldDescriptorType>>
      SmallSortedMap<FieldDescriptorType, Object> newFieldMap(final int maxArraySize) {
    return new SmallSortedMap<FieldDescriptorType, Object>(maxArraySize) {
      @Override
      public Object put(FieldDescriptorType key, Object value) {
        return super.putValue(key, value);
      }

      @Override
      public void makeImmutable() {
        // Ensure lists are unmodifiable
        if (!isImmutable) {
          // Repeated values must be wrapped before super.makeImmutable() sets isImmutable, because
          // setValue on an array entry throws once the map is immutable. A repeated descriptor
          // whose value is not a List fails the cast here.
          for (int i = 0; i < getNumArrayEntries(); i++) {
            final Entry<FieldDescriptorType, Object> entry = getArrayEntryAt(i);
            if (entry.getKey().isRepeated()) {
              entry.setValue(Collections.unmodifiableList((List<?>) entry.getValue()));
            }
          }
          // Overflow entries are wrapped while overflowEntries is still a TreeMap. After
          // super.makeImmutable(), it is an unmodifiable view whose entries reject setValue.
          for (final Entry<FieldDescriptorType, Object> entry : getOverflowEntries()) {
            if (entry.getKey().isRepeated()) {
              entry.setValue(Collections.unmodifiableList((List<?>) entry.getValue()));
            }
          }
        }
        super.makeImmutable();
      }
    };
  }

  /**
   * Both stores start as shared empty collections. Real storage is allocated only on the first
   * insertion.
   */
  private SmallSortedMap(int arraySize) {
    this.maxArraySize = arraySize;
    this.entryList = Collections.<ArrayEntry>emptyList();
    this.overflowEntries = Collections.<K, V>emptyMap();
  }

  /**
   * Marks this map as immutable.
   */
  public void makeImmutable() {
    // Calling this again has no effect. The array list itself is not wrapped, but every mutator
    // and setValue checks isImmutable through checkMutable().
    if (!isImmutable) {
      overflowEntries = (overflowEntries.isEmpty()) ? Collections.<K, V>emptyMap()
          : Collections.unmodifiableMap(overflowEntries);
      isImmutable = true;
    }
  }

  public final int getNumArrayEntries() {
    return entryList.size();
  }

  public final Entry<K, V> getArrayEntryAt(int index) {
    return entryList.get(index);
  }

  public final Iterable<Entry<K, V>> getOverflowEntries() {
    // With no overflow, a shared empty iterable is returned and no entry set is built.
    return overflowEntries.isEmpty() ? EmptySet.<Entry<K, V>>iterable()
        : overflowEntries.entrySet();
  }

  @Override
  public int size() {
    return entryList.size() + overflowEntries.size();
  }

  @Override
  public boolean containsKey(Object key) {
    @SuppressWarnings("unchecked")
    final K k = (K) key;
    // The array is searched first. The overflow is consulted only on a miss.
    return binarySearchInArray(k) >= 0 || overflowEntries.containsKey(key);
  }

  @Override
  public V get(Object key) {
    @SuppressWarnings("unchecked")
    final K k = (K) key;
    final int index = binarySearchInArray(k);
    if (index >= 0) {
      return entryList.get(index).getValue();
    }
    return overflowEntries.get(key);
  }

  @Override
  public V put(K key, V value) {
    return putValue(key, value);
  }

  /**
   * Similar to {@code put(Object, Object)} but doesn't force return type to be object.
   */
  public final V putValue(K key, V value) {
    // Every mutator calls checkMutable() first, so an immutable map throws before any change.
    checkMutable();
    V object = null;
    final int index = binarySearchInArray(key);
    if (index >= 0) {
      final ArrayEntry arrayEntry = entryList.get(index);
      object = arrayEntry.setValue(value);
    } else {
      checkMutable();
      // The first insertion replaces the shared empty list with an ArrayList sized to the array
      // limit. The instanceof test stops a list that was emptied by removals from being
      // reallocated.
      if (entryList.isEmpty() && !(entryList instanceof ArrayList<?>)) {
        entryList = new ArrayList<ArrayEntry>(maxArraySize);
      }
      // Decodes the search result. For example, -3 gives insertion point 2.
      final int insertionPoint = -(index + 1);
      // Keys that sort after all maxArraySize array slots go straight to the overflow.
      if (insertionPoint >= maxArraySize) {
        // Put directly in overflow
        object = getOverflowEntriesMutable().put(key, value);
      } else {
        // A full array gives up its largest entry to the overflow. That entry is smaller than
        // every overflow key, so the array still holds the smallest keys. Example with
        // maxArraySize = 2: array [1, 5] and overflow {7}, then put 3, gives array [1, 3] and
        // overflow {5, 7}.
        if (entryList.size() == maxArraySize) {
          // Move last entry from array to overflow to make room for 'entry'
          final ArrayEntry lastEntryInArray = entryList.remove(maxArraySize - 1);
          getOverflowEntriesMutable().put(lastEntryInArray.getKey(), lastEntryInArray.getValue());
        }
        entryList.add(insertionPoint, new ArrayEntry(key, value));
      }
    }
    return object;
  }

  @Override
  public void clear() {
    checkMutable();
    // Empty stores are left untouched, so the shared empty placeholders are never modified.
    if (!entryList.isEmpty()) {
      entryList.clear();
    }
    if (!overflowEntries.isEmpty()) {
      overflowEntries.clear();
    }
  }

  @Override
  public V remove(Object key) {
    checkMutable();
    @SuppressWarnings("unchecked")
    final K k = (K) key;
    final int index = binarySearchInArray(k);
    if (index >= 0) {
      return removeArrayEntryAt(index);
    } else if (overflowEntries.isEmpty()) {
      return null;
    }
    return overflowEntries.remove(key);
  }

  /**
   * Removes an array slot and moves the smallest overflow entry (a TreeMap iterates in ascending
   * order) to the end of the array. It is larger than every remaining array key, so appending
   * keeps the array sorted and holding the smallest keys.
   */
  private V removeArrayEntryAt(int index) {
    checkMutable();
    final V removed = entryList.remove(index).getValue();
    if (!overflowEntries.isEmpty()) {
      // Refill the array with the smallest overflow entry
      final Iterator<Entry<K, V>> iterator = getOverflowEntriesMutable().entrySet().iterator();
      entryList.add(new ArrayEntry(iterator.next()));
      iterator.remove();
    }
    return removed;
  }

  /**
   * Returns the index of the key in the array, or {@code -(insertion point + 1)} if it is absent.
   */
  private int binarySearchInArray(K o) {
    // Optimize for the scenario where we are iterating sequentially in array order
    int lower = 0;
    int higher = entryList.size() - 1;

    // The last array key is checked first, so a key beyond it costs one comparison. Example: with
    // size 3 it returns -(2 + 2) = -4, which decodes to insertion point 3.
    if (higher >= 0) {
      // Check the higher range first

      final int cmp = o.compareTo(entryList.get(higher).getKey());
      if (cmp > 0) {
        return -(higher + 2);
      } else if (cmp == 0) {
        return higher;
      }
    }

    while (lower <= higher) {
      final int mid = (lower + higher) / 2;

      final Comparable<K> midValue = entryList.get(mid).getKey();

      @SuppressWarnings("unchecked")
      final int cmp = o.compareTo((K) midValue);
      if (cmp < 0) {
        higher = mid - 1;
      } else if (cmp > 0) {
        lower = mid + 1;
      } else {
        return mid;
      }
    }
    // lower is the insertion point. Adding one keeps the result negative even for insertion point
    // 0, so 0 always means a hit at index 0.
    return -(lower + 1);
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    // Creation is not synchronized. The view holds no state of its own, so two threads building it
    // get equivalent views.
    if (lazyEntrySet == null) {
      lazyEntrySet = new EntrySet();
    }
    return lazyEntrySet;
  }

  private void checkMutable() {
    if (isImmutable) {
      throw new UnsupportedOperationException();
    }
  }

  @SuppressWarnings("unchecked")
  private SortedMap<K, V> getOverflowEntriesMutable() {
    checkMutable();
    // The overflow becomes a TreeMap on first use, so its keys stay sorted. Once the map is
    // immutable, checkMutable() throws before the unmodifiable view could reach the SortedMap cast.
    if (overflowEntries.isEmpty() && !(overflowEntries instanceof TreeMap)) {
      overflowEntries = new TreeMap<K, V>();
    }
    return (SortedMap<K, V>) overflowEntries;
  }

  /**
   * Entry set view. Iteration visits the array and then the overflow, giving ascending key order
   * overall.
   */
  private final class EntrySet extends AbstractSet<Entry<K, V>> {

    @Override
    public Iterator<Entry<K, V>> iterator() {
      return new EntryIterator();
    }

    @Override
    public int size() {
      return SmallSortedMap.this.size();
    }

    @Override
    public boolean contains(Object o) {
      @SuppressWarnings("unchecked")
      final Map.Entry<K, V> entry = (Map.Entry<K, V>) o;
      final V existing = get(entry.getKey());
      final V value = entry.getValue();
      return (existing == value) || (existing != null && existing.equals(value));
    }

    @Override
    public boolean add(Entry<K, V> entry) {
      boolean added = false;
      // Only returns false when the same key already maps to an equal value. A different value
      // replaces the existing one and returns true.
      if (!contains(entry)) {
        added = true;
        SmallSortedMap.this.putValue(entry.getKey(), entry.getValue());
      }
      return added;
    }

    @Override
    public boolean remove(Object o) {
      final Entry<?, ?> entry = (Entry<?, ?>) o;
      // Removes only when both the key and the value match.
      if (contains(entry)) {
        SmallSortedMap.this.remove(entry.getKey());
        return true;
      }
      return false;
    }

    @Override
    public void clear() {
      SmallSortedMap.this.clear();
    }
  }

  /**
   * Represents an entry in the array of the map.
   */
  private final class ArrayEntry implements Comparable<ArrayEntry>, Entry<K, V> {

    final K key;
    private V value;

    ArrayEntry(Map.Entry<K, V> entry) {
      this(entry.getKey(), entry.getValue());
    }

    ArrayEntry(K key, V value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public K getKey() {
      return key;
    }

    @Override
    public V getValue() {
      return value;
    }

    @Override
    public int compareTo(ArrayEntry o) {
      return key.compareTo(o.key);
    }

    @Override
    public V setValue(V newValue) {
      // Writes through to the map, so it is rejected once the map is immutable.
      SmallSortedMap.this.checkMutable();
      final V oldValue = value;
      value = newValue;
      return oldValue;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      } else if (!(o instanceof Map.Entry<?, ?>)) {
        return false;
      } else {
        final Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
        return equals(this.key, e.getKey()) && equals(this.value, e.getValue());
      }
    }

    @Override
    public int hashCode() {
      // Key hash XOR value hash, with null counted as 0, as the Map.Entry contract requires.
      return (key == null ? 0 : key.hashCode())
          ^ (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
      return key + "=" + value;
    }

    private boolean equals(Object o1, Object o2) {
      return o1 == null ? o2 == null : o1.equals(o2);
    }
  }

  private final class EntryIterator implements Iterator<Entry<K, V>> {

    /**
     * The index walks the array first. Once it passes the array, calls delegate to the overflow
     * iterator.
     */
    private int pos = -1;
    private boolean nextCalledBeforeRemove;
    private Iterator<Entry<K, V>> lazyOverflowIterator;

    @Override
    public Entry<K, V> next() {
      nextCalledBeforeRemove = true;
      if (++pos < SmallSortedMap.this.entryList.size()) {
        return SmallSortedMap.this.entryList.get(pos);
      }
      return getOverflowIterator().next();
    }

    @Override
    public boolean hasNext() {
      return (pos + 1 < SmallSortedMap.this.entryList.size()) || getOverflowIterator().hasNext();
    }

    @Override
    public void remove() {
      if (!nextCalledBeforeRemove) {
        throw new IllegalStateException("remove() was called before next()");
      }
      nextCalledBeforeRemove = false;
      SmallSortedMap.this.checkMutable();
      if (pos < SmallSortedMap.this.entryList.size()) {
        // The removal shifts later array entries down one slot. Decrementing the index makes the
        // next call return whatever now occupies this slot.
        SmallSortedMap.this.removeArrayEntryAt(pos--);
      } else {
        getOverflowIterator().remove();
      }
    }

    /**
     * The overflow iterator is created on first need only.
     */
    private Iterator<Entry<K, V>> getOverflowIterator() {
      if (lazyOverflowIterator == null) {
        lazyOverflowIterator = SmallSortedMap.this.overflowEntries.entrySet().iterator();
      }
      return lazyOverflowIterator;
    }
  }

  /** Provides an empty immutable iterable for efficiency. */
  private static final class EmptySet {

    private static final Iterator<Object> ITERATOR =
        new Iterator<Object>() {
          @Override
          public boolean hasNext() {
            return false;
          }

          @Override
          public Object next() {
            throw new NoSuchElementException();
          }

          @Override
          public void remove() {
            throw new UnsupportedOperationException();
          }
        };

    private static final Iterable<Object> ITERABLE =
        new Iterable<Object>() {
          @Override
          public Iterator<Object> iterator() {
            return ITERATOR;
          }
        };

    @SuppressWarnings("unchecked")
    static <T> Iterable<T> iterable() {
      // The unchecked cast cannot fail at use because the iterator never yields an element.
      return (Iterable<T>) ITERABLE;
    }
  }
}
