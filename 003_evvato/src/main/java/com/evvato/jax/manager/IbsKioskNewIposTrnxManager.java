/*
 * Handles kiosk card-terminal work for two terminals. Initialize and transactions on the
 * listener-based terminal are passed to IbsKioskNewIposTranxManagerV1. The wireless terminal is
 * driven here through AmxWinEPTS_Wrapper, with IbsKioskIposTrnxManager converting its receipt.
 * Close and disconnect only log, because no connection is held between requests. The manager also
 * updates the IPosStatus record held by DeviceHealthService and writes two logs, a machine log
 * through CashMachineLoggger and a transaction row through CashLogDao; each catches its own
 * failure, so a logging error never reaches the caller.
 */
package com.evvato.jax.manager;

import KNET_WinEPTS_API.Receipt;

import com.evvato.jax.AppContextUtil;
import com.evvato.jax.adapter.DeviceHealthService;
import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.dao.CashLogDao;
import com.evvato.jax.device.IPosStatus;
import com.evvato.jax.dict.ResponseCodeIPOS;
import com.evvato.jax.dict.payg.IPosReceipt;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.entities.CashTransactionDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskIposMachineModel;
import com.evvato.jax.kiosk.KioskIposMachineStatusDto;
import com.evvato.jax.kiosk.service.CashMachineLoggger;
import com.evvato.jax.service.AmxWinEPTS_Wrapper;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The IPOS_NEW terminal (through KService, as IbsKioskNewIposTranxManagerV1) and the wireless one (through WinEPTS,
 * as IbsKioskIposTrnxManager), with the IPOS device status and the IPOS logs.
 */
@Component
public class IbsKioskNewIposTrnxManager {

	private static final Logger logger = Logger.getLogger(IbsKioskNewIposTrnxManager.class);

	@Autowired
	IbsKioskNewIposTranxManagerV1 ibsKioskNewIposTranxManagerV1;

	@Autowired
	IbsKioskIposTrnxManager ibsKioskIposTrnxManager;

	@Autowired
	DeviceHealthService deviceHealthService;

	@Autowired
	CashMachineLoggger cashMachineLoggger;

	@Autowired
	CashLogDao cashLogDao;

	public KioskIposMachineStatusDto initializeIposConnection(KioskIposMachineModel iposMachineModel) {
		// Success only when initializeTerminal returns exactly "CONNECTED"; any other string, or
		// null, gives FAILED with that string as the description.
		String result = ibsKioskNewIposTranxManagerV1.initializeTerminal();
		logger.info("IPOS_NEW initialize : " + result);
		return connectionStatus("INITIALIZE", "CONNECTED".equals(result), result, iposMachineModel);
	}

	/** KService takes one connection per request: there is no open connection to close. */
	public KioskIposMachineStatusDto closeIposConnection(KioskIposMachineModel iposMachineModel) {
		logger.info("IPOS_NEW close : no connection held open");
		return connectionStatus("CLOSE", true, "CLOSED", iposMachineModel);
	}

	/**
	 * The terminal number is only logged; nothing is disconnected.
	 */
	public void disconnectMachine(int terminal) {
		logger.info("IPOS_NEW disconnect machine " + terminal + " : no connection held open");
	}

	/**
	 * true maps to SUCCESS and "00", false to FAILED and "99"; the terminal id comes from the
	 * model, or stays null when no model is passed.
	 */
	private KioskIposMachineStatusDto connectionStatus(String action, boolean status, String description,
			KioskIposMachineModel iposMachineModel) {
		KioskIposMachineStatusDto dto = new KioskIposMachineStatusDto();
		dto.setIposStatus(status);
		dto.setAction(action);
		dto.setActionCode(status ? "SUCCESS" : "FAILED");
		dto.setResponseCode(status ? "00" : "99");
		dto.setDescription(description);
		dto.setTerminalId(iposMachineModel != null ? iposMachineModel.getTerminalId() : null);
		return dto;
	}

	public IPosReceipt iPosKioskTransaction(KioskApplicationDetailsDto kioskApplicationDetailsDto) {
		return ibsKioskNewIposTranxManagerV1.iPosKioskTransaction(kioskApplicationDetailsDto);
	}

	/** Wireless terminal through WinEPTS: pin pad init, payment of the amount in fils, the receipt checked. */
	public IPosReceipt iPosKioskWireLessTransaction(KioskApplicationDetailsDto kioskApplicationDetailsDto) {
		IPosReceipt iposReceipt = new IPosReceipt();
		try {
			// Converts to thousandths by multiplying by 1000 and truncating with intValue: "5.5"
			// gives 5500 and "1.2345" gives 1234; a null or non-numeric amount throws into the
			// catch below.
			int accAmount = new BigDecimal(kioskApplicationDetailsDto.getAmount()).multiply(new BigDecimal(1000))
					.intValue();
			AmxWinEPTS_Wrapper API = new AmxWinEPTS_Wrapper();
			// PinpadInit is called on the class while the receipt is read from the instance; an
			// empty receipt or a non-zero errorCode stops here, before any payment, as a declined
			// sale with the machine IPOS_NOT_WORKING.
			AmxWinEPTS_Wrapper.PinpadInit();
			Receipt receiptInt = API.getReceipt();
			if (ArgUtil.isEmpty(receiptInt) || receiptInt.errorCode != 0) {
				logger.info("Wireless Ipos machine access check failed");
				declined(iposReceipt, ResponseCodeIPOS.IPOS_NOT_WORKING);
			} else {
				logger.info("Wireless Ipos Payment : accAmount : " + accAmount + " customerId : "
						+ kioskApplicationDetailsDto.getCustomerId());
				// The amount is passed in thousandths together with the customer id.
				AmxWinEPTS_Wrapper.Payment(accAmount, kioskApplicationDetailsDto.getCustomerId(), "0");
				// The receipt is read again, so the conversion below sees the payment's result and
				// not the init check's.
				receiptInt = API.getReceipt();
				iposReceipt = ibsKioskIposTrnxManager.convertIPosToReceipt(receiptInt);
				logger.info("Wireless Ipos iposReceipt out : " + JsonUtil.toJson(iposReceipt));
				String authCode = iposReceipt.getAuthorizationCode();
				// Accepted only when errorCode is 0, the auth code is six digits and not all
				// zeros, and the receipt amount equals the requested one: for 5500 requested,
				// amount "5500" with code "123456" passes, but code "000000" or amount "5000" is
				// declined with the machine still IPOS_WORKING, since it did answer.
				if (iposReceipt.getErrorCode() == 0 && authCode != null && authCode.matches("\\d{6}")
						&& !authCode.matches("0+") && receiptInt.amount != null
						&& new BigDecimal(receiptInt.amount).compareTo(new BigDecimal(accAmount)) == 0) {
					// Clears any error text copied from the receipt; the sale is left as
					// IPOS_PAYMENT_PENDING rather than captured.
					iposReceipt.setErrorDescription(null);
					iposReceipt.setTrnxStatus(ResponseCodeIPOS.IPOS_PAYMENT_PENDING.name());
					iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
					iposReceipt.setMoneyStatus(ResponseCodeIPOS.ACCEPT_MONEY.name());
				} else {
					declined(iposReceipt, ResponseCodeIPOS.IPOS_WORKING);
				}
			}
		} catch (Exception e) {
			logger.info("iPosKioskWireLessTransaction() Method " + e.getMessage());
			declined(iposReceipt, ResponseCodeIPOS.IPOS_NOT_WORKING);
		}
		// Set on every path, including decline and exception, and on the receipt object that
		// convertIPosToReceipt may have replaced.
		iposReceipt.setPayId(kioskApplicationDetailsDto.getPaymentId());
		iposReceipt.setCustomerId(kioskApplicationDetailsDto.getCustomerId());
		iposReceipt.setDocNo(kioskApplicationDetailsDto.getDocNo());
		return iposReceipt;
	}

	/**
	 * Both kinds of failure share these four fields; only machineStatus tells a dead machine from
	 * a refused card.
	 */
	private void declined(IPosReceipt iposReceipt, ResponseCodeIPOS machineStatus) {
		iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
		iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
		iposReceipt.setMachineStatus(machineStatus.name());
		iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());
	}

	/**
	 * Changes the IPosStatus object held by DeviceHealthService in place, so anything reading that
	 * device sees the new status, key and message at once.
	 */
	public void updateDeviceStatus(String status, String messageKey, String message) {
		IPosStatus iposStatus = deviceHealthService.device(IPosStatus.class);
		iposStatus.setStatus(status);
		iposStatus.setMessageKey(messageKey);
		iposStatus.setMessage(message);
	}

	/**
	 * xmlData wins when it is not empty; otherwise the whole kioskReciept is stored as JSON. payId
	 * is filled with the document number, and msgDesc is always the payment action name. Any
	 * exception, including a null kioskApplicationDetailsDto, is logged and swallowed.
	 */
	public void saveIbsKioskIposLogs(KioskApplicationDetailsDto kioskApplicationDetailsDto, String xmlData, String seq,
			KioskReciept kioskReciept) {
		try {
			CashMachineLogs armsLog = new CashMachineLogs();
			armsLog.setApplicationCountryId(kioskApplicationDetailsDto.getApplicationCountryId());
			armsLog.setCompanyId(kioskApplicationDetailsDto.getCompanyId());
			armsLog.setBranchcode(kioskApplicationDetailsDto.getBranchCode());
			armsLog.setDocumentNo(kioskApplicationDetailsDto.getDocNo());
			armsLog.setCreatedBy(kioskApplicationDetailsDto.getmUserName());
			armsLog.setCustomerId(kioskApplicationDetailsDto.getCustomerId());
			armsLog.setDocumentId(kioskApplicationDetailsDto.getDocId());
			armsLog.setDocumentFinanceYear(kioskApplicationDetailsDto.getDocFy());
			armsLog.setPayId(kioskApplicationDetailsDto.getDocNo());
			armsLog.setMsgDesc(CashFlowConstant.kioskIposActionType.payment.name());
			armsLog.setMsgSeq(seq);
			armsLog.setCreatedDate(now());
			if (ArgUtil.isNotEmpty(xmlData)) {
				armsLog.setXmlData(xmlData);
			} else if (kioskReciept != null) {
				armsLog.setXmlData(JsonUtil.toJson(kioskReciept));
			}
			if (kioskReciept != null && kioskReciept.getIposReceipt() != null) {
				armsLog.setIposReceipt(JsonUtil.toJson(kioskReciept.getIposReceipt()));
			}
			cashMachineLoggger.save(armsLog);
		} catch (Exception e) {
			logger.info("saving failed ibs ipos logs : saveIbsKioskIposLogs");
			e.printStackTrace();
		}
	}

	/**
	 * Writes a row only when a receipt with an iposReceipt is given. The same amount fills both
	 * amount and collected. status is true exactly when errorCode is 0, and a non-zero code is
	 * stored as text, e.g. 5 becomes "5". Missing receipt date or time parts are joined as the
	 * text "null".
	 */
	public void saveIbsKioskIposTrnxLogs(KioskReciept kioskReciept) {
		try {
			IPosReceipt ipos = kioskReciept != null ? kioskReciept.getIposReceipt() : null;
			if (ipos != null) {
				CashTransactionDTO iposEnt = new CashTransactionDTO();
				iposEnt.setTraceid(AppContextUtil.getTraceId());
				iposEnt.setCreatedDate(now());
				iposEnt.setCustomerid(ipos.getCustomerId());
				iposEnt.setAmount(ipos.getAmount());
				iposEnt.setCollected(ipos.getAmount());
				iposEnt.setDocNo(ipos.getDocNo());
				iposEnt.setPayid(ipos.getDocNo());
				iposEnt.setMoneyStatus(ipos.getMoneyStatus());
				iposEnt.setStatus(ipos.getErrorCode() == 0);
				if (ipos.getErrorCode() != 0) {
					iposEnt.setErrorCode("" + ipos.getErrorCode());
				}
				iposEnt.setPostId(ipos.getPostId());
				iposEnt.setTranId(ipos.getTransId());
				iposEnt.setAuthorizationCode(ipos.getAuthorizationCode());
				iposEnt.setReceiptData(ipos.getReceiptData());
				iposEnt.setReceiptDate(ipos.getReceiptDate() + " " + ipos.getReceiptTime());
				iposEnt.setTerminalCode(ipos.getTerminalCode());
				cashLogDao.saveCashTransaction(iposEnt);
			}
		} catch (Exception e) {
			logger.info("saving failed ibs ipos transaction logs : saveIbsKioskIposTrnxLogs");
			e.printStackTrace();
		}
	}

	/**
	 * A new SimpleDateFormat is made on each call because that class is not thread-safe; the
	 * result is local time with milliseconds and no zone.
	 */
	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
	}
}
