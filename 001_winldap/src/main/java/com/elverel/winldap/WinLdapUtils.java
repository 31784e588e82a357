/*
 * Static helpers shared by the directory classes. They build the attribute lists requested in
 * searches and turn a user's search text into a domain, a base DN and a filter-safe string. They
 * also read single values and Base64 binary values from a native result table and convert between
 * DNs and dotted domains. Native errors are wrapped into the domain exceptions with a mapped error
 * code. makeDn and computeDomain run in opposite directions over the same "DC=" parts.
 */
package com.elverel.winldap;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.elverel.domain.ldap.ILdapGroup;
import com.elverel.domain.ldap.ILdapObject;
import com.elverel.domain.ldap.ILdapUser;
import com.elverel.domain.ldap.LdapConnectException;
import com.elverel.domain.ldap.LdapErrorCode;
import com.elverel.domain.ldap.LdapSearchException;
import com.elverel.domain.ldap.LdapUserException;
import com.elverel.domain.user.auth.IdentityUtils;
import com.elverel.winldap.dll.StringVector;
import com.elverel.winldap.dll.StringVectorTable;
import com.elverel.winldap.dll.TabWinLDAPException;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WinLdapUtils {

    private static final Joiner COMMA_JOINER = Joiner.on(",");
    private static final Joiner DOT_JOINER = Joiner.on(".");
    private static final Pattern MULTIPLE_STARS = Pattern.compile("^\\*\\*+$");

    private WinLdapUtils() {
    }

    /**
     * Object attributes come first, then user attributes, each in its list order.
     */
    public static StringVector getUserAttrs() {
        StringVector attrs = new StringVector();
        for (String attr : ILdapObject.ATTRS) {
            attrs.push(attr);
        }
        for (String attr : ILdapUser.ATTRS) {
            attrs.push(attr);
        }
        return attrs;
    }

    public static StringVector getGroupAttrs() {
        StringVector attrs = new StringVector();
        for (String attr : ILdapObject.ATTRS) {
            attrs.push(attr);
        }
        for (String attr : ILdapGroup.ATTRS) {
            attrs.push(attr);
        }
        return attrs;
    }

    /**
     * Combines the object, user and group lists, in that order, for searches that may return
     * either kind of entry.
     */
    public static StringVector getUserGroupAttrs() {
        StringVector attrs = new StringVector();
        for (String attr : ILdapObject.ATTRS) {
            attrs.push(attr);
        }
        for (String attr : ILdapUser.ATTRS) {
            attrs.push(attr);
        }
        for (String attr : ILdapGroup.ATTRS) {
            attrs.push(attr);
        }
        return attrs;
    }

    /**
     * Constructs a base DN from a domain.
     * @param domain The domain.
     * @return The base DN.
     */
    public static String makeDn(String domain) {
        List<String> parts = new ArrayList<>();
        // E.g. "corp.example.com" becomes "DC=corp,DC=example,DC=com"; split drops trailing empty
        // pieces, so "corp." gives "DC=corp".
        for (String part : domain.split("\\.")) {
            parts.add("DC=" + part);
        }
        return COMMA_JOINER.join(parts);
    }

    /**
     * Escape a search string for use in an LDAP query. Parentheses are
     * escaped, and a run of several stars collapses to a single wildcard.
     *
     * @param searchString The search
     * @return The escaped search string.
     */
    private static String escapeSearchString(String searchString) {
        // Only text made entirely of two or more stars collapses; a lone "*" passes through
        // unchanged, and stars mixed with other text stay as wildcards.
        if (MULTIPLE_STARS.matcher(searchString).matches()) {
            return "*";
        } else {

            searchString = searchString.replace("(", "\\28");
            searchString = searchString.replace(")", "\\29");
            // A literal "\0x" or "\0X" is cut to a single backslash, e.g. "\0x2A" becomes "\2A".
            searchString = searchString.replaceAll("\\\\0[Xx]", "\\\\");
            return searchString;
        }
    }

    public static String escapeMemberString(String member) {
        // The backslash is escaped first; doing it later would re-escape the backslashes added for
        // parentheses and stars, turning "\28" into "\5C28".
        member = member.replace("\\", "\\5C");
        member = member.replace("(", "\\28");
        member = member.replace(")", "\\29");
        member = member.replace("*", "\\2A");
        return member;
    }

    /**
     * Parses a search string into its component parts.
     * @param defaultSearchDomain The default domain to search if one is not specified.
     * @param searchString The domain + '\' + search, search + '@' + domain, or simply the search.
     * @return A search setup.
     */
    public static SearchSetup getSearchSetup(String defaultSearchDomain, String searchString) {

        // Null or empty input is rejected before any parsing.
        if (Strings.isNullOrEmpty(searchString)) {
            throw new LdapSearchException(LdapErrorCode.NULL_OR_EMPTY_SEARCH, "Search string null or empty");
        }

        Matcher matcher = IdentityUtils.ACTIVE_DIRECTORY_DOMAIN_TOKENIZER.matcher(searchString);

        SearchSetup searchSetup = new SearchSetup();
        // On a match, group 1 is taken as the domain and group 2 as the search text.
        if (matcher.matches()) {
            searchSetup.searchDomain = matcher.group(1);
            searchSetup.searchDn = makeDn(matcher.group(1));
            searchSetup.searchString = escapeSearchString(matcher.group(2));
        } else {
            // split drops trailing empty strings, so "bob@" yields one part and falls through to
            // the default domain with the whole text searched.
            String[] atSignParts = searchString.split("@");

            if (atSignParts.length == 2) { // search@domain
                searchSetup.searchDomain = atSignParts[1];
                searchSetup.searchDn = makeDn(atSignParts[1]);
                searchSetup.searchString = escapeSearchString(atSignParts[0]);
            } else if (atSignParts.length == 3) {
                // Two '@' signs: a UPN with a custom suffix, searched in the last domain.
                searchSetup.searchDomain = atSignParts[2];
                searchSetup.searchDn = makeDn(atSignParts[2]);
                searchSetup.searchString = escapeSearchString(atSignParts[0] + "@" + atSignParts[1]);
            } else {
                // Text with no '@', or with three or more, uses the default domain.
                searchSetup.searchDomain = defaultSearchDomain;
                searchSetup.searchDn = makeDn(defaultSearchDomain);
                searchSetup.searchString = escapeSearchString(searchString);
            }
        }
        return searchSetup;
    }

    /**
     * Compute the domain of a distinguished name.
     * @param distinguishedName The distinguished name.
     * @return The domain.
     */
    public static String computeDomain(String distinguishedName) {
        String domain = null;
        if (distinguishedName != null) {
            List<String> path = new ArrayList<>();
            // Parts are split on bare commas and must begin with uppercase "DC=", so "dc=" or a
            // space after a comma is skipped. "CN=Bob,OU=Users,DC=corp,DC=com" gives "corp.com", a
            // DN without DC parts gives "", and null gives null.
            for (String part : distinguishedName.split(",")) {
                if (part.startsWith("DC=")) {
                    path.add(part.replace("DC=", ""));
                }
            }
            domain = DOT_JOINER.join(path);
        }
        return domain;
    }

    /**
     * Get CN from Distinguished Name
     * @param distinguishedName
     * @return CN
     */
    public static String getFirstCNFromDistinguishedName(String distinguishedName) {
        // Takes the first RDN and strips every "CN=" or "cn=" in it, e.g.
        // "CN=Bob,OU=Users,DC=corp" gives "Bob".
        String sid = distinguishedName.split(",")[0];
        sid = sid.replace("CN=", "");
        return sid.replace("cn=", "");
    }

    public static String readAttribute(StringVectorTable result, String attr) {
        StringVector values = result.get(attr);
        // A multi-valued attribute yields its last value; an empty vector yields null.
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    public static byte[] readBase64Attribute(StringVectorTable result, String attr) {
        try {
            StringVector values = result.get(attr);
            if (values.isEmpty()) {
                return null;
            }
            // Decodes the ASCII bytes of the last value; an empty vector returns null, as in
            // readAttribute.
            return Base64.getDecoder().decode(values.get(values.size()-1).getBytes("US-ASCII"));
        } catch (Exception e) {
            // Unchecked errors such as invalid Base64 are rethrown unchanged; checked ones, such
            // as the encoding exception that getBytes declares, are wrapped in RuntimeException.
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    public static LdapUserException newLdapUserException(String message, TabWinLDAPException exc) {
        // A null result means the native code has no mapping, so the raw code is kept in the text
        // as "message (code): native message".
        LdapErrorCode errorCode = LdapErrorCode.getFromNative((int) exc.getCode());
        if (null == errorCode) {
            return new LdapUserException(LdapErrorCode.UNKNOWN_NATIVE_ERROR, String.format(
                    "%s (%d): %s",
                    message,
                    exc.getCode(),
                    exc.getMessage()),
                    exc);
        } else {
            return new LdapUserException(errorCode, message + ": " + exc.getMessage(), exc);
        }
    }

    public static LdapSearchException newLdapSearchException(TabWinLDAPException exc) {
        // Uses the same mapping as newLdapUserException but adds no caller prefix; an unmapped
        // code appears as "(code): native message".
        LdapErrorCode errorCode = LdapErrorCode.getFromNative((int) exc.getCode());
        if (null == errorCode) {
            return new LdapSearchException(LdapErrorCode.UNKNOWN_NATIVE_ERROR,
                    String.format("(%d): %s", exc.getCode(), exc.getMessage()),
                    exc);
        } else {
            return new LdapSearchException(errorCode, exc.getMessage(), exc);
        }
    }

    public static LdapConnectException newLdapConnectException(TabWinLDAPException exc) {
        // Uses the same mapping pattern for connection failures.
        LdapErrorCode errorCode = LdapErrorCode.getFromNative((int) exc.getCode());
        if (null == errorCode) {
            return new LdapConnectException(LdapErrorCode.UNKNOWN_NATIVE_ERROR,
                        String.format("(%d): %s", exc.getCode(), exc.getMessage()),
                        exc);
        } else {
            return new LdapConnectException(errorCode,
                exc.getMessage(),
                exc);
        }
    }

}
