/*
 * Runs one card payment on the WinEPTS pinpad through the static AmxWinEPTS_Wrapper calls and
 * turns each device Receipt into an IPosReceipt, whose iposError names the failed outcome.
 * iPosTransaction first initialises the pinpad and reads a receipt, which saveKioskLogs records.
 * It then sends the amount in thousandths, reads the payment receipt and checks it. Each failure
 * branch sets a ResponseCodeIPOS name and returns early. The static IS_PAYMENT_INPROGRESS flag is
 * raised only around the Payment call. Separately, a scheduled poller copies the API's static
 * POS.lastMsg into the IPosStatus device entry while the card reader service allows polling.
 */
package com.evvato.jax.manager;

import KNET_WinEPTS_API.POS;
import KNET_WinEPTS_API.Receipt;

import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.adapter.DeviceHealthService;
import com.evvato.jax.device.IPosStatus;
import com.evvato.jax.dict.ResponseCodeIPOS;
import com.evvato.jax.dict.payg.IPosReceipt;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.kiosk.service.CashMachineLoggger;
import com.evvato.jax.service.AmxWinEPTS_Wrapper;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonPath;
import com.evvato.utils.JsonUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Manager class to communicate with the Wpos Device.
 *
 */

@Component
@EnableScheduling
public class IPosTransactionManager {
	/**
	 * Static, so it is one flag for the whole process rather than one per bean. It is set to true
	 * only just before Payment and reset right after it, on every failure branch and in the catch
	 * block, so an exception thrown by Payment still leaves it false.
	 */
	public static boolean IS_PAYMENT_INPROGRESS = false;
	
	private String posMesage;
	
		public String getPosMesage() {
		return posMesage;
	}



	public void setPosMesage(String posMesage) {
		this.posMesage = posMesage;
	}

		
		
		/**
		 * Supplies the IPosStatus device entry that updatePOSLabel writes into.
		 */
		@Autowired
		DeviceHealthService deviceHealthService;
		
		/**
		 * Persists the CashMachineLogs rows built by saveKioskLogs.
		 */
		@Autowired
		CashMachineLoggger cashMachineLoggger;
		
		
		/**
		 * Gates the poller: when it is absent or isIposSchedule is false, updatePOSLabel changes
		 * nothing.
		 */
		@Autowired
	    ACardReaderService aCardReaderService;
		
		
		
		

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(IPosTransactionManager.class);

	/**
	 * Always returns a non-null IPosReceipt. An empty iposError means the device returned an
	 * authorised receipt for exactly the requested amount with no error code; otherwise iposError
	 * holds a ResponseCodeIPOS name. A null amount gives NET_AMOUNT_NOT_AVALIABLE before the
	 * device is touched, and params is only read by saveKioskLogs.
	 */
	public IPosReceipt iPosTransaction(BigDecimal amount,String customerId , Map<String,Object> params) {
		IPosReceipt iposReceipt = new IPosReceipt();
		try {
			logger.info("iPosTransaction params out : " + JsonUtil.toJson(params) + " amount : "+ amount + " customerId "+customerId);
			if(amount!=null) {
			AmxWinEPTS_Wrapper API=new AmxWinEPTS_Wrapper();
			logger.info("iPosTransaction Connection IN");
			AmxWinEPTS_Wrapper.PinpadInit();
			logger.info("iPosTransaction Connection OUT");
			
			logger.info("iPosTransaction Insert the card IN");
			Receipt receiptInt = API.getReceipt();
			logger.info("iPosTransaction Insert the card OUT"+receiptInt);
			// No receipt after initialisation ends the attempt as FAIL_INTIT_PIN_PAD before any
			// amount is sent, and that outcome is still logged.
			if(ArgUtil.isEmpty(receiptInt)) {
				logger.info("iPosTransaction Insert Card FAILED");
			 iposReceipt.setIposError(ResponseCodeIPOS.FAIL_INTIT_PIN_PAD.name());
			 logger.info("iPosTransaction Insert Card FAILED"+ResponseCodeIPOS.FAIL_INTIT_PIN_PAD.name());
			 saveKioskLogs(params, iposReceipt, "PinpadInit");
			 return iposReceipt;
			}
			logger.info("iPosTransaction Insert Card Success");
			IPosReceipt iposInit = convertIPosToReceipt(receiptInt);
			
			int errorcode=iposInit.getErrorCode();
			String errorDesc =iposInit.getErrorDescription();
			// An init error counts only when the code is non-zero and a description is present.
			// The error is set on iposReceipt, not iposInit, because iposReceipt is what the check
			// after logging tests and what gets returned.
			if(errorcode!=0 && !ArgUtil.isEmpty(errorDesc)) {
				logger.info("errorcode : " + errorcode + " errorDesc : " + errorDesc);
				 iposReceipt.setIposError(ResponseCodeIPOS.NO_AMOUNT_PAID.name());
			}else {
				logger.info("iPosTransaction Insert Card Success" + JsonUtil.toJson(receiptInt));
			}
			
			// The init receipt is logged whether or not it carried an error, so this call has to
			// come before the early return.
			saveKioskLogs(params, iposInit, "PinpadInit");
			if (!ArgUtil.isEmpty(iposReceipt.getIposError())) {
				return iposReceipt;
			}
			
			logger.info("iPosTransaction amount : "+ amount);
			
			// The device takes the amount in thousandths as an int, so 1.250 becomes 1250.
			// intValue drops anything past three decimals: 1.2505 gives 1250. This same int is
			// later compared with the receipt amount.
			BigDecimal payAmount = amount.multiply(new BigDecimal(1000));	
			int accAmount = payAmount.intValue();
			logger.info("iPosTransaction payAmount : "+ payAmount);
			logger.info("iPosTransaction insert pin IN : "+accAmount + " customerId : "+ customerId);
			// The flag brackets only the Payment call; the receipt read and checks below already
			// run with it false.
			IS_PAYMENT_INPROGRESS =true;
			 AmxWinEPTS_Wrapper.Payment(accAmount,customerId,"0");
			 IS_PAYMENT_INPROGRESS = false;
			logger.info("iPosTransaction insert pin out "+accAmount + " customerId : "+ customerId);
			logger.info("iPosTransaction insert pin read IN");
			// A second read fetches the payment receipt; an empty one ends as
			// TRANSACTION_DECLINED.
			receiptInt = API.getReceipt();
			logger.info("iPosTransaction insert pin read OUT : "+receiptInt);
			if(!ArgUtil.isEmpty(receiptInt)) {
			iposReceipt = convertIPosToReceipt(receiptInt);
			logger.info("iPosTransaction iposReceipt out : "+JsonUtil.toJson(iposReceipt));
			// Outcomes are checked in this order: no authorization code gives
			// TRANSACTION_DECLINED, then a null amount gives NO_AMOUNT_PAID, then an amount
			// different from accAmount gives AMOUNT_MISMATCH. A matching amount with a non-zero
			// error code and a description gives TRANSACTION_DECLINED. Only the remaining case
			// returns without iposError.
			if(!ArgUtil.isEmpty(receiptInt.authorizationCode)) {
				if(receiptInt.amount != null) {
					// BigDecimal.equals also compares scale, so the raw receipt string must parse
					// exactly like the int: "1250" matches 1250, but "1250.0" would not. The raw
					// field is used here, not the divided amount stored in iposReceipt.
					if(new BigDecimal(receiptInt.amount).equals(new BigDecimal(accAmount))) {
						 int paymentErrorCode=iposReceipt.getErrorCode();
							String paymentErrorDesc =iposReceipt.getErrorDescription();
							if(paymentErrorCode!=0 && !ArgUtil.isEmpty(paymentErrorDesc)) {
								logger.info("errorcode : " + paymentErrorCode + " errorDesc : " + paymentErrorDesc);
								 iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
								 IS_PAYMENT_INPROGRESS = false;
							     return iposReceipt;
							}
					 logger.info("Receipt Details Equal Amount :"+receiptInt.amount);
					 logger.info("iPosTransaction insert pin success : "+iposReceipt.getReceiptData());
					return iposReceipt;
					}else {
						logger.info("Receipt Details Mismatch Amount ,amount paid  "+receiptInt.amount + " should pay "+amount);
						 iposReceipt.setIposError(ResponseCodeIPOS.AMOUNT_MISMATCH.name());
			        	 IS_PAYMENT_INPROGRESS = false;
			        	 int paymentErrorCode=iposReceipt.getErrorCode();
							String  paymentErrorDesc =iposReceipt.getErrorDescription();
							logger.info("errorcode : " + paymentErrorCode + " errorDesc : " + paymentErrorDesc);
						return iposReceipt;
					}
				}else { 
				      logger.info("Receipt Details :No Amount Paid.");
				      int paymentErrorCode=iposReceipt.getErrorCode();
						String  paymentErrorDesc =iposReceipt.getErrorDescription();
						logger.info("errorcode : " + paymentErrorCode + " errorDesc : " + paymentErrorDesc);
				      iposReceipt.setIposError(ResponseCodeIPOS.NO_AMOUNT_PAID.name());
				      IS_PAYMENT_INPROGRESS = false;
				      return iposReceipt;
				}
			}else {
				logger.info("No Receipt Details Available.");
				int paymentErrorCode=iposReceipt.getErrorCode();
				String  paymentErrorDesc =iposReceipt.getErrorDescription();
				logger.info("errorcode : " + paymentErrorCode + " errorDesc : " + paymentErrorDesc);
				iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
				 IS_PAYMENT_INPROGRESS = false;
				return iposReceipt;
			}
			}else {
				logger.info("No Receipt Details Available.");
				iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
				 IS_PAYMENT_INPROGRESS = false;
				 return iposReceipt;
			}
			}
			else {
				logger.info("Receipt Details :Amount Not Avaliable ");
				iposReceipt.setIposError(ResponseCodeIPOS.NET_AMOUNT_NOT_AVALIABLE.name());
				 IS_PAYMENT_INPROGRESS = false;
				 return iposReceipt;
			}
		}catch (Exception  e) {
                		// Any exception, including one from Payment, becomes ERROR_WHILE_PAYMENT;
                		// nothing is written through saveKioskLogs on this path.
                		logger.info("iPosTransaction() Method" + e.getMessage());
			        	logger.error("iPosTransaction() Method" + e.getMessage());
			        	iposReceipt.setIposError(ResponseCodeIPOS.ERROR_WHILE_PAYMENT.name());
			        	 IS_PAYMENT_INPROGRESS = false;
		        }
		return iposReceipt;
	}
	
	
	/**
	 * Copies a device Receipt field by field, turning numeric fields into their string form;
	 * receiptInt must be non-null. The authorization code is stored trimmed, and a null
	 * authorization code or amount is left unset.
	 */
	public IPosReceipt convertIPosToReceipt(Receipt receiptInt) {
		IPosReceipt iposReceipt=new IPosReceipt();
        iposReceipt.setMsgLength(receiptInt.msgLength);
        iposReceipt.setMsgCode(receiptInt.msgCode+"");
        iposReceipt.setPostId(receiptInt.posID+"");
        iposReceipt.setCurrencyType(receiptInt.currencyType+"");
        if(receiptInt.amount != null) {
        	// A zero amount is kept exactly as the device sent it. Any other amount is divided by
        	// 1000 and formatted with three decimals, so "1250" becomes "1.250" and "500" becomes
        	// "0.500".
        	if(new BigDecimal(receiptInt.amount).equals(new BigDecimal(0))) {
        		iposReceipt.setAmount(receiptInt.amount);
        	}else {
        BigDecimal amount=new BigDecimal(receiptInt.amount).divide(new BigDecimal(1000));
        DecimalFormat df = new DecimalFormat("0.000");
		String amountFormated=df.format(amount);
        iposReceipt.setAmount(amountFormated);
        	}
        }
        iposReceipt.setTypeOfPrint(receiptInt.typeOfPrint+"");
        iposReceipt.setStoreCode(receiptInt.storeCode);
        iposReceipt.setTerminalCode(receiptInt.terminalCode);
        iposReceipt.setTransId(receiptInt.transID);
        if(receiptInt.authorizationCode != null) {
        iposReceipt.setAuthorizationCode(receiptInt.authorizationCode.trim());
        }
        iposReceipt.setReceiptDate(receiptInt.receiptDate);
        iposReceipt.setReceiptTime(receiptInt.receiptTime);
        iposReceipt.setPanLength(receiptInt.panLength+"");
        iposReceipt.setPan(receiptInt.pan+"");
        iposReceipt.setReceiptlength(receiptInt.receiptLength);
        iposReceipt.setReceiptData(receiptInt.receiptData);
        iposReceipt.setExtraDataLength(receiptInt.extraDataLength);
        iposReceipt.setExtraData(receiptInt.extraData);
        iposReceipt.setErrorCode(receiptInt.errorCode);
        iposReceipt.setErrorDescription(receiptInt.errorDescription);
        
        // Each CRC element is added as its string form, in order; a null CRC array leaves crc
        // unset rather than empty.
        if(receiptInt.CRC !=null) {
        List<String> crcList=new ArrayList<>();
        for(int i=0;i<receiptInt.CRC.length;i++) {
			crcList.add(receiptInt.CRC[i]+"");
		}
        iposReceipt.setCrc(crcList);
        }
		return iposReceipt;
	}
	
	
	    /**
	     * Spring runs this 500 ms after the previous run finishes, starting 1500 ms after startup.
	     * It compares POS.lastMsg case-insensitively with response descriptions. The insert-card,
	     * insert-pin and processing-card texts give TRNX_IN_PROGRESS with their own key, and the
	     * ready text sets both status and key to WINEPTS_READY. An unmatched message still updates
	     * the message text but leaves the earlier status and key in place.
	     */
	    @Scheduled(fixedDelay = 500, initialDelay = 1500)
	    private void updatePOSLabel() {

	       String iposStatus = null;
	       String messageKey = null;
	        if(aCardReaderService != null && aCardReaderService.isIposSchedule()) {
	            // Read once, so every comparison and the stored message use the same value.
	            String lastMsg = POS.lastMsg;
	            if(lastMsg != null && lastMsg.equalsIgnoreCase(ResponseCodeIPOS.INSERT_CARD.getResponseDesc())) {
	            	iposStatus =ResponseCodeIPOS.TRNX_IN_PROGRESS.name();
	            	messageKey =ResponseCodeIPOS.INSERT_CARD.name();
	            }else if(lastMsg != null && lastMsg.equalsIgnoreCase(ResponseCodeIPOS.INSERT_PIN.getResponseDesc())) {
	            	iposStatus =ResponseCodeIPOS.TRNX_IN_PROGRESS.name();
	            	messageKey =ResponseCodeIPOS.INSERT_PIN.name();
	            }else if(lastMsg != null && lastMsg.equalsIgnoreCase(ResponseCodeIPOS.PROCESSING_CARD.getResponseDesc())) {
	            	iposStatus =ResponseCodeIPOS.TRNX_IN_PROGRESS.name();
	            	messageKey =ResponseCodeIPOS.PROCESSING_CARD.name();
	            }else if (lastMsg != null && lastMsg.equalsIgnoreCase(ResponseCodeIPOS.WINEPTS_READY.getResponseDesc())){
	                iposStatus = ResponseCodeIPOS.WINEPTS_READY.name();
	                messageKey =ResponseCodeIPOS.WINEPTS_READY.name();
	            }
	        	   if (iposStatus != null) {
	                   deviceHealthService.device(IPosStatus.class).setStatus(iposStatus);
	               }
	                if (messageKey != null) {
	                    deviceHealthService.device(IPosStatus.class).setMessageKey(messageKey);;
	                }
	                if (lastMsg != null) {
	                    deviceHealthService.device(IPosStatus.class).setMessage(lastMsg);;
	                }
	        }
	    }
	    
	    
	    /**
	     * Paths that saveKioskLogs reads from the params map, each with an empty string passed as
	     * its default.
	     */
	    public static JsonPath TRACK_ID = new JsonPath("trackId");
		public static JsonPath DOC_NO = new JsonPath("docNo");
		public static JsonPath DOC_FY = new JsonPath("docFy");
		public static JsonPath DOC_ID = new JsonPath("docId");
		public static JsonPath APPL_ID = new JsonPath("kiosk/applicationCountryId");
		public static JsonPath COMPANY_ID = new JsonPath("kiosk/companyId");
		public static JsonPath BRANCH_CODE = new JsonPath("kiosk/branchCode");
		public static JsonPath USER_NAME = new JsonPath("kiosk/mUserName");
		public static JsonPath NEW_BAG_REF = new JsonPath("kiosk/newBagRef");
	
	    /**
	     * Builds one CashMachineLogs row from params and the receipt, with MSG naming the logged
	     * step, and saves it. Every exception is caught and printed, so a logging failure never
	     * aborts the payment flow. trackId is stored as the customer id, and the document number
	     * is also used as the pay id.
	     */
	    public void saveKioskLogs(Map<String, Object> params, IPosReceipt iposReceipt, String MSG) {
			try {
				logger.info("Save KIOSK Arms Log : Enter into saveKioskLogs Method");
				String customerId = TRACK_ID.load(params, "");
				String documentNo = DOC_NO.load(params, "");
				String docFy = DOC_FY.load(params, "");
				String docId = DOC_ID.load(params, "");
				String applicationCountryId = APPL_ID.load(params, "");
				String companyId = COMPANY_ID.load(params, "");
				String branchCode = BRANCH_CODE.load(params, "");
				String mUserName = USER_NAME.load(params, "");
				CashMachineLogs armsLog = new CashMachineLogs();
				logger.info("\t getKioskDocumentNumber():" + documentNo);
				if (applicationCountryId != null) {
					armsLog.setApplicationCountryId(applicationCountryId);
				}
				if (companyId != null) {
					armsLog.setCompanyId(companyId);
				}
				if (documentNo != null) {
					armsLog.setDocumentNo(documentNo);
				}
				if (branchCode != null) {
					armsLog.setBranchcode(branchCode);
				}
				armsLog.setCreatedBy(mUserName);
				// The creation timestamp has millisecond precision and uses the JVM's default time
				// zone.
				String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
				DateFormat df = new SimpleDateFormat(pattern);
				java.util.Date today = Calendar.getInstance().getTime();
				String todayAsString = df.format(today);
				armsLog.setCreatedDate(todayAsString);
				armsLog.setCreatedDate(ArgUtil.parseAsString(todayAsString));
				logger.info("Ipos saveKioskLogs Created Date : " + todayAsString);
				if (customerId != null) {
					armsLog.setCustomerId(customerId);
				}
				if (docId != null) {
					armsLog.setDocumentId(docId);
				}
				if (docFy != null) {
					armsLog.setDocumentFinanceYear(docFy);
				}
				armsLog.setPayId(documentNo);

				armsLog.setMsgDesc(MSG);
				// A missing receipt is recorded as fixed placeholder text instead of JSON.
				if(ArgUtil.isEmpty(iposReceipt)) {
					armsLog.setIposReceipt("Emptiy Receipt, Time Out");
				}else {
				armsLog.setIposReceipt(JsonUtil.toJson(iposReceipt));
				}
				
				cashMachineLoggger.save(armsLog);

				logger.info("Save KIOSK Arms Log : Exit saveKioskLogs Method");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	        
	

}
