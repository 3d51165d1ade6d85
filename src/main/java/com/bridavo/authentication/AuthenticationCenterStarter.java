/*
 * Starts the authentication service as a Spring Boot application. It registers with discovery,
 * scans MyBatis mappers in the dao package, and enables transactions, Feign clients from two base
 * packages, async and scheduled methods. Configuration is read from Nacos under the service's data
 * id and refreshed automatically. HTTP sessions are kept in Redis under the
 * "authentication-session" namespace and expire after 64800 seconds (18 hours) of inactivity.
 */
package com.bridavo.authentication;

import com.alibaba.nacos.api.config.annotation.NacosConfigurationProperties;
import com.bridavo.core.boot.ZyApplication;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 认证中心启动器
 *
 */

@SpringBootApplication
@EnableDiscoveryClient
@MapperScan("com.bridavo.authentication.dao")
@EnableTransactionManagement
@EnableFeignClients(basePackages = {"com.hzsun","com.bridavo"})
@EnableAsync
@EnableScheduling
@NacosConfigurationProperties(dataId = "authentication-center-service", autoRefreshed = true)
@EnableRedisHttpSession(maxInactiveIntervalInSeconds = 64800, redisNamespace = "authentication-session")
@ZyApplication(sysCode = "authentication-center-service")
public class AuthenticationCenterStarter {

    // Passes the annotated class to SpringApplication, so every annotation above takes effect at
    // startup.
    public static void main(String[] args) {
        SpringApplication.run(AuthenticationCenterStarter.class, args);
    }
}
