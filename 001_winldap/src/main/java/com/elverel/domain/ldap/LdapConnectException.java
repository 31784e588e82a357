/*
 * Raised when connecting or binding to the directory fails, carrying the failure's code.
 */
package com.elverel.domain.ldap;

public class LdapConnectException extends LdapException {

    public LdapConnectException(LdapErrorCode errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
