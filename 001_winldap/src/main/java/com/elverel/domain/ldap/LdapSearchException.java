/*
 * Raised when a search or reading its results fails; the two-argument constructor leaves the cause
 * null.
 */
package com.elverel.domain.ldap;

public class LdapSearchException extends LdapException {

    public LdapSearchException(LdapErrorCode errorCode, String message) {
        this(errorCode, message, null);
    }

    public LdapSearchException(LdapErrorCode errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
