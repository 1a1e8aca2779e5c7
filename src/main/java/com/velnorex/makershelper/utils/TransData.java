/*
 * Public-field carrier of payment request parameters, with the payer's details nested as a
 * CustomerInfo.
 */
package com.velnorex.makershelper.utils;

/**
 * 支付信息参数
 */
public class TransData {

    public String dcType;           //支付类型
    public String txnTime;          //当前时间
    public String txnAmt;           //交易金额
    public String backUrl;          //异步通知回调地址
    public String merId;            //商户号
    public String accNo;
    public String body;             //订单信息
    public String payType;
    public String userId;
    public String merOrderId;       //订单编号
    public String payTimeOut;       //超时时间
    /**
     * Nested payer identity; nothing here creates it, so it is null until assigned.
     */
    public CustomerInfo customerInfo;
    public String subject;          //支付主题
}
