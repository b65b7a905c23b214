/*
 * Holds the pre-order's "data" object as Gson fills it from the field names. It carries the
 * order's ids and retry settings, the user and session, and the wallet's balance in genies and in
 * money. There are getters only, so every value comes from the parsed JSON. Fields missing there
 * stay zero, false or null.
 */
package com.prinevia.sdk;

import java.io.Serializable;

/**
 * The pre-ordered order with its user and wallet. Wallet amounts are counted in genies.
 */
public class PreOrderData implements Serializable {

	private String cyOrderId;
	private String operateId;
	private int isCpDeal;
	private boolean questionnaireEnabled;
	private int successRetryTimes;
	private int failRetryTimes;
	private long queryTimeMillis;
	private String userId;
	private String userName;
	private String userType;
	/**
	 * userLevel is a boolean, yet its getter is named getUserLevel rather than isUserLevel; Gson
	 * still maps it by the field name.
	 */
	private boolean userLevel;
	private String sessionId;
	private boolean tempUser;
	private String channelType;
	private double genies;
	private double cents;
	private double geniesPrice;
	private int minimumGenies;
	/**
	 * Both flags come straight from the server, and nothing in this class derives them.
	 */
	private boolean balanceCombinable;
	private boolean creditCardDisabled;

	public String getCyOrderId() {
		return cyOrderId;
	}

	public String getOperateId() {
		return operateId;
	}

	public int getIsCpDeal() {
		return isCpDeal;
	}

	public boolean isQuestionnaireEnabled() {
		return questionnaireEnabled;
	}

	public int getSuccessRetryTimes() {
		return successRetryTimes;
	}

	public int getFailRetryTimes() {
		return failRetryTimes;
	}

	public long getQueryTimeMillis() {
		return queryTimeMillis;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserType() {
		return userType;
	}

	public boolean getUserLevel() {
		return userLevel;
	}

	public String getSessionId() {
		return sessionId;
	}

	public boolean isTempUser() {
		return tempUser;
	}

	public String getChannelType() {
		return channelType;
	}

	/** The genies in the user's wallet. */
	public double getGenies() {
		return genies;
	}

	/** The money value of the wallet, in the order's currency. */
	public double getCents() {
		return cents;
	}

	/** The order's price in genies. */
	public double getGeniesPrice() {
		return geniesPrice;
	}

	public int getMinimumGenies() {
		return minimumGenies;
	}

	public boolean isBalanceCombinable() {
		return balanceCombinable;
	}

	public boolean isCreditCardDisabled() {
		return creditCardDisabled;
	}
}
