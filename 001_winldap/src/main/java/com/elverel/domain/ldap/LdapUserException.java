/*
 * Raised when reading a user fails, keeping the native cause.
 */
package com.elverel.domain.ldap;

public class LdapUserException extends LdapException {

    public LdapUserException(LdapErrorCode errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
