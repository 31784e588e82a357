package com.elverel.domain.user.auth;

import java.util.regex.Pattern;

public final class IdentityUtils {

    /**
     * {@code DOMAIN\search}: group 1 is the domain, group 2 the search.
     */
    public static final Pattern ACTIVE_DIRECTORY_DOMAIN_TOKENIZER = Pattern.compile("^([^\\\\]+)\\\\(.+)$");

    private IdentityUtils() {
    }
}
