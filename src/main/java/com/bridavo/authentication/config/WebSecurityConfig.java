/*
 * Sets the Spring Security HTTP filter chain for the service.
 */
package com.bridavo.authentication.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

/**
 * Web安全配置：接口均放行，登录用户由 LoginServiceImpl 放入会话（SPRING_SECURITY_CONTEXT），
 * 每次请求从 redis 会话中取回
 */
@Configuration
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // With CSRF off and every request permitted, the filter chain rejects nothing. Any access
        // check has to happen in the controllers or services.
        http.csrf().disable()
                .authorizeRequests().anyRequest().permitAll();
    }
}
