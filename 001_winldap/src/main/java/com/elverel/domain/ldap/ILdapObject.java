package com.elverel.domain.ldap;

/**
 * An object read from the directory.
 */
public interface ILdapObject {

    /**
     * Attributes that every object is read from.
     */
    String[] ATTRS = {"distinguishedName", "objectGUID", "objectClass"};

    enum ObjectType {
        USER,
        GROUP,
        FOREIGN_SECURITY_PRINCIPAL
    }

    ObjectType getType();

    String getDistinguishedName();

    String getDomain();

}
