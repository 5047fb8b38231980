/*
 * Runs an account security check. It asks the server for the user's real-name, avatar, gesture and
 * device status, turns these into a score out of 100, animates the score in a round progress bar,
 * and stores the server score per user in a local table. onAppResume refreshes the gesture flag
 * from the session, then calls loadAccountSafeInfo when the network is up or falls back to
 * showOfflineState. The response handler updates the row labels and the realnameSet, avatarSet and
 * gestureSet flags. onViewClick reads those flags to decide whether a tap opens a setup flow or
 * only shows a toast. Avatar uploads set uploadingAvatar so resumes skip reloading until the
 * upload callback runs.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.activity.setting.UserPhotoSetting;
import com.fenvetix.dongsheng.bll.business.settings.PasswordRequest;
import com.fenvetix.dongsheng.bll.business.settings.accountsafe.AccountSafeInfoBean;
import com.fenvetix.dongsheng.bll.business.settings.accountsafe.AccountSafeRequest;
import com.fenvetix.dongsheng.bll.dao.SafeCheckDao;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.common.SetGestureLockActivity;
import com.fenvetix.platform.activity.realname.RealnameActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.DialogController$DialogConfirmClick;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.component.SingleLineTextView;
import com.fenvetix.ui.roundprogressbar.RoundProgressBar;

import org.json.JSONObject;

public class SafeCheckActivity extends AppBaseActivity {

    /**
     * Login name copied from the session on each onAppResume; shown as the state text when
     * offline.
     */
    String userAccount;
    SafeCheckDao safeCheckDao;
    AccountSafeInfoBean accountSafeInfo;
    /**
     * Recreated in each onAppResume; animateScore's listener posts label updates through it, so
     * they run on the thread that ran onAppResume.
     */
    Handler handler;
    private ConnectivityManager connectivityManager;


    SingleLineTextView realnameItem;
    SingleLineTextView gesturePasswordItem;
    SingleLineTextView headsetItem;
    SingleLineTextView phoneDeviceManagerItem;

    /**
     * Starts false and becomes true only when a response carries AvatarFlag "1", so before the
     * first response a tap on the avatar row opens the photo chooser.
     */
    Boolean avatarSet = false;
    /**
     * Assigned in onAppResume from the session's gesture password, then overwritten by the
     * server's GestureFlag when it is "1" or "0".
     */
    Boolean gestureSet;
    /**
     * Seeded from the session when the activity object is built, then overwritten by the server's
     * AuthFlag.
     */
    Boolean realnameSet = ApplicationEx.getInstance().session.currentUser.realNameAuthenticated;
    /**
     * "1" or "0", sent as the argument of the security check request; null until onAppResume sets
     * it.
     */
    private String gestureFlagValue;
    private UserPhotoSetting userPhotoSetting;

    /**
     * True from the moment the photo chooser opens until the upload callback finishes; while true,
     * onAppResume skips the server reload.
     */
    boolean uploadingAvatar = false;


    TextView stateText;
    TextView scoreText;
    TextView percentText;
    RoundProgressBar scoreProgressBar;
    ImageView fullScoreImage;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_accountsafe_safecheck);
        navigationBar.setTitle(R.string.safecheck);

        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        stateText = (TextView) this.findViewById(R.id.tv_check_state);
        scoreText = (TextView) this.findViewById(R.id.text_fen);
        percentText = (TextView) this.findViewById(R.id.persent);
        scoreProgressBar = (RoundProgressBar) this.findViewById(R.id.round_progressbar);
        scoreProgressBar.setRoundProgressColor(getResources().getColor(R.color.color_orange_f69e13));
        scoreProgressBar.setRoundColor(getResources().getColor(R.color.color_gray_d3e0e3));
        fullScoreImage = (ImageView) this.findViewById(R.id.image100fen);

        realnameItem = (SingleLineTextView) findViewById(R.id.id_realname);
        gesturePasswordItem = (SingleLineTextView) findViewById(R.id.id_gesturepassword);
        headsetItem = (SingleLineTextView) findViewById(R.id.id_headset);
        phoneDeviceManagerItem = (SingleLineTextView) findViewById(R.id.id_phonedevicemanager);

        // The callback reloads first, then reruns onAppResume while uploadingAvatar is still true,
        // so that rerun does not start a second load; the flag is cleared only after both calls.
        userPhotoSetting = UserPhotoSetting.newInstance(this, R.id.id_root_layout);
        userPhotoSetting.uploadCallback = new UserPhotoSetting.UploadCallback() {
            @Override
            public final void onUploaded() {
                SafeCheckActivity.this.loadAccountSafeInfo();
                SafeCheckActivity.this.onAppResume();
                SafeCheckActivity.this.uploadingAvatar = false;
            }
        };

        safeCheckDao = new SafeCheckDao();

        // The score label also acts as a retry button, handled in the text_fen case of
        // onViewClick.
        scoreText.setOnClickListener(this);
        realnameItem.setOnClickListener(this);
        gesturePasswordItem.setOnClickListener(this);
        headsetItem.setOnClickListener(this);
        phoneDeviceManagerItem.setOnClickListener(this);
    }

    @Override
    protected final void onAppResume() {

        userAccount = ApplicationEx.getInstance().session.currentUser.loginName;

        gestureSet = StringUtil.isNotEmpty(ApplicationEx.getInstance().session.currentUser.gesturePassword);
        if (gestureSet != null) {
            // "1" when the session holds a non-empty gesture password, otherwise "0".
            gestureFlagValue = gestureSet ? "1" : "0";
        }

        handler = new Handler();

        // With no network the server call is skipped and the offline state is shown instead.
        if (DeviceUtil.isNetworkAvailable(this.context)) {
            if (!uploadingAvatar) {
                loadAccountSafeInfo();
            }
        } else {
            showOfflineState();
        }

        scoreProgressBar.setAnimated(false);

    }

    /**
     * Sets a 99 target on the progress bar, hides the percent label and turns the score label into
     * a retry prompt that leads back through onViewClick.
     */
    final void showOfflineState() {
        animateScore(99);
        percentText.setVisibility(View.GONE);
        scoreText.setText("点击再测一次");
        stateText.setText(userAccount);
        ToastUtil.showToast(getApplicationContext(), "网络无法连接，请检查");

    }

    @Override
    protected final void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.id_realname:
                if (DeviceUtil.isNetworkAvailable(this.context)) {
                    // realnameSet reflects the last server response, or the session value if no
                    // response has arrived yet.
                    if (realnameSet) {
                        ToastUtil.showToast(getApplicationContext(), "您已设置过实名认证");
                    } else {
                        this.startActivity(new Intent(this, RealnameActivity.class));
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "网络无法连接");
                }
                break;
            case R.id.text_fen:
                if (DeviceUtil.isNetworkAvailable(this.context)) {
                    onAppResume();
                } else {
                    showOfflineState();
                }
                break;
            case R.id.id_gesturepassword:
                if (DeviceUtil.isNetworkAvailable(this.context)) {
                    // Once gesture setup is done, tapping this row only shows a toast; otherwise
                    // the login password must be confirmed first.
                    if (gestureSet) {
                        ToastUtil.showToast(getApplicationContext(), "您已设置过手势密码");
                    } else {
                        String current_user = ApplicationEx.getInstance().session.currentUser.loginName;
                        // Formats the login name as 3-4-4 characters, for example 13812345678
                        // becomes 138-1234-5678; this needs at least 11 characters.
                        current_user = current_user.substring(0, 3) + "-" + current_user.substring(3, 7) + "-" + current_user.substring(7, 11);
                        String current_user_text = String.format(getString(R.string.managepwd_current_user_text), current_user);
                        // On confirm, the entered password is checked with the server before
                        // gesture setup can open.
                        DialogController.getInstance().showPasswordInputDialog(this, current_user_text, "", "星云密码", "",
                                6, 20, true, true, new DialogController$DialogConfirmClick() {
                            @Override
                            public final void onPasswordConfirmed(Object value) {

                                PasswordRequest.createCheckPasswordInvalidRequest(value.toString()).execute(new BusinessResponseHandler(SafeCheckActivity.this, true) {
                                    @Override
                                    public final void onSuccess(JSONObject response) {
                                        super.onSuccess(response);
                                        StringBuilder sb = new StringBuilder("成功：").append(response.toString());
                                        // Gesture setup starts only after the server accepts the
                                        // password.
                                        final Intent intent = new Intent(SafeCheckActivity.this.getApplicationContext(), SetGestureLockActivity.class);
                                        intent.setAction("com.set.gesture.settting");
                                        SafeCheckActivity.this.startActivity(intent);
                                    }

                                    @Override
                                    public final void onFailure(BaseException exception) {
                                        super.onFailure(exception);
                                        // On a rejected password the soft keyboard is hidden.
                                        SafeCheckActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    }
                                });
                            }

                            @Override
                            public final void onPasswordCancelled() {

                            }
                        });
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "网络无法连接");
                }
                break;
            case R.id.id_headset:
                if (DeviceUtil.isNetworkAvailable(this.context)) {
                    if (avatarSet) {
                        ToastUtil.showToast(getApplicationContext(), "您已设置过头像");
                    } else {
                        // Set before the chooser opens so any onAppResume during the photo flow
                        // does not reload the score partway through the upload.
                        uploadingAvatar = true;
                        userPhotoSetting.showPhotoChooser();
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "网络无法连接");
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo handling gets the result first; any exception it throws is caught so the base
        // class still receives the result.
        if (userPhotoSetting != null) {
            try {
                userPhotoSetting.handleActivityResult(requestCode, resultCode, data, this.userAccount, null);
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void loadAccountSafeInfo() {
        BusinessResponseHandler businessResponseHandler = new BusinessResponseHandler(this, true) {
            @Override
            public final void onSuccess(JSONObject response) {
                super.onSuccess(response);
                StringBuilder sb = new StringBuilder("成功：").append(response.toString());
                // optString turns missing keys into empty strings, so the equals checks below
                // always compare non-null values.
                accountSafeInfo = new AccountSafeInfoBean(response);
                // 设备数量
                accountSafeInfo.deviceCount = response.optString("DeviceCount", "");
                // 是否认证
                accountSafeInfo.authFlag = response.optString("AuthFlag", "");
                // 分数
                accountSafeInfo.score = response.optString("Score", "");
                // 头像
                accountSafeInfo.avatarFlag = response.optString("AvatarFlag", "");
                // 手势
                accountSafeInfo.gestureFlag = response.optString("GestureFlag", "");

                // Each of the four items adds 25. For example, AuthFlag "1", AvatarFlag "0",
                // GestureFlag "1" and DeviceCount "2" give 75. A flag that is neither "1" nor "0"
                // leaves both the row label and the matching boolean unchanged.
                int score = 0;
                if (accountSafeInfo.authFlag.equals("1")) {
                    realnameSet = true;
                    realnameItem.setRightText("已认证");
                    score += 25;
                }
                if (accountSafeInfo.authFlag.equals("0")) {
                    realnameSet = false;
                    realnameItem.setRightText("立即认证");
                }
                if (accountSafeInfo.avatarFlag.equals("1")) {
                    avatarSet = true;
                    headsetItem.setRightText("已设置");
                    score += 25;
                }
                if (accountSafeInfo.avatarFlag.equals("0")) {
                    avatarSet = false;
                    headsetItem.setRightText("立即设置");
                }
                if (accountSafeInfo.gestureFlag.equals("1")) {
                    gestureSet = true;
                    gesturePasswordItem.setRightText("已设置");
                    score += 25;
                }
                if (accountSafeInfo.gestureFlag.equals("0")) {
                    gestureSet = false;
                    gesturePasswordItem.setRightText("立即设置");
                }
                // An empty or "0" device count adds nothing and leaves the device row label as it
                // was.
                if (StringUtil.isNotEmpty(accountSafeInfo.deviceCount) && !accountSafeInfo.deviceCount.equals("0")) {
                    score += 25;
                    phoneDeviceManagerItem.setRightText(accountSafeInfo.deviceCount + "部设备已授权");
                }
                // A non-zero server score replaces the summed one; the local sum is kept only when
                // the server sends 0.
                if (Integer.parseInt(accountSafeInfo.score) != 0) {
                    score = Integer.parseInt(accountSafeInfo.score);
                }
                String userId = ApplicationEx.getInstance().session.currentUser.userId;

                if (!TextUtils.isEmpty(userId)) {
                    if (!TextUtils.isEmpty(userId)) {
                        // Deleting before inserting keeps at most one cached row per user; the
                        // context column receives the raw server score string.
                        safeCheckDao.database.delete("safecheck_info", "user_id = ? ", new String[]{userId});
                    }
                    ContentValues newValues = new ContentValues();
                    newValues.put("user_id", userId);
                    newValues.put("context", accountSafeInfo.score);
                    safeCheckDao.database.insert("safecheck_info", null, newValues);
                }

                // The network is checked again because it may have dropped while the request was
                // in flight.
                if (DeviceUtil.isNetworkAvailable(SafeCheckActivity.this.context)) {
                    // Only exactly 25, 50, 75 or 100 change the display. A server score of, say,
                    // 60 leaves the previous display untouched.
                    switch (score) {
                        case 25:
                            animateScore(25);
                            scoreText.setText("分");
                            percentText.setVisibility(View.VISIBLE);
                            stateText.setText("账户安全防护较弱,请尽快提升安全等级");
                            stateText.setTextColor(getResources().getColor(R.color.color_orange_f69e13));
                            break;
                        case 50:
                            animateScore(50);
                            scoreText.setText("分");
                            percentText.setVisibility(View.VISIBLE);
                            stateText.setText("账户安全防护较弱,请尽快提升安全等级");
                            stateText.setTextColor(getResources().getColor(R.color.color_orange_f69e13));
                            break;
                        case 75:
                            animateScore(75);
                            scoreText.setText("分");
                            percentText.setVisibility(View.VISIBLE);
                            stateText.setText("成绩不错,请继续提升安全等级");
                            stateText.setTextColor(getResources().getColor(R.color.color_orange_f69e13));
                            break;
                        case 100:
                            // A full score replaces the progress ring and labels with the
                            // full-score image.
                            scoreProgressBar.setVisibility(View.INVISIBLE);
                            scoreText.setVisibility(View.INVISIBLE);
                            percentText.setVisibility(View.INVISIBLE);
                            fullScoreImage.setVisibility(View.VISIBLE);
                            stateText.setText("账户非常安全，请继续保持哦");
                            stateText.setTextColor(getResources().getColor(R.color.color_green_62c904));
                            break;
                    }
                } else {
                    stateText.setText(userAccount);
                }
            }

            @Override
            public final void onFailure(BaseException exception) {
                super.onFailure(exception);
                showOfflineState();
            }
        };
        businessResponseHandler.canceledOnTouchOutside = true;
        // The request carries the gesture flag computed in the last onAppResume.
        AccountSafeRequest.createSecurityCheckRequest(gestureFlagValue).execute(businessResponseHandler);
    }

    /**
     * Sets only the target and a listener; the bar reports each step, and the listener copies it
     * into percentText through handler. A reported progress of 0 shows the target instead, so
     * animateScore(75) reporting 0 displays 75.
     */
    final void animateScore(final int score) {
        scoreProgressBar.targetProgress = score;
        scoreProgressBar.onProcessListener = new RoundProgressBar.OnProcessListener() {
            @Override
            public final void onProgress(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != 0) {
                            percentText.setText(String.valueOf(progress));
                        } else {
                            percentText.setText(score + "");
                        }
                    }
                });

            }
        };
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }



}
