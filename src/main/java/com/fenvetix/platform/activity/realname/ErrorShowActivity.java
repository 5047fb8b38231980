/*
 * Shows the real-name failure page with two choices. Adding a new card starts RealnameActivity
 * again and closes this page, while the confirm button only closes it. Both views send their
 * clicks to this activity's onViewClick, and the navigation bar's back button is hidden.
 */
package com.fenvetix.platform.activity.realname;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvetix.platform.R$id;
import com.fenvetix.platform.R$layout;
import com.fenvetix.platform.R$string;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.ui.component.SingleLineTextView;

/**
 * 显示实名认证失败界面
 * 
 */
public class ErrorShowActivity extends BaseActivity {

    private SingleLineTextView addNewCardView;

    @Override
    protected final boolean requiresLogin() {
        return false;
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R$layout.activity_setting_realname_show_error);
        navigationBar.setTitle(R$string.realname_fail);
        navigationBar.setBackButtonVisibility(View.GONE);
        addNewCardView = (SingleLineTextView)findViewById(R$id.id_add_new_card);
        addNewCardView.setOnClickListener(this);
        
        Button button = (Button)findViewById(R$id.id_common_guide_button);
        button.setText(R$string.plat_confirm);
        button.setOnClickListener(this);
    }

    @Override
    protected final void onViewClick(View v) {
        // The base click handling runs first for every click, before the ids below are compared.
        super.onViewClick(v);

        if (v.getId() == R$id.id_add_new_card) {//添加新卡
            Intent intent = new Intent(this, RealnameActivity.class);
            startActivity(intent);
            // Finishing after starting the new attempt keeps this failure page from staying
            // underneath it.
            finish();
        }
        
        if (v.getId() == R$id.id_common_guide_button) {//确定
            finish();
        }
    }
}
