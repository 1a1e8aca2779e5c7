/*
 * Plain holder for a customer's identity fields, carried inside TransData.
 */
package com.velnorex.makershelper.utils;

/**
 * 用户信息
 */
public class CustomerInfo {

    public String certify_id;       //证件类型
    public String customerNm;       //姓名
}
