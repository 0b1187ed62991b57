/*
 * Shows the third-party payment screen for the item held in the PaymentsTools singleton. The first
 * entry of its pay list is offered as a one-click option with its name, icon and price, and a
 * second button leads to the other pay types. Views are looked up in onCreateView.
 * onActivityCreated then attaches listeners and fills the views; if no third-party list exists, it
 * instead reports result 2 to the pay listener and closes the activity. Choosing a pay type hands
 * its type id to OfficialPay and finishes the activity, and the back button reports result 1.
 */
package com.dalvaren.warsdk.fragsofwar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warsdk.entrys.PurchaseType;
import com.dalvaren.warsdk.ggpay.PayPal.OfficialPay;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.PaymentsTools;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.ResUtils;

import java.math.BigDecimal;

public class warpayFragment extends BaseFragment {
    private static String TAG = warpayFragment.class.getSimpleName();

    private ImageButton backBtn;//返回按钮
    private Button payMoreTypeButton;//更多支付方式按钮


    private Button prePriceButton;//原价
    private Button payPriceSaleButton;//现价
    private Button payThirdGoodNameButton;

    private ImageButton payTypeImageButton;
    private TextView oneClickPayTextView;
    private RelativeLayout oneClickPayLayout;
    private Button preSaleButton;
    private View view;
    private View viewLine;
    private Activity mActivity;


    private void initViews(){
        // Stops early when the pay info has no "payliststr", when that value is "not", or when the
        // pay list is null or empty, since every later step reads paylist.get(0).
        if(PaymentsTools.getInstance().mPayInfo.get("payliststr") == null
                ||PaymentsTools.getInstance().mPayInfo.get("payliststr").equals("not")
                || PaymentsTools.getInstance().paylist == null
                || PaymentsTools.getInstance().paylist.size() == 0){
            BasicUtil.log(TAG,"not thirdpay list");
            PaymentsTools.getInstance().mPayListener.onPayResult(2);
            context.finish();
            return;
        }

        String jsonMoneyStr = PaymentsTools.getInstance().mPayInfo.get("pre_goods_price");
        final PurchaseType purchaseType = PaymentsTools.getInstance().paylist.get(0);
        // A discount of 1 means full price, so only the sale price is shown and the original
        // price, the percent label and the line are hidden.
        boolean isFullPrice = purchaseType.getDiscount() == 1;
        if (isFullPrice){
            prePriceButton.setVisibility(View.INVISIBLE);
            preSaleButton.setVisibility(View.INVISIBLE);
            viewLine.setVisibility(View.INVISIBLE);
            payPriceSaleButton.setText("$"+jsonMoneyStr);
        } else {
            BigDecimal prePriceB = new BigDecimal(jsonMoneyStr);
            // The sale price is the original price times the discount, cut to two decimals by
            // rounding down: with "pre_goods_price" 9.99 and discount 0.5, the product 4.995
            // becomes 4.99.
            String priceStr = prePriceB.multiply(new BigDecimal(purchaseType.getDiscount()))
                    .setScale(2, BigDecimal.ROUND_DOWN)+"";
            // The percent off is 100 minus the discount times 100, cut to an int, so 0.5 gives 50
            // and the label "(50% OFF )".
            int discounts = (int) (purchaseType.getDiscount()*100);
            prePriceButton.setVisibility(View.VISIBLE);
            preSaleButton.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            preSaleButton.setText("("+(100-discounts)+"% OFF )");
            prePriceButton.setText("$"+jsonMoneyStr);
            payPriceSaleButton.setText("$"+priceStr);
        }

        payThirdGoodNameButton.setText(PaymentsTools.getInstance().mPayInfo.get("pre_goods_name"));
        IntentUtils.getInstance().dogetImageforUrl(purchaseType.images, new IntentUtils.EGImageCallBack() {
            @Override
            public void onResult(final Bitmap mapBitmap) {
                // The bitmap is applied on the UI thread, and only while the fragment is still
                // added to an activity, because getResources needs an attached fragment.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = getActivity();
                        if(!isAdded() || activity == null) {
                            return;
                        }
                        payTypeImageButton.setBackground(new BitmapDrawable(getResources(), mapBitmap));
                    }
                });
            }
        });

        oneClickPayTextView.setText(purchaseType.getPayname());
        // 把 payType = 1, payType = 110 删除
        int position = BasicUtil.isContainsId(PaymentsTools.getInstance().paylist, 1);
        if(position != -1){
            PaymentsTools.getInstance().paylist.remove(position);
        }
        int position2 = BasicUtil.isContainsId(PaymentsTools.getInstance().paylist, 110);
        if(position2 != -1){
            PaymentsTools.getInstance().paylist.remove(position2);
        }
    }


    private void initListeners(){
        payMoreTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With exactly two entries left, the second is the only alternative, so it is paid
                // for directly; otherwise the "paythirdAll" dialog lists the choices.
                if (PaymentsTools.getInstance().paylist.size() == 2){
                    OfficialPay.getInstance().startOfficialPay(""+PaymentsTools.getInstance().paylist.get(1).getTypeId());
                    context.finish();
                } else {
                    AllFragForWar.getInstance().createFragmentForDialog("paythirdAll");
                }
            }
        });

        oneClickPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays with whatever entry is at index 0 at click time, which reflects the list as
                // left after the removals in initViews.
                OfficialPay.getInstance().startOfficialPay(""+PaymentsTools.getInstance().paylist.get(0).getTypeId());
                context.finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PaymentsTools.getInstance().mPayListener != null){
                    PaymentsTools.getInstance().mPayListener.onPayResult(1);
                }
                context.finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = View.inflate(context, ResUtils.getLayoutId(context,"mulayout_fragemt_paythird"), null);
        // mActivity is set before the lookups because getView resolves ids through it.
        mActivity = getActivity();
        backBtn = (ImageButton)getView("imgbtn_pay_choose_back_img");
        payTypeImageButton = (ImageButton)getView("imgbtn_paytype_mu");
        payMoreTypeButton = (Button)getView("btn_pay_more_type_mu");
        prePriceButton = (Button)getView("btn_pre_price_mu");
        payPriceSaleButton = (Button)getView("btn_pay_price_sale_mu");
        payThirdGoodNameButton = (Button)getView("btn_pay_third_goodname_mu");
        oneClickPayTextView = (TextView)getView("eg_new_btn_one_pay");
        preSaleButton = (Button)getView("eg_new_pre__sale");
        oneClickPayLayout = (RelativeLayout) getView("eg_new_one_pay");
        viewLine = getView("view_line_mu");

        return view;
    }

    private View getView(String idName){
        return view.findViewById(ResUtils.getViewId(mActivity, idName));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached before initViews, which may finish the activity early when there
        // is no pay list.
        initListeners();
        initViews();
    }

}
