/*
 * Code 1 marks a login captcha and code 2 a binding captcha.
 */
package com.bridavo.authentication.enums;

/**
 * 验证码场景
 */
public enum SceneEnum {

  LOGIN(1, "登录"),
  BIND(2, "绑定");

  private Integer code;

  private String name;

  SceneEnum(Integer code, String name) {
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
