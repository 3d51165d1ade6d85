/*
 * Static checks for phone numbers, emails and CIDR ranges, plus email masking; the class cannot be
 * instantiated.
 */
package com.bridavo.authentication.util;

import cn.hutool.core.util.StrUtil;

import java.util.regex.Pattern;

import org.apache.commons.net.util.SubnetUtils;

/**
 * 字符串校验工具
 */
public class StringUtils {

    /**
     * This pattern requires 11 digits starting with 1 and then a digit 3 to 9. For example,
     * 13812345678 matches and 12812345678 does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private StringUtils() {
    }

    /**
     * 是否为手机号
     */
    public static boolean isPhone(String str) {
        return StrUtil.isNotEmpty(str) && PHONE.matcher(str).matches();
    }

    /**
     * 是否为邮箱
     */
    public static boolean isEmail(String str) {
        return StrUtil.isNotEmpty(str) && EMAIL.matcher(str).matches();
    }

    /**
     * 是否为 CIDR 网段，如 192.168.1.0/24
     */
    public static boolean isIpNet(String str) {
        if (StrUtil.isEmpty(str)) {
            return false;
        }
        try {
            new SubnetUtils(str);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 邮箱脱敏：保留用户名首字符与域名，如 zhangsan@qq.com 为 z***@qq.com
     */
    public static String senstiveEmail(String email) {
        // Anything that fails isEmail, including null, comes back unchanged.
        if (!isEmail(email)) {
            return email;
        }
        int at = email.indexOf('@');
        return email.charAt(0) + "***" + email.substring(at);
    }
}
