/*
 * Wraps a native list of strings and exposes it as a java.util list. AbstractList builds its
 * iterator, contains and similar reads on the size() and get(int) defined here, so every element
 * access is a native call on swigCPtr. Ownership and release follow swigCMemOwn, as in the other
 * wrappers.
 */
package com.elverel.winldap.dll;

import java.util.AbstractList;

public class StringVector extends AbstractList {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WinLDAPJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The native count comes back as a long and is narrowed to int, as List.size requires.
   */
  public int size() {
    return (int) _Size();
  }

  public StringVector() {
    this(WinLDAPJNI.new_StringVector__SWIG_0(), true);
  }

  /**
   * n is passed to native code unchanged; like the no-argument constructor, this one owns the new
   * native vector.
   */
  public StringVector(long n) {
    this(WinLDAPJNI.new_StringVector__SWIG_1(n), true);
  }

  public long _Size() {
    return WinLDAPJNI.StringVector__Size(swigCPtr, this);
  }

  public long capacity() {
    return WinLDAPJNI.StringVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    WinLDAPJNI.StringVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return WinLDAPJNI.StringVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    WinLDAPJNI.StringVector_clear(swigCPtr, this);
  }

  public void add(String x) {
    WinLDAPJNI.StringVector_add(swigCPtr, this, x);
  }

  public void push(String x) {
    WinLDAPJNI.StringVector_push(swigCPtr, this, x);
  }

  public String get(int i) {
    return WinLDAPJNI.StringVector_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    WinLDAPJNI.StringVector_set(swigCPtr, this, i, val);
  }

}
