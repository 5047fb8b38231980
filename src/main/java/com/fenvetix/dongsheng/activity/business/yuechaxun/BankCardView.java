/*
 * Compound view that shows one bound bank card. The constructor inflates view_bankcard into itself
 * and keeps references to the logo, quick-pay icon, name, number and balance views. Callers fill
 * these views, and the card data fields beside them, directly through package-visible fields.
 * setBankLogo replaces the logo's loading state with a given drawable.
 */
package com.fenvetix.dongsheng.activity.business.yuechaxun;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.common.BankLogoLoader;
import com.fenvetix.ui.component.LoadImageView;

/**
 * @description 绑定的卡片详细信息
 */
public class BankCardView extends LinearLayout {

    String cardType;                 //账户类型
    String bankNo;                   //绑定的银行卡ID
    String bankName;
    String bankCode;                 //银行代码
    String cardNumber;
    String balance;                  //账户余额
    String fastFlag;                 //快捷标识

    ImageView fasterIcon;            //快捷支付
    TextView bankNameView;           //银行名称
    TextView cardNumberView;         //卡号
    TextView balanceView;            //账户余额

    BankLogoLoader bankLogoLoader;
    private LoadImageView bankIcon;  //银行Logo
    
    /**
     * The context must be an Activity, because it is cast to one for the BankLogoLoader; any other
     * context throws ClassCastException here.
     */
    public BankCardView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        // Inflating with attachToRoot true places the layout's views under this LinearLayout, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_bankcard, this, true);
        bankLogoLoader = new BankLogoLoader((Activity) context);
        bankIcon        = (LoadImageView) findViewById(R.id.bank_icon);
        fasterIcon      = (ImageView) findViewById(R.id.faster_icon);
        bankNameView    = (TextView) findViewById(R.id.bankName_txt);
        cardNumberView  = (TextView) findViewById(R.id.bankCardNumber_txt);
        balanceView     = (TextView) findViewById(R.id.balance_txt);
    }
    
    /**
     * 设置图标
     */
	public final void setBankLogo(Drawable logoDrawable) {
	    // Puts the drawable on the image view as its background, then swaps the loading view for
	    // the image so only the logo stays visible.
	    bankIcon.imageView.setBackgroundDrawable(logoDrawable);
	    bankIcon.imageView.setVisibility(View.VISIBLE);
	    bankIcon.loadingView.setVisibility(View.GONE);
	}
}
