/*
 * Offers a first choice between Google Pay and the other payment methods, using the pay list
 * shared through PaymentsTools. initViews applies the same empty-list guard as the full list
 * screen, then looks for the entry with id 1. If it is found, its icon is loaded and the Google
 * Pay button is shown, and the entry is removed from the shared list; if not, the Google Pay area
 * is hidden. The Google Pay button calls payGoogle and closes the host. The other button switches
 * the dialog to "paythirdone", and back just closes the host.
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
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.PaymentsTools;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.ResUtils;

public class PayChooseFragment extends BaseFragment {

    private static String TAG = PayChooseFragment.class.getSimpleName();

    private View view;
    private Button googlePayButton;
    private Button paypalPayButton;
    private Activity mActivity;
    private ImageButton backButton;

    private ImageButton payTypeImageButton;

    private LinearLayout googlePayLayout;

    /**
     * Resolves a view id from its resource name. It only works after onCreateView has set view and
     * mActivity.
     */
    private View findViewByResName(String resName) {
        return view.findViewById(ResUtils.getViewId(mActivity, resName));
    }


    /**
     * Same abort rule as the full list: a missing or "not" payliststr, or a null or empty paylist,
     * reports code 2 to the pay listener and finishes the host.
     */
    private void initViews() {
//        for pay type
        if (PaymentsTools.getInstance().mPayInfo.get("payliststr") == null ||
                PaymentsTools.getInstance().mPayInfo.get("payliststr").equals("not")
                || PaymentsTools.getInstance().paylist == null || PaymentsTools.getInstance().paylist.size() == 0) {
            BasicUtil.log(TAG, "not thirdpay list");
            PaymentsTools.getInstance().mPayListener.onPayResult(2);
            context.finish();
            return;
        }
        //        调整界面
        int indexgooglepay = BasicUtil.isContainsId(PaymentsTools.getInstance().paylist, 1);

        BasicUtil.log(TAG, "indexgooglepay-------" + indexgooglepay);
        // When no entry has id 1, the button becomes invisible but keeps its space, while its
        // LinearLayout is GONE and takes no space at all.
        if (indexgooglepay == -1) {
            googlePayButton.setVisibility(View.INVISIBLE);
            googlePayLayout.setVisibility(View.GONE);
        } else {

            // The icon loads in the background. The result is posted to the UI thread, and it is
            // ignored if the fragment is no longer added by then.
            IntentUtils.getInstance().dogetImageforUrl(PaymentsTools.getInstance().paylist.get(indexgooglepay).images, new IntentUtils.EGImageCallBack() {
                @Override
                public void onResult(final Bitmap result) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = getActivity();
                            if(!isAdded() || activity == null){
                                return;
                            }
                            payTypeImageButton.setBackground(new BitmapDrawable(getResources(), result));

                        }
                    });
                }
            });

            googlePayButton.setVisibility(View.VISIBLE);

            // Removing the Google Pay entry changes the singleton's shared list, so any screen
            // that reads paylist afterwards sees only the remaining methods. A second run of
            // initViews on the same list would no longer find id 1.
            PaymentsTools.getInstance().paylist.remove(indexgooglepay);
        }
    }

    private void initListeners() {
        paypalPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllFragForWar.getInstance().createFragmentForDialog("paythirdone");
            }
        });
        googlePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicUtil.log(TAG, TAG + "thirdpay ----> google pay");
                // payGoogle is started before the host is finished, so the payment flow begins
                // while this screen is closing.
                PaymentsTools.getInstance().payGoogle();
                context.finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the host activity and sends nothing to the pay listener.
                context.finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(context, ResUtils.getLayoutId(context, "mulayout_fragment_pay_choose"), null);
        mActivity = getActivity();

        googlePayButton = (Button) findViewByResName("eg_new_choose_payment_google_pay_btn");
        paypalPayButton = (Button) findViewByResName("eg_new_choose_payment_paypal_btn");

        backButton = (ImageButton) findViewByResName("imgbtn_pay_choose_back_img");
        payTypeImageButton = (ImageButton) findViewByResName("imgbtn_paytype_mu");

        googlePayLayout = (LinearLayout) findViewByResName("eg_new_googlepay");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners go on first because the buttons already exist. initViews may then finish the
        // host or hide the Google Pay controls.
        initListeners();
        initViews();
    }
}
