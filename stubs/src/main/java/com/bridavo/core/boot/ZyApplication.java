// Stand-in for the maker's core library (com.bridavo.core), written from this project's callers.
package com.bridavo.core.boot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the application's starter with the code of the system it belongs to.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ZyApplication {
    String sysCode();
}
