/*
 * Codes 1 to 5 follow declaration order; no lookup by code is defined, so callers compare
 * getCode() themselves.
 */
package com.bridavo.authentication.enums;

/**
 * 消息平台(micp)第三方渠道编码
 */
public enum ChannelCodeEnum {

  WECHAT(1, "微信"),
  ALIPAY(2, "支付宝"),
  DINGTALK(3, "钉钉"),
  PHONE(4, "手机"),
  EMAIL(5, "邮箱");

  private Integer code;

  private String name;

  ChannelCodeEnum(Integer code, String name) {
    this.code = code;
    this.name = name;
  }

  public Integer getCode() {
    return code;
  }

  public String getName() {
    return name;
  }
}
