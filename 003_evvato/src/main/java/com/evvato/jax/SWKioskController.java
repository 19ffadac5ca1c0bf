/*
 * Exposes HTTP endpoints for a kiosk that drives a cash escrow machine and a card reader through
 * the injected collection service, and records each outcome as a cash transaction row. The machine
 * flows for accept, reject and collect-or-reject share one pattern: connect with the request map,
 * act only when the connect result reports status true, and disconnect in a finally block. Each
 * result, a CashTrnxModel or IPosReceipt, is copied into a CashTransactionDTO stamped with the
 * current local time and trace id and saved through the DAO. Other endpoints reset the database or
 * read and write the machine log tables.
 */
package com.evvato.jax;

import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.config.AppConfiger;
import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.config.DBInitializeConfig;
import com.evvato.jax.dao.CashLogDao;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.IPosReceipt;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.entities.CashTransactionDTO;
import com.evvato.jax.entities.CashTransactionEntity;
import com.evvato.jax.kiosk.service.CashMachineLoggger;
import com.evvato.jax.repository.CashLogRepository;
import com.evvato.jax.repository.CashTransactionRepository;
import com.evvato.jax.service.ICollectionService;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonPath;
import com.evvato.utils.JsonUtil;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@CrossOrigin
public class SWKioskController {

	private static final Logger LOG = Logger.getLogger(SWKioskController.class);
	
	public static final String PUB_AMX_PREFIX = "/pub/amx";
	public static final String PARAM_URL = PUB_AMX_PREFIX + "/params";
	
	@Autowired
	private ICollectionService collectionService;
	
	@Autowired
	private CashTransactionRepository cashTransactionRepository;
	
	@Autowired
	private CashLogRepository cashLogRepository;
	
	@Autowired
	private CashLogDao cashLogDao;
	
	@Autowired
	private ACardReaderService aCardReaderService;
	
	@Autowired
	private DBInitializeConfig dbInitializeConfig;
	
	@Autowired
	private CashMachineLoggger cashMachineLoggger;

	@Autowired
	private AppConfiger config;

	/**
	 * Returns the literal text DONE as the response body once dbInitializeConfig.resetDB() has
	 * returned; its exceptions reach the caller.
	 */
	@ResponseBody
	@RequestMapping(value = "/db/reset", method = RequestMethod.GET)
	public String resetDB() throws InterruptedException, SQLException {
		dbInitializeConfig.resetDB();
		return "DONE";
	}

	@RequestMapping(value = "/atm", method = RequestMethod.GET)
	public String atm() throws InterruptedException {
		return "atm";
	}

	/**
	 * Saves a new machine log that carries only the customer id, then looks up the log row stored
	 * under id, returning null when there is none; the looked-up row need not be the one just
	 * saved.
	 */
	@ResponseBody
	@RequestMapping(value = "/pub/escrow/test", method = RequestMethod.POST)
	public CashMachineLogs test(@RequestParam String netAmount, @RequestParam String customerId,
			@RequestParam String documentNo, @RequestParam Long id) throws InterruptedException {
		CashMachineLogs cash = new CashMachineLogs();
		cash.setCustomerId(customerId);
		cashMachineLoggger.save(cash);
		return cashLogRepository.findById(id).orElse(null);
	}
	
	/**
	 * Reads the log from the request body even though this is a GET; when id is omitted it
	 * defaults to 0, and a missing transaction yields null.
	 */
	@ResponseBody
	@RequestMapping(value = "/pub/escrow/mchnlog", method = RequestMethod.GET)
	public CashTransactionEntity test(@RequestBody CashMachineLogs log, @RequestParam(defaultValue = "0", required = false) Long id) throws InterruptedException {
		cashMachineLoggger.save(log);
		return cashTransactionRepository.findById(id).orElse(null);
	}

	@ResponseBody
	@RequestMapping(value = "/pub/escrow/logs", method = RequestMethod.GET)
	public Iterable<CashTransactionEntity> logs() throws InterruptedException {
		return cashLogDao.allCashTransaction();
	}

	@ResponseBody
	@RequestMapping(value = "/pub/escrow/machinelogs", method = RequestMethod.GET)
	public Iterable<CashMachineLogs> machinelogs() throws InterruptedException {
		return cashLogDao.allCashMachineLogs();
	}

	/**
	 * Returns the whole machine log table after the insert, so the caller sees the new row among
	 * all existing ones.
	 */
	@ResponseBody
	@RequestMapping(value = "/pub/escrow/machinelogs", method = RequestMethod.POST)
	public Iterable<CashMachineLogs> machinelogsInsert(@RequestBody CashMachineLogs log) throws InterruptedException {
		cashMachineLoggger.save(log);
		return cashLogDao.allCashMachineLogs();
	}

	/**
	 * Same path as the GET and POST above, told apart only by the HTTP method; this one updates an
	 * existing log through the logger.
	 */
	@ResponseBody
	@RequestMapping(value = "/pub/escrow/machinelogs", method = RequestMethod.PUT)
	public Iterable<CashMachineLogs> machinelogs(@RequestBody CashMachineLogs log) throws InterruptedException {
		cashMachineLoggger.update(log);
		return cashLogDao.allCashMachineLogs();
	}
	
	/**
	 * Tags the machine result with its action before it is copied, so the stored row records which
	 * endpoint produced it. A failed save is only printed, and the caller still gets the machine
	 * result.
	 */
	@ResponseBody
	@RequestMapping(value = "/pub/escrow/acceptMoney", method = RequestMethod.POST)
	public CashTrnxModel acceptMoney(@RequestBody Map<String, Object> params) throws Exception {
		CashTrnxModel cash = acceptMoneyMethod(params);
		cash.setAction("acceptMoney");
		CashTransactionDTO cashEnt = getcashEntity(cash);
		try {
			cashLogDao.saveCashTransaction(cashEnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cash;
	}

	/**
	 * Returns acceptMoneyInternal's model when the connect result reports status true. Otherwise,
	 * or when that call throws, it returns the connect result with moneyStatus set to
	 * FAIL_ACCEPT_MONEY. The finally block disconnects after any of these returns.
	 */
	private CashTrnxModel acceptMoneyMethod(Map<String, Object> params) throws Exception {
		CashTrnxModel machineStatus = collectionService.connectWithMachine(params);
		try {
			if (machineStatus.isStatus()) {
				return collectionService.acceptMoneyInternal(params);
			} else {
				machineStatus.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
			}
		} catch (Exception e) {
			e.printStackTrace();
			machineStatus.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
			return machineStatus;
		} finally {
			collectionService.disconnectMachine();
		}
		return machineStatus;
	}

	/**
	 * Path of the document number inside the request map, read with an empty-string fallback
	 * argument.
	 */
	public static JsonPath DOC_NO = new JsonPath("docNo");

	@ResponseBody
	@RequestMapping(value = "/pub/escrow/RejMoney", method = RequestMethod.POST)
	public CashTrnxModel rejectMoney(@RequestBody Map<String, Object> params) throws Exception {
		String documentNo = DOC_NO.load(params, "");
		CashTrnxModel cash = rejectMoneyInternal(documentNo, params);
		cash.setAction("rejectMoney");
		CashTransactionDTO cashEnt = getcashEntity(cash);
		try {
			cashLogDao.saveCashTransaction(cashEnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cash;
	}

	/**
	 * A false connect status yields the connect result marked FAIL_REJECT; a true one yields
	 * whatever collectionService.rejectMoney returns for the document number.
	 */
	private CashTrnxModel rejectMoneyInternal(String documentNo, Map<String, Object> params) throws Exception {
		CashTrnxModel machineStatus  = collectionService.connectWithMachine(params);
		try {
			if (machineStatus.isStatus()) {
				return collectionService.rejectMoney(documentNo, params);
			} else {
				machineStatus.setMoneyStatus(ResponseCodeESCROW.FAIL_REJECT.name());
				return machineStatus;
			}
		} finally {
			collectionService.disconnectMachine();
		}
		
	}

	public static JsonPath PAYMENT_TYPE = new JsonPath("kiosk/paymentType");
		
	/**
	 * Finishes the collect-or-reject flow for the HTTP caller. A blank machine status is read as
	 * the escrow having timed out. Each amount string that contains a decimal point is reformatted
	 * to exactly three decimals, and the result is then stored.
	 */
	@ResponseBody
	@RequestMapping(value = "/pub/kiosk/collectOrRejectCash", method = RequestMethod.POST)
	public CashTrnxModel collectCashOrReject(@RequestBody Map<String, Object> params) throws Exception {
		CashTrnxModel cash = collectCashOrRejectInternal(params);
		if (cash.getMachineStatus()==null || cash.getMachineStatus().isEmpty()) {
			cash.setMachineStatus(ResponseCodeESCROW.ESCROW_TIMEOUT.name());
		}
		cash.setAction("collectCashOrReject");
		// Strings with a decimal point are parsed and reformatted, so "1.5" becomes "1.500" and
		// "12.34567" becomes "12.346". Whole numbers such as "5" are left untouched.
		if(!ArgUtil.isEmpty(cash.getRefunded()) && cash.getRefunded().contains(".")) {
			double value=Double.parseDouble(cash.getRefunded());
			DecimalFormat df = new DecimalFormat("0.000");
			String refundFormated = df.format(value);
			cash.setRefunded(refundFormated);
		}
		if(!ArgUtil.isEmpty(cash.getDeposited()) && cash.getDeposited().contains(".")) {
			double value=Double.parseDouble(cash.getDeposited());
			DecimalFormat df = new DecimalFormat("0.000");
			String depositedFormated = df.format(value);		
			cash.setDeposited(depositedFormated);
		}
		if(!ArgUtil.isEmpty(cash.getAmount()) && cash.getAmount().contains(".")) {
			double value=Double.parseDouble(cash.getAmount());
			DecimalFormat df = new DecimalFormat("0.000");
			String amountFormated = df.format(value);		
			cash.setAmount(amountFormated);
		}
		if(!ArgUtil.isEmpty(cash.getCollected()) && cash.getCollected().contains(".")) {
			double value=Double.parseDouble(cash.getCollected());
			DecimalFormat df = new DecimalFormat("0.000");
			String collectedFormated = df.format(value);		
			cash.setCollected(collectedFormated);
		}
		CashTransactionDTO cashEnt = getcashEntity(cash);
		// Copies the DTO timestamp back onto the response, so the caller and the stored row carry
		// the same created date.
		cash.setCreatedDate(cashEnt.getCreatedDate());
		try {
			cashLogDao.saveCashTransaction(cashEnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cash;
	}
	
	/**
	 * Serves card payments only while the card reader client is connected. The receipt gets the
	 * device status and the configured currency, and a null or empty money status becomes
	 * FAIL_ACCEPT_MONEY. This save is not wrapped in a try, so a DAO failure here reaches the
	 * caller.
	 */
	@ResponseBody
	@RequestMapping(value = "/pub/ipos/collectOrRejectCash", method = RequestMethod.POST)
	public IPosReceipt collectIposOrReject(@RequestBody Map<String, Object> params) throws Exception {
		if (aCardReaderService != null && aCardReaderService.isDeviceClientConnected())
		{
			IPosReceipt ipos = collectionService.collectIposTrnx(params);
			ipos.setMachineStatus(aCardReaderService.getDeviceStatus().name());
			ipos.setCurrencyCode(config.getCurrencyQuote().toString());

			if (ipos.getMoneyStatus() == null || ipos.getMoneyStatus().equalsIgnoreCase("")) {
				ipos.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
			}
			CashTransactionDTO cashEnt = getIposEntity(ipos);
			cashEnt.setAction("collectIposOrReject");
			cashLogDao.saveCashTransaction(cashEnt);
			
			return ipos;
		} else {
			IPosReceipt en = new IPosReceipt();
				// The fallback status carries a "Device:" prefix, unlike the cash path's fallback,
				// which uses the bare status name.
				en.setMachineStatus(aCardReaderService==null?"Device:NOT_AVAILABLE":"Device:"+aCardReaderService.getDeviceStatus());
			return en;
		}
	}
	
	
	/**
	 * Performs the same steps as collectCashOrReject, with no request mapping, so other Java code
	 * can call it directly with a parameter map.
	 */
	public CashTrnxModel collectCash(Map<String, Object> params) throws Exception {
		CashTrnxModel cash = collectCashOrRejectInternal(params);
		if (cash.getMachineStatus()==null || cash.getMachineStatus().isEmpty()) {
			cash.setMachineStatus(ResponseCodeESCROW.ESCROW_TIMEOUT.name());
		}
		cash.setAction("collectCashOrReject");
		if(!ArgUtil.isEmpty(cash.getRefunded()) && cash.getRefunded().contains(".")) {
			double value=Double.parseDouble(cash.getRefunded());
			DecimalFormat df = new DecimalFormat("0.000");
			String refundFormated = df.format(value);
			cash.setRefunded(refundFormated);
		}
		if(!ArgUtil.isEmpty(cash.getDeposited()) && cash.getDeposited().contains(".")) {
			double value=Double.parseDouble(cash.getDeposited());
			DecimalFormat df = new DecimalFormat("0.000");
			String depositedFormated = df.format(value);		
			cash.setDeposited(depositedFormated);
		}
		if(!ArgUtil.isEmpty(cash.getAmount()) && cash.getAmount().contains(".")) {
			double value=Double.parseDouble(cash.getAmount());
			DecimalFormat df = new DecimalFormat("0.000");
			String amountFormated = df.format(value);		
			cash.setAmount(amountFormated);
		}
		if(!ArgUtil.isEmpty(cash.getCollected()) && cash.getCollected().contains(".")) {
			double value=Double.parseDouble(cash.getCollected());
			DecimalFormat df = new DecimalFormat("0.000");
			String collectedFormated = df.format(value);		
			cash.setCollected(collectedFormated);
		}
		
		CashTransactionDTO cashEnt = getcashEntity(cash);
		cash.setCreatedDate(cashEnt.getCreatedDate());
		try {
			cashLogDao.saveCashTransaction(cashEnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cash;
	}


	/**
	 * Uses the card reader connection as its gate, so cash collection is refused whenever the card
	 * reader client is down. When connected and the machine reports status true, it logs a
	 * snapshot of the money already accepted, then collects or rejects. The bag reference from the
	 * connect result is stamped onto the returned model.
	 */
	private CashTrnxModel collectCashOrRejectInternal(Map<String, Object> params) throws Exception {
		if (aCardReaderService != null && aCardReaderService.isDeviceClientConnected())
		{
			LOG.info(" collectCashOrRejectInternal model : " +JsonUtil.toJson(params));
			CashTrnxModel machineStatus = collectionService.connectWithMachine(params);
			try {
				if (machineStatus.isStatus()) {
					// Log whatever is already accepted before collecting or rejecting
					CashTrnxModel previousCash = collectionService.acceptMoneyInternal(params);
					if(previousCash != null) {
						CashTransactionDTO cashEnt = getcashEntity(previousCash);
						try {
							cashLogDao.saveCashTransaction(cashEnt);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					CashTrnxModel cashmodel = new CashTrnxModel();
					String bagRef = machineStatus.getBagRef();
					cashmodel = collectionService.collectOrRejectCashInternal(params,bagRef);
					// The bag reference comes from the connect result, and it is copied here so
					// that getcashEntity stores it with the collection row.
					cashmodel.setBagRef(bagRef);
					return cashmodel;
				} else {
					return machineStatus;
				}
			} finally {
				collectionService.disconnectMachine();
			}
		} else {
			// Returns a model carrying only a machine status: NOT_AVAILABLE without a card reader
			// bean, otherwise the reader's current device status name.
			CashTrnxModel en = new CashTrnxModel();
			en.setMachineStatus(aCardReaderService==null?"NOT_AVAILABLE":aCardReaderService.getDeviceStatus().name());
			return en;
		}
		
	}

	
	
	
	
	/**
	 * Builds a new DTO by copying the model field by field, adding a timestamp and the current
	 * trace id; no lookups or saves happen here.
	 */
	public CashTransactionDTO getcashEntity(CashTrnxModel cash) {
		CashTransactionDTO cashEnt = new CashTransactionDTO();
		cashEnt.setTraceid(AppContextUtil.getTraceId());
		
		// A new formatter is built on each call, and the timestamp uses the default time zone with
		// millisecond precision and no zone suffix.
		String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
		DateFormat df = new SimpleDateFormat(pattern);
		java.util.Date today = Calendar.getInstance().getTime();
		String todayAsString = df.format(today);
				
		cashEnt.setCreatedDate(ArgUtil.parseAsString(todayAsString));
		LOG.info("getcashEntity Created Date : " +todayAsString);
		cashEnt.setCustomerid(cash.getCustomerid());
		cashEnt.setAmount(cash.getAmount());
		cashEnt.setCollected(cash.getCollected());
		cashEnt.setDeposited(cash.getDeposited());
		cashEnt.setDocNo(cash.getDocNo());
		cashEnt.setMachineStatus(cash.getMachineStatus());
		cashEnt.setMoneyDesc(cash.getMoneyDesc());
		cashEnt.setMoneyStatus(cash.getMoneyStatus());
		cashEnt.setOnhold(cash.getOnhold());
		cashEnt.setPayid(cash.getPayid());
		cashEnt.setRefunded(cash.getRefunded());
		cashEnt.setRefundStatus(cash.getRefundStatus());
		cashEnt.setStatus(cash.isStatus());
		cashEnt.setAction(cash.getAction());
		cashEnt.setTraceid(AppContextUtil.getTraceId());
		cashEnt.setBagRef(cash.getBagRef());
		return cashEnt;
	}
	
	
/**
 * Maps a card receipt onto the same DTO used for cash. The receipt amount fills both amount and
 * collected, and the document number fills both docNo and payid. Status is true only when the
 * error code is 0.
 */
public CashTransactionDTO getIposEntity(IPosReceipt ipos) {
		
		CashTransactionDTO iposEnt = new CashTransactionDTO();
		iposEnt.setTraceid(AppContextUtil.getTraceId());
		
		String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
		DateFormat df = new SimpleDateFormat(pattern);
		java.util.Date today = Calendar.getInstance().getTime();
		String todayAsString = df.format(today);
				
		iposEnt.setCreatedDate(ArgUtil.parseAsString(todayAsString));
		LOG.info("getIposEntity Created Date : " +todayAsString);
		iposEnt.setCustomerid(ipos.getCustomerId());
		iposEnt.setAmount(ipos.getAmount());
		
		iposEnt.setCollected(ipos.getAmount());
		
		iposEnt.setDocNo(ipos.getDocNo());
		iposEnt.setPayid(ipos.getDocNo());
		
		if(ipos.getErrorCode() != 0) {
			iposEnt.setStatus(false);
		}
		else {
			iposEnt.setStatus(true);
		}
		
		iposEnt.setTraceid(AppContextUtil.getTraceId());
		
		iposEnt.setPostId(ipos.getPostId());
		iposEnt.setTranId(ipos.getTransId());
		iposEnt.setAuthorizationCode(ipos.getAuthorizationCode());
		iposEnt.setReceiptData(ipos.getReceiptData());
		
		// Joins date and time with a single space; Java string concatenation turns a null part
		// into the text "null".
		iposEnt.setReceiptDate(ipos.getReceiptDate() +" "+ ipos.getReceiptTime());
		// The error code is stored, as decimal text, only when it is non-zero; a successful
		// receipt leaves the field unset.
		if(ipos.getErrorCode() != 0) {
			iposEnt.setErrorCode(""+ipos.getErrorCode());
		}
		iposEnt.setTerminalCode(ipos.getTerminalCode());
		return iposEnt;
}
	
	
	/**
	 * Path of the service code in the request map, which selects between the cash and card flows
	 * below.
	 */
	public static JsonPath SERVICECODE = new JsonPath("serviceCode");
	@ResponseBody
	@RequestMapping(value = "/pub/escrow/collectOrRejectCash", method = RequestMethod.POST)
	public KioskReciept kiosk(@RequestBody Map<String, Object> params) throws Exception {
		String serviceCode = SERVICECODE.load(params, "");
		KioskReciept kioskReciept = new KioskReciept();
		if(serviceCode != null) {
			 
			 kioskReciept.setServiceCode(serviceCode);
			 if(serviceCode.equalsIgnoreCase(CashFlowConstant.kioskPaymentType.CASH.name())) {
				 collectionService.collectCash(params);
				 CashTrnxModel cashmodel = this.collectCashOrReject(params);
				 kioskReciept.setCashmodel(cashmodel);
			 } else {
				 IPosReceipt iposReceipt = collectIposOrReject(params);
				 kioskReciept.setIposReceipt(iposReceipt);
			 }
		}
		
		return kioskReciept;
	}

	
}
