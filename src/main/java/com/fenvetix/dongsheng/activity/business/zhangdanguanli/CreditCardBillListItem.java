/*
 * Compound view for one credit card bill row. Both constructors inflate
 * component_credit_card_bill_list_item, look up its label views, logo and arrow, and add the
 * layout to this view. The item registers itself as its own click listener and passes taps on to
 * clickListener when one is set. The bank logo comes either from a URL through Picasso or from a
 * bitmap the caller supplies.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.ui.component.LabelTextView;
import com.squareup.picasso.Picasso;

public class CreditCardBillListItem extends LinearLayout implements View.OnClickListener {

    //银行卡
    LabelTextView bankCardInfoView;
    private ImageView bankLogoView;
    //还款日
    LabelTextView repaymentDateView;
    LabelTextView billingDateView;
    //本期待还金额
    LabelTextView repaymentAmountView;
    //上期还款额
    LabelTextView lastRepaymentAmountView;
    //本期消费
    LabelTextView currentConsumerView;
    ImageView rightArrowView;
    // The bill detail's header names the same rows after what it shows in them.
    LabelTextView bankNameView;
    LabelTextView cardInfoView;
    LabelTextView balanceView;
    LabelTextView minPaymentView;
    LabelTextView creditLimitView;
    LabelTextView dueDateView;

    /**
     * May stay null; onClick then does nothing.
     */
    CreditCardBillListItem$OnClickBillItemListener clickListener;
    /**
     * Kept for the Picasso.with call in loadBankLogo.
     */
    Context context;

    public CreditCardBillListItem(Context context) {
        super(context);
        this.context = context;
        inflateItemLayout(this);
    }

    public CreditCardBillListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateItemLayout(this);
    }

    /**
     * 布局解析
     */
    private ViewGroup inflateItemLayout(ViewGroup groupView) {
        // Inflated with no parent, so the layout's root layout parameters are ignored; addView
        // below attaches the layout with this LinearLayout's default parameters.
        ViewGroup creditCardItem = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.component_credit_card_bill_list_item, null);
        bankCardInfoView = (LabelTextView) creditCardItem.findViewById(R.id.bank_card_info);
        repaymentDateView = (LabelTextView) creditCardItem.findViewById(R.id.repayment_date);
        bankLogoView = (ImageView) creditCardItem.findViewById(R.id.bank_logo);
        repaymentAmountView = (LabelTextView) creditCardItem.findViewById(R.id.repayment_amount);
        lastRepaymentAmountView = (LabelTextView) creditCardItem.findViewById(R.id.last_repayment_amount);
        currentConsumerView = (LabelTextView) creditCardItem.findViewById(R.id.current_consumer);
        billingDateView = (LabelTextView) creditCardItem.findViewById(R.id.billing_date);
        rightArrowView = (ImageView) creditCardItem.findViewById(R.id.id_right_arrow);
        // Each alias is the same view object as its counterpart, for example balanceView is
        // repaymentAmountView, so text set through either name lands in one view.
        bankNameView = bankCardInfoView;
        cardInfoView = repaymentDateView;
        balanceView = repaymentAmountView;
        minPaymentView = lastRepaymentAmountView;
        creditLimitView = currentConsumerView;
        dueDateView = billingDateView;

        // Clicks are taken on the whole item and passed on through onClick.
        setOnClickListener(this);

        groupView.addView(creditCardItem);
        return null;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onBillItemClick();
        }
    }

    public final void loadBankLogo(String bankLogoUrl) {
        // A null or empty URL leaves the current logo unchanged. Otherwise bank_img shows until
        // Picasso delivers the image; no callback is given for success or failure.
        if (StringUtil.isNotEmpty(bankLogoUrl)) {
            Picasso.with(context).load(bankLogoUrl).placeholder(R.drawable.bank_img)
                    .into(bankLogoView, null);
        }
    }

    public final void setBankLogo(Bitmap bitmap) {
        // Sets the bitmap directly, with no placeholder or loading step.
        bankLogoView.setImageBitmap(bitmap);
    }
}
