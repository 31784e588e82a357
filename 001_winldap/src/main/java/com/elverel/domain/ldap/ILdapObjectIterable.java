package com.elverel.domain.ldap;

/**
 * The objects of a search, read one at a time; close releases the connection behind them.
 */
public interface ILdapObjectIterable extends Iterable<ILdapObject> {

    void close();

}
