/*
 * Drives a card-payment pin pad for a kiosk, turns its raw Receipt records into IPosReceipt
 * objects, and writes the outcome to a cash machine log. A health check and a payment flow both
 * start the pad with PinpadInit and then read a Receipt. Both go through convertIPosToReceipt,
 * which scales the terminal's thousandths amount to a three-decimal string. The payment flow turns
 * the pad's blinker on through IbsKioskTransactionManager, sends the payment, and sets the error,
 * transaction, machine and money status fields on the returned receipt, whatever the outcome.
 * Callers persist the result with saveKioskIposLogs.
 */
package com.evvato.jax.manager;

import KNET_WinEPTS_API.Receipt;

import com.evvato.jax.dict.ResponseCodeIPOS;
import com.evvato.jax.dict.payg.IPosReceipt;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.service.CashMachineLoggger;
import com.evvato.jax.service.AmxWinEPTS_Wrapper;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class IbsKioskIposTrnxManager {

	/**
	 * Only the info level is used for device progress and failures.
	 */
	private static final Logger logger = Logger.getLogger(IbsKioskIposTrnxManager.class);

	@Autowired
	CashMachineLoggger cashMachineLoggger;

	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;

	
	/**
	 * Returns TRUE only when the pad initialises and returns a non-empty Receipt without a
	 * reported error. A nonzero error code with an empty description still counts as working,
	 * because both conditions must hold to fail. Any exception is logged and yields FALSE, so
	 * callers never see a throw from here.
	 */
	public Boolean validateIposMachineStatus() {
		
		Boolean status = Boolean.FALSE;
		IPosReceipt iposReceipt = null;
		
		try {

			AmxWinEPTS_Wrapper API = new AmxWinEPTS_Wrapper();
			logger.info("Ipos PinpadInit intialized");
			// PinpadInit is static and must run before getReceipt, so the receipt read next
			// reflects the initialisation result.
			AmxWinEPTS_Wrapper.PinpadInit();
			logger.info("Ipos PinpadInit success");
			logger.info("Ipos machine access check");
			Receipt receiptInt = API.getReceipt();
			if (ArgUtil.isEmpty(receiptInt)) {
				logger.info("Ipos machine access check failed");
			} else {
				logger.info("Ipos machine access received response : " + receiptInt);
				iposReceipt = this.convertIPosToReceipt(receiptInt);
				int errorcode = iposReceipt.getErrorCode();
				String errorDesc = iposReceipt.getErrorDescription();
				// Example: errorCode 5 with description "X" fails; errorCode 5 with an empty
				// description sets status TRUE.
				if (errorcode != 0 && !ArgUtil.isEmpty(errorDesc)) {
					logger.info("Ipos machine access received response failed : errorcode : " + errorcode
							+ " errorDesc : " + errorDesc);
				} else {
					status = Boolean.TRUE;
				}

			}
		} catch (Exception e) {
			logger.info("iPosKioskTransaction() Method" + e.getMessage());
		}
		return status;
	}

	
	/**
	 * Runs one payment and always returns a receipt whose status fields describe the outcome, with
	 * exceptions inside the try turned into a declined receipt. The steps are: blinker on, pin pad
	 * init, init receipt check, Payment, result receipt check, blinker off.
	 */
	public IPosReceipt iPosKioskTransaction(KioskApplicationDetailsDto kioskApplicationDetailsDto) {

		int errorcode = 0;
		String errorDesc = null;
		// Parsed before the try block, so a null or non-numeric amount throws to the caller and
		// the blinker is never turned on.
		BigDecimal amount = new BigDecimal(kioskApplicationDetailsDto.getAmount());
		String customerId = kioskApplicationDetailsDto.getCustomerId();
		String payId = kioskApplicationDetailsDto.getPaymentId();

		// Pre-created so the catch block always has a receipt to mark, even when a failure happens
		// before any conversion.
		IPosReceipt iposReceipt = new IPosReceipt();
		try {

			AmxWinEPTS_Wrapper API = new AmxWinEPTS_Wrapper();
			
			KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
			cashMachineModel.setReferenceId(kioskApplicationDetailsDto.getReferenceId());
			// Blinker on with a 120 timeout; the matching off call below uses "0" and "5".
			cashMachineModel.setBlinkerStatus("1");
			cashMachineModel.setTimeOut("120");
			ibsKioskTransactionManager.iposBlinker(kioskApplicationDetailsDto, cashMachineModel);

			logger.info("Ipos PinpadInit intialized");
			AmxWinEPTS_Wrapper.PinpadInit();
			logger.info("Ipos machine access check");

			Receipt receiptInt = API.getReceipt();

			// No response from the pad after init is reported as IPOS_NOT_WORKING with error code
			// 0, and no payment is attempted.
			if (ArgUtil.isEmpty(receiptInt)) {
				iposReceipt.setPayId(payId);
				iposReceipt.setErrorCode(errorcode);
				iposReceipt.setErrorDescription(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
				iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
				iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
				iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_NOT_WORKING.name());
				iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());
				logger.info("Ipos machine access check failed" + ResponseCodeIPOS.FAIL_INTIT_PIN_PAD.name());
			} else {
				logger.info("Ipos machine access received response : " + receiptInt);
				iposReceipt = this.convertIPosToReceipt(receiptInt);
				if (iposReceipt != null) {
					iposReceipt.setPayId(payId);
					errorcode = iposReceipt.getErrorCode();
					errorDesc = iposReceipt.getErrorDescription();
					// An init error stops before Payment. Only iposError is set here, so the
					// remaining status fields keep whatever the conversion left in them.
					if (errorcode != 0 && !ArgUtil.isEmpty(errorDesc)) {
						iposReceipt.setIposError(ResponseCodeIPOS.NO_AMOUNT_PAID.name());
						logger.info("Ipos machine access received response failed : errorcode : " + errorcode
								+ " errorDesc : " + errorDesc + " : " + ResponseCodeIPOS.NO_AMOUNT_PAID.name());
					} else {

						logger.info("Ipos machine access check Success" + JsonUtil.toJson(receiptInt));
						logger.info("Ipos amount : " + amount);
						// the terminal takes the amount in thousandths
						BigDecimal payAmount = amount.multiply(new BigDecimal(1000));
						// Example: amount 12.345 becomes 12345.000, and intValue gives 12345. Any
						// fraction beyond three decimals is dropped, so 1.2345 is sent as 1234.
						int accAmount = payAmount.intValue();
						logger.info("Ipos payAmount : " + payAmount);
						logger.info("Ipos Payment intialized : accAmount : " + accAmount + " customerId : " + customerId);
						// Blocks on the terminal for the card and PIN step; the third argument is
						// passed as the fixed text "0".
						AmxWinEPTS_Wrapper.Payment(accAmount, customerId, "0");

						logger.info("Ipos Payment response check");
						// The same wrapper instance is read a second time; this receipt carries
						// the payment result rather than the init result.
						receiptInt = API.getReceipt();
						if (!ArgUtil.isEmpty(receiptInt)) {
							logger.info("Ipos Payment response : " + receiptInt);
							// Replaces the init receipt, so later status fields are set on the
							// payment result.
							iposReceipt = this.convertIPosToReceipt(receiptInt);
							iposReceipt.setPayId(payId);
							logger.info("Ipos iposReceipt out : " + JsonUtil.toJson(iposReceipt));

							// Checked first, so a receipt with no valid six-digit approval code is
							// declined even if its amount matches.
							if (this.isValidAuthorizationCode(receiptInt.authorizationCode)) {

								if (receiptInt.amount != null) {
									// Compares the raw terminal amount with accAmount, both in
									// thousandths, not the formatted amount on iposReceipt.
									// BigDecimal.equals also compares scale, so "12345" matches
									// 12345, but "12345.0" would not.
									if (new BigDecimal(receiptInt.amount).equals(new BigDecimal(accAmount))) {
										errorcode = iposReceipt.getErrorCode();
										errorDesc = iposReceipt.getErrorDescription();
										// A matching amount still fails when the terminal reports
										// a nonzero code together with a description.
										if (errorcode != 0 && !ArgUtil.isEmpty(errorDesc)) {
											iposReceipt.setErrorCode(errorcode);
											iposReceipt.setErrorDescription(errorDesc);
											iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
											iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
											iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
											iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());

											logger.info("Ipos Payment response failed : errorcode : " + errorcode
													+ " errorDesc : " + errorDesc + " : "
													+ ResponseCodeIPOS.TRANSACTION_DECLINED.name());
										} else {

											// Success clears the error fields and marks the
											// payment as pending, with money accepted, rather than
											// as captured.
											iposReceipt.setErrorCode(0);
											iposReceipt.setErrorDescription(null);
											iposReceipt.setIposError(null);
											iposReceipt.setTrnxStatus(ResponseCodeIPOS.IPOS_PAYMENT_PENDING.name());
											iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
											iposReceipt.setMoneyStatus(ResponseCodeIPOS.ACCEPT_MONEY.name());
											logger.info("Ipos insert pin success : " + iposReceipt.getReceiptData());
										}
									} else {
										// On an amount mismatch, the terminal's own error is
										// logged if it has one. Either way, the receipt is marked
										// AMOUNT_MISMATCH below.
										errorcode = iposReceipt.getErrorCode();
										errorDesc = iposReceipt.getErrorDescription();
										if (errorcode != 0 && !ArgUtil.isEmpty(errorDesc)) {
											logger.info("Ipos Payment response failed : errorcode : " + errorcode
													+ " errorDesc : " + errorDesc + " : "
													+ ResponseCodeIPOS.AMOUNT_MISMATCH.name());
										} else {
											logger.info(
													"Ipos Payment response failed : mismatch of amount for Customer Id : "
															+ customerId + " , amount paid  " + receiptInt.amount
															+ " should pay " + amount + " : "
															+ ResponseCodeIPOS.AMOUNT_MISMATCH.name());
										}
										iposReceipt.setErrorCode(errorcode);
										iposReceipt.setErrorDescription(errorDesc);
										iposReceipt.setIposError(ResponseCodeIPOS.AMOUNT_MISMATCH.name());
										iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
										iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
										iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());

										logger.info("Ipos Payment response failed : mismatch of amount for Customer Id : "
												+ customerId + " , amount paid  " + receiptInt.amount + " should pay "
												+ amount);
									}
								} else {

									// A receipt with a valid approval code but no amount is
									// treated as declined.
									errorcode = iposReceipt.getErrorCode();
									errorDesc = iposReceipt.getErrorDescription();
									if (errorcode != 0 && !ArgUtil.isEmpty(errorDesc)) {
										logger.info("Ipos Payment response failed : errorcode : " + errorcode
												+ " errorDesc : " + errorDesc + " : "
												+ ResponseCodeIPOS.TRANSACTION_DECLINED.name());
									} else {
										logger.info(
												"Ipos Payment response failed : no amount available for Customer Id : "
														+ customerId + " : "
														+ ResponseCodeIPOS.TRANSACTION_DECLINED.name());
									}
									iposReceipt.setErrorCode(errorcode);
									iposReceipt.setErrorDescription(errorDesc);
									iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
									iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
									iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
									iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());

									logger.info("Ipos Payment response failed : no amount available for Customer Id : "
											+ customerId);
								}

							} else {

								// Missing or invalid approval code: the terminal's error fields
								// are kept, and the transaction is marked declined.
								errorcode = iposReceipt.getErrorCode();
								errorDesc = iposReceipt.getErrorDescription();

								if (errorcode != 0 && !ArgUtil.isEmpty(errorDesc)) {
									logger.info("Ipos Payment response failed : errorcode : " + errorcode
											+ " errorDesc : " + errorDesc + " : "
											+ ResponseCodeIPOS.TRANSACTION_DECLINED.name());
								} else {
									logger.info(
											"Ipos Payment response failed : no approval number available for Customer Id : "
													+ customerId + " : " + ResponseCodeIPOS.TRANSACTION_DECLINED.name());
								}
								iposReceipt.setErrorCode(errorcode);
								iposReceipt.setErrorDescription(errorDesc);
								iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
								iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
								iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
								iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());

								logger.info("Ipos Payment response failed : no approval number available for Customer Id : "
										+ customerId);
							}

						} else {

							// No receipt after Payment is taken to mean that no card was inserted
							// or no PIN was entered. The init receipt is returned with failure
							// statuses and keeps its init fields.
							iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
							iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
							iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
							iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());

							logger.info(
									"Ipos Payment response check failed : no card is inserted or pin not entered by Customer Id : "
											+ customerId + " : " + ResponseCodeIPOS.TRANSACTION_DECLINED.name());

						}

					}
				} else {
					iposReceipt = new IPosReceipt();
					iposReceipt.setPayId(payId);
					iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
					iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
					iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
					iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());

					logger.info(
							"Ipos Payment response but failed to convert  : no card is inserted or pin not entered by Customer Id : "
									+ customerId + " : " + ResponseCodeIPOS.TRANSACTION_DECLINED.name());

				}

			}

			
			// A fresh model turns the blinker off on every non-exception path, including the early
			// init failures above.
			cashMachineModel = new KioskCashMachineModel();
			cashMachineModel.setReferenceId(kioskApplicationDetailsDto.getReferenceId());
			cashMachineModel.setBlinkerStatus("0");
			cashMachineModel.setTimeOut("5");
			ibsKioskTransactionManager.iposBlinker(kioskApplicationDetailsDto, cashMachineModel);

		} catch (Exception e) {
			// These statuses are set on whichever receipt was current when the exception was
			// thrown: the pre-created one, the init receipt, or the payment receipt.
			iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
			iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
			iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_NOT_WORKING.name());
			iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());

			KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
			cashMachineModel.setReferenceId(kioskApplicationDetailsDto.getReferenceId());
			cashMachineModel.setBlinkerStatus("0");
			cashMachineModel.setTimeOut("5");
			// If this blinker call throws as well, that exception leaves the method uncaught.
			ibsKioskTransactionManager.iposBlinker(kioskApplicationDetailsDto, cashMachineModel);

			logger.info("iPosKioskTransaction() Method" + e.getMessage());
		}
		return iposReceipt;
	}

	/**
	 * Copies every Receipt field into a new IPosReceipt and always returns a non-null result. The
	 * receiptInt argument must not be null, since its fields are read directly. String
	 * concatenation with "" turns a null reference field into the text null.
	 */
	public IPosReceipt convertIPosToReceipt(Receipt receiptInt) {

		IPosReceipt iposReceipt = new IPosReceipt();
		iposReceipt.setMsgLength(receiptInt.msgLength);
		iposReceipt.setMsgCode(receiptInt.msgCode + "");
		iposReceipt.setPostId(receiptInt.posID + "");
		iposReceipt.setCurrencyType(receiptInt.currencyType + "");

		if (receiptInt.amount != null) {

			// A zero amount is copied unchanged in its raw form. Any other amount is divided by
			// 1000 and formatted with exactly three decimals.
			if (new BigDecimal(receiptInt.amount).equals(new BigDecimal(0))) {
				iposReceipt.setAmount(receiptInt.amount);
			} else {
				// Example: raw "12345" becomes 12.345 and is formatted as "12.345". Raw "500"
				// becomes "0.500".
				BigDecimal amount = new BigDecimal(receiptInt.amount).divide(new BigDecimal(1000));
				// DecimalFormat uses the default locale, so the decimal separator follows the
				// JVM's locale settings.
				DecimalFormat df = new DecimalFormat("0.000");
				String amountFormated = df.format(amount);
				iposReceipt.setAmount(amountFormated);
			}
		}

		iposReceipt.setTypeOfPrint(receiptInt.typeOfPrint + "");
		iposReceipt.setStoreCode(receiptInt.storeCode);
		iposReceipt.setTerminalCode(receiptInt.terminalCode);
		iposReceipt.setTransId(receiptInt.transID);
		if (receiptInt.authorizationCode != null) {
			// Trimmed so that padded codes store cleanly; isValidAuthorizationCode trims the raw
			// value again on its own.
			iposReceipt.setAuthorizationCode(receiptInt.authorizationCode.trim());
		}

		iposReceipt.setReceiptDate(receiptInt.receiptDate);
		iposReceipt.setReceiptTime(receiptInt.receiptTime);
		iposReceipt.setPanLength(receiptInt.panLength + "");
		iposReceipt.setPan(receiptInt.pan + "");
		iposReceipt.setReceiptlength(receiptInt.receiptLength);
		iposReceipt.setReceiptData(receiptInt.receiptData);
		iposReceipt.setExtraDataLength(receiptInt.extraDataLength);
		iposReceipt.setExtraData(receiptInt.extraData);
		iposReceipt.setErrorCode(receiptInt.errorCode);
		iposReceipt.setErrorDescription(receiptInt.errorDescription);
		// Each CRC element is stored as its string form, and the list is left unset when CRC is
		// null.
		if (receiptInt.CRC != null) {
			List<String> crcList = new ArrayList<String>();
			for (int i = 0; i < receiptInt.CRC.length; i++) {
				crcList.add(receiptInt.CRC[i] + "");
			}
			iposReceipt.setCrc(crcList);
		}

		return iposReceipt;
	}

	/**
	 * Accepts exactly six digits after trimming and rejects codes made only of zeros. Examples: "
	 * 123456 " passes; "000000", "12345" and "12a456" fail; null or empty returns false.
	 */
	private boolean isValidAuthorizationCode(String authorizationCode) {
		if (ArgUtil.isEmpty(authorizationCode)) {
			return false;
		}
		String normalized = authorizationCode.trim();
		return normalized.matches("^\\d{6}$") && !normalized.matches("^[0]+$");
	}

	/**
	 * Builds one CashMachineLogs row from the request and the receipt, with key stored as the
	 * message description. Any failure, including a failed save, is printed and swallowed, so
	 * logging never interrupts the payment flow.
	 */
	public void saveKioskIposLogs(KioskApplicationDetailsDto kioskApplicationDetailsDto, IPosReceipt iposReceipt,
			String key) {

		try {

			String applicationCountryId = kioskApplicationDetailsDto.getApplicationCountryId();
			String companyId = kioskApplicationDetailsDto.getCompanyId();
			String branchCode = kioskApplicationDetailsDto.getBranchCode();
			String mUserName = kioskApplicationDetailsDto.getmUserName();
			String docFy = kioskApplicationDetailsDto.getDocFy();
			String docId = kioskApplicationDetailsDto.getDocId();
			String documentNo = kioskApplicationDetailsDto.getDocNo();
			String customerId = kioskApplicationDetailsDto.getCustomerId();

			CashMachineLogs armsLog = new CashMachineLogs();
			armsLog.setApplicationCountryId(applicationCountryId);
			armsLog.setCompanyId(companyId);
			armsLog.setBranchcode(branchCode);
			armsLog.setDocumentNo(documentNo);
			armsLog.setCreatedBy(mUserName);
			armsLog.setCustomerId(customerId);
			armsLog.setDocumentId(docId);
			armsLog.setDocumentFinanceYear(docFy);
			// The log's payId is filled from the document number, not from the payment id on the
			// request.
			armsLog.setPayId(documentNo);
			armsLog.setMsgDesc(key);
			// Local time with millisecond precision and no zone, for example
			// 2000-01-31T13:05:09.123. SimpleDateFormat is created per call, so nothing is shared
			// between threads.
			String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
			DateFormat df = new SimpleDateFormat(pattern);
			Date today = Calendar.getInstance().getTime();
			String todayAsString = df.format(today);
			armsLog.setCreatedDate(ArgUtil.parseAsString(todayAsString));

			// A null or empty receipt is logged with fixed text instead of JSON.
			if (ArgUtil.isEmpty(iposReceipt)) {
				armsLog.setIposReceipt("Empty Receipt, Time Out");
			} else {
				// The whole receipt, status fields included, is serialised to JSON for the log
				// row.
				armsLog.setIposReceipt(JsonUtil.toJson(iposReceipt));
			}
			cashMachineLoggger.save(armsLog);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns a fixed IPosReceipt with constant header values, empty card and receipt fields,
	 * error code 0, and the same ACCEPT_MONEY, IPOS_WORKING and IPOS_PAYMENT_PENDING statuses as a
	 * successful payment. No device is contacted.
	 */
	public IPosReceipt convertDummyIPosToReceipt() {

		IPosReceipt iposReceipt = new IPosReceipt();
		iposReceipt.setMsgLength(775);
		iposReceipt.setMsgCode("176");
		iposReceipt.setPostId("1");
		iposReceipt.setCurrencyType("87");

		String amountDef = "0";

		if (amountDef != null) {

			// With amountDef fixed at "0", the zero branch runs and the amount is stored as "0".
			if (new BigDecimal(amountDef).equals(new BigDecimal(0))) {
				iposReceipt.setAmount(amountDef);
			} else {
				BigDecimal amount = new BigDecimal(amountDef).divide(new BigDecimal(1000));
				DecimalFormat df = new DecimalFormat("0.000");

				String amountFormated = df.format(amount);

				iposReceipt.setAmount(amountFormated);
			}

		}

		iposReceipt.setTypeOfPrint("48");
		iposReceipt.setStoreCode("000000000000000");
		iposReceipt.setTerminalCode("");
		iposReceipt.setTransId("");
		iposReceipt.setAuthorizationCode("");

		iposReceipt.setReceiptDate("");
		iposReceipt.setReceiptTime("");
		iposReceipt.setPanLength("16");
		iposReceipt.setPan("");
		iposReceipt.setReceiptlength(538);
		iposReceipt.setReceiptData("");
		iposReceipt.setExtraDataLength(144);
		iposReceipt.setExtraData("");
		iposReceipt.setErrorCode(0);
		iposReceipt.setErrorDescription("");
		// The CRC is given as two fixed strings, in the same list form that convertIPosToReceipt
		// produces.
		List<String> crcList = new ArrayList<String>();
		crcList.add("-11");
		crcList.add("97");
		iposReceipt.setCrc(crcList);

		iposReceipt.setMoneyStatus(ResponseCodeIPOS.ACCEPT_MONEY.name());
		iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
		iposReceipt.setTrnxStatus(ResponseCodeIPOS.IPOS_PAYMENT_PENDING.name());

		return iposReceipt;
	}

}
