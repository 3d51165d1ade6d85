/*
 * CAS, code 1, is the only protocol type declared.
 */
package com.bridavo.authentication.enums;

/**
 * 第三方认证协议类型
 */
public enum ProtocolTypeEnum {

  CAS(1, "CAS");

  private Integer code;

  private String name;

  ProtocolTypeEnum(Integer code, String name) {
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
