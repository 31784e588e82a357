package com.elverel.winldap;

/**
 * A search string parsed by {@link WinLdapUtils#getSearchSetup(String, String)}.
 */
public class SearchSetup {

    public String searchDomain;
    public String searchDn;
    public String searchString;

}
