/*
 * Consumes user-delete messages from the configured topic, each a list of user ID strings, and for
 * every deleted user ends their sessions and cancels their face device bindings. The tag filter
 * and dedicated consumer group keep these messages apart from the other user-event consumers
 * sharing the topic.
 */
package com.bridavo.authentication.mq;

import com.bridavo.authentication.service.IClearService;
import com.bridavo.authentication.service.IUserFaceDeviceService;

import java.util.List;

import org.apache.rocketmq.spring.annotation.RocketMQMessageListener;
import org.apache.rocketmq.spring.core.RocketMQListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 删除用户消息消费者
 */
@Component
@RocketMQMessageListener(selectorExpression = "user-delete", topic = "${rocketmq.consumer.topic}",
        consumerGroup = "authentication-user-delete")
public class DeleteUserConsumer implements RocketMQListener<List<String>> {

    private static final Logger log = LoggerFactory.getLogger(DeleteUserConsumer.class);

    @Autowired
    private IClearService clearService;

    @Autowired
    private IUserFaceDeviceService userFaceDeviceService;

    @Override
    public void onMessage(List<String> userIds) {
        // IDs are handled in list order, with session clearing before unbinding; an exception
        // thrown for one ID stops the rest of that message.
        userIds.stream().forEach(id -> {
            log.info("消息事件-下线用户-用户ID{}", userIds);
            clearService.clearSession(id);
            userFaceDeviceService.cancelBindDeviceByUserId(id);
        });
    }
}
