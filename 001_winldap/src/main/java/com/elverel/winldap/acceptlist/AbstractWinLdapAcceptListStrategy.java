package com.elverel.winldap.acceptlist;

import com.tableau.core.config.IAppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Common accept list utility methods
 */
public abstract class AbstractWinLdapAcceptListStrategy implements IWinLdapAcceptListStrategy {

    protected final IAppConfig m_appConfig;

    public AbstractWinLdapAcceptListStrategy(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    /**
     * Configured FQDN.
     */
    final protected String defaultFqdn() {
        // Lower-cased and trimmed to match the way list entries and looked-up domains are
        // normalised, so comparisons ignore case and surrounding spaces.
        return m_appConfig.getString(S_DOMAIN_FQDN_KEY).toLowerCase().trim();
    }

    /**
     * FQDNs registered through the CLI interface.
     */
    final protected List<String> tsmFqdnList() {
        final List<String> tsmFqdnList = new ArrayList<>();
        // Entries under the current and legacy keys are concatenated, so duplicates can appear
        // here and collapse only once added to a set.
        tsmFqdnList.addAll(listByProperty(S_DOMAIN_ACCEPT_LIST_KEY));
        tsmFqdnList.addAll(listByProperty(S_DOMAIN_ACCEPT_LIST_KEY_LEGACY));
        return tsmFqdnList;
    }

    /**
     * A {@code List} stored in the property file as a comma-delimited string.
     * Entries are lower-cased and trimmed; blank entries are dropped.
     */
    private List<String> listByProperty(String propertyName) {
        final Optional<String> listProperty = m_appConfig.getProperty(propertyName, String.class);
        if (listProperty.isPresent()) {
            // Example: "A.com,,b.COM " becomes [a.com, b.com].
            return Arrays.asList(listProperty.get().split(",")).stream()
                    .map(s -> s.toLowerCase().trim())
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());
        }
        // A missing property yields an empty list rather than failing.
        return new ArrayList<>();
    }
}
