/*
 * Starts a web payment: it asks the server for an order id, puts it into the shared PaymentsTools
 * pay-info map, builds a sorted and signed parameter set from that map and the SDK settings, and
 * opens PaymentActivity on the resulting URL. The work runs in the network callback, which first
 * dismisses the loading dialog shown before the request. mActivity is set at the start of each
 * call and read again inside the callback.
 */
package com.dalvaren.warsdk.ggpay.PayPal;

import android.app.Activity;
import android.content.Intent;

import com.dalvaren.warsdk.activityswar.PaymentActivity;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.PaymentsTools;
import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.StateCodeUtil;
import com.dalvaren.warutils.StringConfigs;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OfficialPay {
    private static final String TAG = OfficialPay.class.getSimpleName();

    public static OfficialPay minstance = new OfficialPay();
    /**
     * Kept in a field so the asynchronous callback can reach the activity the request was started
     * from.
     */
    private Activity mActivity;

    public static final String EG_PAY_HOST_URL = "https://platform.gamepay.example/newpay";


    public static OfficialPay getInstance() {
        return minstance;
    }

    public void startOfficialPay(final String channel) {
        mActivity = warImpl.getInstance().getContext();
        if (mActivity == null) {
            BasicUtil.log(TAG, "mActivity null");
            return;
        }

        DialogTools.showLoading(mActivity);
        // The same value goes to the order request and to PaymentActivity as "pay_type", so both
        // sides see the same type.
        final String payType = "6";
        IntentUtils.getInstance().doGetPurchaseOrderId(payType, new IntentUtils.EGNetCallBack() {
            @Override
            public void onResult(int code, IntentUtils.NetworkResult res) {

                BasicUtil.log(TAG, "request：" + res.message);
                DialogTools.dissmissLoading(mActivity);
                // Code 0 is success, and res.message then carries the order id, not a text
                // message.
                if (code == 0) {
                    // This map is shared state: goods_id and goods_price must already be in it,
                    // and order_id is written back so later readers of the map see it.
                    Map<String, String> mPayInfo = PaymentsTools.getInstance().mPayInfo;
                    mPayInfo.put("order_id", res.message);
                    BasicUtil.log(TAG, "order_id：" + mPayInfo.get("order_id"));
                    BasicUtil.log(TAG, "goods_id：" + mPayInfo.get("goods_id"));
                    BasicUtil.log(TAG, "goods_price：" + mPayInfo.get("goods_price"));
                    //支付需要的参数
                    TreeMap<String, String> reqMap = new TreeMap<>();
                    reqMap.put("currency", "USD");
                    reqMap.put("amount", mPayInfo.get("goods_price"));
                    reqMap.put("cpExtra", mPayInfo.get("goods_price"));
                    reqMap.put("cpId", StringConfigs.CPID);
                    reqMap.put("appid", warImpl.getInstance().getAppId());
                    reqMap.put("channel", channel);
                    reqMap.put("standby1", "1");
                    UserMsg user = warImpl.getInstance().getUserInfo();
                    // standby2 is only added when a user is logged in; the signature below covers
                    // whichever keys are present.
                    if (user != null) {
                        reqMap.put("standby2", user.uid);
                    }
                    reqMap.put("cpOrderId", mPayInfo.get("order_id"));
                    // The signature is computed before "sign" is put into the map, so it never
                    // covers itself.
                    String sign = BasicUtil.md5Sign(reqMap, StringConfigs.CP_TOKEN);
                    reqMap.put("sign", sign);

                    Intent intent = new Intent(mActivity, PaymentActivity.class);
                    intent.putExtra("pay_type", payType);
                    String requestUrl = EG_PAY_HOST_URL + "?" + buildQueryString(reqMap);
                    intent.putExtra("pay_url", requestUrl);
                    mActivity.startActivity(intent);
                } else {
                    // Nonzero codes are turned into a user-facing string and no payment screen
                    // opens.
                    DialogTools.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, code));
                }
            }
        });

    }


    /**
     * The map must hold at least one entry: each pair is appended as "&key=value" in TreeMap key
     * order, values exactly as stored, and substring(1) drops the leading "&". For example,
     * {appid=7, amount=1} gives "&amount=1&appid=7", then "amount=1&appid=7".
     */
    public String buildQueryString(TreeMap<String, String> treeMap) {
        if (treeMap == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        Set<String> keys = treeMap.keySet();
        for (String key : keys) {
            sb.append("&").append(key).append("=").append(treeMap.get(key));
        }
        return sb.toString().substring(1);
    }
}
