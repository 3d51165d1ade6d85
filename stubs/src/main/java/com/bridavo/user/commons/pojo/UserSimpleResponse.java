// Stand-in for the maker's user commons library (com.bridavo.user.commons), written from this project's callers.
package com.bridavo.user.commons.pojo;

/**
 * Used only in UserCenterApi signatures.
 */
public class UserSimpleResponse {
}
