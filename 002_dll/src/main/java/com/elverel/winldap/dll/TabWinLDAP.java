/*
 * Holds a native LDAP connection and passes its pointer on every call. Search returns nothing;
 * rows are read back through HasNextSearchResult and GetNextSearchResult, which take only the
 * connection. The pending results are therefore kept on the native side between calls. Each row
 * arrives as a new StringVectorTable that owns its native copy.
 */
package com.elverel.winldap.dll;

public class TabWinLDAP {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public TabWinLDAP(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TabWinLDAP obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WinLDAPJNI.delete_TabWinLDAP(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public TabWinLDAP(String host, long port, long sslPort, String username, String password, boolean allowInsecureFallback) {
    this(WinLDAPJNI.new_TabWinLDAP__SWIG_0(host, port, sslPort, username, password, allowInsecureFallback), true);
  }

  /**
   * Same as the six-argument constructor, but allowInsecureFallback is left out of the native
   * call.
   */
  public TabWinLDAP(String host, long port, long sslPort, String username, String password) {
    this(WinLDAPJNI.new_TabWinLDAP__SWIG_1(host, port, sslPort, username, password), true);
  }

  public void Close() {
    WinLDAPJNI.TabWinLDAP_Close(swigCPtr, this);
  }

  /**
   * Static, so it needs no connection and passes no pointer; the returned response owns its native
   * object.
   */
  public static ResolveSidResponse ResolveSid(String sid) {
    return new ResolveSidResponse(WinLDAPJNI.TabWinLDAP_ResolveSid(sid), true);
  }

  /**
   * attrs is passed both as a pointer and as an object; a null list becomes pointer 0 through
   * getCPtr.
   */
  public void Search(long scope, String baseDN, String filter, StringVector attrs, String sortAttr) {
    WinLDAPJNI.TabWinLDAP_Search(swigCPtr, this, scope, baseDN, filter, StringVector.getCPtr(attrs), attrs, sortAttr);
  }

  public long Count(long scope, String baseDN, String filter) {
    return WinLDAPJNI.TabWinLDAP_Count(swigCPtr, this, scope, baseDN, filter);
  }

  public boolean HasNextSearchResult() {
    return WinLDAPJNI.TabWinLDAP_HasNextSearchResult(swigCPtr, this);
  }

  public StringVectorTable GetNextSearchResult() {
    return new StringVectorTable(WinLDAPJNI.TabWinLDAP_GetNextSearchResult(swigCPtr, this), true);
  }

  public boolean isUsingSecureConnection() {
    return WinLDAPJNI.TabWinLDAP_isUsingSecureConnection(swigCPtr, this);
  }

}
