// Stand-in for the maker's core library (com.bridavo.core), written from this project's callers.
package com.bridavo.core.secure.util;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The user logged in on the current request: the principal in Spring Security's context, read by
 * property name. Each getter answers null when nobody is logged in.
 */
public final class SecureUtil {

    private SecureUtil() {
    }

    public static String getTenantId() {
        return principalProperty("tenantId");
    }

    public static String getUserId() {
        return principalProperty("id");
    }

    private static String principalProperty(String name) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null || authentication.getPrincipal() == null) {
            return null;
        }
        BeanWrapper principal = new BeanWrapperImpl(authentication.getPrincipal());
        if (!principal.isReadableProperty(name)) {
            return null;
        }
        Object value = principal.getPropertyValue(name);
        return value == null ? null : value.toString();
    }
}
