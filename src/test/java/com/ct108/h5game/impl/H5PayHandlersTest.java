/*
 * Checks the pay handlers through H5Page.pay, which reduces the page's answer to "code msg". Each
 * test feeds one handler valid and invalid data and compares the answer with UNPAID or an error
 * text. The pay methods' own log lines show which fields reached them, and settings changed with
 * H5Page.set are restored after each test.
 */
package com.ct108.h5game.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.ct108.h5game.H5Page;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class H5PayHandlersTest {
    private static final String PAY = "tcy_payForProductForH5Game";
    private static final String UNPAID = "-1 未支付";
    private static final String PARAMS_ERR = "-1 支付参数不正确";

    @After
    public void restore() throws Exception {
        H5Page.restore();
    }

    /**
     * First message logged under the tag; the test fails with an index error if nothing was
     * logged.
     */
    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).get(0).msg;
    }

    @Test
    public void alipayStartsWithItsFields() throws Exception {
        // org.json reads unquoted keys and values leniently, so payway parses as the number 1 and
        // the other values as strings.
        JSONObject data = new JSONObject("{payway:1,res_client_content:c,res_client_sign_type:RSA,res_client_sign:s}");
        assertEquals(UNPAID, new H5Page().pay(PAY, data));
        for (String field : new String[] {"res_client_content=c", "res_client_sign_type=RSA", "res_client_sign=s"}) {
            assertTrue(log("AlipayMethod").contains(field));
        }
    }

    @Test
    public void badPaywayOrMissingFieldAnswersError() throws Exception {
        H5Page p = new H5Page();
        assertEquals("-1 支付方式不存在", p.pay(PAY, "x"));
        // Leaving out res_client_sign_type alone is enough for the parameter error.
        assertEquals(PARAMS_ERR, p.pay(PAY, new JSONObject("{payway:1,res_client_content:c,res_client_sign:s}")));
        // Both data that is not JSON and an unknown payway such as 3 give the same answer.
        assertEquals("-1 支付方式不存在", p.pay(PAY, new JSONObject("{payway:3}")));
    }

    @Test
    public void wechatNeedsWeChatAndAllEightFields() throws Exception {
        H5Page p = new H5Page();
        JSONObject data = new JSONObject("{payway:2,order_no:o,res_client_app_id:a,res_client_partner_id:p,"
                + "res_client_prepay_id:r,res_client_package:k,res_client_nonce_str:n,res_client_timestamp:t}");
        // The check for WeChat comes before the field check: this data still lacks
        // res_client_sign, yet the answer is about WeChat.
        assertEquals("-1 未安装微信或版本过低", p.pay(PAY, data));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // With WeChat present, seven of the eight fields give the parameter error until
        // res_client_sign is added.
        assertEquals(PARAMS_ERR, p.pay(PAY, data));
        assertEquals(UNPAID, p.pay(PAY, data.put("res_client_sign", "s")));
        // Counts the '=' separators in the log line, one per key=value field, eight in all.
        assertEquals(8, log("WeChatPayMethod").split("=").length - 1);
    }

    @Test
    public void channelPayProxyAnswersPaywayAndPluginParams() throws Exception {
        H5Page p = new H5Page();
        JSONObject answer = p.call("tcy_getChannelPayProxy", new JSONObject().put("price", 6));
        // The answer echoes the page's callbackId as responseId.
        assertEquals("cb", answer.getString("responseId"));
        assertEquals("{\"Payway\":\"tcy\",\"PaywayVersion\":\"1.0\",\"Params\":{\"price\":6},\"AppVersion\":\"1.0.0\"}",
                answer.getJSONObject("responseData").toString());
        H5Page.set("payProxyName", "bd");
        // payProxyName in the config replaces Payway, even when the data is not JSON.
        assertEquals("bd", p.call("tcy_getChannelPayProxy", "x").getJSONObject("responseData").getString("Payway"));
    }

    @Test
    public void startChannelPayStoresOrderOnTcyPlugin() throws Exception {
        String order = new JSONObject().put("sys_app_client_id", "10001").put("sys_order_no", "o1").toString();
        JSONObject data = new JSONObject().put("PayInfo", new JSONObject().put("OrderInfo", order));
        assertEquals(UNPAID, new H5Page().pay("tcy_startChannelPay", data));
        // OrderInfo is itself a JSON string inside PayInfo; its order number and client id reach
        // the tcy plugin's log.
        assertTrue(log("TcyPlugin").contains("order o1, client 10001"));
    }

    @Test
    public void startChannelPayRejectsBadParams() throws Exception {
        H5Page p = new H5Page();
        for (String bad : new String[] {"x", "{}", "{PayInfo:{OrderInfo:x}}", "{PayInfo:{OrderInfo:'{sys_order_no:o}'}}"}) {
            // Wrapping each case as the value of d parses it leniently, so "x" stays a string. The
            // cases are: not JSON, no PayInfo, OrderInfo that is not JSON, and OrderInfo without a
            // client id.
            assertEquals(bad, PARAMS_ERR, p.pay("tcy_startChannelPay", new JSONObject("{d:" + bad + "}").get("d")));
        }
        // None of the rejected calls reached the channel plugin.
        assertTrue(ShadowLog.getLogsForTag("ChannelPlugin").isEmpty());
    }
}
