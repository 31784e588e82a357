/*
 * Decides whether a user's domain is accepted by checking a set of domain names that combines
 * Active Directory trusted domains, the configured comma-delimited lists and the configured
 * default domain. The constructor seeds the set without contacting the directory. Each
 * isAcceptListed call may first trigger a refresh that opens an LDAP connection, rebuilds the set
 * and swaps it in. Refreshes are rate-limited by a timestamp and a non-blocking lock. A failed
 * refresh is logged and the previous set stays in use.
 */
package com.elverel.winldap.acceptlist;

import com.google.common.collect.ImmutableSet;
import com.tableau.core.config.IAppConfig;
import com.elverel.winldap.WinLdapUtils;
import com.elverel.winldap.dll.StringVector;
import com.elverel.winldap.dll.StringVectorTable;
import com.elverel.winldap.dll.TabWinLDAP;
import com.elverel.winldap.dll.TabWinLDAPException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a list of trusted domains and those that have been tsm registered.
 */
public class WinLdapDynamicAcceptListStrategy extends AbstractWinLdapAcceptListStrategy {

    private static final String S_DOMAIN_PORT_KEY = "wgserver.domain.port";
    private static final String S_DOMAIN_SSL_PORT_KEY = "wgserver.domain.ssl_port";
    private static final String S_DOMAIN_USERNAME_KEY = "wgserver.domain.username";
    private static final String S_DOMAIN_PASSWORD_KEY = "wgserver.domain.password";
    private static final String S_DOMAIN_ALLOW_INSECURE_CONNECTION_KEY = "wgserver.domain.allow_insecure_connection";

    /**
     * Minimum gap between successful refreshes: 60 000 ms.
     */
    private static final long S_DOMAIN_ACCEPT_LIST_REFRESH_FREQUENCY_MILLIS = TimeUnit.SECONDS.toMillis(60);

    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Taken only with tryLock, so a caller that finds a refresh in progress skips it and reads the
     * current set instead of waiting.
     */
    private final Lock m_refreshLock = new ReentrantLock();

    /**
     * Always replaced by a whole new immutable set, never changed in place, so readers see either
     * the old set or the new one.
     */
    private volatile ImmutableSet<String> m_acceptListedDomains;
    /**
     * Starts at -1 so that the first check passes, since any current time minus -1 exceeds the
     * interval.
     */
    private volatile long m_lastAcceptListedDomainsRefreshMillis = -1;

    public WinLdapDynamicAcceptListStrategy(IAppConfig appConfig) {
        super(appConfig);
        // Holds no trusted domains until the first refresh succeeds.
        m_acceptListedDomains = ImmutableSet.<String>builder()
                .addAll(tsmFqdnList())
                .add(defaultFqdn())
                .build();
    }

    /**
     * Queries Microsoft AD to find all trusted domains.
     * @return all trusted fully qualified domain names (FQDN)
     */
    private ImmutableSet<String> trustedFqdnList(TabWinLDAP conn) {
        final StringVector attrs = new StringVector();
        // Only the cn attribute is requested, because only its value is turned into a domain name.
        attrs.push("cn");

        // Trusted-domain objects are read from the System container beneath the default domain's
        // DN.
        final String baseDn = WinLdapUtils.makeDn(defaultFqdn());
        // scope 2: subtree search
        conn.Search(2L, "cn=System," + baseDn, "(&(cn=*)(objectClass=trustedDomain))", attrs, "");
        final ImmutableSet.Builder<String> trustedDomainListBuilder = ImmutableSet.builder();
        while (conn.HasNextSearchResult()) {
            final StringVectorTable table = conn.GetNextSearchResult();

            final StringVector cnValues = table.get("cn");
            if (!cnValues.isEmpty()) {
                // Uses the last cn value, lower-cased and trimmed to match the lookup form;
                // results with no cn value are skipped.
                final String trustedFqdn = cnValues.get(cnValues.size() - 1).toLowerCase().trim();
                trustedDomainListBuilder.add(trustedFqdn);
            }
        }

        final ImmutableSet<String> trustedFqdnList = trustedDomainListBuilder.build();
        m_logger.debug(String.format("Found trustedFqdnList=%s", trustedFqdnList));
        return trustedFqdnList;
    }

    private void refreshAcceptListedDomains() {
        try {
            final long nowMillis = System.currentTimeMillis();
            // The time check comes first, so within the interval the lock is never touched.
            if (nowMillis - m_lastAcceptListedDomainsRefreshMillis > S_DOMAIN_ACCEPT_LIST_REFRESH_FREQUENCY_MILLIS
                    && m_refreshLock.tryLock()) {
                try {
                    // Load only once per interval
                    final TabWinLDAP searchConn = newTabWinLDAP();
                    try {
                        m_acceptListedDomains = ImmutableSet.<String>builder()
                                .addAll(trustedFqdnList(searchConn))
                                .addAll(tsmFqdnList())
                                .add(defaultFqdn())
                                .build();
                        // Set only after the set is rebuilt, so a failed attempt leaves the old
                        // time and the next call tries again.
                        m_lastAcceptListedDomainsRefreshMillis = System.currentTimeMillis();
                        m_logger.info(String.format("Loaded accept list=%s", m_acceptListedDomains));
                    } finally {
                        // Closed even if the search or the set build throws.
                        searchConn.Close();
                    }
                } catch (TabWinLDAPException exc) {
                    // The wrapped exception is caught by the outer handler below, not passed to
                    // the caller.
                    throw WinLdapUtils.newLdapSearchException(exc);
                } finally {
                    m_refreshLock.unlock();
                }
            }
        } catch (Exception e) {
            // Connect and search failures end here, so isAcceptListed never throws because of a
            // refresh.
            m_logger.error("Failure querying domain accept list", e);
        }
    }

    private TabWinLDAP newTabWinLDAP() {
        final String domain = defaultFqdn();
        final long port = m_appConfig.getLong(S_DOMAIN_PORT_KEY);
        final long sslPort = m_appConfig.getLong(S_DOMAIN_SSL_PORT_KEY);
        final String username = m_appConfig.getString(S_DOMAIN_USERNAME_KEY);
        final String password = m_appConfig.getString(S_DOMAIN_PASSWORD_KEY);
        final boolean allowInsecureConnection = m_appConfig.getBool(S_DOMAIN_ALLOW_INSECURE_CONNECTION_KEY);

        try {
            final TabWinLDAP conn = new TabWinLDAP(domain, port, sslPort, username, password, allowInsecureConnection);
            if (!conn.isUsingSecureConnection()) {
                m_logger.warn("Insecure connection to Active Directory is being used");
            }
            return conn;
        } catch (TabWinLDAPException exc) {
            throw WinLdapUtils.newLdapConnectException(exc);
        }
    }

    @Override
    public boolean isAcceptListed(String fqdn) {
        refreshAcceptListedDomains();
        // A null domain counts as accepted; others are lower-cased and trimmed to match the stored
        // entries.
        return fqdn == null || m_acceptListedDomains.contains(fqdn.toLowerCase().trim());
    }

}
