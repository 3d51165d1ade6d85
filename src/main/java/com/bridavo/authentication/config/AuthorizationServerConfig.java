/*
 * Configures the OAuth2 authorization server. Client registrations are looked up through JDBC on
 * the injected DataSource. Issued tokens go to a RedisTokenStore on the shared Redis connection
 * factory. The endpoint configuration wires that store together with the CustomTokenEnhancer and
 * MyUserDetailsService, so every token the endpoints issue passes through the enhancer and is kept
 * in Redis.
 */
package com.bridavo.authentication.config;

import com.bridavo.authentication.oauth2.CustomTokenEnhancer;
import com.bridavo.authentication.oauth2.MyUserDetailsService;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.redis.RedisTokenStore;

/**
 * OAuth2 授权服务：客户端取自 oauth_client_details，令牌存于 redis
 */
@Configuration
@EnableAuthorizationServer
public class AuthorizationServerConfig extends AuthorizationServerConfigurerAdapter {

    @Autowired
    private DataSource dataSource;
    @Autowired
    private RedisConnectionFactory redisConnectionFactory;
    @Autowired
    private CustomTokenEnhancer customTokenEnhancer;
    @Autowired
    private MyUserDetailsService myUserDetailsService;

    @Bean
    public TokenStore tokenStore() {
        return new RedisTokenStore(redisConnectionFactory);
    }

    @Override
    public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
        // Client lookups are served from the database through this DataSource. OauthClientDetails
        // maps the same table, so a row written through it, such as a changed secret, is used by
        // the next token request.
        clients.jdbc(dataSource);
    }

    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints) {
        endpoints.tokenStore(tokenStore())
                .tokenEnhancer(customTokenEnhancer)
                .userDetailsService(myUserDetailsService);
    }
}
