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
class e<K extends Comparable<K>, V> extends AbstractMap<K, V> {

  /**
   * The backing array of entries, ordered by key. It holds the smallest entries, at most
   * {@code b} of them.
   */
  private List<b> c;

  /**
   * This is the maximum size of the {@code c} array before finding the next field number
   * results in the entry being put into the overflow map.
   */
  private final int b;

  /**
   * A map for storing objects that have a key greater than those in {@code c}. This map
   * is unmodifiable once the map has been made immutable.
   */
  private Map<K, V> d;

  /**
   * If true, this map is immutable and should not allow changes.
   */
  boolean a_3;

  /**
   * Lazily created entry set view.
   */
  private volatile e<K, V>.d e_2;

  /**
   * Factory method for creating a map of field descriptors. Repeated values are wrapped in
   * unmodifiable lists when the map is made immutable.
   *
   * @param maxArraySize The maximum size of the array before elements go into overflow.
   * @return Returns the built sorted field map.
   */
  static <FieldDescriptorType extends FieldSet.FieldDescriptorLite<FieldDescriptorType>>
      e<FieldDescriptorType, Object> a(final int maxArraySize) {
    return new e<FieldDescriptorType, Object>(maxArraySize) {
      @Override
      public Object put(FieldDescriptorType key, Object value) {
        return super.a(key, value);
      }

      @Override
      public void a() {
        // Ensure lists are unmodifiable
        if (!a_3) {
          // Repeated values must be wrapped before super.a() sets a_3, because setValue on an
          // array entry throws once the map is immutable. A repeated descriptor whose value is not
          // a List fails the cast here.
          for (int i = 0; i < b(); i++) {
            final Entry<FieldDescriptorType, Object> entry = b(i);
            if (entry.getKey().isRepeated()) {
              entry.setValue(Collections.unmodifiableList((List<?>) entry.getValue()));
            }
          }
          // Overflow entries are wrapped while d is still a TreeMap. After super.a(), d is an
          // unmodifiable view whose entries reject setValue.
          for (final Entry<FieldDescriptorType, Object> entry : c()) {
            if (entry.getKey().isRepeated()) {
              entry.setValue(Collections.unmodifiableList((List<?>) entry.getValue()));
            }
          }
        }
        super.a();
      }
    };
  }

  /**
   * Both stores start as shared empty collections. Real storage is allocated only on the first
   * insertion.
   */
  private e(int arraySize) {
    this.b = arraySize;
    this.c = Collections.<b>emptyList();
    this.d = Collections.<K, V>emptyMap();
  }

  /**
   * Marks this map as immutable.
   */
  public void a() {
    // Calling this again has no effect. The array list itself is not wrapped, but every mutator
    // and setValue checks a_3 through d().
    if (!a_3) {
      d = (d.isEmpty()) ? Collections.<K, V>emptyMap()
          : Collections.unmodifiableMap(d);
      a_3 = true;
    }
  }

  public final int b() {
    return c.size();
  }

  public final Entry<K, V> b(int index) {
    return c.get(index);
  }

  public final Iterable<Entry<K, V>> c() {
    // With no overflow, a shared empty iterable is returned and no entry set is built.
    return d.isEmpty() ? a.<Entry<K, V>>a()
        : d.entrySet();
  }

  @Override
  public int size() {
    return c.size() + d.size();
  }

  @Override
  public boolean containsKey(Object key) {
    @SuppressWarnings("unchecked")
    final K k = (K) key;
    // The array is searched first. The overflow is consulted only on a miss.
    return a(k) >= 0 || d.containsKey(key);
  }

  @Override
  public V get(Object key) {
    @SuppressWarnings("unchecked")
    final K k = (K) key;
    final int index = a(k);
    if (index >= 0) {
      return c.get(index).getValue();
    }
    return d.get(key);
  }

  @Override
  public V put(K key, V value) {
    return a(key, value);
  }

  /**
   * Similar to {@code put(Object, Object)} but doesn't force return type to be object.
   */
  public final V a(K key, V value) {
    // Every mutator calls d() first, so an immutable map throws before any change.
    d();
    V object = null;
    final int index = a(key);
    if (index >= 0) {
      final b arrayEntry = c.get(index);
      object = arrayEntry.setValue(value);
    } else {
      d();
      // The first insertion replaces the shared empty list with an ArrayList sized to the array
      // limit. The instanceof test stops a list that was emptied by removals from being
      // reallocated.
      if (c.isEmpty() && !(c instanceof ArrayList<?>)) {
        c = new ArrayList<b>(b);
      }
      // Decodes the search result. For example, -3 gives insertion point 2.
      final int insertionPoint = -(index + 1);
      // Keys that sort after all b array slots go straight to the overflow.
      if (insertionPoint >= b) {
        // Put directly in overflow
        object = e().put(key, value);
      } else {
        // A full array gives up its largest entry to the overflow. That entry is smaller than
        // every overflow key, so the array still holds the smallest keys. Example with b = 2:
        // array [1, 5] and overflow {7}, then put 3, gives array [1, 3] and overflow {5, 7}.
        if (c.size() == b) {
          // Move last entry from array to overflow to make room for 'entry'
          final b lastEntryInArray = c.remove(b - 1);
          e().put(lastEntryInArray.getKey(), lastEntryInArray.getValue());
        }
        c.add(insertionPoint, new b(key, value));
      }
    }
    return object;
  }

  @Override
  public void clear() {
    d();
    // Empty stores are left untouched, so the shared empty placeholders are never modified.
    if (!c.isEmpty()) {
      c.clear();
    }
    if (!d.isEmpty()) {
      d.clear();
    }
  }

  @Override
  public V remove(Object key) {
    d();
    @SuppressWarnings("unchecked")
    final K k = (K) key;
    final int index = a(k);
    if (index >= 0) {
      return c(index);
    } else if (d.isEmpty()) {
      return null;
    }
    return d.remove(key);
  }

  /**
   * Removes an array slot and moves the smallest overflow entry (a TreeMap iterates in ascending
   * order) to the end of the array. It is larger than every remaining array key, so appending
   * keeps the array sorted and holding the smallest keys.
   */
  private V c(int index) {
    d();
    final V removed = c.remove(index).getValue();
    if (!d.isEmpty()) {
      // Refill the array with the smallest overflow entry
      final Iterator<Entry<K, V>> iterator = e().entrySet().iterator();
      c.add(new b(iterator.next()));
      iterator.remove();
    }
    return removed;
  }

  /**
   * Returns the index of the key in the array, or {@code -(insertion point + 1)} if it is absent.
   */
  private int a(K o) {
    // Optimize for the scenario where we are iterating sequentially in array order
    int lower = 0;
    int higher = c.size() - 1;

    // The last array key is checked first, so a key beyond it costs one comparison. Example: with
    // size 3 it returns -(2 + 2) = -4, which decodes to insertion point 3.
    if (higher >= 0) {
      // Check the higher range first

      final int cmp = o.compareTo(c.get(higher).getKey());
      if (cmp > 0) {
        return -(higher + 2);
      } else if (cmp == 0) {
        return higher;
      }
    }

    while (lower <= higher) {
      final int mid = (lower + higher) / 2;

      final Comparable<K> midValue = c.get(mid).getKey();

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
    if (e_2 == null) {
      e_2 = new d();
    }
    return e_2;
  }

  private void d() {
    if (a_3) {
      throw new UnsupportedOperationException();
    }
  }

  @SuppressWarnings("unchecked")
  private SortedMap<K, V> e() {
    d();
    // The overflow becomes a TreeMap on first use, so its keys stay sorted. Once the map is
    // immutable, d() throws before the unmodifiable view could reach the SortedMap cast.
    if (d.isEmpty() && !(d instanceof TreeMap)) {
      d = new TreeMap<K, V>();
    }
    return (SortedMap<K, V>) d;
  }

  /**
   * Entry set view. Iteration visits the array and then the overflow, giving ascending key order
   * overall.
   */
  private final class d extends AbstractSet<Entry<K, V>> {

    @Override
    public Iterator<Entry<K, V>> iterator() {
      return new c();
    }

    @Override
    public int size() {
      return e.this.size();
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
        e.this.a(entry.getKey(), entry.getValue());
      }
      return added;
    }

    @Override
    public boolean remove(Object o) {
      final Entry<?, ?> entry = (Entry<?, ?>) o;
      // Removes only when both the key and the value match.
      if (contains(entry)) {
        e.this.remove(entry.getKey());
        return true;
      }
      return false;
    }

    @Override
    public void clear() {
      e.this.clear();
    }
  }

  /**
   * Represents an entry in the array of the map.
   */
  private final class b implements Comparable<b>, Entry<K, V> {

    final K a;
    private V c;

    b(Map.Entry<K, V> entry) {
      this(entry.getKey(), entry.getValue());
    }

    b(K key, V value) {
      this.a = key;
      this.c = value;
    }

    @Override
    public K getKey() {
      return a;
    }

    @Override
    public V getValue() {
      return c;
    }

    @Override
    public int compareTo(b o) {
      return a.compareTo(o.a);
    }

    @Override
    public V setValue(V newValue) {
      // Writes through to the map, so it is rejected once the map is immutable.
      e.this.d();
      final V oldValue = c;
      c = newValue;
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
        return a(this.a, e.getKey()) && a(this.c, e.getValue());
      }
    }

    @Override
    public int hashCode() {
      // Key hash XOR value hash, with null counted as 0, as the Map.Entry contract requires.
      return (a == null ? 0 : a.hashCode())
          ^ (c == null ? 0 : c.hashCode());
    }

    @Override
    public String toString() {
      return a + "=" + c;
    }

    private boolean a(Object a, Object b) {
      return a == null ? b == null : a.equals(b);
    }
  }

  private final class c implements Iterator<Entry<K, V>> {

    /**
     * The index walks the array first. Once it passes the array, calls delegate to the overflow
     * iterator.
     */
    private int b = -1;
    private boolean c;
    private Iterator<Entry<K, V>> d;

    @Override
    public Entry<K, V> next() {
      c = true;
      if (++b < e.this.c.size()) {
        return e.this.c.get(b);
      }
      return a().next();
    }

    @Override
    public boolean hasNext() {
      return (b + 1 < e.this.c.size()) || a().hasNext();
    }

    @Override
    public void remove() {
      if (!c) {
        throw new IllegalStateException("remove() was called before next()");
      }
      c = false;
      e.this.d();
      if (b < e.this.c.size()) {
        // The removal shifts later array entries down one slot. Decrementing the index makes the
        // next call return whatever now occupies this slot.
        e.this.c(b--);
      } else {
        a().remove();
      }
    }

    /**
     * The overflow iterator is created on first need only.
     */
    private Iterator<Entry<K, V>> a() {
      if (d == null) {
        d = e.this.d.entrySet().iterator();
      }
      return d;
    }
  }

  /** Provides an empty immutable iterable for efficiency. */
  private static final class a {

    private static final Iterator<Object> a_3 =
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

    private static final Iterable<Object> b =
        new Iterable<Object>() {
          @Override
          public Iterator<Object> iterator() {
            return a_3;
          }
        };

    @SuppressWarnings("unchecked")
    static <T> Iterable<T> a() {
      // The unchecked cast cannot fail at use because the iterator never yields an element.
      return (Iterable<T>) b;
    }
  }
}
