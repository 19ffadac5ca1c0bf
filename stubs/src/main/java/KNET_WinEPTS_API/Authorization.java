/*
 * Stand-in for KNET_WinEPTS_API.Authorization of the KNET WinEPTS client library: the request a POS sends to the
 * card terminal (message code, operation code: 176 purchase, 178 void, 184 pinpad init; amount in thousandths).
 * JDK only.
 */
package KNET_WinEPTS_API;

public class Authorization {

	private int msgCode;
	private int purchaseAmount;
	private int operationCode;
	private String cashierNumber;
	private String receiptNumber;

	public int getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(int msgCode) {
		this.msgCode = msgCode;
	}

	public int getPurchaseAmount() {
		return purchaseAmount;
	}

	public void setPurchaseAmount(int purchaseAmount) {
		this.purchaseAmount = purchaseAmount;
	}

	public int getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(int operationCode) {
		this.operationCode = operationCode;
	}

	public String getCashierNumber() {
		return cashierNumber;
	}

	public void setCashierNumber(String cashierNumber) {
		this.cashierNumber = cashierNumber;
	}

	public String getReceiptNumber() {
		return receiptNumber;
	}

	public void setReceiptNumber(String receiptNumber) {
		this.receiptNumber = receiptNumber;
	}
}
