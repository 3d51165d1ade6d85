/*
 * Pins the StringUtils and EscapeParam rules: which strings pass as a phone, an email or a CIDR
 * net, how an email is masked, and how LIKE wildcards are escaped.
 */
package com.bridavo.authentication.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The string rules the login, binding, scene and record-list jobs branch on.
 */
class StringRulesTest {

    @Test
    void phoneAndEmailDecideTheCaptchaChannel() {
        assertTrue(StringUtils.isPhone("13800138000"));
        // Refused with 2 as the second digit; the next line is refused at 10 digits instead of 11.
        assertFalse(StringUtils.isPhone("12800138000"));
        assertFalse(StringUtils.isPhone("1380013800"));
        assertFalse(StringUtils.isPhone(null));
        assertTrue(StringUtils.isEmail("zhang.san@example.com"));
        assertFalse(StringUtils.isEmail("13800138000"));
        assertFalse(StringUtils.isEmail("a@b"));
    }

    @Test
    void onlyCidrNetsAreSecureNets() {
        assertTrue(StringUtils.isIpNet("10.1.0.0/16"));
        assertFalse(StringUtils.isIpNet("10.1.0.0"));
        // An octet of 300 is outside 0 to 255, so the net fails even with a valid /16.
        assertFalse(StringUtils.isIpNet("10.1.0.300/16"));
        assertFalse(StringUtils.isIpNet(""));
    }

    @Test
    void emailIsMaskedButKeepsItsDomain() {
        // Only the first character of the local part stays, followed by three stars whatever its
        // length (zhangsan has 8); text without @ comes back unchanged.
        assertEquals("z***@example.com", StringUtils.senstiveEmail("zhangsan@example.com"));
        assertEquals("not-an-email", StringUtils.senstiveEmail("not-an-email"));
    }

    @Test
    void likeWildcardsAreEscapedBackslashFirst() {
        assertEquals("a\\_b\\%", EscapeParam.escapeStr("a_b%"));
        // The input a\_ becomes a\\\_: the backslash is doubled first, then _ gets its own
        // backslash. Escaping in the other order would double the backslash added for _.
        assertEquals("a\\\\\\_", EscapeParam.escapeStr("a\\_"));
        assertNull(EscapeParam.escapeStr(null));
    }
}
