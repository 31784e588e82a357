/*
 * Builds each accept-list strategy by name from one group of settings and checks which domains it
 * accepts. config sets the FQDN, the current and legacy accept-list keys and the connection
 * settings, varying only the password so that the dynamic strategy can be given a failing bind.
 */
package com.elverel.winldap.acceptlist;

import static com.elverel.stubs.StandInDirectory.BIND_DN;
import static com.elverel.stubs.StandInDirectory.BIND_PASSWORD;
import static com.elverel.winldap.acceptlist.IWinLdapAcceptListStrategy.build;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elverel.winldap.DirectoryTest;
import com.tableau.core.config.PropertiesAppConfig;

import java.util.Properties;

import org.junit.Test;

public class AcceptListStrategyTest extends DirectoryTest {

    private static PropertiesAppConfig config(String password) {
        Properties properties = new Properties();
        // With the spaces and capitals the tests still expect localhost to be accepted, so the
        // FQDN is trimmed and compared ignoring case.
        properties.setProperty(IWinLdapAcceptListStrategy.S_DOMAIN_FQDN_KEY, " LocalHost ");
        // The empty entry and the spaces are dropped: a.example and b.example are accepted, the
        // empty string is not.
        properties.setProperty(IWinLdapAcceptListStrategy.S_DOMAIN_ACCEPT_LIST_KEY, "A.example,, b.example ");
        properties.setProperty(IWinLdapAcceptListStrategy.S_DOMAIN_ACCEPT_LIST_KEY_LEGACY, "legacy.example");
        properties.setProperty("wgserver.domain.port", String.valueOf(PORT));
        properties.setProperty("wgserver.domain.ssl_port", String.valueOf(SSL_PORT));
        properties.setProperty("wgserver.domain.username", BIND_DN);
        properties.setProperty("wgserver.domain.password", password);
        properties.setProperty("wgserver.domain.allow_insecure_connection", "false");
        return new PropertiesAppConfig(properties);
    }

    private static void assertAccepts(IWinLdapAcceptListStrategy strategy, boolean expected, String... domains) {
        for (String domain : domains) {
            assertEquals(domain, expected, strategy.isAcceptListed(domain));
        }
    }

    @Test
    public void buildsTheStrategyNamedIgnoringCaseAndSpaces() {
        // The name is trimmed and matched ignoring case; noop needs no config, and an unknown name
        // throws IllegalArgumentException.
        assertEquals(WinLdapDynamicAcceptListStrategy.class, build(" Dynamic ", config("")).getClass());
        assertEquals(WinLdapManualAcceptListStrategy.class, build("MANUAL", config("")).getClass());
        assertEquals(WinLdapPermissiveAcceptListStrategy.class, build("noop", null).getClass());
        assertThrows(IllegalArgumentException.class, () -> build("whitelist", config("")));
    }

    @Test
    public void manualAcceptsBothConfiguredListsAndTheDefaultFqdn() {
        IWinLdapAcceptListStrategy manual = build("manual", config(""));
        // A null domain counts as accepted, an empty one does not.
        assertAccepts(manual, true, "a.example", " B.Example", "legacy.example", "localhost", null);
        assertAccepts(manual, false, "partner.example", "");
    }

    @Test
    public void noopAcceptsEveryDomain() {
        assertAccepts(build("noop", null), true, "partner.example", "anything.example", null);
    }

    @Test
    public void dynamicAddsTheTrustedDomainsAndRefreshesAtMostOnceAMinute() throws Exception {
        IWinLdapAcceptListStrategy dynamic = build("dynamic", config(BIND_PASSWORD));
        // partner.example and corp.example are in none of the configured lists, so they come from
        // the directory's trusted domains.
        assertAccepts(dynamic, true, "partner.example", "corp.example", "a.example", "legacy.example", "localhost");
        // A trusted domain added after the first lookup is still rejected, so the set is not
        // reread on every check.
        s_directory.add("dn: CN=later.example,CN=System,DC=localhost", "objectClass: trustedDomain",
                "cn: later.example");
        assertAccepts(dynamic, false, "later.example", "unknown.example");
    }

    @Test
    public void dynamicKeepsItsLastSetWhenTheDirectoryFails() {
        // A failing bind does not stop building; the configured domains stay accepted and nothing
        // from the directory is added.
        IWinLdapAcceptListStrategy dynamic = build("dynamic", config("wrong"));
        assertAccepts(dynamic, false, "partner.example");
        assertAccepts(dynamic, true, "a.example", "legacy.example", "localhost");
    }

}
