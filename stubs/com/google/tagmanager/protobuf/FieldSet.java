// Stand-in for the part of the outside protobuf-lite library that SmallSortedMap uses: the
// field descriptor type of its sorted field map.
package com.google.tagmanager.protobuf;

final class FieldSet {

  interface FieldDescriptorLite<T extends FieldDescriptorLite<T>> extends Comparable<T> {
    boolean isRepeated();
  }
}
