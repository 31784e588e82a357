/*
 * Root of the directory exceptions, unchecked so callers need not declare it; every subclass must
 * pass its code, message and cause through the one protected constructor.
 */
package com.elverel.domain.ldap;

/**
 * A failed directory operation and its {@link LdapErrorCode}.
 */
public abstract class LdapException extends RuntimeException {

    private final LdapErrorCode m_errorCode;

    protected LdapException(LdapErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        m_errorCode = errorCode;
    }

    public LdapErrorCode getErrorCode() {
        return m_errorCode;
    }
}
