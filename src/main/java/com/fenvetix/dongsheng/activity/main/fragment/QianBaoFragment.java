/*
 * Shows the signed-in user's wallet: name, balance, bank card and gift counts, avatar, and a set
 * of action rows. Row titles and launch ids come from the mywallet config, matched to rows by
 * index. Clicks launch the id stored in each row's tag through BusinessLauncher. On resume, the
 * wallet summary and the avatar are each fetched from the server unless fetched within the last 20
 * seconds, tracked under separate preference keys. Server results update the String fields, and
 * refreshViews renders them.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.HttpResoponseHandler;
import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.dongsheng.activity.setting.UserPhotoSetting;
import com.fenvetix.dongsheng.bll.business.qianbao.WalletRequest;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.dongsheng.datadefine.Business;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.paypwd.PayPwdProcess;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.component.SingleLineTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QianBaoFragment extends BaseFragment {

  private TextView userNameView;
  private TextView moneyView;
  private CircleImageView photoView;
  private ImageView vipView;

  private SingleLineTextView withdrawView;

  private SingleLineTextView myCardsView;

  private SingleLineTextView hongbaoView;

  private ImageView qrCodeView;

  /**
   * Businesses parsed from the mywallet config in config order. Entry i gives the title and tag of
   * actionViews entry i, and the last entry gives the QR code view's tag.
   */
  private ArrayList walletItems;

  /**
   * Action rows in the fixed order recharge, withdraw, transfer, record, cards, gift; this order
   * must match the order of the config entries.
   */
  private ArrayList actionViews;

  private UserPhotoSetting photoSetting;

  /**
   * Session user taken in onCreateView; its mobile number is the key of the locally saved avatar
   * bitmap.
   */
  User user;

  /**
   * CreateTime from the latest avatar response, kept as a field so the download handlers can store
   * it to preferences after a successful download.
   */
  String createTime;

  /**
   * Stays empty until a wallet query succeeds, and refreshViews skips the balance text while it is
   * empty.
   */
  String balance = "";

  /**
   * Counts arrive from the server as strings and are parsed only on click, where empty or
   * unparseable text counts as zero.
   */
  String cardCount = "0";

  String giftCount = "0";
  private JSONArray walletConfig;

  private MainActivity mainActivity;
  ProgressBar progressBar;
  /**
   * Preference keys whose values hold the last fetch time in milliseconds as a string; see
   * isFetchedRecently.
   */
  private final String avatarIntervalKey = "AvatarIntervalTime";
  private final String userInfoIntervalKey = "UserInfoIntervalTime";


  @Override
  public final void configureNavigationBar(NavigationBar navigationBar) {
    // A null bar falls back to the activity's own navigation bar, which is the same bar onResume
    // passes in.
    if (navigationBar == null) {
      navigationBar = ((MainActivity) getActivity()).navigationBar;
    }

    if (navigationBar != null) {
      navigationBar.setActionButtonVisibility(View.GONE);
      navigationBar.setBackButtonVisibility(View.GONE);
      navigationBar.setTitle("我的钱包");
    }
  }

  @Override
  public final void configureNavigationItem(NavigationBar$NavigationBarItem navigationBarItem) {

  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mainActivity = (MainActivity) getActivity();
    View view = inflater.inflate(R.layout.fragment_qianbao, container, false);

    progressBar = (ProgressBar) view.findViewById(R.id.ui_id_progressBar);

    // 充值&账号余额
    SingleLineTextView rechargeView =
        (SingleLineTextView) view.findViewById(R.id.id_chognzhi);

    // 提现
    withdrawView = (SingleLineTextView) view.findViewById(R.id.id_tixian);
    // Hidden, but still listed in actionViews so the index pairing with the config stays aligned.
    withdrawView.setVisibility(View.GONE);

    // 转账
    SingleLineTextView transferView =
        (SingleLineTextView) view.findViewById(R.id.id_zhuanchu);

    // 交易记录
    SingleLineTextView recordView =
        (SingleLineTextView) view.findViewById(R.id.id_record);

    // 我的银行卡
    myCardsView = (SingleLineTextView) view.findViewById(R.id.id_my_cards);

    // 红包
    hongbaoView = (SingleLineTextView) view.findViewById(R.id.id_hongbao);

    rechargeView.setOnClickListener(this);
    withdrawView.setOnClickListener(this);
    transferView.setOnClickListener(this);
    recordView.setOnClickListener(this);
    myCardsView.setOnClickListener(this);
    hongbaoView.setOnClickListener(this);

    // Must be filled before loadWalletItems runs, since that method walks this list.
    actionViews = new ArrayList<SingleLineTextView>();
    actionViews.add(rechargeView);
    actionViews.add(withdrawView);
    actionViews.add(transferView);
    actionViews.add(recordView);
    actionViews.add(myCardsView);
    actionViews.add(hongbaoView);

    userNameView = (TextView) view.findViewById(R.id.id_user_name);
    moneyView = (TextView) view.findViewById(R.id.id_money);
    photoView = (CircleImageView) view.findViewById(R.id.id_photo);
    vipView = (ImageView) view.findViewById(R.id.id_vip);
    qrCodeView = (ImageView) view.findViewById(R.id.id_qcode);
    qrCodeView.setOnClickListener(this);

    photoView.setOnClickListener(this);
    moneyView.setOnClickListener(this);
    // The balance becomes clickable only after a failed query, so that a tap retries it.
    moneyView.setClickable(false);

    loadWalletItems();

    user = ApplicationEx.getInstance().session.currentUser;
    photoSetting = UserPhotoSetting.newInstance(getActivity(), R.id.id_root_layout);

    // Shows any avatar saved earlier, before the network answers.
    Bitmap bitmap = ImageUtil.loadBitmap(getActivity(), user.mobileNumber);
    if (bitmap != null) {
      photoView.setImageBitmap(bitmap);
    }


    // The first render uses the session user and the default counts; requestWalletInfo replaces
    // them with server data.
    refreshViews();

    return view;
  }


  final void refreshViews() {

    // A non-numeric name longer than five characters is cut to five plus an asterisk, e.g.
    // "Abcdefgh" becomes "Abcde*". A numeric name is replaced by the mobile grouped 3-4-4 when the
    // mobile has 11 characters, e.g. "123 4567 8901". With no name, the mobile is shown, grouped
    // the same way when it has 11 characters.
    String mobile = user.mobileNumber;
    String username = user.customerName;

    if (StringUtil.isNotEmpty(username)) {
      if (!StringUtil.isNumeric(username)) {
        if (username.length() > 5) {
          username = username.substring(0, 5) + "*";
        }
      } else if (mobile.length() == 11) {
        username =
            mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " "
                + mobile.substring(7, 11);
      }
      userNameView.setText(username);
    } else {
      if (mobile.length() == 11) {
        mobile =
            mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " "
                + mobile.substring(7, 11);
      }
      userNameView.setText(mobile);
    }

    if (StringUtil.isNotEmpty(balance)) {
      moneyView.setText("余额：" + balance + " 元");
    }

    myCardsView.setRightText(cardCount + " 张");

    hongbaoView.setRightText(giftCount + " 个");
  }

  private void loadWalletItems() {
    walletItems = new ArrayList<Business>();
    // The progress dialog is shown and dismissed around synchronous config parsing.
    DialogController.getInstance().showProgress(getActivity(), "");
    walletConfig = ConfigFileManager.getInstance()
        .loadConfig("mywallet").optJSONArray("config");

    int size = walletConfig.length();

    for (int i = 0; i < size; i++) {
      Business business = new Business(walletConfig.optJSONObject(i));
      walletItems.add(business);
    }

    // The config needs at least one entry per row in actionViews, six in all, in row order; get(i)
    // throws otherwise.
    for (int i = 0; i < actionViews.size(); i++) {
      SingleLineTextView singleLineTextView = (SingleLineTextView) actionViews.get(i);
      singleLineTextView.setTitle(((Business) walletItems.get(i)).name);
      singleLineTextView.setTag(((Business) walletItems.get(i)).id);
    }

    DialogController.getInstance().dismiss();

    // The QR code view launches the id of the last config entry.
    qrCodeView.setTag(((Business) walletItems.get(walletItems.size() - 1)).id);
  }


  /**
   * Called from onResume when a fetch is due and from a tap on the balance; both result handlers
   * hide progressBar.
   */
  private void requestWalletInfo() {
    LogUtil.log();
    WalletRequest.queryWalletInfo().execute(
        new BusinessResponseHandler(getActivity()) {
          @Override
          public void onSuccess(JSONObject jsonObject) {
            super.onSuccess(jsonObject);
            progressBar.setVisibility(View.GONE);
            String name = jsonObject.optString("UserName");
            // A non-empty server name is shown and persisted on the session user through UserDao.
            // The refreshViews call below then re-renders the name from the user field with the
            // display rules.
            if (StringUtil.isNotEmpty(name)) {
              userNameView.setText(name);
              User user = ApplicationEx.getInstance().session.currentUser;
              user.customerName = name;
              UserDao.getInstance().saveUser(user);
            }

            balance = StringUtil.formatAmount(jsonObject
                .optString("WalletBalance"));
            cardCount = jsonObject.optString("BankCardCount");
            giftCount = jsonObject.optString("GiftNum");
            refreshViews();

            moneyView.setClickable(false);
          }

          @Override
          public void onFailure(BaseException exception) {
            super.onFailure(exception);
            progressBar.setVisibility(View.GONE);
            // Clearing the stored time makes the next onResume query again instead of waiting out
            // the 20 seconds.
            LklPreferences.getInstance().putString(userInfoIntervalKey, "");
            moneyView.setText("查询余额失败,点击重试");
            // Enables tap-to-retry through onViewClick.
            moneyView.setClickable(true);
          }
        });
  }

  @Override
  public void onResume() {
    super.onResume();
    AVAnalytics.onFragmentStart(StatisticManager.pageNames.get("QianBaoFragment"));
    // Fills mainActivity here when onCreateView has not set it.
    if (mainActivity == null) {
      mainActivity = (MainActivity) getActivity();
    }
    configureNavigationBar(mainActivity.navigationBar);
    // A check that returns false also stamps the current time, so a fetch started here blocks
    // another for 20 seconds.
    if (!isFetchedRecently(userInfoIntervalKey)) {
      requestWalletInfo();
    }

    if (!isFetchedRecently(avatarIntervalKey)) {
      LogUtil.log();
      WalletRequest.queryAvatar(user.userId).execute(
          new BusinessResponseHandler(getActivity()) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
              super.onSuccess(jsonObject);
              String avatarUrl = jsonObject.optString("URL");
              createTime = jsonObject.optString("CreateTime");

              // A CreateTime matching the stored one means the server avatar is unchanged, so the
              // saved bitmap is used and a download happens only when none is saved. A different
              // CreateTime downloads the URL whenever it is non-empty.
              if (LklPreferences.getInstance().getString("CreateTime")
                  .equals(createTime)) {

                Bitmap bitmap = ImageUtil.loadBitmap(QianBaoFragment.this.getActivity(), user.mobileNumber);
                if (bitmap != null) {
                  LogUtil.log();
                  photoView.setImageBitmap(bitmap);
                } else {
                  LogUtil.log();
                  if (StringUtil.isNotEmpty(avatarUrl)) {
                    HttpRequest request = HttpRequest.create(null,
                        ERequestDataType.BINARY,
                        ERequestMethod.GET);
                    request.url = avatarUrl;
                    request.execute(new HttpResoponseHandler() {
                      @Override
                      public void onSuccess(byte[] bytes) {
                        super.onSuccess(bytes);
                        if (bytes != null) {
                          Bitmap bitmap = BitmapFactory.decodeByteArray(
                              bytes, 0, bytes.length);
                          // Saving the bitmap under the mobile number and then storing CreateTime
                          // lets later resumes skip the download.
                          ImageUtil.saveBitmap(QianBaoFragment.this.getActivity(), user.mobileNumber,
                              bitmap);

                          LklPreferences.getInstance().putString(
                              "CreateTime", createTime);

                          photoView.setImageBitmap(bitmap);
                        }
                      }

                      @Override
                      public void onFailure(BaseException exception) {
                        super.onFailure(exception);
                        // On download failure the saved bitmap, if any, is the fallback.
                        Bitmap bitmap = ImageUtil.loadBitmap(QianBaoFragment.this.getActivity(), user.mobileNumber);
                        if (bitmap != null) {
                          LogUtil.log();
                          photoView.setImageBitmap(bitmap);
                        }
                      }
                    });
                  }
                }
              } else {
                LogUtil.log();
                if (StringUtil.isNotEmpty(avatarUrl)) {
                  HttpRequest request = HttpRequest.create(null,
                      ERequestDataType.BINARY,
                      ERequestMethod.GET);
                  request.url = avatarUrl;
                  request.execute(new HttpResoponseHandler() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                      super.onSuccess(bytes);
                      if (bytes != null) {
                        Bitmap bitmap = BitmapFactory
                            .decodeByteArray(bytes, 0,
                                bytes.length);
                        ImageUtil.saveBitmap(QianBaoFragment.this.getActivity(), user.mobileNumber,
                            bitmap);
                        LklPreferences.getInstance().putString(
                            "CreateTime", createTime);
                        photoView.setImageBitmap(bitmap);
                      }
                    }

                    @Override
                    public void onFailure(BaseException exception) {
                      super.onFailure(exception);
                      Bitmap bitmap = ImageUtil.loadBitmap(QianBaoFragment.this.getActivity(), user.mobileNumber);
                      if (bitmap != null) {
                        LogUtil.log();
                        photoView.setImageBitmap(bitmap);
                      }
                    }
                  });
                }
              }
            }

            @Override
            public void onFailure(BaseException exception) {
              super.onFailure(exception);
              // If the avatar query itself fails, the saved bitmap is shown when one exists.
              Bitmap bitmap = ImageUtil.loadBitmap(QianBaoFragment.this.getActivity(), user.mobileNumber);
              if (bitmap != null) {
                LogUtil.log();
                photoView.setImageBitmap(bitmap);
              }
            }
          });
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    AVAnalytics.onFragmentEnd(StatisticManager.pageNames.get("QianBaoFragment"));
  }

  /**
   * 刷新间隔限制
   */
  private static boolean isFetchedRecently(String intervalKey) {
    // Returns true only when a stored time exists and differs from now by 1 to 20000 ms in either
    // direction. For example, a time stored 1000 ms ago gives true and keeps the stored time,
    // while one stored 25000 ms ago gives false and stores now. No stored time makes the interval
    // 0, which stores now and returns false, so the first call fetches.
    String nowTimeStr = System.currentTimeMillis() + "";

    String cacheTimeStr = LklPreferences.getInstance().getString(intervalKey);
    if (StringUtil.isEmpty(cacheTimeStr)) {
      cacheTimeStr = nowTimeStr;
    }
    long interval = Long.parseLong(nowTimeStr) - Long.parseLong(cacheTimeStr);
    boolean isFetched = Math.abs(interval) <= 20000;
    if (!isFetched) {
      LklPreferences.getInstance().putString(intervalKey, nowTimeStr);
    }
    // Zero covers both a missing stored value and a stored time equal to now, and both count as
    // not fetched.
    if (interval == 0) {
      LklPreferences.getInstance().putString(intervalKey, nowTimeStr);
      isFetched = false;
    }

    return isFetched;
  }


  @Override
  public final void onViewClick(View view) {
    super.onViewClick(view);
    switch (view.getId()) {
      case R.id.id_photo: {
        this.photoSetting.showPhotoChooser();
        break;
      }
      case R.id.id_money: {
        moneyView.setText(R.string.balance_querying);
        requestWalletInfo();
        break;
      }
      // These rows need a pay password and a security question. Without a password the setup flow
      // starts; with a password but no question the user is prompted. Only when both exist is the
      // row's id launched.
      case R.id.id_chognzhi:
      case R.id.id_tixian:
      case R.id.id_zhuanchu: {
        if (ApplicationEx.getInstance().session.currentUser.hasPayPassword) {
          if (!ApplicationEx.getInstance().session.currentUser.hasSecurityQuestion) {
            PayPwdProcess.promptSetSecurityQuestion(getActivity(),
                getString(R.string.wallet_question_prompt));
            return;
          }
        } else {
          PayPwdProcess
              .startSetPayPassword(getActivity());
          return;
        }

        BusinessLauncher.launchWithContext(getActivity(),
            (String) view.getTag());
        break;
      }
      case R.id.id_my_cards: {

        // An empty or unparseable cardCount counts as zero, and zero cards launches the fixed
        // shortcutsign business instead of the row's id.
        int count = 0;
        try{
          if (StringUtil.isNotEmpty(cardCount)) {
            count = Integer.parseInt(StringUtil.trim(cardCount));
          }
        }catch (Exception e){

        }

        if(count==0){
          BusinessLauncher.launchWithContext(getActivity(),
              "shortcutsign");
        }else{
          BusinessLauncher.launchWithContext(getActivity(),
              (String) view.getTag());
        }


        break;
      }
      case R.id.id_hongbao: {

        // Zero gifts, including an empty or unparseable giftCount, shows a toast instead of
        // launching.
        int count = 0;
        try{
          if (StringUtil.isNotEmpty(giftCount)) {
            count = Integer.parseInt(StringUtil.trim(giftCount));
          }
        }catch (Exception e){

        }

        if(count==0){
          ToastUtil
              .showToast(getActivity(),
                  getString(R.string.wallet_no_hongbao));
        }else{
          BusinessLauncher.launchWithContext(getActivity(),
              (String) view.getTag());
        }


        break;
      }
      case R.id.id_record:
      case R.id.id_qcode: {
        // These tags were set in loadWalletItems from the config.
        BusinessLauncher.launchWithContext(getActivity(),
            (String) view.getTag());
        break;
      }

    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    try {
      // Passes the photo chooser's result to photoSetting together with the mobile number and the
      // avatar view. Any exception thrown there is caught, so the super call still runs.
      this.photoSetting.handleActivityResult(requestCode, resultCode, intent, this.user.mobileNumber,
          this.photoView);

    } catch (Exception e) {

    }

    super.onActivityResult(requestCode, resultCode, intent);
  }
}
