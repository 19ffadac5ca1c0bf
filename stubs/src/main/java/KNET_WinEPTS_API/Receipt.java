/*
 * Stand-in for KNET_WinEPTS_API.Receipt of the KNET WinEPTS client library: the terminal's answer to the last
 * authorization, with the public fields the callers read (amount in thousandths as text, approval code, date and
 * time, error code and description: 0 and empty when approved). JDK only.
 */
package KNET_WinEPTS_API;

public class Receipt {

	public int msgLength;
	public int msgCode;
	public int posID;
	public byte currencyType;
	public String amount;
	public byte typeOfPrint;
	public String storeCode;
	public String terminalCode;
	public String transID;
	public String authorizationCode;
	public String receiptDate;
	public String receiptTime;
	public int panLength;
	public String pan;
	public int receiptLength;
	public String receiptData;
	public int extraDataLength;
	public String extraData;
	public int errorCode;
	public String errorDescription;
	public byte[] CRC;

	@Override
	public String toString() {
		return "Receipt[msgCode=" + msgCode + ", amount=" + amount + ", authorizationCode=" + authorizationCode
				+ ", transID=" + transID + ", date=" + receiptDate + " " + receiptTime + ", errorCode=" + errorCode
				+ ", errorDescription=" + errorDescription + "]";
	}
}
