package com.bridavo.authentication.config;

/**
 * Feign 客户端配置，由各 feign 客户端引用；沿用 OpenFeign 的默认编解码与契约
 */
public class FeignConfig {
}
