/*
 * Supplies the single DefaultKaptcha bean that renders image captcha text and pictures.
 */
package com.bridavo.authentication.config;

import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;

import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 图形验证码配置
 */
@Configuration
public class KaptchaConfig {

    @Bean
    public DefaultKaptcha producer() {
        DefaultKaptcha producer = new DefaultKaptcha();
        // With empty Properties, every Kaptcha setting falls back to the library's built-in
        // defaults.
        producer.setConfig(new Config(new Properties()));
        return producer;
    }
}
