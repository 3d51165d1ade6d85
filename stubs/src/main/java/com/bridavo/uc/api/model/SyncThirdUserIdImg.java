// Stand-in for the maker's user-center library (com.bridavo.uc.api), written from this project's callers.
package com.bridavo.uc.api.model;

/**
 * Used only in UserCenterApi signatures.
 */
public class SyncThirdUserIdImg {
}
