/*
 * Checks the WinLdapUtils helpers that need no directory: the attribute lists asked of searches,
 * how a search string becomes domain, base DN and escaped filter text, the distinguished-name
 * helpers, and how native exceptions are mapped. Each case pins exact strings, so any change to
 * escaping or message format shows here.
 */
package com.elverel.winldap;

import static com.elverel.winldap.WinLdapUtils.computeDomain;
import static com.elverel.winldap.WinLdapUtils.escapeMemberString;
import static com.elverel.winldap.WinLdapUtils.getFirstCNFromDistinguishedName;
import static com.elverel.winldap.WinLdapUtils.getSearchSetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.elverel.domain.ldap.LdapErrorCode;
import com.elverel.domain.ldap.LdapException;
import com.elverel.domain.ldap.LdapSearchException;
import com.elverel.winldap.dll.TabWinLDAPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class WinLdapUtilsTest {

    /**
     * These mirror ILdapObject.ATTRS and ILdapUser.ATTRS; list equality below also checks the
     * order in which the helpers join them.
     */
    private static final List<String> OBJECT = Arrays.asList("distinguishedName", "objectGUID", "objectClass");
    private static final List<String> USER = Arrays.asList("objectSid", "displayName", "mail", "sAMAccountName",
            "userPrincipalName", "thumbnailPhoto", "jpegPhoto");

    /**
     * Returns a List<Object> so it compares equal with the helpers' vectors copied into
     * ArrayList<Object>.
     */
    private static List<Object> concat(List<?>... parts) {
        List<Object> all = new ArrayList<>();
        Arrays.stream(parts).forEach(all::addAll);
        return all;
    }

    private static void assertSetup(String domain, String dn, String search, SearchSetup setup) {
        assertEquals(Arrays.asList(domain, dn, search),
                Arrays.asList(setup.searchDomain, setup.searchDn, setup.searchString));
    }

    @Test
    public void attributeListsForUsersGroupsAndBoth() {
        List<String> group = Arrays.asList("objectSid");
        assertEquals(concat(OBJECT, USER), new ArrayList<Object>(WinLdapUtils.getUserAttrs()));
        assertEquals(concat(OBJECT, group), new ArrayList<Object>(WinLdapUtils.getGroupAttrs()));
        // The combined list is object, user, then group attributes, so objectSid appears twice,
        // eleven entries in all.
        assertEquals(concat(OBJECT, USER, group), new ArrayList<Object>(WinLdapUtils.getUserGroupAttrs()));
    }

    @Test
    public void searchStringFormsGiveDomainBaseDnAndEscapedSearch() {
        // The literal is corp\j(r)\0x2a: the text before the first backslash is the domain, the
        // parentheses become \28 and \29, and the \0x2a sequence comes out as \2a.
        assertSetup("corp", "DC=corp", "j\\28r\\29\\2a", getSearchSetup("localhost", "corp\\j(r)\\0x2a"));
        assertSetup("corp.example", "DC=corp,DC=example", "jdoe", getSearchSetup("localhost", "jdoe@corp.example"));
        // The domain starts after the last @, so a search text holding its own @ keeps it.
        assertSetup("b.example", "DC=b,DC=example", "a@x", getSearchSetup("localhost", "a@x@b.example"));
        assertSetup("localhost", "DC=localhost", "jdoe", getSearchSetup("localhost", "jdoe"));
        // Three asterisks collapse to a single unescaped *.
        assertSetup("localhost", "DC=localhost", "*", getSearchSetup("localhost", "***"));
        for (String empty : new String[] {"", null}) {
            LdapSearchException exc = assertThrows(LdapSearchException.class, () -> getSearchSetup("localhost", empty));
            assertEquals(LdapErrorCode.NULL_OR_EMPTY_SEARCH, exc.getErrorCode());
        }
    }

    @Test
    public void distinguishedNameHelpers() {
        assertEquals("corp.example", computeDomain("CN=J Doe,OU=Staff,DC=corp,DC=example"));
        assertNull(computeDomain(null));
        assertEquals("S-1-5-21-1-2-3-1105",
                getFirstCNFromDistinguishedName("CN=S-1-5-21-1-2-3-1105,CN=ForeignSecurityPrincipals,DC=corp"));
        // In CN=Doe\, J (x*),DC=corp the backslash becomes \5C and the parentheses and star become
        // \28, \29 and \2A in upper-case hex; commas, equals signs and spaces stay.
        assertEquals("CN=Doe\\5C, J \\28x\\2A\\29,DC=corp", escapeMemberString("CN=Doe\\, J (x*),DC=corp"));
    }

    @Test
    public void unknownNativeCodeIsUnknownNativeErrorWithTheCode() {
        // 12345 matches no LdapErrorCode, so the code is UNKNOWN_NATIVE_ERROR and the number
        // appears in brackets after any prefix; the native exception itself stays as the cause.
        TabWinLDAPException exc = new TabWinLDAPException(12345, "boom");
        List<LdapException> mapped = Arrays.asList(WinLdapUtils.newLdapUserException("Reading user", exc),
                WinLdapUtils.newLdapSearchException(exc), WinLdapUtils.newLdapConnectException(exc));
        assertEquals("Reading user (12345): boom", mapped.get(0).getMessage());
        assertEquals("(12345): boom", mapped.get(1).getMessage());
        assertEquals("(12345): boom", mapped.get(2).getMessage());
        for (LdapException ldapException : mapped) {
            assertEquals(LdapErrorCode.UNKNOWN_NATIVE_ERROR, ldapException.getErrorCode());
            assertSame(exc, ldapException.getCause());
        }
    }

}
