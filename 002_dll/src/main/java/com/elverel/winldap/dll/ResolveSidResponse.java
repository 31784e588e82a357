/*
 * Holds the result of a SID lookup in native memory behind the pointer swigCPtr. Each getter and
 * setter passes that pointer to WinLDAPJNI, so the field values live on the native side, not in
 * Java. The native object is freed once, through delete() or finalization, and only when
 * swigCMemOwn is set.
 */
package com.elverel.winldap.dll;

public class ResolveSidResponse {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ResolveSidResponse(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ResolveSidResponse obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // After the first delete() the pointer is 0, so later calls do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free, so ownership is given up exactly once.
        swigCMemOwn = false;
        WinLDAPJNI.delete_ResolveSidResponse(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setDomain(String value) {
    WinLDAPJNI.ResolveSidResponse_domain_set(swigCPtr, this, value);
  }

  public String getDomain() {
    return WinLDAPJNI.ResolveSidResponse_domain_get(swigCPtr, this);
  }

  public void setDomainHost(String value) {
    WinLDAPJNI.ResolveSidResponse_domainHost_set(swigCPtr, this, value);
  }

  public String getDomainHost() {
    return WinLDAPJNI.ResolveSidResponse_domainHost_get(swigCPtr, this);
  }

  public void setName(String value) {
    WinLDAPJNI.ResolveSidResponse_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return WinLDAPJNI.ResolveSidResponse_name_get(swigCPtr, this);
  }

  public void setType(long value) {
    WinLDAPJNI.ResolveSidResponse_type_set(swigCPtr, this, value);
  }

  public long getType() {
    return WinLDAPJNI.ResolveSidResponse_type_get(swigCPtr, this);
  }

  public ResolveSidResponse() {
    this(WinLDAPJNI.new_ResolveSidResponse(), true);
  }

}
