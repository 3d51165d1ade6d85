/*
 * Codes match the loginSrc integer stored on logins; LoginRequest defaults to 1, which is PC here.
 */
package com.bridavo.authentication.enums;

/**
 * 登录来源枚举
 */
public enum LoginSrcEnum {

  PC(1, "PC"),
  PHONE(2, "移动"),
  TERMINAL(3, "终端");

  private Integer code;

  private String name;

  LoginSrcEnum(Integer code, String name) {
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
