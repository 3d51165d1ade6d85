/*
 * Resolves message keys into text in the current request's language, returning the key itself when
 * no message exists.
 */
package com.bridavo.authentication.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * 国际化消息：按当前语言解析消息key，没有该key时原样返回（调用方也会传入现成的文字）
 */
@Component
public class LocaleMessage {

    @Autowired
    private MessageSource messageSource;

    public String getMessage(String key, Object... args) {
        // The locale comes from LocaleContextHolder, which is bound per thread. args fill the
        // message's {0}-style placeholders.
        return messageSource.getMessage(key, args, key, LocaleContextHolder.getLocale());
    }
}
