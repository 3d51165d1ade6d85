// Stand-in for the maker's core library (com.bridavo.core), written from this project's callers.
package com.bridavo.core.common.constants;

/**
 * Shared flag values.
 */
public final class Constants {
    public static final Integer YES = 1;
    public static final Integer NO = 0;

    private Constants() {
    }
}
