/*
 * Lombok data holder pairing a user ID with a third-party ID and a bind status.
 */
package com.bridavo.authentication.pojo;

import lombok.Data;

@Data
public class ThirdBindStatusRes {

    private String userId;

    private String thirdId;

    private Integer bindStatus;

}
