/*
 * Wraps one directory search result as a domain object. The constructor reads the distinguished
 * name, GUID and domain once, so subclasses only add their own attributes. Identity is split:
 * equals and hashCode use only the distinguished name, while getUniqueIdentifier returns the GUID.
 */
package com.elverel.winldap;

import com.elverel.domain.ldap.ILdapObject;
import com.elverel.winldap.dll.StringVectorTable;

import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

abstract class WinLdapObject implements ILdapObject {

    protected String m_distinguishedName;
    protected UUID m_guid;
    protected String m_domain;

    public WinLdapObject(StringVectorTable result) {
        m_distinguishedName = WinLdapUtils.readAttribute(result, "distinguishedName");
        // UUID.fromString needs the canonical hyphenated hex form; any other text throws
        // IllegalArgumentException out of this constructor.
        m_guid = UUID.fromString(WinLdapUtils.readAttribute(result, "objectGUID"));
        // Derived from the DN, e.g. "CN=Bob,DC=corp,DC=com" gives "corp.com".
        m_domain = WinLdapUtils.computeDomain(m_distinguishedName);
    }

    /**
     * Gets the distinguished name. This will always be unique.
     * @return The distinguished name.
     */
    public String getDistinguishedName() {
        return m_distinguishedName;
    }

    public UUID getGUID() {
        return m_guid;
    }

    public String getDomain() {
        return m_domain;
    }

    public String getUniqueIdentifier() {
        return m_guid.toString();
    }

    @Override
    public abstract ObjectType getType();

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17,31).
            append(m_distinguishedName).
            toHashCode();
    }

    @Override
    public boolean equals(Object obj) {

        // The DN comparison is case-sensitive, and GUID and type are ignored, matching hashCode.
        if (!(obj instanceof WinLdapObject)) {
            return false;
        } if (obj == this) {
            return true;
        }

        WinLdapObject rhs = (WinLdapObject) obj;
        return new EqualsBuilder().
            append(m_distinguishedName, rhs.getDistinguishedName()).
            isEquals();
    }

}
