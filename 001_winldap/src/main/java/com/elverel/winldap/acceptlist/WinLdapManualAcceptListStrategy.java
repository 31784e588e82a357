/*
 * Accepts domains from a fixed set built once in the constructor from the configured lists and the
 * default domain. Later configuration changes are not picked up by an existing instance.
 */
package com.elverel.winldap.acceptlist;

import com.google.common.collect.ImmutableSet;
import com.tableau.core.config.IAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accept list registered through the CLI interface and optional FQDN property.
 */
public class WinLdapManualAcceptListStrategy extends AbstractWinLdapAcceptListStrategy {

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final ImmutableSet<String> m_acceptListedDomains;

    public WinLdapManualAcceptListStrategy(IAppConfig appConfig) {
        super(appConfig);
        m_acceptListedDomains = ImmutableSet.<String>builder()
                .addAll(tsmFqdnList())
                .add(defaultFqdn())
                .build();
        m_logger.debug(String.format("Loaded accept list=%s", m_acceptListedDomains));
    }


    @Override
    public boolean isAcceptListed(String fqdn) {
        // A null domain is accepted; otherwise the name is lower-cased and trimmed before lookup,
        // matching how entries were stored.
        return fqdn == null || m_acceptListedDomains.contains(fqdn.toLowerCase().trim());
    }

}
