/*
 * Value holder with a single public field, apkUrl.
 */
package com.telvato.vo;

public class GeneralInvokeVo {
    public String apkUrl;
}
