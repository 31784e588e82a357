/*
 * Declares the native entry points behind the wrapper classes and loads their library when the
 * class is first initialized. Every wrapper call ends in one of these static methods. Functions
 * named new_ return a fresh native pointer that the caller wraps with ownership, and delete_
 * functions free one. Member functions take the object pointer first and the Java wrapper next.
 */
package com.elverel.winldap.dll;

public class WinLDAPJNI {
  static {
    try {
        // The name is mapped to a platform file by System.mapLibraryName, for example
        // tabwinldapjava.dll on Windows, and searched for on java.library.path.
        System.loadLibrary("tabwinldapjava");
    } catch (UnsatisfiedLinkError e) {
      // A failed load ends the whole JVM with status 1 instead of throwing, so callers never see
      // the UnsatisfiedLinkError; the error text goes to standard output.
      System.out.println("Native code library 'tabwinldapjava' or a dependent library failed to load. \n" + e);
      System.exit(1);
    }
  }

  /**
   * In these member functions jarg1 is the native object address and jarg1_ is the Java wrapper
   * holding it. Passing the wrapper keeps it reachable, so it cannot be finalized and freed while
   * the native call runs.
   */
  public final static native void ResolveSidResponse_domain_set(long jarg1, ResolveSidResponse jarg1_, String jarg2);
  public final static native String ResolveSidResponse_domain_get(long jarg1, ResolveSidResponse jarg1_);
  public final static native void ResolveSidResponse_domainHost_set(long jarg1, ResolveSidResponse jarg1_, String jarg2);
  public final static native String ResolveSidResponse_domainHost_get(long jarg1, ResolveSidResponse jarg1_);
  public final static native void ResolveSidResponse_name_set(long jarg1, ResolveSidResponse jarg1_, String jarg2);
  public final static native String ResolveSidResponse_name_get(long jarg1, ResolveSidResponse jarg1_);
  public final static native void ResolveSidResponse_type_set(long jarg1, ResolveSidResponse jarg1_, long jarg2);
  public final static native long ResolveSidResponse_type_get(long jarg1, ResolveSidResponse jarg1_);
  public final static native long new_ResolveSidResponse();
  public final static native void delete_ResolveSidResponse(long jarg1);
  public final static native long new_TabWinLDAPException(long jarg1, String jarg2);
  public final static native void delete_TabWinLDAPException(long jarg1);
  public final static native long TabWinLDAPException_getCode(long jarg1, TabWinLDAPException jarg1_);
  public final static native String TabWinLDAPException_getMessage(long jarg1, TabWinLDAPException jarg1_);
  /**
   * jarg3 and jarg3_ are the pointer and wrapper of the StringVector being stored under key jarg2.
   */
  public final static native void StringVectorTable_put(long jarg1, StringVectorTable jarg1_, String jarg2, long jarg3, StringVector jarg3_);
  public final static native long StringVectorTable_get(long jarg1, StringVectorTable jarg1_, String jarg2);
  public final static native long StringVectorTable_keys(long jarg1, StringVectorTable jarg1_);
  public final static native long new_StringVectorTable();
  public final static native void delete_StringVectorTable(long jarg1);
  public final static native long new_TabWinLDAP__SWIG_0(String jarg1, long jarg2, long jarg3, String jarg4, String jarg5, boolean jarg6);
  public final static native long new_TabWinLDAP__SWIG_1(String jarg1, long jarg2, long jarg3, String jarg4, String jarg5);
  public final static native void delete_TabWinLDAP(long jarg1);
  public final static native void TabWinLDAP_Close(long jarg1, TabWinLDAP jarg1_);
  /**
   * A static native call with no object pointer; the result is the address of a new
   * ResolveSidResponse.
   */
  public final static native long TabWinLDAP_ResolveSid(String jarg1);
  public final static native void TabWinLDAP_Search(long jarg1, TabWinLDAP jarg1_, long jarg2, String jarg3, String jarg4, long jarg5, StringVector jarg5_, String jarg6);
  public final static native long TabWinLDAP_Count(long jarg1, TabWinLDAP jarg1_, long jarg2, String jarg3, String jarg4);
  public final static native boolean TabWinLDAP_HasNextSearchResult(long jarg1, TabWinLDAP jarg1_);
  public final static native long TabWinLDAP_GetNextSearchResult(long jarg1, TabWinLDAP jarg1_);
  public final static native boolean TabWinLDAP_isUsingSecureConnection(long jarg1, TabWinLDAP jarg1_);
  public final static native long new_StringVector__SWIG_0();
  public final static native long new_StringVector__SWIG_1(long jarg1);
  public final static native long StringVector__Size(long jarg1, StringVector jarg1_);
  public final static native long StringVector_capacity(long jarg1, StringVector jarg1_);
  public final static native void StringVector_reserve(long jarg1, StringVector jarg1_, long jarg2);
  public final static native boolean StringVector_isEmpty(long jarg1, StringVector jarg1_);
  public final static native void StringVector_clear(long jarg1, StringVector jarg1_);
  public final static native void StringVector_add(long jarg1, StringVector jarg1_, String jarg2);
  public final static native void StringVector_push(long jarg1, StringVector jarg1_, String jarg2);
  /**
   * Indexes are Java ints, while the vector size comes back as a long from StringVector__Size.
   */
  public final static native String StringVector_get(long jarg1, StringVector jarg1_, int jarg2);
  public final static native void StringVector_set(long jarg1, StringVector jarg1_, int jarg2, String jarg3);
  public final static native void delete_StringVector(long jarg1);
}
