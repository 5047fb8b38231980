/*
 * Shows the result of a balance query. initData reads a YuEChaXunBean from the "data" parcelable
 * extra, copies its fields into the BankCardView and fills the card's texts. If a bundled logo
 * exists for the bank code, it is decoded and handed to the loader's callBack; otherwise a
 * bank-list request starts with a BankLogoLoader$1 callback. The activity implements
 * BankLogoCallBack, so onLogoLoaded and onLoadFailed put the given drawable or a default one on
 * the card. Each of the three actions handled in onViewClick finishes this page.
 */
package com.fenvetix.dongsheng.activity.business.yuechaxun;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.business.common.CommonRequest;
import com.fenvetix.dongsheng.bll.business.yuechaxun.YuEChaXunBean;
import com.fenvetix.dongsheng.bll.common.BankLogoLoader;
import com.fenvetix.dongsheng.bll.common.BankLogoLoader$1;
import com.fenvetix.dongsheng.bll.common.BankLogoLoader$BankLogoCallBack;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.ui.component.SingleLineTextView;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额查询结果页面
 */
public class YuEChaXunResultActivity extends AppBaseActivity implements BankLogoLoader$BankLogoCallBack {

    private BankCardView bankCardView;
    private YuEChaXunBean queryResult;
    private Button guideButton;
    private SingleLineTextView bindCardText;
    private SingleLineTextView queryAnotherText;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_yueechaxun_result);
        navigationBar.setTitle(R.string.yu_e_cha_xun_result_title);
        navigationBar.setActionButtonVisibility(View.GONE);

        bankCardView = (BankCardView) findViewById(R.id.bank_card);
        bindCardText = (SingleLineTextView) findViewById(R.id.bindCard_singleTxt);
        queryAnotherText = (SingleLineTextView) findViewById(R.id.query_another_singleTxt);
        guideButton = (Button) findViewById(R.id.id_common_guide_button);
        guideButton.setText(R.string.yu_e_cha_xun_result_btn);
        guideButton.setOnClickListener(this);
        queryAnotherText.setOnClickListener(this);
        bindCardText.setOnClickListener(this);

        // The intent must carry a YuEChaXunBean under "data"; otherwise queryResult is null and
        // the field copies below throw NullPointerException.
        queryResult = (YuEChaXunBean) getIntent().getParcelableExtra("data");
        bankCardView.bankNo = queryResult.accountNo;
        bankCardView.cardType = queryResult.accountType;
        bankCardView.bankName = queryResult.bankName;
        bankCardView.bankCode = queryResult.bankCode;
        bankCardView.fastFlag = queryResult.signFlag;
        bankCardView.balance = queryResult.amount;
        bankCardView.cardNumber = queryResult.bankCardNo;

        bankCardView.bankNameView.setText(bankCardView.bankName);
        bankCardView.cardNumberView.setText(bankCardView.cardNumber);
        // The amount string is shown as given with a ￥ prefix, so amount "12.50" shows as ￥12.50.
        bankCardView.balanceView.setText("￥" + bankCardView.balance);
        // Only a flag equal to "1", ignoring case, shows the quick-pay icon; a null, empty, "0" or
        // other flag hides it.
        boolean isFast = false;
        if (!StringUtil.isEmpty(bankCardView.fastFlag)) {
            if (bankCardView.fastFlag.equalsIgnoreCase("1")) {
                isFast = true;
            } else {
                bankCardView.fastFlag.equalsIgnoreCase("0");
            }
        }
        bankCardView.fasterIcon.setVisibility(isFast ? View.VISIBLE
                : View.GONE);

        BankLogoLoader logoLoader = bankCardView.bankLogoLoader;
        // A null stream means no bundled logo exists for this bank code, and the bank list is
        // requested instead.
        InputStream logoStream = BankLogoLoader.openLogoStream(bankCardView.bankCode);
        if (logoStream == null) {
            //本地没有该银行图标
            CommonRequest.getInstance().queryBankList(new BankLogoLoader$1(logoLoader));
        } else {
            // The stream is decoded before it is closed; a failed close is only printed, and the
            // decoded bitmap is still used.
            Bitmap bitmap = BitmapFactory.decodeStream(logoStream);
            try {
                logoStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Building the drawable with the activity's resources sets its density from the
            // screen. The drawable then goes to the loader's callBack, just as a loaded logo
            // would.
            BitmapDrawable drawable = new BitmapDrawable(logoLoader.activity.getResources(), bitmap);
            logoLoader.callBack.onLogoLoaded(drawable);
        }
    }

    @Override
    protected final void onViewClick(View view) {
        // The base class handles the click first; the switch then reacts only to this page's three
        // views and ignores any others.
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.bindCard_singleTxt:
                /**
                 * 跳转至快捷签约页
                 */
                Bundle bundle = new Bundle();
                // The quick-sign business receives the card's bankNo as a JSON string under
                // "data", for example {"bankNo":"123"}.
                bundle.putString("data", toBankNoJson(bankCardView.bankNo));
                BusinessLauncher.launchWithBundle(this, "shortcutsign", bundle);
                // Finishing here removes the result page, so pressing back does not return to it.
                finish();
                break;

            case R.id.query_another_singleTxt:
                //继续查询
                startActivity(new Intent(this, YuEChaXunActivity.class));
                finish();
                break;

            case R.id.id_common_guide_button:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 快捷签约需要的字段
     */
    private static String toBankNoJson(String bankNo) {
        // put throws JSONException only for a null name or a non-finite number, so with a String
        // value the catch just logs. A null bankNo removes the key and gives "{}".
        JSONObject obj = new JSONObject();
        try {
            obj.put("bankNo", bankNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public final Drawable onLogoLoaded(Drawable logoDrawable) {
        bankCardView.setBankLogo(logoDrawable);
        return logoDrawable;
    }

    @Override
    public final void onLoadFailed() {
        // Falls back to the bundled test_bank_icon drawable when no logo could be loaded.
        bankCardView.setBankLogo(bankCardView.getResources().getDrawable(
                R.drawable.test_bank_icon));
    }
}
