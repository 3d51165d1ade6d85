/*
 * Defines the supported login methods, each with a numeric id, a Chinese display name and a
 * lowercase English key. The two static lookups scan values() in declaration order and return null
 * when nothing matches, so callers must handle null for unknown ids or keys.
 */
package com.bridavo.authentication.enums;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * 用户登录方式枚举
 */
public enum LoginTypeEnum {

  /**
   * 证件号登录
   */
  ID_NO(0, "证件号登录", "id_no"),
  /**
   * 账号密码登录
   */
  USERNAME_PASSWORD(1, "账号密码登录", "username_password"),
  /**
   * 人脸登录
   */
  FACE(2, "人脸登录", "face"),
  /**
   * 微信扫码登录
   */
  WECHAT_QR_CODE(3, "微信扫码登录", "wechat_qr_code"),
  /**
   * 支付宝扫码登录
   */
  ALIPAY_QR_CODE(4, "支付宝扫码登录", "alipay_qr_code"),
  /**
   * 钉钉扫码登录
   */
  DINGTALK_QR_CODE(5, "钉钉扫码登录", "dingtalk_qr_code"),
  /**
   * 短信验证码登录
   */
  PHONE_VCODE(6, "短信验证码登录", "phone_vcode"),
  /**
   * 邮箱验证码登录
   */
  EMAIL_VCODE(7, "邮箱验证码登录", "email_vcode");

  /**
   * Numeric id, 0 to 7 in declaration order.
   */
  private Integer typeId;

  private String typeName;

  /**
   * Lowercase English key, such as "face", used by getInstanceByEnName and getEnNameList.
   */
  private String typeEnName;

  LoginTypeEnum(Integer typeId, String typeName, String typeEnName) {
    this.typeId = typeId;
    this.typeName = typeName;
    this.typeEnName = typeEnName;
  }

  /**
   * Matching is exact and case-sensitive, so "FACE" finds nothing and returns null. A null enName
   * also returns null, because the stored key is the receiver of equals.
   */
  public static LoginTypeEnum getInstanceByEnName(String enName) {
    LoginTypeEnum[] dictTypeEnums = LoginTypeEnum.values();
    for (LoginTypeEnum dictTypeEnum : dictTypeEnums) {
      if (dictTypeEnum.getTypeEnName().equals(enName)) {
        return dictTypeEnum;
      }
    }
    return null;
  }

  /**
   * A null typeId returns null rather than throwing, because each constant's id is the receiver of
   * equals.
   */
  public static LoginTypeEnum getInstance(Integer typeId) {
    LoginTypeEnum[] dictTypeEnums = LoginTypeEnum.values();
    for (LoginTypeEnum dictTypeEnum : dictTypeEnums) {
      if (dictTypeEnum.getTypeId().equals(typeId)) {
        return dictTypeEnum;
      }
    }
    return null;
  }

  /**
   * Builds a new mutable list on each call, holding all eight keys in declaration order.
   */
  public static List<String> getEnNameList() {
    List<String> list = Lists.newArrayList();
    for (LoginTypeEnum loginTypeEnum : LoginTypeEnum.values()) {
      list.add(loginTypeEnum.getTypeEnName());
    }
    return list;
  }


  public Integer getTypeId() {
    return typeId;
  }

  public String getTypeName() {
    return typeName;
  }

  public String getTypeEnName() {
    return typeEnName;
  }
}
