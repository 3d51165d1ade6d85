/*
 * Sends RocketMQ messages on behalf of the application, so callers supply only a tag and a
 * payload. Both send methods route through buildDestination, which makes the application name the
 * topic. syncSend blocks and returns the broker's SendResult, while asyncSend returns before the
 * send completes.
 */
package com.bridavo.authentication.mq;

import javax.annotation.Resource;

import org.apache.rocketmq.client.producer.SendCallback;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * mq模板
 */
@Component
public class MQTemplate {

    @Resource
    private RocketMQTemplate rocketMQTemplate;

    /**
     * 应用名称
     */
    @Value("${spring.application.name}")
    private String applicationName;

    /**
     * 同步发送mq消息
     */
    public SendResult syncSend(String tag, Object payload) {
        return rocketMQTemplate.syncSend(buildDestination(tag), payload);
    }

    /**
     * 异步发送mq消息
     */
    public void asyncSend(String tag, Object payload) {
        rocketMQTemplate.asyncSend(buildDestination(tag), payload, new SendCallback() {
            @Override
            public void onSuccess(SendResult sendResult) {
            }

            @Override
            public void onException(Throwable e) {
            }
        });
    }

    /**
     * Produces RocketMQ's "topic:tag" form; for example, application name auth and tag user-cancel
     * give auth:user-cancel.
     */
    private String buildDestination(String tag) {
        return new StringBuilder(applicationName)
                .append(":")
                .append(tag).toString();
    }
}
