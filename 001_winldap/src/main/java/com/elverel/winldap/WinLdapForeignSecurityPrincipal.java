/*
 * Wraps one search row for a foreign security principal: the superclass reads the common
 * attributes, and the SID is taken from the first CN of the distinguished name rather than from an
 * attribute of the row.
 */
package com.elverel.winldap;

import com.elverel.winldap.dll.StringVectorTable;

public class WinLdapForeignSecurityPrincipal extends WinLdapObject {

    private final String m_securityId;

    public WinLdapForeignSecurityPrincipal(StringVectorTable result) {
        super(result);
        // Active Directory names a foreign security principal by its SID.
        m_securityId = WinLdapUtils.getFirstCNFromDistinguishedName(m_distinguishedName);
    }

    public String getSecurityId() {
        return m_securityId;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.FOREIGN_SECURITY_PRINCIPAL;
    }
}
