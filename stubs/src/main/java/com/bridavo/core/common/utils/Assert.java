// Stand-in for the maker's core library (com.bridavo.core), written from this project's callers.
package com.bridavo.core.common.utils;

import com.bridavo.core.common.exception.BusinessException;

/**
 * Checks that throw a BusinessException with the given message key when they fail.
 */
public final class Assert {

    private Assert() {
    }

    public static void isTrue(boolean expression, String msg) {
        if (!expression) {
            throw new BusinessException(msg);
        }
    }

    public static void notTrue(boolean expression, String msg) {
        isTrue(!expression, msg);
    }

    public static void notNull(Object object, String msg) {
        isTrue(object != null, msg);
    }
}
