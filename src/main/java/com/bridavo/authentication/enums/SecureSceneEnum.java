/*
 * Names the security scenes that can call for extra verification, each with a numeric code, an
 * English key and a Chinese name. getInstanceByEnName maps a key back to its scene and returns
 * null when no key matches.
 */
package com.bridavo.authentication.enums;

public enum SecureSceneEnum {

  RISK_SCHOOL_NET(1, "scene_school_net", "非校园网"),
  SLEEP_USER(2, "scene_sleep_user", "休眠用户"),
  APP_DOUBLE_CHECK(3, "scene_app_double_check", "应用二次认证");

  private Integer code;
  private String name;
  private String enName;

  /**
   * The parameter order is (code, enName, name), which differs from the field order, so in each
   * constant the second argument is the key and the third is the display name.
   */
  SecureSceneEnum(Integer code, String enName, String name) {
    this.code = code;
    this.enName = enName;
    this.name = name;
  }

  public static SecureSceneEnum getInstanceByEnName(String enName) {
    SecureSceneEnum[] secureSceneEnums = SecureSceneEnum.values();
    for (SecureSceneEnum secureSceneEnum : secureSceneEnums) {
      if (secureSceneEnum.getEnName().equals(enName)) {
        return secureSceneEnum;
      }
    }

    return null;
  }

  public Integer getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public String getEnName() {
    return enName;
  }

}
