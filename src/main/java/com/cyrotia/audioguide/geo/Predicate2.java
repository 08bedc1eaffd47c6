/*
 * Single-method test that CollectionFilter uses to select elements.
 */
package com.cyrotia.audioguide.geo;

public interface Predicate2<T> {
    boolean test (T t);
}
