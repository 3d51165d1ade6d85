/*
 * Builds the RedisTemplate<String, Object> on the shared connection factory, used for plain
 * values, counters and hashes.
 */
package com.bridavo.authentication.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * redis配置：key 与 hash key 为字符串，值为 JSON，计数器可直接 INCR 并按 Integer 读取
 */
@Configuration
public class RedisConfig {

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        // One StringRedisSerializer serves both keys and hash keys. Keys such as
        // login_disable_user_1:1009 are therefore stored as plain strings that other Redis clients
        // and tests can address by name.
        StringRedisSerializer keySerializer = new StringRedisSerializer();
        // Values and hash values share this serializer. Objects are stored as JSON with type
        // information so they read back as their classes, while plain strings and numbers stay
        // readable.
        GenericJackson2JsonRedisSerializer valueSerializer = new GenericJackson2JsonRedisSerializer();
        redisTemplate.setKeySerializer(keySerializer);
        redisTemplate.setHashKeySerializer(keySerializer);
        redisTemplate.setValueSerializer(valueSerializer);
        redisTemplate.setHashValueSerializer(valueSerializer);
        return redisTemplate;
    }
}
