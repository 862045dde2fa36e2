/*
 * A plain stand-in for the iPayNow payment plugin's result receiver, not that plugin. The stand-in plugin
 * answers unpaid unless a test's own call (IpaynowPlugin.answerPaid) says paid.
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams response);
}
