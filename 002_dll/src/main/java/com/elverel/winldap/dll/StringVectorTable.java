/*
 * Maps string keys to string lists held in native memory. Each get and keys call returns a new
 * StringVector marked as owner of its native pointer, so that result frees its own native copy
 * when it is deleted or finalized.
 */
package com.elverel.winldap.dll;

public class StringVectorTable {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public StringVectorTable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringVectorTable obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WinLDAPJNI.delete_StringVectorTable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void put(String k, StringVector v) {
    // v is passed along with its pointer so it stays reachable during the native call.
    WinLDAPJNI.StringVectorTable_put(swigCPtr, this, k, StringVector.getCPtr(v), v);
  }

  public StringVector get(String k) {
    return new StringVector(WinLDAPJNI.StringVectorTable_get(swigCPtr, this, k), true);
  }

  public StringVector keys() {
    return new StringVector(WinLDAPJNI.StringVectorTable_keys(swigCPtr, this), true);
  }

  public StringVectorTable() {
    this(WinLDAPJNI.new_StringVectorTable(), true);
  }

}
