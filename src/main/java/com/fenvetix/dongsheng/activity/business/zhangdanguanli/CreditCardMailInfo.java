/*
 * Serializable holder of a mail sender's name and address, both defaulting empty.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import java.io.Serializable;

/**
 * @description 邮箱接入的基本信息
 */
public class CreditCardMailInfo implements Serializable {

	String senderName = "";
	String senderEmail = "";
}
