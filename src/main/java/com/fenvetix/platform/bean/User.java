/*
 * Plain data for a user, filled from a login response JSON; a no-argument constructor is also
 * provided.
 */
package com.fenvetix.platform.bean;

import org.json.JSONObject;

/**
 * The logged-in user as the login response (common/login.do) gives it and t_user keeps it.
 */
public class User {

	public String userId;
	public String loginName;
	public String mobileNumber;
	public String customerName;
	public String gesturePassword;
	public boolean isLogin;
	public boolean agreedProtocol;
	public boolean deviceAuthorized;
	public boolean authFlag;
	public boolean realNameAuthenticated;
	public boolean hasPayPassword;
	public boolean hasSecurityQuestion;
	public boolean noPasswordEnabled;
	public double noPasswordAmount;
	public boolean showUserName;

	public User() {
	}

	public User(JSONObject json) {
		userId = json.optString("UserId");
		loginName = json.optString("LoginName");
		// Without a Mobile key, the login name is used as the mobile number.
		mobileNumber = json.optString("Mobile", loginName);
		customerName = json.optString("CustomerName");
		// The gesture password is always empty when built from JSON; SaveUserLoginInfo puts back a
		// gesture already stored for the user.
		gesturePassword = "";
		// Each flag is true only for the exact string "1"; a missing key, "0" or "true" all give
		// false.
		agreedProtocol = "1".equals(json.optString("AgreeProtocol"));
		deviceAuthorized = "1".equals(json.optString("DeviceAuth"));
		authFlag = "1".equals(json.optString("AuthFlag"));
		realNameAuthenticated = "1".equals(json.optString("RealNameAuth"));
		hasPayPassword = "1".equals(json.optString("PayPwdSet"));
		hasSecurityQuestion = "1".equals(json.optString("PayPwdQuestionSet"));
		noPasswordEnabled = "1".equals(json.optString("NoPwdPay"));
		// A missing or non-numeric amount gives 0.
		noPasswordAmount = json.optDouble("NoPwdPayAmount", 0);
		showUserName = "1".equals(json.optString("ShowUserName"));
	}
}
