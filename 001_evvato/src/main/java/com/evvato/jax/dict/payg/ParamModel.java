/*
 * Plain setter-and-getter holder; all values are text except channel, which is a
 * UserClient.Channel enum.
 */
package com.evvato.jax.dict.payg;

import com.evvato.jax.dict.UserClient;

/**
 * The payment details sent with an IBS kiosk payment capture (or failure) to the offsite server.
 */
public class ParamModel {

	private String trackId;
	private String payId;
	private String docId;
	/**
	 * Amount as text, passed along exactly as set with no parsing or formatting here.
	 */
	private String amount;
	private String product;
	/**
	 * Country id as text; nothing here ties it to the Tenant enum or its codes.
	 */
	private String applicationCountryId;
	private String userName;
	/**
	 * Typed as UserClient.Channel, whose only constant is KIOSK, so null or KIOSK are the only
	 * values it can hold.
	 */
	private UserClient.Channel channel;
	/**
	 * Token kept as given; nothing here validates, hides or expires it.
	 */
	private String sourceToken;
	/**
	 * Version as free text, copied as set.
	 */
	private String adaptorVersion;

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getApplicationCountryId() {
		return applicationCountryId;
	}

	public void setApplicationCountryId(String applicationCountryId) {
		this.applicationCountryId = applicationCountryId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public UserClient.Channel getChannel() {
		return channel;
	}

	public void setChannel(UserClient.Channel channel) {
		this.channel = channel;
	}

	public String getSourceToken() {
		return sourceToken;
	}

	public void setSourceToken(String sourceToken) {
		this.sourceToken = sourceToken;
	}

	public String getAdaptorVersion() {
		return adaptorVersion;
	}

	public void setAdaptorVersion(String adaptorVersion) {
		this.adaptorVersion = adaptorVersion;
	}

}
