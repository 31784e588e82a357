/*
 * Wraps one search row for a group: the superclass reads the common attributes, and the SID is the
 * row's objectSid value, or null when the row lacks it.
 */
package com.elverel.winldap;

import com.elverel.domain.ldap.ILdapGroup;
import com.elverel.winldap.dll.StringVectorTable;

public class WinLdapGroup extends WinLdapObject implements ILdapGroup {

    private final String m_securityId;

    public WinLdapGroup(StringVectorTable result) {
        super(result);
        m_securityId = WinLdapUtils.readAttribute(result, "objectSid");
    }

    public String getSecurityId() {
        return m_securityId;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.GROUP;
    }
}
