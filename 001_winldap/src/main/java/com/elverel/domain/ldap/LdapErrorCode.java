package com.elverel.domain.ldap;

/**
 * Why a directory operation failed. Codes that come from the native library carry the LDAP result
 * code that it reports.
 */
public enum LdapErrorCode {
    NULL_OR_EMPTY_SEARCH,
    UNKNOWN_OBJECT,
    UNKNOWN_NATIVE_ERROR,
    NO_SUCH_OBJECT(32),
    INVALID_CREDENTIALS(49),
    SERVER_DOWN(81),
    FILTER_ERROR(87),
    NO_RESULTS_RETURNED(94);

    private final Integer m_nativeCode;

    LdapErrorCode() {
        this(null);
    }

    LdapErrorCode(Integer nativeCode) {
        m_nativeCode = nativeCode;
    }

    /**
     * @return the error code of a native result code, or null for a code that is not known
     */
    public static LdapErrorCode getFromNative(int nativeCode) {
        for (LdapErrorCode code : values()) {
            if (code.m_nativeCode != null && code.m_nativeCode == nativeCode) {
                return code;
            }
        }
        return null;
    }
}
