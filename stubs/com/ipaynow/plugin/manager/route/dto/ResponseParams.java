/*
 * A plain stand-in for the iPayNow payment plugin's result, not that plugin. The stand-in plugin answers
 * unpaid (respCode "02") unless a test's own call (IpaynowPlugin.answerPaid) says paid.
 */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
