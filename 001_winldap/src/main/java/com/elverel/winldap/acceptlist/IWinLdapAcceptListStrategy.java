package com.elverel.winldap.acceptlist;

import com.tableau.core.config.IAppConfig;

/**
 * <p>
 * Checks if a user's home domain is in the accept list.
 * </p>
 * <p>
 * Instances are constructed using {@link #build(String, IAppConfig)}, using the
 * {@code strategyName} property value where applicable. Property keys prefixed
 * by {@code wgserver.domain.} are read from the configuration.
 * </p>
 */
public interface IWinLdapAcceptListStrategy {

    /**
     * Name of the strategy to use. See {@link #build(String, IAppConfig)}.
     * <p>
     * The legacy name of this property is {@link #S_DOMAIN_ACCEPT_LIST_STRATEGY_NAME_LEGACY}.
     * </p>
     */
    String S_DOMAIN_ACCEPT_LIST_STRATEGY_NAME =
            "wgserver.domain.accept_list_strategy_name";
    /**
     * Older name of the strategy-name property.
     */
    String S_DOMAIN_ACCEPT_LIST_STRATEGY_NAME_LEGACY =
            "wgserver.domain.whitelist_strategy_name";

    /**
     * Name of the domain to use in system context.
     */
    String S_DOMAIN_FQDN_KEY = "wgserver.domain.fqdn";

    /**
     * A comma delimited list of FQDNs to accept users from.
     * <p>
     * The legacy name of this property is {@link #S_DOMAIN_ACCEPT_LIST_KEY_LEGACY}.
     * </p>
     */
    String S_DOMAIN_ACCEPT_LIST_KEY =
            "wgserver.domain.accept_list";
    /**
     * tsmFqdnList reads both this key and the current one and merges their entries.
     */
    String S_DOMAIN_ACCEPT_LIST_KEY_LEGACY =
            "wgserver.domain.whitelist";

    /**
     * The dynamic accept list strategy defined by {@link
     * IWinLdapAcceptListStrategy#S_DOMAIN_ACCEPT_LIST_STRATEGY_NAME}.
     */
    String S_ACCEPT_LIST_STRATEGY_DYNAMIC_NAME = "dynamic";

    /**
     * The manual accept list strategy defined by {@link
     * IWinLdapAcceptListStrategy#S_DOMAIN_ACCEPT_LIST_STRATEGY_NAME}.
     */
    String S_ACCEPT_LIST_STRATEGY_MANUAL_NAME = "manual";

    /**
     * The no-op accept list strategy defined by {@link
     * IWinLdapAcceptListStrategy#S_DOMAIN_ACCEPT_LIST_STRATEGY_NAME}.
     */
    String S_ACCEPT_LIST_STRATEGY_NOOP_NAME = "noop";

    /**
     * Creates the {@link IWinLdapAcceptListStrategy} based on the given {@code
     * strategyName}.
     *
     * @param strategyName an instance of {@link
     * IWinLdapAcceptListStrategy#S_ACCEPT_LIST_STRATEGY_DYNAMIC_NAME}, {@link
     * IWinLdapAcceptListStrategy#S_ACCEPT_LIST_STRATEGY_MANUAL_NAME}, or {@link
     * IWinLdapAcceptListStrategy#S_ACCEPT_LIST_STRATEGY_NOOP_NAME}
     * @param appConfig configuration
     * @return an {@link IWinLdapAcceptListStrategy} based on the given {@code
     * strategyName}
     */
    public static IWinLdapAcceptListStrategy build(String strategyName, IAppConfig appConfig) {
        // Matching ignores case and surrounding spaces, so " Dynamic " selects the dynamic
        // strategy. A null strategyName fails here with NullPointerException, not
        // IllegalArgumentException.
        switch (strategyName.toLowerCase().trim()) {
            case S_ACCEPT_LIST_STRATEGY_DYNAMIC_NAME:
                return new WinLdapDynamicAcceptListStrategy(appConfig);

            case S_ACCEPT_LIST_STRATEGY_MANUAL_NAME:
                return new WinLdapManualAcceptListStrategy(appConfig);

            case S_ACCEPT_LIST_STRATEGY_NOOP_NAME:
                // This strategy accepts every domain and reads no configuration, so appConfig is
                // not passed.
                return new WinLdapPermissiveAcceptListStrategy();

            default:
                // Any other name, including an empty one, fails instead of falling back to a
                // default strategy.
                throw new IllegalArgumentException(String.format("Unsupported strategyName=%s", strategyName));
        }
    }

    /**
     * Checks if the FQDN is in the accept list.
     * @param fqdn user's home domain
     * @return true if the FQDN is in the accept list
     */
    boolean isAcceptListed(String fqdn);

}
