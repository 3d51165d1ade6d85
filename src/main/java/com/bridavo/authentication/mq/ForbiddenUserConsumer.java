/*
 * Consumes user-forbidden messages carrying a list of numeric user IDs and clears the session of
 * each disabled user. Unlike the cancel and delete consumers, it leaves face device bindings
 * untouched and only logs users out.
 */
package com.bridavo.authentication.mq;

import com.bridavo.authentication.service.IClearService;

import java.util.List;

import org.apache.rocketmq.spring.annotation.RocketMQMessageListener;
import org.apache.rocketmq.spring.core.RocketMQListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 禁用用户消息消费者
 */
@Component
@RocketMQMessageListener(selectorExpression = "user-forbidden", topic = "${rocketmq.consumer.topic}",
        consumerGroup = "authentication-user-forbidden")
public class ForbiddenUserConsumer implements RocketMQListener<List<Integer>> {

    private static final Logger log = LoggerFactory.getLogger(ForbiddenUserConsumer.class);

    @Autowired
    private IClearService clearService;

    @Override
    public void onMessage(List<Integer> userIds) {
        log.info("消息事件-下线用户-用户ID{}", userIds);
        // Each Integer ID is turned into its decimal string, such as 42 into "42", to match
        // clearService's String parameter.
        userIds.stream().forEach(id -> {
            clearService.clearSession(id.toString());
        });
    }
}
