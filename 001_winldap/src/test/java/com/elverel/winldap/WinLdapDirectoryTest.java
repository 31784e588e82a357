/*
 * Runs real searches against the in-memory directory and checks how WinLdapUtils,
 * WinLdapObjectIterable and the object classes turn native rows and failures into domain objects
 * and exceptions. Each test gets its own connection, opened before it and deleted after it, so a
 * test that closes or exhausts its search leaves the next one unaffected. Most tests read a single
 * row through find, which asks for the combined user and group attributes and returns only the
 * first match.
 */
package com.elverel.winldap;

import static com.elverel.stubs.StandInDirectory.BIND_DN;
import static com.elverel.winldap.WinLdapUtils.readAttribute;
import static com.elverel.winldap.WinLdapUtils.readBase64Attribute;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.elverel.domain.ldap.ILdapObject;
import com.elverel.domain.ldap.ILdapObject.ObjectType;
import com.elverel.domain.ldap.LdapErrorCode;
import com.elverel.domain.ldap.LdapException;
import com.elverel.domain.ldap.LdapSearchException;
import com.elverel.winldap.dll.StringVectorTable;
import com.elverel.winldap.dll.TabWinLDAP;
import com.elverel.winldap.dll.TabWinLDAPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Results of real searches of the stand-in directory, read through the library.
 */
public class WinLdapDirectoryTest extends DirectoryTest {

    /**
     * The bytes that the thumbnailPhoto attribute should decode to; the native layer hands the
     * value over as base64 text.
     */
    private static final byte[] ALICE_PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F',
        'I', 'F', 0, 1, 1};

    private TabWinLDAP m_conn;

    @Before
    public void open() {
        m_conn = connect();
    }

    @After
    public void close() {
        // Runs after every test, including the one that already released the connection through
        // WinLdapObjectIterable.close.
        m_conn.delete();
    }

    /**
     * Reads only the first row, so callers pass filters that match one entry; the empty last
     * argument is the sort key, which the walking test sets to cn instead.
     */
    private StringVectorTable find(String filter) {
        m_conn.Search(2, "DC=localhost", filter, WinLdapUtils.getUserGroupAttrs(), "");
        return m_conn.GetNextSearchResult();
    }

    @Test
    public void readsTheLastValueOrNullAndPhotosAsBytes() {
        StringVectorTable alice = find("(sAMAccountName=asmith)");
        assertEquals("user", readAttribute(alice, "objectClass"));
        assertNull(readAttribute(alice, "jpegPhoto"));
        assertArrayEquals(ALICE_PHOTO, readBase64Attribute(alice, "thumbnailPhoto"));
        assertNull(readBase64Attribute(alice, "jpegPhoto"));
    }

    @Test
    public void nativeFailuresBecomeTheDomainExceptionsWithTheirCodes() {
        // The wrong password fails inside the constructor, so no connection object is left to
        // delete.
        TabWinLDAPException wrongPassword = assertThrows(TabWinLDAPException.class,
                () -> new TabWinLDAP("localhost", PORT, SSL_PORT, BIND_DN, "wrong"));
        // With a known native code the message is just the native text, and newLdapUserException
        // puts its own prefix before it with a colon; only unknown codes add the number, as
        // WinLdapUtilsTest shows.
        LdapException connect = WinLdapUtils.newLdapConnectException(wrongPassword);
        LdapException user = WinLdapUtils.newLdapUserException("Reading user", wrongPassword);
        assertEquals(Arrays.asList(LdapErrorCode.INVALID_CREDENTIALS, "Invalid credentials"),
                Arrays.asList(connect.getErrorCode(), connect.getMessage()));
        assertEquals(Arrays.asList(LdapErrorCode.INVALID_CREDENTIALS, "Reading user: Invalid credentials"),
                Arrays.asList(user.getErrorCode(), user.getMessage()));

        // The unclosed parenthesis is rejected by Search itself, before any row is read, and maps
        // to FILTER_ERROR, native code 87.
        TabWinLDAPException badFilter = assertThrows(TabWinLDAPException.class,
                () -> m_conn.Search(2, "DC=localhost", "(cn=", null, ""));
        assertEquals(LdapErrorCode.FILTER_ERROR, WinLdapUtils.newLdapSearchException(badFilter).getErrorCode());
    }

    @Test
    public void walksUsersGroupsAndForeignPrincipalsSortedAndCloses() {
        // Sorting by cn orders rows across all three classes, so the foreign principal, whose cn
        // starts with "S-", comes before the group named "Sales" because '-' sorts before 'a'.
        m_conn.Search(2, "DC=localhost",
                "(|(objectClass=user)(objectClass=group)(objectClass=foreignSecurityPrincipal))",
                WinLdapUtils.getUserGroupAttrs(), "cn");
        // The rows come from the search last run on the connection; SearchExample builds the
        // iterable before calling Search, so only iteration has to follow it.
        WinLdapObjectIterable objects = new WinLdapObjectIterable(m_conn);
        List<ILdapObject> found = new ArrayList<>();
        objects.forEach(found::add);
        List<String> seen = new ArrayList<>();
        found.forEach(o -> seen.add(o.getClass().getSimpleName() + " " + o.getDistinguishedName()));
        assertEquals(Arrays.asList(
                "WinLdapUser CN=Alice Smith,CN=Users,DC=localhost",
                "WinLdapUser CN=Christopher Longfellow,CN=Users,DC=localhost",
                "WinLdapUser CN=LDAP Service,CN=Users,DC=localhost",
                "WinLdapForeignSecurityPrincipal CN=S-1-5-21-2310548717-3428671522-2512345678-1105,"
                        + "CN=ForeignSecurityPrincipals,DC=localhost",
                "WinLdapGroup CN=Sales,CN=Users,DC=localhost"), seen);

        // These positions rely on the sort order asserted just above.
        WinLdapForeignSecurityPrincipal principal = (WinLdapForeignSecurityPrincipal) found.get(3);
        WinLdapGroup group = (WinLdapGroup) found.get(4);
        // The principal's SID is the first CN of its DN, while the group's comes from objectSid
        // and its domain from the DC parts of its DN.
        assertEquals(Arrays.asList(ObjectType.FOREIGN_SECURITY_PRINCIPAL, "S-1-5-21-2310548717-3428671522-2512345678-1105"),
                Arrays.asList(principal.getType(), principal.getSecurityId()));
        assertEquals(Arrays.asList(ObjectType.GROUP, "S-1-5-21-1004336348-1177238915-682003330-1104", "localhost"),
                Arrays.asList(group.getType(), group.getSecurityId(), group.getDomain()));

        // Closing the iterable releases the connection itself, so even HasNextSearchResult on
        // m_conn then throws.
        objects.close();
        assertThrows(TabWinLDAPException.class, m_conn::HasNextSearchResult);
    }

    @Test
    public void unknownObjectClassAndReadingPastTheEndAreSearchErrors() {
        m_conn.Search(2, "DC=localhost", "(cn=Lobby Printer)", WinLdapUtils.getUserGroupAttrs(), "");
        // next is called without hasNext: a row the iterable cannot map raises UNKNOWN_OBJECT, and
        // with no row left the following next raises NO_RESULTS_RETURNED, native code 94, rather
        // than NoSuchElementException.
        Iterator<ILdapObject> objects = new WinLdapObjectIterable(m_conn).iterator();
        assertEquals(LdapErrorCode.UNKNOWN_OBJECT, assertThrows(LdapSearchException.class, objects::next).getErrorCode());
        assertEquals(LdapErrorCode.NO_RESULTS_RETURNED,
                assertThrows(LdapSearchException.class, objects::next).getErrorCode());
    }

    @Test
    public void userReadsItsIdentityAndEqualsByDistinguishedName() {
        // getGUID gives objectGUID as a UUID, getUPN drops the @ part that getRawUpn keeps, and
        // toString joins domain and username with a backslash.
        WinLdapUser alice = new WinLdapUser(find("(sAMAccountName=asmith)"));
        assertEquals(UUID.fromString("0c4f3e1a-7b21-4c55-9d0e-5a1b2c3d4e02"), alice.getGUID());
        assertEquals(Arrays.asList("CN=Alice Smith,CN=Users,DC=localhost", "localhost",
                "S-1-5-21-1004336348-1177238915-682003330-1102", "Alice Smith", "alice.smith@localhost", "asmith",
                "asmith@localhost", "asmith", "asmith", ObjectType.USER, "localhost\\asmith"),
                Arrays.asList(alice.getDistinguishedName(), alice.getDomain(), alice.getSecurityId(),
                        alice.getDisplayName(), alice.getEmail(), alice.getSAMAccountName(), alice.getRawUpn(),
                        alice.getUPN(), alice.getUsername(), alice.getType(), alice.toString()));
        assertArrayEquals(ALICE_PHOTO, alice.getThumbnailPhoto());
        assertNull(alice.getJpegPhoto());

        // A different filter reaching the same entry gives an equal object with an equal hash,
        // while another user's entry is unequal.
        WinLdapUser again = new WinLdapUser(find("(cn=Alice Smith)"));
        assertEquals(alice, again);
        assertEquals(alice.hashCode(), again.hashCode());
        assertNotEquals(alice, new WinLdapUser(find("(sAMAccountName=clongfellow)")));
        // Without a UPN, the UPN is the sAMAccountName.
        assertEquals("svc-ldap", new WinLdapUser(find("(sAMAccountName=svc-ldap)")).getUPN());
    }

    @Test
    public void usernameIsTheLongCustomSuffixUpnOnlyWhereTheSearchNamesIt() {
        // Each row is read once and wrapped several times below, with a different search text each
        // time.
        StringVectorTable christopher = find("(sAMAccountName=clongfellow)");
        StringVectorTable alice = find("(sAMAccountName=asmith)");
        // The second constructor argument is the text that was searched with; without it the
        // username is the sAMAccountName.
        assertEquals("clongfellow", new WinLdapUser(christopher).getUsername());
        // Searching by a UPN with a different suffix makes the username the part before the @.
        assertEquals("christopher.longfellow",
                new WinLdapUser(christopher, "christopher.longfellow@example.com").getUsername());
        // The DOMAIN\name form yields the same username in lower case, although the search wrote
        // it with capitals.
        assertEquals("christopher.longfellow", new WinLdapUser(christopher, "EXAMPLE\\Christopher.Longfellow").getUsername());
        // Searching by the sAMAccountName itself leaves it unchanged.
        assertEquals("clongfellow", new WinLdapUser(christopher, "clongfellow").getUsername());
        // A short UPN in the user's own domain leaves the sAMAccountName.
        assertEquals("asmith", new WinLdapUser(alice, "asmith@localhost").getUsername());
    }

}
