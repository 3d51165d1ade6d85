/*
 * Escapes LIKE wildcards in a string so they match literally.
 */
package com.bridavo.authentication.util;

import cn.hutool.core.util.StrUtil;

/**
 * 对LIKE查询参数中的特殊字符进行转义处理
 */
public class EscapeParam {

    /**
     * 对参数进行转义处理
     * @param param 待处理的字符串
     * @return 处理之后的字符串
     */
    public static String escapeStr(String param) {

        if (StrUtil.isNotEmpty(param)) {
            // This runs first so the escapes added below are not doubled, e.g. a_b% becomes
            // a\_b\%.
            param = param.replace("\\", "\\\\");
            param = param.replace("_", "\\_");
            param = param.replace("%", "\\%");
        }

        return param;
    }
}
