/*
 * Response carrying two toggles, a third-party one and a cas one, built either empty or through
 * the two-argument constructor.
 */
package com.bridavo.authentication.pojo;

import lombok.Data;

/**
 * 三方和cas
 **/
@Data
public class ProtocolRes {

    private Integer thridBtn;

    private Integer casBtn;

    public ProtocolRes() {

    }

    public ProtocolRes(Integer thridBtn, Integer casBtn) {
        this.thridBtn = thridBtn;
        this.casBtn = casBtn;
    }

}
