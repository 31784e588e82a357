/*
 * Builds a user from a search result, adding SID, display name, mail, photos and several name
 * forms to the base object. The constructor splits the userPrincipalName into a local part and a
 * suffix, and flags a suffix that differs from the DN's domain. The two-argument constructor then
 * uses the search text to decide whether the username becomes that UPN local part instead of the
 * sAMAccountName.
 */
package com.elverel.winldap;

import com.elverel.domain.ldap.ILdapObject;
import com.elverel.domain.ldap.ILdapUser;
import com.elverel.winldap.dll.StringVectorTable;

public class WinLdapUser extends WinLdapObject implements ILdapUser {

    private String m_securityId;
    private String m_displayName;
    /**
     * Shadows the inherited field; getDistinguishedName and equals read the base copy, which the
     * base constructor fills from the same attribute.
     */
    private String m_distinguishedName;
    private String m_email;
    private String m_username;
    private String m_samaccountname;
    private final String m_rawSAMAccountName;
    private final String m_rawUpn;
    /**
     * Holds only the local part once an '@' is present, or the sAMAccountName when there is no
     * UPN.
     */
    private String m_upn;
    private boolean m_isCustomUpnSuffix;

    private byte[] m_thumbnailPhoto;
    private byte[] m_jpegPhoto;

    /**
     * A UPN local part longer than this can replace the sAMAccountName as the username.
     */
    private static final int SAMACCOUNTNAME_SIZE_LIMIT = 20;

    public WinLdapUser(StringVectorTable result) {
        super(result);
        m_securityId = WinLdapUtils.readAttribute(result, "objectSid");

        m_displayName = WinLdapUtils.readAttribute(result, "displayName");
        m_distinguishedName = WinLdapUtils.readAttribute(result, "distinguishedName");
        m_email = WinLdapUtils.readAttribute(result, "mail");

        // This is the DEFAULT Username. This will be specifically overridden
        // below if it meets certain criteria.
        m_rawSAMAccountName = WinLdapUtils.readAttribute(result, "sAMAccountName");
        m_samaccountname = m_rawSAMAccountName;
        m_username = m_rawSAMAccountName;

        m_isCustomUpnSuffix = false;

        m_rawUpn = WinLdapUtils.readAttribute(result, "userPrincipalName");
        m_upn = m_rawUpn;

        if (m_upn == null) {
            m_upn = m_samaccountname;
        } else if (m_upn.contains("@")) {

            int index = m_upn.lastIndexOf('@');
            String upnSuffix = m_upn.substring(index + 1);
            m_upn = m_upn.substring(0, index);

            String domainFromDistinguishedName = WinLdapUtils.computeDomain(m_distinguishedName);

            if (!domainFromDistinguishedName.equalsIgnoreCase(upnSuffix)) {
                m_isCustomUpnSuffix = true;
            }
        }

        m_thumbnailPhoto = WinLdapUtils.readBase64Attribute(result, "thumbnailPhoto");

        m_jpegPhoto = WinLdapUtils.readBase64Attribute(result, "jpegPhoto");
    }

    public WinLdapUser(StringVectorTable result, String searchString) {
        this(result);
        // When the search matches the raw UPN, or the UPN has a custom suffix,
        // the UPN becomes the username if it exceeds the sAMAccountName size
        // limit or contains '@'.
        if (((m_rawUpn != null && m_rawUpn.equalsIgnoreCase(searchString)) || (m_isCustomUpnSuffix && searchString
                .toLowerCase().contains(m_upn.toLowerCase()))) && !m_upn.equalsIgnoreCase(m_username)
                && ((m_upn.length() > SAMACCOUNTNAME_SIZE_LIMIT) || m_upn.contains("@"))) {
            m_username = m_upn;
        }
    }

    public String getSecurityId() {
        return m_securityId;
    }

    @Override
    public String getDisplayName() {
        return m_displayName;
    }

    @Override
    public String getUsername() {
        return m_username;
    }

    @Override
    public String getEmail() {
        return m_email;
    }

    public String getRawUpn() {
        return m_rawUpn;
    }

    public String getUPN() {
        return m_upn;
    }

    public String getRawSAMAccountName() {
        return m_rawSAMAccountName;
    }

    public String getSAMAccountName() {
        return m_samaccountname;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.USER;
    }

    @Override
    public String toString() {
        // Renders as domain, backslash, username, e.g. "corp.com\bob".
        return getDomain() + "\\" + getUsername();
    }

    public byte[] getThumbnailPhoto() {
        return m_thumbnailPhoto;
    }

    public byte[] getJpegPhoto() {
        return m_jpegPhoto;
    }
}
