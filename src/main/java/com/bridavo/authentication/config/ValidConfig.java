/*
 * Builds the bean validator so that constraint messages come from the application's MessageSource.
 */
package com.bridavo.authentication.config;

import javax.annotation.Resource;
import javax.validation.Validator;
import javax.validation.constraints.NotNull;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

/**
 * 实例化 ValidationMessages 资源文件
 */
@Configuration
public class ValidConfig {
    @Resource
    private MessageSource messageSource;
    /**
     * 返回校验Validator，校验消息取自 messageSource
     */
    @NotNull
    @Bean
    public Validator getValidator() {
        LocalValidatorFactoryBean validator = new LocalValidatorFactoryBean();
        // Placeholders such as {key} in constraint messages are resolved against the
        // MessageSource. The same message files then serve validation errors, including the
        // first-error message that BaseControllerAdvice returns.
        validator.setValidationMessageSource(messageSource);
        return validator;
    }
}
