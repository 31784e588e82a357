/*
 * Tests the native connection wrapper directly against the in-memory directory: connecting with
 * and without the plain fallback, binding, searching, counting and resolving SIDs. Failures
 * surface as TabWinLDAPException, and codeOf pulls out the LDAP result code, matching the codes
 * listed in LdapErrorCode.
 */
package com.elverel.winldap.dll;

import static com.elverel.stubs.StandInDirectory.BIND_DN;
import static com.elverel.stubs.StandInDirectory.BIND_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elverel.stubs.StandInDirectory;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * The wrappers on the native stand-in against the stand-in directory, on the ports of the build's
 * LDAPURI.
 */
public class TabWinLDAPTest {

    private static final String HOST = "localhost";
    private static final int PORT = 10389;
    private static final int SSL_PORT = 10636;
    /**
     * No server listens here, so a secure or plain connect to it fails.
     */
    private static final int NOTHING_LISTENS = 10999;
    private static final String ALICE_SID = "S-1-5-21-1004336348-1177238915-682003330-1102";

    private static InMemoryDirectoryServer s_directory;

    @BeforeClass
    public static void startDirectory() throws Exception {
        s_directory = StandInDirectory.start(PORT, SSL_PORT);
    }

    @AfterClass
    public static void stopDirectory() {
        s_directory.shutDown(true);
    }

    private static TabWinLDAP connect() {
        return new TabWinLDAP(HOST, PORT, SSL_PORT, BIND_DN, BIND_PASSWORD);
    }

    /**
     * Returns the native code of a call that must fail, failing the test if it returns normally.
     */
    private static long codeOf(ThrowingRunnable call) {
        return assertThrows(TabWinLDAPException.class, call).getCode();
    }

    @Test
    public void connectsSecurelyAndFailsOnceClosed() {
        TabWinLDAP conn = connect();
        // The five-argument constructor uses the secure port when it answers; after Close, calls
        // fail with 81, SERVER_DOWN.
        assertTrue(conn.isUsingSecureConnection());
        conn.Close();
        assertEquals(81, codeOf(() -> conn.Count(2, "DC=localhost", "(cn=*)")));
        conn.delete();
    }

    @Test
    public void connectsPlainOnlyWhereTheFallbackIsAllowed() {
        // Without the flag, or with false, an unreachable secure port fails with 81; only true
        // falls back to the plain port, and it still fails when that port is unreachable too.
        assertEquals(81, codeOf(() -> new TabWinLDAP(HOST, PORT, NOTHING_LISTENS, BIND_DN, BIND_PASSWORD)));
        assertEquals(81, codeOf(() -> new TabWinLDAP(HOST, PORT, NOTHING_LISTENS, BIND_DN, BIND_PASSWORD, false)));
        TabWinLDAP conn = new TabWinLDAP(HOST, PORT, NOTHING_LISTENS, BIND_DN, BIND_PASSWORD, true);
        assertFalse(conn.isUsingSecureConnection());
        conn.Close();
        assertEquals(81, codeOf(() -> new TabWinLDAP(HOST, NOTHING_LISTENS, NOTHING_LISTENS, BIND_DN, BIND_PASSWORD, true)));
    }

    @Test
    public void wrongPasswordIsInvalidCredentials() {
        // A wrong password gives 49, INVALID_CREDENTIALS, even with the fallback allowed.
        assertEquals(49, codeOf(() -> new TabWinLDAP(HOST, PORT, SSL_PORT, BIND_DN, "wrong", true)));
    }

    @Test
    public void searchKeepsOnlyItsOwnResultsSortedWhenAsked() {
        TabWinLDAP conn = connect();
        // A null attribute list returns every attribute; thumbnailPhoto arrives as base64 text,
        // which readBase64Attribute decodes.
        conn.Search(2, "DC=localhost", "(objectSid=" + ALICE_SID + ")", null, "");
        StringVectorTable alice = conn.GetNextSearchResult();
        assertEquals("alice.smith@localhost", alice.get("mail").get(0));
        assertEquals("/9j/4AAQSkZJRgABAQ==", alice.get("thumbnailPhoto").get(0));

        StringVector attrs = new StringVector();
        attrs.push("sAMAccountName");
        // Only this search's rows come back, each holding just the requested attribute and ordered
        // by the sort key.
        conn.Search(2, "DC=localhost", "(objectClass=user)", attrs, "sAMAccountName");
        List<Object> names = new ArrayList<>();
        while (conn.HasNextSearchResult()) {
            StringVectorTable row = conn.GetNextSearchResult();
            assertEquals(Arrays.asList("sAMAccountName"), new ArrayList<Object>(row.keys()));
            names.add(row.get("sAMAccountName").get(0));
        }
        assertEquals(Arrays.asList("asmith", "clongfellow", "svc-ldap"), names);
        // Once HasNextSearchResult is false, a further read fails with 94, NO_RESULTS_RETURNED.
        assertEquals(94, codeOf(conn::GetNextSearchResult));
        conn.Close();
    }

    @Test
    public void searchFailuresCarryTheirLdapCode() {
        TabWinLDAP conn = connect();
        assertEquals(87, codeOf(() -> conn.Search(2, "DC=localhost", "(cn=", null, "")));
        // A base DN that does not exist fails Search with 32, NO_SUCH_OBJECT.
        assertEquals(32, codeOf(() -> conn.Search(2, "DC=nowhere", "(cn=*)", null, "")));
        conn.Close();
    }

    @Test
    public void countsTheEntriesThatMatch() {
        TabWinLDAP conn = connect();
        assertEquals(3, conn.Count(2, "DC=localhost", "(objectClass=user)"));
        assertEquals(2, conn.Count(1, "CN=System,DC=localhost", "(objectClass=trustedDomain)"));
        conn.Close();
    }

    @Test
    public void resolvesASidToItsAccount() {
        // ResolveSid is static and needs no connection; the test expects type 1 for the user's
        // SID, 2 for the Sales group's, and 32 for a SID that resolves to nothing.
        ResolveSidResponse alice = TabWinLDAP.ResolveSid(ALICE_SID);
        assertEquals(Arrays.asList("localhost", "localhost", "asmith", 1L),
                Arrays.asList(alice.getDomain(), alice.getDomainHost(), alice.getName(), alice.getType()));
        assertEquals(2, TabWinLDAP.ResolveSid("S-1-5-21-1004336348-1177238915-682003330-1104").getType());
        assertEquals(32, codeOf(() -> TabWinLDAP.ResolveSid("S-1-5-21-1-2-3-4")));
    }

}
