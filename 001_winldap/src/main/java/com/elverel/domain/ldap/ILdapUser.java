package com.elverel.domain.ldap;

public interface ILdapUser extends ILdapObject {

    /**
     * Attributes that a user is read from, beside {@link ILdapObject#ATTRS}.
     */
    String[] ATTRS = {"objectSid", "displayName", "mail", "sAMAccountName", "userPrincipalName",
        "thumbnailPhoto", "jpegPhoto"};

    String getDisplayName();

    String getUsername();

    String getEmail();

}
