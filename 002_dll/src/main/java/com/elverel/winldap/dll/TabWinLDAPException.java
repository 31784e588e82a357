/*
 * An exception whose code and message live in a native object; as a RuntimeException it needs no
 * throws clause. getTabWinLDAPException wraps an existing pointer and takes ownership of it.
 */
package com.elverel.winldap.dll;

public class TabWinLDAPException extends RuntimeException {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public TabWinLDAPException(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TabWinLDAPException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WinLDAPJNI.delete_TabWinLDAPException(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static TabWinLDAPException getTabWinLDAPException(long cPtr) {
    return new TabWinLDAPException(cPtr, true);
  }

  public TabWinLDAPException(long code, String message) {
    this(WinLDAPJNI.new_TabWinLDAPException(code, message), true);
  }

  public long getCode() {
    return WinLDAPJNI.TabWinLDAPException_getCode(swigCPtr, this);
  }

  /**
   * Overrides Throwable.getMessage, so the text comes from the native object rather than from any
   * message stored by the superclass.
   */
  public String getMessage() {
    return WinLDAPJNI.TabWinLDAPException_getMessage(swigCPtr, this);
  }

}
