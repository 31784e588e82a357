package com.tableau.core.config;

import java.util.Optional;

/**
 * Stand-in for the host's configuration, which the host hands in to the accept-list strategies:
 * only the members that they call.
 */
public interface IAppConfig {

    String getString(String key);

    long getLong(String key);

    boolean getBool(String key);

    <T> Optional<T> getProperty(String key, Class<T> type);

}
