package com.tableau.core.config;

import java.util.Optional;
import java.util.Properties;

/**
 * Stand-in {@link IAppConfig} over {@code java.util.Properties}, for the example and tests. A
 * missing key read by getString, getLong or getBool fails with IllegalArgumentException.
 */
public class PropertiesAppConfig implements IAppConfig {

    private final Properties m_properties;

    public PropertiesAppConfig(Properties properties) {
        m_properties = properties;
    }

    @Override
    public String getString(String key) {
        return getProperty(key, String.class)
                .orElseThrow(() -> new IllegalArgumentException("Missing setting " + key));
    }

    @Override
    public long getLong(String key) {
        return Long.parseLong(getString(key).trim());
    }

    @Override
    public boolean getBool(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }

    @Override
    public <T> Optional<T> getProperty(String key, Class<T> type) {
        return Optional.ofNullable(m_properties.getProperty(key)).map(type::cast);
    }

}
