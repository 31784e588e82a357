package com.elverel.domain.ldap;

public interface ILdapGroup extends ILdapObject {

    /**
     * Attributes that a group is read from, beside {@link ILdapObject#ATTRS}.
     */
    String[] ATTRS = {"objectSid"};

}
