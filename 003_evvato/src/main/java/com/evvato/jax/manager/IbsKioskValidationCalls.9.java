package com.evvato.jax.manager;
import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.adapter.DeviceConnectorClient;
import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.ResponseCodeIPOS;
import com.evvato.jax.dict.ResponseCodeKWT;
import com.evvato.jax.dict.UserClient;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.IPosReceipt;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.dict.payg.ParamModel;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonPath;
import com.evvato.utils.JsonUtil;
import java.util.HashMap;
import java.util.Map;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskValidationCalls {

	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);

	@Autowired
	DeviceConnectorClient adapterServiceClient;

	@Autowired
	ACardReaderService aCardReaderService;

	public static JsonPath RESULT = new JsonPath("resultCode");

	public static JsonPath CURRENCY_CODE = new JsonPath("kioskReciept/iposReceipt/currencyCode");

	public Map<String, Object> capturePayment(KioskReciept kioskReciept, KioskApplicationDetailsDto kioskApplicationDetailsDto)
			throws Exception {
		CashTrnxModel cashTrnxModel = null;
		IPosReceipt iposReceipt = null;
		Map<String, Object> paymentResponse = null;
		try {
			if (kioskReciept != null) {
				if (kioskReciept.getIposReceipt() != null) {
					iposReceipt = kioskReciept.getIposReceipt();
					logger.info("capturePayment Json response for iposReceipt :  " + JsonUtil.toJson(iposReceipt));
				} else if (kioskReciept.getCashmodel() != null) {
					cashTrnxModel = kioskReciept.getCashmodel();
					logger.info("capturePayment Json response for cashTrnxModel :  " + JsonUtil.toJson(cashTrnxModel));
				}

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("KioskReciept", kioskReciept);

				if (kioskApplicationDetailsDto != null) {
					ParamModel param = new ParamModel();
					param.setAmount(kioskApplicationDetailsDto.getAmount());
					param.setChannel(UserClient.Channel.KIOSK);
					param.setDocId(kioskApplicationDetailsDto.getDocId());
					param.setPayId(kioskApplicationDetailsDto.getPaymentId());
					param.setSourceToken(kioskApplicationDetailsDto.getSourceToken());
					param.setTrackId(kioskApplicationDetailsDto.getCustomerId());
					param.setApplicationCountryId(kioskApplicationDetailsDto.getApplicationCountryId());
					param.setUserName(kioskApplicationDetailsDto.getmUserName());
					param.setAdaptorVersion(aCardReaderService.getVersion());
					// remittances are sent to the adapter as IBS kiosk remittances
					if (kioskApplicationDetailsDto.getProduct()
							.equalsIgnoreCase(CashFlowConstant.kioskProductType.REMIT.name())) {
						param.setProduct(CashFlowConstant.kioskProductType.IBS_KIOSK_REMIT.name());
					} else {
						param.setProduct(kioskApplicationDetailsDto.getProduct());
					}
					params.put("params", param);
				}
				logger.info("capturePayment captureIBSKioskPayment");
				paymentResponse = (Map<String, Object>) adapterServiceClient.captureIBSKioskPayment(
						aCardReaderService.getDevicePairingCreds(), aCardReaderService.getSessionPairingCreds(), params)
						.getResult();

				if (paymentResponse != null) {

					logger.info("Json reposne for capturePayment save :  " + JsonUtil.toJson(paymentResponse));

					String result = (String) RESULT.load(paymentResponse, "");
					String currencyQuote = (String) CURRENCY_CODE.load(paymentResponse, "");
					logger.info("Payment result for IBS KIOSK : " + result + " : " + currencyQuote);
					if (!ArgUtil.isEmptyString(result)) {
						if (result.equalsIgnoreCase(ResponseCodeKWT.CAPTURED.name())) {
							if (iposReceipt != null) {
								iposReceipt.setCurrencyCode(currencyQuote);
								iposReceipt.setTrnxStatus(ResponseCodeESCROW.PAYMENT_CAPTURED.name());
								logger.info("Entered Ipos Receipt : CAPTURED : " + iposReceipt);
							} else if (cashTrnxModel != null) {
								cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_CAPTURED.name());
								logger.info("Entered Cash Receipt : CAPTURED : " + cashTrnxModel);
							}else {
								logger.info("Failed to update status");
							}
						} else {
							if (iposReceipt != null) {
								iposReceipt.setCurrencyCode(currencyQuote);
								iposReceipt.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
								logger.info("Entered Ipos Receipt : PAYMENT_NOT_CAPTURED 1 : " + iposReceipt);
							} else if (cashTrnxModel != null) {
								cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
								logger.info("Entered Cash Receipt : PAYMENT_NOT_CAPTURED 1 : " + cashTrnxModel);
							}else {
								logger.info("Failed to update status 1 : PAYMENT_NOT_CAPTURED");
							}
						}
					}else {
						if (iposReceipt != null) {
							iposReceipt.setCurrencyCode(currencyQuote);
							iposReceipt.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
							logger.info("Result Code is empty - Ipos Receipt : PAYMENT_NOT_CAPTURED 2 : " + iposReceipt);
						} else if (cashTrnxModel != null) {
							cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
							logger.info("Result Code is empty - Cash Receipt : PAYMENT_NOT_CAPTURED 2 : " + cashTrnxModel);
						}else {
							logger.info("Result Code is empty - Failed to update status 2 : PAYMENT_NOT_CAPTURED");
						}
					}
				}
				kioskReciept.setCashmodel(cashTrnxModel);
				kioskReciept.setIposReceipt(iposReceipt);
			}
			return paymentResponse;

		} catch (Exception e) {
			if (iposReceipt != null) {
				iposReceipt.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
				kioskReciept.setIposReceipt(iposReceipt);
				logger.info("Exception - Ipos Receipt : PAYMENT_NOT_CAPTURED 3 : " + iposReceipt);
			} else if (cashTrnxModel != null) {
				cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
				kioskReciept.setCashmodel(cashTrnxModel);
				logger.info("Exception - Cash Receipt : PAYMENT_NOT_CAPTURED 3 : " + cashTrnxModel);
			}else {
				logger.info("Exception - Failed to update status 3 : PAYMENT_NOT_CAPTURED" + e.getMessage());
			}
			if (aCardReaderService != null) {
				aCardReaderService.reset();
			}
			return null;
		}
	}
	
	public Map<String, Object> captureFailedPayment(KioskReciept kioskReciept,
			KioskApplicationDetailsDto kioskApplicationDetailsDto) throws Exception {
		CashTrnxModel cashTrnxModel = null;
		IPosReceipt iposReceipt = null;
		Map<String, Object> paymentResponse = null;
		try {
			if (kioskReciept != null) {
				if (kioskReciept.getIposReceipt() != null) {
					iposReceipt = kioskReciept.getIposReceipt();
					logger.info("Json response for iposReceipt :  " + JsonUtil.toJson(iposReceipt));
				} else if (kioskReciept.getCashmodel() != null) {
					cashTrnxModel = kioskReciept.getCashmodel();
					logger.info("Json response for cashTrnxModel :  " + JsonUtil.toJson(cashTrnxModel));
				}

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("KioskReciept", kioskReciept);

				if (kioskApplicationDetailsDto != null) {
					ParamModel param = new ParamModel();
					param.setAmount(kioskApplicationDetailsDto.getAmount());
					param.setChannel(UserClient.Channel.KIOSK);
					param.setDocId(kioskApplicationDetailsDto.getDocId());
					param.setPayId(kioskApplicationDetailsDto.getPaymentId());
					param.setProduct(kioskApplicationDetailsDto.getProduct());
					param.setSourceToken(kioskApplicationDetailsDto.getSourceToken());
					param.setTrackId(kioskApplicationDetailsDto.getCustomerId());
					param.setApplicationCountryId(kioskApplicationDetailsDto.getApplicationCountryId());
					param.setUserName(kioskApplicationDetailsDto.getmUserName());
					param.setAdaptorVersion(aCardReaderService.getVersion());
					params.put("params", param);
				}

				paymentResponse = (Map<String, Object>) adapterServiceClient.captureIBSKioskFailedPayment(
						aCardReaderService.getDevicePairingCreds(), aCardReaderService.getSessionPairingCreds(),
						params).getResult();

				if (paymentResponse != null) {

					logger.info("Json response for captureFailedPayment save :  " + JsonUtil.toJson(paymentResponse));

					String result = (String) RESULT.load(paymentResponse, "");
					String currencyQuote = (String) CURRENCY_CODE.load(paymentResponse, "");
					logger.info("Payment result for IBS KIOSK : " + result + " : " + currencyQuote);
					if (iposReceipt != null) {
						iposReceipt.setCurrencyCode(currencyQuote);
						iposReceipt.setTrnxStatus(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
						logger.info("Entered Ipos captureFailedPayment : " + iposReceipt);
					} else if (cashTrnxModel != null) {
						cashTrnxModel.setTrnxStatus(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
						logger.info("Entered Cash captureFailedPayment : " + cashTrnxModel);
					}else {
						logger.info("captureFailedPayment is failed");
					}
				}
				kioskReciept.setCashmodel(cashTrnxModel);
				kioskReciept.setIposReceipt(iposReceipt);
			}
			return paymentResponse;

		} catch (Exception e) {
			if (iposReceipt != null) {
				iposReceipt.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
				kioskReciept.setIposReceipt(iposReceipt);
				logger.info("Exception - Ipos Receipt : PAYMENT_NOT_CAPTURED 3 : " + iposReceipt);
			} else if (cashTrnxModel != null) {
				cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
				logger.info("Entered Exception captureFailedPayment : " + cashTrnxModel);
			}else {
				logger.info("Exception - Failed to update status 3 : PAYMENT_NOT_CAPTURED" + e.getMessage());
			}
			if (aCardReaderService != null) {
				aCardReaderService.reset();
			}
			return null;
		}
	}
}
