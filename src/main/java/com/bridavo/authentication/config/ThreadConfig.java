/*
 * Defines the bounded thread pool bean used for the service's background work.
 */
package com.bridavo.authentication.config;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 线程池配置工厂类
 */
@Configuration
public class ThreadConfig {
    @Bean
    public Executor createExecutor() {
        ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        pool.setCorePoolSize(15);
        pool.setMaxPoolSize(100);
        pool.setKeepAliveSeconds(60);
        pool.setQueueCapacity(1000);
        pool.setThreadNamePrefix("auth-thread");
        // Threads grow to 15 first, then up to 1000 tasks queue, and only after that extra threads
        // are added up to 100. With 100 threads busy and 1000 queued, AbortPolicy throws
        // RejectedExecutionException. Threads above 15 end after 60 idle seconds.
        pool.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        return pool;
    }
}
