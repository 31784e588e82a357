/*
 * Adapts a native connection's pending search results to Java iteration, turning each raw result
 * table into a user, group or foreign-principal object chosen by its objectClass. The iterator
 * keeps no state of its own: hasNext and next both go straight to the shared connection cursor.
 * Every iterator from one instance therefore consumes the same stream of results, and close
 * releases that connection for all of them.
 */
package com.elverel.winldap;

import com.elverel.domain.ldap.ILdapObject;
import com.elverel.domain.ldap.ILdapObjectIterable;
import com.elverel.domain.ldap.LdapErrorCode;
import com.elverel.domain.ldap.LdapSearchException;
import com.elverel.winldap.dll.StringVectorTable;
import com.elverel.winldap.dll.TabWinLDAP;
import com.elverel.winldap.dll.TabWinLDAPException;

import java.util.Iterator;

public class WinLdapObjectIterable implements ILdapObjectIterable {

    private final TabWinLDAP m_conn;

    public WinLdapObjectIterable(TabWinLDAP conn) {
        m_conn = conn;
    }

    @Override
    public Iterator<ILdapObject> iterator() {
        return new Iterator<ILdapObject>() {
            /*
             * (non-Javadoc)
             *
             * @see java.util.Iterator#hasNext()
             */
            @Override
            public boolean hasNext() {
                return m_conn.HasNextSearchResult();
            }

            /*
             * (non-Javadoc)
             *
             * @see java.util.Iterator#next()
             */
            @Override
            public ILdapObject next() {
                try {
                    StringVectorTable result = m_conn.GetNextSearchResult();
                    // Only the last objectClass value is tested, and case is ignored.
                    String objectClass = WinLdapUtils.readAttribute(result, "objectClass");

                    // Both "user" and "inetOrgPerson" entries become the same user type.
                    if ("user".equalsIgnoreCase(objectClass) || "inetOrgPerson".equalsIgnoreCase(objectClass)) {
                        return new WinLdapUser(result);
                    } else if ("group".equalsIgnoreCase(objectClass)) {
                        return new WinLdapGroup(result);
                    } else if ("foreignSecurityPrincipal".equalsIgnoreCase(objectClass)) {
                        return new WinLdapForeignSecurityPrincipal(result);
                    } else {
                        // Any other class ends the caller's loop with an unchecked
                        // LdapSearchException rather than being skipped.
                        throw new LdapSearchException(LdapErrorCode.UNKNOWN_OBJECT,
                                String.format("Unknown objectClass '%s' returned in search",
                                        objectClass));
                    }
                } catch (TabWinLDAPException exc) {
                    // A native failure while fetching the row becomes a search exception carrying
                    // the mapped error code.
                    throw WinLdapUtils.newLdapSearchException(exc);
                }
            }

            /*
             * (non-Javadoc)
             *
             * @see java.util.Iterator#remove()
             */
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

        };
    }

    @Override
    public void close() {
        m_conn.Close();
    }

}
