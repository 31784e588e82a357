/*
 * Loads settings from args[0], builds the configured accept-list strategy and connects, then
 * prints each match of args[1] with its domain's accept-list verdict. Native failures become an
 * LdapConnectException when connecting and an LdapSearchException while searching; those and other
 * LdapExceptions go through fail and give exit status 1, and the iterable is closed in a finally
 * block before exiting.
 */
package com.elverel.example;

import com.elverel.domain.ldap.ILdapObject;
import com.elverel.domain.ldap.LdapException;
import com.elverel.winldap.SearchSetup;
import com.elverel.winldap.WinLdapObjectIterable;
import com.elverel.winldap.WinLdapUser;
import com.elverel.winldap.WinLdapUtils;
import com.elverel.winldap.acceptlist.IWinLdapAcceptListStrategy;
import com.elverel.winldap.dll.TabWinLDAP;
import com.elverel.winldap.dll.TabWinLDAPException;
import com.tableau.core.config.IAppConfig;
import com.tableau.core.config.PropertiesAppConfig;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Searches the directory that a file of wgserver.domain.* settings names and prints each user,
 * group and foreign security principal that the search string matches.
 * Arguments: the settings file and the search string.
 */
public final class SearchExample {

    /**
     * The escaped search text fills all three %1$s slots: for corp\jdoe the base DN is DC=corp and
     * the inner part reads (|(cn=jdoe)(sAMAccountName=jdoe)(userPrincipalName=jdoe)).
     */
    private static final String FILTER =
            "(&(|(objectClass=user)(objectClass=group)(objectClass=foreignSecurityPrincipal))"
            + "(|(cn=%1$s)(sAMAccountName=%1$s)(userPrincipalName=%1$s)))";

    public static void main(String[] args) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
            properties.load(reader);
        }
        IAppConfig config = new PropertiesAppConfig(properties);
        IWinLdapAcceptListStrategy acceptList = IWinLdapAcceptListStrategy.build(
                config.getString(IWinLdapAcceptListStrategy.S_DOMAIN_ACCEPT_LIST_STRATEGY_NAME), config);
        String fqdn = config.getString(IWinLdapAcceptListStrategy.S_DOMAIN_FQDN_KEY);

        TabWinLDAP conn;
        try {
            conn = new TabWinLDAP(fqdn, config.getLong("wgserver.domain.port"),
                    config.getLong("wgserver.domain.ssl_port"), config.getString("wgserver.domain.username"),
                    config.getString("wgserver.domain.password"),
                    config.getBool("wgserver.domain.allow_insecure_connection"));
        } catch (TabWinLDAPException exc) {
            System.exit(fail("Cannot connect to " + fqdn, WinLdapUtils.newLdapConnectException(exc)));
            // Java's definite-assignment rules don't treat System.exit as ending the method, so
            // this return lets conn count as assigned below.
            return;
        }
        System.out.printf("Connected to %s over %s%n", fqdn, conn.isUsingSecureConnection() ? "LDAPS" : "plain LDAP");

        // Created before the search so the finally block can release the connection even when
        // getSearchSetup or Search throws.
        WinLdapObjectIterable objects = new WinLdapObjectIterable(conn);
        int status = 0;
        try {
            // Escapes the search text and picks the domain and base DN; an empty search throws
            // NULL_OR_EMPTY_SEARCH, which is caught below as an LdapException.
            SearchSetup setup = WinLdapUtils.getSearchSetup(fqdn, args[1]);
            conn.Search(2, setup.searchDn, String.format(FILTER, setup.searchString),
                    WinLdapUtils.getUserGroupAttrs(), "cn");
            for (ILdapObject object : objects) {
                System.out.printf("%-26s %s (domain %s, accept-listed: %s)%n", object.getType(),
                        object.getDistinguishedName(), object.getDomain(),
                        acceptList.isAcceptListed(object.getDomain()));
                if (object instanceof WinLdapUser) {
                    WinLdapUser user = (WinLdapUser) object;
                    System.out.printf("%-26s username %s, UPN %s, mail %s%n", "", user.getUsername(),
                            user.getUPN(), user.getEmail());
                }
            }
        } catch (TabWinLDAPException exc) {
            // Native errors reaching here keep their result code through the mapping, while
            // LdapExceptions such as an unmapped object class are reported as they are.
            status = fail("Search for '" + args[1] + "' failed", WinLdapUtils.newLdapSearchException(exc));
        } catch (LdapException exc) {
            status = fail("Search for '" + args[1] + "' failed", exc);
        } finally {
            objects.close();
        }
        System.exit(status);
    }

    /**
     * Prints the step, the error code and the message on standard error and returns 1, so callers
     * use the result directly as the exit status.
     */
    private static int fail(String what, LdapException exc) {
        System.err.printf("%s: %s: %s%n", what, exc.getErrorCode(), exc.getMessage());
        return 1;
    }

}
