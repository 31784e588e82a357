package com.elverel.winldap.acceptlist;

/**
 * Use this strategy if you do not want to limit users from FQDNs.
 */
public class WinLdapPermissiveAcceptListStrategy implements IWinLdapAcceptListStrategy {

    @Override
    public boolean isAcceptListed(String fqdn) {
        // Every domain, null included, is accepted without reading configuration.
        return true;
    }

}
