/*
 * Row of ua_protocol_config holding a protocol type, an enabled flag and its configuration text.
 * Lombok @Data generates the accessors, equals and hashCode. recordId maps to record_id with
 * IdType.AUTO, so the database assigns it on insert.
 */
package com.bridavo.authentication.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 协议管理表
 * </p>
 *
 */
@Data  //lombok方法
@TableName("ua_protocol_config")
public class ProtocolConfig implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * id
     */
    @TableId(value = "record_id", type = IdType.AUTO)
    private Integer recordId;


    /**
     * 协议类型
     */
    private Integer protocolType;


    /**
     * 是否启用
     */
    private Integer isUsing;

    /**
     * 配置内容
     */
    private String configContent;

}
