/*
 * Shows every third-party payment option held by the PaymentsTools singleton as a list, or ends
 * the flow at once when none is configured. initViews checks the shared pay info and pay list,
 * then binds an adapter that builds one row per PurchaseType with its name, discount badge and an
 * icon that loads in the background. Tapping a row starts OfficialPay with that entry's type id
 * and closes the host activity. The back button swaps the dialog to the "paythirdone" fragment.
 * Views are looked up in onCreateView, and listeners and data are set up later in
 * onActivityCreated.
 */
package com.dalvaren.warsdk.fragsofwar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warsdk.entrys.PurchaseType;
import com.dalvaren.warsdk.ggpay.PayPal.OfficialPay;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.PaymentsTools;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.ResUtils;

import java.util.ArrayList;

public class PayAllFragment extends BaseFragment {

    private static String TAG = PayAllFragment.class.getSimpleName();

    private View view;
    private Activity mActivity;
    private ImageButton backBtn;
    private ListView lv_list_all_third_pay_mu;

    /**
     * This holds the same list object as PaymentsTools.paylist, not a copy, so the adapter rows
     * and the click handler's paylist.get(position) refer to the same entries in the same order.
     */
    ArrayList<PurchaseType> purchaseTypes ;

    /**
     * Looks up a child of the inflated root by resource name through ResUtils, so view and
     * mActivity must both be assigned, which onCreateView does before its first call.
     */
    private View findViewByResName(String resName) {
        return view.findViewById(ResUtils.getViewId(mActivity, resName));
    }


    private void initViews() {
//        for pay type
        purchaseTypes = PaymentsTools.getInstance().paylist;
        // The flow is abandoned when any of these holds: no "payliststr" entry in mPayInfo, the
        // literal value "not", or a null or empty pay list.
        if (PaymentsTools.getInstance().mPayInfo.get("payliststr") == null ||
                PaymentsTools.getInstance().mPayInfo.get("payliststr").equals("not")
                || purchaseTypes == null || purchaseTypes.size() == 0) {
            BasicUtil.log(TAG, "not thirdpay list");
            // Reports result code 2 to the pay listener before closing the host, so the caller
            // hears back even though no option was shown.
            PaymentsTools.getInstance().mPayListener.onPayResult(2);
            context.finish();
            return;
        }

        // getItem returns null and getItemId returns the position, so the list click handler
        // relies only on the position.
        lv_list_all_third_pay_mu.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return purchaseTypes.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is never reused, so each
                // scroll-in starts its own image request for that row.
                convertView = View.inflate(context, ResUtils.getLayoutId(context, "gugeitems_pay_type"), null);
                final ImageView imgbtn_paytype_mu = (ImageView) convertView.findViewById(ResUtils.getViewId(context, "imgbtn_paytype_mu"));
                ImageView imgbtn_paytype_new_sale = (ImageView) convertView.findViewById(ResUtils.getViewId(context, "imgbtn_paytype_sale_mu"));
                TextView eg_new_btn_one_pay = (TextView) convertView.findViewById(ResUtils.getViewId(context, "eg_new_btn_one_pay"));
                TextView tv_sale_now = (TextView) convertView.findViewById(ResUtils.getViewId(context, "tv_sale_now_mu"));
                final  PurchaseType type = purchaseTypes.get(position);
                // A discount of exactly 1 hides the badge. Any other value shows it with the
                // percentage taken off; for example, 0.5 gives 100 - 50 = 50, shown as "50% OFF".
                if (type.getDiscount() == 1) {
                    tv_sale_now.setVisibility(View.INVISIBLE);
                    imgbtn_paytype_new_sale.setVisibility(View.INVISIBLE);
                } else {
                    tv_sale_now.setVisibility(View.VISIBLE);
                    imgbtn_paytype_new_sale.setVisibility(View.VISIBLE);
                    tv_sale_now.setText(100 - (int)(type.getDiscount() * 100) + "% OFF");
                }
                // The bitmap arrives in a callback that is then posted to the UI thread, because
                // the view may only be changed there.
                IntentUtils.getInstance().dogetImageforUrl(type.images, new IntentUtils.EGImageCallBack() {
                    @Override
                    public void onResult(final Bitmap result) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FragmentActivity activity = getActivity();
                                // The fragment may have been detached before the image arrived.
                                // Calling getResources() would fail in that case, so the update is
                                // dropped.
                                if(!isAdded() || activity == null){
                                    return;
                                }
                                imgbtn_paytype_mu.setBackground(new BitmapDrawable(getResources(), result));

                            }
                        });
                    }
                });

                eg_new_btn_one_pay.setText(type.getPayname());

                return convertView;
            }
        });

    }

    private void initListeners() {
        lv_list_all_third_pay_mu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BasicUtil.log(TAG,"onItemClick-------------------------");
                // The type id is turned into a String by concatenating it with "". The host
                // activity is finished right after the payment is started.
                OfficialPay.getInstance().startOfficialPay(PaymentsTools.getInstance().paylist.get(position).getTypeId()+"");
                context.finish();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does not finish the activity. It asks AllFragForWar to replace the current
                // dialog content with the "paythirdone" fragment.
                AllFragForWar.getInstance().createFragmentForDialog("paythirdone");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated by resource name with no parent. The fragment's root is therefore
        // this standalone view, and the inflater and container arguments are not used.
        view = View.inflate(context, ResUtils.getLayoutId(context, "mulayout_fragment_pay_all_chose_types"), null);
        mActivity = getActivity();
        backBtn = (ImageButton) findViewByResName("imgbtn_pay_choose_back_img");
        lv_list_all_third_pay_mu = (ListView) findViewByResName("lv_list_all_third_pay_mu");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached before initViews. If initViews finds no pay options, it finishes
        // the host and returns, and the list simply stays empty.
        initListeners();
        initViews();
    }
}
