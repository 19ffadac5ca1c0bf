/*
 * Builds the XML request messages for a kiosk cash machine and wraps them in a SOAP envelope for
 * sending. machineCalls matches a call type, ignoring case, against IBSkioskMachineCallType names
 * and fills the matching layout from KioskCashMachineModel. Every text value passes through
 * xmlText for escaping, and each request carries an EncryptedData value produced by the injected
 * crypter. The denomination helpers render the dispense and refill lists that are nested inside
 * some of these messages. createSoapRequest takes a call type name and an XML body, such as
 * machineCalls output, and places the body inside the matching SOAP operation element. Both
 * builders return null for null input or an unknown call type, and the class keeps no state beyond
 * the crypter and the logger.
 */
package com.evvato.jax.manager;

import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.kiosk.IBSkioskMachineCallType;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskNotesDetailsDto;
import com.evvato.utils.JsonUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsCashMachineManager {

	private static final Logger logger = Logger.getLogger(IbsCashMachineManager.class);
	
	/**
	 * Used only by fetchEncryptedText, which every machineCalls branch calls. Spring must inject
	 * it before any request is built, or building the first request fails with a
	 * NullPointerException.
	 */
	@Autowired
	IbsDesedeCrypter ibsDesedeCrypter;

	/**
	 * Returns null when the model or the call type is null, or when the call type matches no
	 * branch. Matching ignores case, so "status_request" selects STATUS_REQUEST. Each branch
	 * stamps DateTime with the moment it builds the request, so two calls with the same model
	 * still produce different text.
	 */
	public String machineCalls(KioskCashMachineModel cashMachineModel, String callType) {
		// Stays null unless a branch matches. The final return passes that null through instead of
		// producing the text "null".
		StringBuffer xmlRequest = null;
		if (cashMachineModel != null && callType != null) {
			// Logs the entire model, serialized as JSON, at info level before any branch is
			// chosen, including call types that later match nothing.
			logger.info(" machineCalls  : " + JsonUtil.toJson(cashMachineModel) + " callType :" + callType);
			// Status request, RequestID 110 and ProcessingCode 100010. The nine IsChkStatus flags
			// are copied from the model as they are, so a flag that is null is sent as the text
			// "null".
			if (callType.equalsIgnoreCase(IBSkioskMachineCallType.STATUS_REQUEST.name())) {
				// Nine branches start with this UTF-16 declaration: status, receipt, the three
				// blinkers, refill login, refill empty, close session and refill notes. All other
				// branches begin directly with <Request>.
				xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-16\" ?>");
				// The EncryptedData plain text joins the RequestID, the raw reference id and the
				// ProcessingCode. For example, reference "R7" gives "110R7100010". The reference
				// id is not escaped in this plain text, and a null reference id becomes "null"
				// inside it.
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>110</RequestID>").append("<ProcessingCode>100010</ProcessingCode>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<IsChkStatusAcceptor>")
						.append(xmlText(cashMachineModel.getIsChkStatusAcceptor())).append("</IsChkStatusAcceptor>")
						.append("<IsChkStatusBarcodeReader>")
						.append(xmlText(cashMachineModel.getIsChkStatusBarcodeReader())).append("</IsChkStatusBarcodeReader>")
						.append("<IsChkStatusCamera>").append(xmlText(cashMachineModel.getIsChkStatusCamera()))
						.append("</IsChkStatusCamera>")
						.append("<IsChkStatusFXDispenser>")
						.append(xmlText(cashMachineModel.getIsChkStatusFXDispenser())).append("</IsChkStatusFXDispenser>")
						.append("<IsChkStatusIDCardReader>")
						.append(xmlText(cashMachineModel.getIsChkStatusIDCardReader())).append("</IsChkStatusIDCardReader>")
						.append("<IsChkStatusKDDispenser>")
						.append(xmlText(cashMachineModel.getIsChkStatusKDDispenser())).append("</IsChkStatusKDDispenser>")
						.append("<IsChkStatusPassport>")
						.append(xmlText(cashMachineModel.getIsChkStatusPassport())).append("</IsChkStatusPassport>")
						.append("<IsChkStatusReceiptPrinter>")
						.append(xmlText(cashMachineModel.getIsChkStatusReceiptPrinter())).append("</IsChkStatusReceiptPrinter>")
						.append("<IsChkStatusSignaturePad>")
						.append(xmlText(cashMachineModel.getIsChkStatusSignaturePad())).append("</IsChkStatusSignaturePad>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<EncryptedData>")
						.append(fetchEncryptedText("110" + cashMachineModel.getReferenceId() + "100010"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");

			} else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.CASSETTE_COUNT.name())) {
				// Cassette count, 125/100125, with no declaration. It carries DispenserID as well
				// as TimeOut and ReferenceID.
				xmlRequest = new StringBuffer();
				xmlRequest.append("<Request>").append("<Header>").append("<RequestID>125</RequestID>")
						.append("<ProcessingCode>100125</ProcessingCode>").append("<DispenserID>")
						.append(xmlText(cashMachineModel.getDispenserId())).append("</DispenserID>").append("<TimeOut>")
						.append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>").append("<ReferenceID>")
						.append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>").append("<DateTime>")
						.append(CashFlowConstant.dateAndTimeFormate.format(new Date())).append("</DateTime>")
						.append("<EncryptedData>")
						.append(fetchEncryptedText("125" + cashMachineModel.getReferenceId() + "100125"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			} else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.RESUME_CASH.name())) {
				// ExtraAmountAllowed defaults to zero. It becomes amount plus refund amount only
				// when both strings are non-blank, meaning neither null, empty nor whitespace
				// only.
				BigDecimal maxValueRefund = BigDecimal.ZERO;
				if (StringUtils.isNotBlank(cashMachineModel.getAmount())
						&& StringUtils.isNotBlank(cashMachineModel.getRefundAmount())) {
					// Example: amount "10.500" and refund amount "2.250" give 12.750. A
					// non-numeric string makes the BigDecimal constructor throw
					// NumberFormatException, which propagates out of machineCalls.
					maxValueRefund = new BigDecimal(cashMachineModel.getAmount())
							.add(new BigDecimal(cashMachineModel.getRefundAmount()));
				}
				xmlRequest = new StringBuffer();
				// Resume cash, 123/100123. It sends Currency, Amount, TimeOut, ReferenceID,
				// DateTime, IsExtraCashEnable and ExtraAmountAllowed. ExtraAmountAllowed is
				// appended as the BigDecimal's own text, not through xmlText.
				xmlRequest.append("<Request>").append("<Header>").append("<RequestID>123</RequestID>")
						.append("<ProcessingCode>100123</ProcessingCode>").append("<Currency>")
						.append(xmlText(cashMachineModel.getCurrencyQuote())).append("</Currency>").append("<Amount>")
						.append(xmlText(cashMachineModel.getAmount())).append("</Amount>").append("<TimeOut>")
						.append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>").append("<ReferenceID>")
						.append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>").append("<DateTime>")
						.append(CashFlowConstant.dateAndTimeFormate.format(new Date())).append("</DateTime>")
						.append("<IsExtraCashEnable>").append(xmlText(cashMachineModel.getExtraCashEnable()))
						.append("</IsExtraCashEnable>").append("<ExtraAmountAllowed>").append(maxValueRefund)
						.append("</ExtraAmountAllowed>").append("<EncryptedData>")
						.append(fetchEncryptedText("123" + cashMachineModel.getReferenceId() + "100123"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.PAUSE_CASH.name())) {
				// Pause cash repeats the resume layout under 122/100122 and computes the extra
				// amount the same way.
				BigDecimal maxValueRefund = BigDecimal.ZERO;
				if (StringUtils.isNotBlank(cashMachineModel.getAmount())
						&& StringUtils.isNotBlank(cashMachineModel.getRefundAmount())) {
					maxValueRefund = new BigDecimal(cashMachineModel.getAmount())
							.add(new BigDecimal(cashMachineModel.getRefundAmount()));
				}
				xmlRequest = new StringBuffer();
				// Apart from the IDs, this request is identical to the resume request, and the
				// RequestID is the only element that tells them apart on the wire.
				xmlRequest.append("<Request>").append("<Header>").append("<RequestID>122</RequestID>")
						.append("<ProcessingCode>100122</ProcessingCode>").append("<Currency>")
						.append(xmlText(cashMachineModel.getCurrencyQuote())).append("</Currency>").append("<Amount>")
						.append(xmlText(cashMachineModel.getAmount())).append("</Amount>").append("<TimeOut>")
						.append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>").append("<ReferenceID>")
						.append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>").append("<DateTime>")
						.append(CashFlowConstant.dateAndTimeFormate.format(new Date())).append("</DateTime>")
						.append("<IsExtraCashEnable>").append(xmlText(cashMachineModel.getExtraCashEnable()))
						.append("</IsExtraCashEnable>").append("<ExtraAmountAllowed>").append(maxValueRefund)
						.append("</ExtraAmountAllowed>").append("<EncryptedData>")
						.append(fetchEncryptedText("122" + cashMachineModel.getReferenceId() + "100122"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.PROCESS_CASHIN.name())) {
				// Process cash-in, 103/100003. It uses the same extra-amount rule as pause and
				// resume.
				BigDecimal maxValueRefund = BigDecimal.ZERO;
				if (StringUtils.isNotBlank(cashMachineModel.getAmount())
						&& StringUtils.isNotBlank(cashMachineModel.getRefundAmount())) {
					maxValueRefund = new BigDecimal(cashMachineModel.getAmount())
							.add(new BigDecimal(cashMachineModel.getRefundAmount()));
				}
				xmlRequest = new StringBuffer();
				// Adds CheckDispenser1 from the local currency dispenser and CheckDispenser2 from
				// the foreign currency dispenser after ExtraAmountAllowed.
				xmlRequest.append("<Request>").append("<Header>").append("<RequestID>103</RequestID>")
						.append("<ProcessingCode>100003</ProcessingCode>").append("<Currency>")
						.append(xmlText(cashMachineModel.getCurrencyQuote())).append("</Currency>").append("<Amount>")
						.append(xmlText(cashMachineModel.getAmount())).append("</Amount>").append("<TimeOut>")
						.append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>").append("<ReferenceID>")
						.append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>").append("<DateTime>")
						.append(CashFlowConstant.dateAndTimeFormate.format(new Date())).append("</DateTime>")
						.append("<IsExtraCashEnable>").append(xmlText(cashMachineModel.getExtraCashEnable()))
						.append("</IsExtraCashEnable>").append("<ExtraAmountAllowed>").append(maxValueRefund)
						.append("</ExtraAmountAllowed>").append("<CheckDispenser1>")
						.append(xmlText(cashMachineModel.getLocalCurrencyDispenser())).append("</CheckDispenser1>")
						.append("<CheckDispenser2>")
						.append(xmlText(cashMachineModel.getForeignCurrencyDispenser()))
						.append("</CheckDispenser2>").append("<EncryptedData>")
						.append(fetchEncryptedText("103" + cashMachineModel.getReferenceId() + "100003"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.STOP_CASH.name())) {
				// Stop cash, 121/100121, shares the pause and resume layout. Only the RequestID,
				// the ProcessingCode and therefore the EncryptedData plain text differ.
				BigDecimal maxValueRefund = BigDecimal.ZERO;
				if (StringUtils.isNotBlank(cashMachineModel.getAmount())
						&& StringUtils.isNotBlank(cashMachineModel.getRefundAmount())) {
					maxValueRefund = new BigDecimal(cashMachineModel.getAmount())
							.add(new BigDecimal(cashMachineModel.getRefundAmount()));
				}
				xmlRequest = new StringBuffer();
				xmlRequest.append("<Request>").append("<Header>").append("<RequestID>121</RequestID>")
						.append("<ProcessingCode>100121</ProcessingCode>").append("<Currency>")
						.append(xmlText(cashMachineModel.getCurrencyQuote())).append("</Currency>").append("<Amount>")
						.append(xmlText(cashMachineModel.getAmount())).append("</Amount>").append("<TimeOut>")
						.append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>").append("<ReferenceID>")
						.append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>").append("<DateTime>")
						.append(CashFlowConstant.dateAndTimeFormate.format(new Date())).append("</DateTime>")
						.append("<IsExtraCashEnable>").append(xmlText(cashMachineModel.getExtraCashEnable()))
						.append("</IsExtraCashEnable>").append("<ExtraAmountAllowed>").append(maxValueRefund)
						.append("</ExtraAmountAllowed>").append("<EncryptedData>")
						.append(fetchEncryptedText("121" + cashMachineModel.getReferenceId() + "100121"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			} else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.DISP_CASH_WITHOUT_DENO.name())) {
				// Both dispense branches use RequestID 104 and ProcessingCode 100004. They differ
				// only in the DispenseBasedOnDenomination flag and the presence of the
				// Denominations list, and both fix DispenseRetryCount at 3.
				xmlRequest = new StringBuffer();
				xmlRequest.append("<Request>").append("<Header>").append("<RequestID>104</RequestID>")
						.append("<ProcessingCode>100004</ProcessingCode>").append("<Currency>")
						.append(xmlText(cashMachineModel.getCurrencyQuote())).append("</Currency>").append("<Amount>")
						.append(xmlText(cashMachineModel.getAmount())).append("</Amount>").append("<TimeOut>")
						.append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>").append("<ReferenceID>")
						.append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>").append("<DateTime>")
						.append(CashFlowConstant.dateAndTimeFormate.format(new Date())).append("</DateTime>")
						.append("<DispenserID>").append(xmlText(cashMachineModel.getDispenserId())).append("</DispenserID>")
						.append("<DispenseBasedOnDenomination>false</DispenseBasedOnDenomination>")
						.append("<DispenseRetryCount>3</DispenseRetryCount>").append("<EncryptedData>")
						.append(fetchEncryptedText("104" + cashMachineModel.getReferenceId() + "100004"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			} else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.DISP_CASH_WITH_DENO.name())) {
				// The denomination map must not be null, because refundDenoCashInfo iterates over
				// it directly. The list is rendered before the buffer is created.
				String denoList=refundDenoCashInfo(cashMachineModel.getCurrencyQuote(),cashMachineModel.getDispenceDenomination());
				xmlRequest = new StringBuffer();
				// The IDs are shared with the previous branch, so the same reference id yields the
				// same EncryptedData plain text for both dispense forms. DispenserID is escaped
				// like the other model fields.
				xmlRequest.append("<Request>").append("<Header>").append("<RequestID>104</RequestID>")
						.append("<ProcessingCode>100004</ProcessingCode>").append("<Currency>")
						.append(xmlText(cashMachineModel.getCurrencyQuote())).append("</Currency>").append("<Amount>")
						.append(xmlText(cashMachineModel.getAmount())).append("</Amount>").append("<TimeOut>")
						.append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>").append("<ReferenceID>")
						.append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>").append("<DateTime>")
						.append(CashFlowConstant.dateAndTimeFormate.format(new Date())).append("</DateTime>")
						.append("<DispenserID>").append(xmlText(cashMachineModel.getDispenserId())).append("</DispenserID>")
						.append("<DispenseBasedOnDenomination>true</DispenseBasedOnDenomination>")
						.append("<DispenseRetryCount>3</DispenseRetryCount>").append("<Denominations>").append(denoList)
						.append("</Denominations>").append("<EncryptedData>")
						.append(fetchEncryptedText("104" + cashMachineModel.getReferenceId() + "100004"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.BAR_CODE_READER.name())) {
				// Barcode reader, 101/100001. Capture signature, click photo, ID card and passport
				// use this same minimal layout: TimeOut, ReferenceID, DateTime and EncryptedData,
				// with no declaration.
				xmlRequest = new StringBuffer();
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>101</RequestID>").append("<ProcessingCode>100001</ProcessingCode>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<EncryptedData>")
						.append(fetchEncryptedText("101" + cashMachineModel.getReferenceId() + "100001"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.CAPTURE_SIGNATURE.name())) {
				// Capture signature, 108/100008, uses the minimal layout shown above.
				xmlRequest = new StringBuffer();
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>108</RequestID>").append("<ProcessingCode>100008</ProcessingCode>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<EncryptedData>")
						.append(fetchEncryptedText("108" + cashMachineModel.getReferenceId() + "100008"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.CLICK_PHOTO.name())) {
				// Click photo, 102/100002, uses the same minimal layout.
				xmlRequest = new StringBuffer();
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>102</RequestID>").append("<ProcessingCode>100002</ProcessingCode>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<EncryptedData>")
						.append(fetchEncryptedText("102" + cashMachineModel.getReferenceId() + "100002"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			} else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.PRINT_RECEIPT.name())) {
				// Receipt printing, 107/100007, is one of the branches that carries the UTF-16
				// declaration.
				xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-16\" ?>");
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>107</RequestID>").append("<ProcessingCode>100007</ProcessingCode>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<IsImage>true</IsImage>").append("<Receiptimagedata>Test</Receiptimagedata>")
						.append("<Receiptstringdata>Test</Receiptstringdata>").append("<EncryptedData>")
						.append(fetchEncryptedText("107" + cashMachineModel.getReferenceId() + "100007"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			} else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.SCAN_READ_IDCARD.name())) {
				// ID card scan, 109/100009, uses the minimal layout.
				xmlRequest = new StringBuffer();
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>109</RequestID>").append("<ProcessingCode>100009</ProcessingCode>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<EncryptedData>")
						.append(fetchEncryptedText("109" + cashMachineModel.getReferenceId() + "100009"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.SCAN_READ_PASSPORT.name())) {
				// Passport scan, 106/100006, uses the minimal layout.
				xmlRequest = new StringBuffer();
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>106</RequestID>").append("<ProcessingCode>100006</ProcessingCode>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<EncryptedData>")
						.append(fetchEncryptedText("106" + cashMachineModel.getReferenceId() + "100006"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.IPOS_BLINKER.name())) {
				// The three blinker branches all send 126/100126, so for a given reference id they
				// produce the same EncryptedData plain text. The fixed DeviceID tells them apart:
				// 4 here, 5 and 7 below. In these branches TimeOut follows LEDTag, which holds the
				// model's blinker status.
				xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-16\" ?>");
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>126</RequestID>").append("<ProcessingCode>100126</ProcessingCode>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<LEDTag>").append(xmlText(cashMachineModel.getBlinkerStatus())).append("</LEDTag>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<DeviceID>4</DeviceID>")
						.append("<EncryptedData>")
						.append(fetchEncryptedText("126" + cashMachineModel.getReferenceId() + "100126"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.PRINT_BLINKER.name())) {
				// Same as the branch above except for DeviceID 5.
				xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-16\" ?>");
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>126</RequestID>").append("<ProcessingCode>100126</ProcessingCode>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<LEDTag>").append(xmlText(cashMachineModel.getBlinkerStatus())).append("</LEDTag>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<DeviceID>5</DeviceID>")
						.append("<EncryptedData>")
						.append(fetchEncryptedText("126" + cashMachineModel.getReferenceId() + "100126"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.SMARTCARD_BLINKER.name())) {
				// Same as the blinker branches above except for DeviceID 7.
				xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-16\" ?>");
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>126</RequestID>").append("<ProcessingCode>100126</ProcessingCode>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<LEDTag>").append(xmlText(cashMachineModel.getBlinkerStatus())).append("</LEDTag>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<DeviceID>7</DeviceID>")
						.append("<EncryptedData>")
						.append(fetchEncryptedText("126" + cashMachineModel.getReferenceId() + "100126"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.REFILL_LOGIN.name())) {
				// Refill login, 128/100128, sends no TimeOut, only ReferenceID, DateTime and
				// EncryptedData.
				xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-16\" ?>");
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>128</RequestID>").append("<ProcessingCode>100128</ProcessingCode>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<EncryptedData>")
						.append(fetchEncryptedText("128" + cashMachineModel.getReferenceId() + "100128"))
						.append("</EncryptedData>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.REFILL_EMPTY.name())) {
				// The two helpers split one note map on whether each key contains the currency
				// string. Keys that contain it go to the KWD list and all other keys go to the FX
				// list, so each entry appears in exactly one list. Every list in the map must be
				// non-null here.
				String kdDenoList=refillEmptyCashInfo(cashMachineModel.getCurrencyQuote(),cashMachineModel.getNoteDetails());
				String fxDenoList=refillEmptyFxCashInfo(cashMachineModel.getCurrencyQuote(),cashMachineModel.getNoteDetails());
				xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-16\" ?>");
				// In both refill branches the two denomination lists are placed inside Header
				// after EncryptedData, not before it.
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>129</RequestID>").append("<ProcessingCode>100129</ProcessingCode>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<EncryptedData>")
						.append(fetchEncryptedText("129" + cashMachineModel.getReferenceId() + "100129"))
						.append("</EncryptedData>").append("<KWDDenominatioList>").append(kdDenoList)
						.append("</KWDDenominatioList>").append("<FXDenominatioList>").append(fxDenoList)
						.append("</FXDenominatioList>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.CLOSE_SESSION.name())) {
				// Close session, 130/100130. It sends no TimeOut. The escaped user name comes
				// after EncryptedData.
				xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-16\" ?>");
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>130</RequestID>").append("<ProcessingCode>100130</ProcessingCode>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<EncryptedData>")
						.append(fetchEncryptedText("130" + cashMachineModel.getReferenceId() + "100130"))
						.append("</EncryptedData>").append("<CloseSessionUserName>").append(xmlText(cashMachineModel.getUserName()))
						.append("</CloseSessionUserName>").append("</Header>").append("</Request>");
			}  else if (callType.equalsIgnoreCase(IBSkioskMachineCallType.REFILL_NOTES.name())) {
				// Unlike the refill-empty helpers, these helpers send each note's real Total and
				// Level, skip null or empty lists, and end each list with a BIN entry.
				String kdDenoList=refillNotesLocalCashInfo(cashMachineModel.getCurrencyQuote(),cashMachineModel.getNoteDetails());
				String fxDenoList=refillNotesForeignCashInfo(cashMachineModel.getCurrencyQuote(),cashMachineModel.getNoteDetails());
				xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-16\" ?>");
				xmlRequest.append("<Request>").append("<Header>")
						.append("<RequestID>127</RequestID>").append("<ProcessingCode>100127</ProcessingCode>")
						.append("<TimeOut>").append(xmlText(cashMachineModel.getTimeOut())).append("</TimeOut>")
						.append("<ReferenceID>").append(xmlText(cashMachineModel.getReferenceId())).append("</ReferenceID>")
						.append("<DateTime>").append(CashFlowConstant.dateAndTimeFormate.format(new Date()))
						.append("</DateTime>").append("<EncryptedData>")
						.append(fetchEncryptedText("127" + cashMachineModel.getReferenceId() + "100127"))
						.append("</EncryptedData>").append("<KWDDenominatioList>").append(kdDenoList)
						.append("</KWDDenominatioList>").append("<FXDenominatioList>").append(fxDenoList)
						.append("</FXDenominatioList>").append("</Header>").append("</Request>");
			}
		}
		// Converts the buffer to a String only when a branch matched. Otherwise null reaches the
		// caller.
		return xmlRequest != null ? xmlRequest.toString() : null;

	}

	/**
	 * Emits one Denomination element per map entry, with the key as Value and the mapped number as
	 * Count, both as BigDecimal text. Every entry repeats the same escaped currency. For example,
	 * currency "USD" with {20=3} gives
	 * <Denomination><Currency>USD</Currency><Value>20</Value><Count>3</Count></Denomination>.
	 * Output order follows the map's iteration order, and an empty map yields an empty string.
	 */
	public String refundDenoCashInfo(String currency, Map<BigDecimal, BigDecimal> dispenceDenomination) {
		StringBuilder denomination = new StringBuilder();

		// Keys and counts are appended without xmlText, because they are numbers, not free text.
		for (Entry<BigDecimal, BigDecimal> currencyDeno : dispenceDenomination.entrySet()) {
			denomination.append("<Denomination>").append("<Currency>")
					.append(xmlText(currency)).append("</Currency>").append("<Value>").append(currencyDeno.getKey())
					.append("</Value>").append("<Count>").append(currencyDeno.getValue())
					.append("</Count>").append("</Denomination>");
		}
		return denomination.toString();

	}

	/**
	 * Collects the notes under every key that contains the currency string and writes one
	 * RefillDenomination per note. Hopper id, currency and note value are escaped, and Total and
	 * Level are always 0. No BIN entry is added, so the result is empty when no key matches. A
	 * null currency makes contains throw NullPointerException.
	 */
	public String refillEmptyCashInfo(String currency, Map<String, List<KioskNotesDetailsDto>> noteDetails) {
		StringBuilder denomination = new StringBuilder();

		for (Entry<String, List<KioskNotesDetailsDto>> currencyDeno : noteDetails.entrySet()) {
			// This is a substring test, not equality. With currency "ABC", both "ABC" and "ABC_2"
			// count as local keys.
			if (currencyDeno.getKey().contains(currency)) {
				List<KioskNotesDetailsDto> lstKioskLocalCurrency = currencyDeno
						.getValue();
				// A null list under a matching key throws NullPointerException here, because the
				// for-each loop does not check it.
				for (KioskNotesDetailsDto kioskNotesDetailsDto : lstKioskLocalCurrency) {
					denomination.append("<RefillDenomination>").append("<HopperID>")
					.append(xmlText(kioskNotesDetailsDto.getHopperId())).append("</HopperID>").append("<Currency>").append(xmlText(kioskNotesDetailsDto.getCurrency()))
							.append("</Currency>").append("<NoteValue>").append(xmlText(kioskNotesDetailsDto.getNoteValue()))
							.append("</NoteValue>").append("<Total>0</Total>").append("<Level>0</Level>")
							.append("</RefillDenomination>");
				}

			}
		}
		// Concatenates the elements in the map's iteration order, then list order within each key.
		return denomination.toString();

	}

	/**
	 * Complement of refillEmptyCashInfo. It uses the same element layout with zero Total and
	 * Level, but only for keys that do not contain the currency string.
	 */
	public String refillEmptyFxCashInfo(String currency, Map<String, List<KioskNotesDetailsDto>> noteDetails) {
		StringBuilder denomination = new StringBuilder();

		for (Entry<String, List<KioskNotesDetailsDto>> currencyDeno : noteDetails.entrySet()) {
			// Negated substring test, so a key goes to exactly one of the two refill-empty lists.
			if (!currencyDeno.getKey().contains(currency)) {
				List<KioskNotesDetailsDto> lstKioskForeignCurrency = currencyDeno
						.getValue();
				for (KioskNotesDetailsDto kioskNotesDetailsDto : lstKioskForeignCurrency) {
					denomination.append("<RefillDenomination>").append("<HopperID>")
					.append(xmlText(kioskNotesDetailsDto.getHopperId())).append("</HopperID>").append("<Currency>").append(xmlText(kioskNotesDetailsDto.getCurrency()))
							.append("</Currency>").append("<NoteValue>").append(xmlText(kioskNotesDetailsDto.getNoteValue()))
							.append("</NoteValue>").append("<Total>0</Total>").append("<Level>0</Level>")
							.append("</RefillDenomination>");
				}

			}
		}
		return denomination.toString();

	}

	/**
	 * Local list for a refill. It takes keys that contain the currency string and sends each
	 * note's Total and Level through xmlText, so a null total becomes "null". The result always
	 * ends with one BIN entry, so it is never empty.
	 */
	public String refillNotesLocalCashInfo(String currency, Map<String, List<KioskNotesDetailsDto>> noteDetails) {
		StringBuilder denomination = new StringBuilder();

		for (Entry<String, List<KioskNotesDetailsDto>> currencyDeno : noteDetails.entrySet()) {
			if (currencyDeno.getKey().contains(currency)) {
				List<KioskNotesDetailsDto> lstKioskLocalCurrency = currencyDeno
						.getValue();
				// Null and empty lists are skipped here instead of failing, unlike in the
				// refill-empty helpers.
				if (lstKioskLocalCurrency != null && !lstKioskLocalCurrency.isEmpty()) {
					for (KioskNotesDetailsDto kioskNotesDetailsDto : lstKioskLocalCurrency) {
						denomination.append("<RefillDenomination>").append("<HopperID>")
						.append(xmlText(kioskNotesDetailsDto.getHopperId())).append("</HopperID>").append("<Currency>").append(xmlText(kioskNotesDetailsDto.getCurrency()))
						.append("</Currency>").append("<NoteValue>").append(xmlText(kioskNotesDetailsDto.getNoteValue()))
						.append("</NoteValue>").append("<Total>").append(xmlText(kioskNotesDetailsDto.getTotal()))
						.append("</Total>").append("<Level>").append(xmlText(kioskNotesDetailsDto.getLevel())).append("</Level>")
						.append("</RefillDenomination>");
					}
				}

			}
		}

		// Appended after the loop whatever the map holds. It has empty Currency, NoteValue and
		// Total, and Level 0. An empty map therefore yields just this one element.
		denomination.append("<RefillDenomination>").append("<HopperID>BIN</HopperID>").append("<Currency></Currency>").append("<NoteValue></NoteValue>")
		.append("<Total></Total>").append("<Level>0</Level>")
		.append("</RefillDenomination>");
		return denomination.toString();
	}

	/**
	 * Foreign counterpart of refillNotesLocalCashInfo. It takes keys that do not contain the
	 * currency string and renders the same layout.
	 */
	public String refillNotesForeignCashInfo(String currency, Map<String, List<KioskNotesDetailsDto>> noteDetails) {
		StringBuilder denomination = new StringBuilder();

		for (Entry<String, List<KioskNotesDetailsDto>> currencyDeno : noteDetails.entrySet()) {
			if (!currencyDeno.getKey().contains(currency)) {
				List<KioskNotesDetailsDto> lstKioskForeignCurrency = currencyDeno
						.getValue();
				// Same null and empty guard as the local list, so missing foreign notes produce
				// only the BIN entry.
				if (lstKioskForeignCurrency != null && !lstKioskForeignCurrency.isEmpty()) {
					for (KioskNotesDetailsDto kioskNotesDetailsDto : lstKioskForeignCurrency) {
						denomination.append("<RefillDenomination>").append("<HopperID>")
						.append(xmlText(kioskNotesDetailsDto.getHopperId())).append("</HopperID>").append("<Currency>").append(xmlText(kioskNotesDetailsDto.getCurrency()))
						.append("</Currency>").append("<NoteValue>").append(xmlText(kioskNotesDetailsDto.getNoteValue()))
						.append("</NoteValue>").append("<Total>").append(xmlText(kioskNotesDetailsDto.getTotal()))
						.append("</Total>").append("<Level>").append(xmlText(kioskNotesDetailsDto.getLevel())).append("</Level>")
						.append("</RefillDenomination>");
					}
				}

			}
		}
		// The foreign list ends with its own BIN entry as well, so a refill request carries two
		// BIN elements, one per list.
		denomination.append("<RefillDenomination>").append("<HopperID>BIN</HopperID>").append("<Currency></Currency>").append("<NoteValue></NoteValue>")
		.append("<Total></Total>").append("<Level>0</Level>")
		.append("</RefillDenomination>");

		return denomination.toString();
	}

	/**
	 * Returns null when either argument is null or when methodName matches no call type. Matching
	 * ignores case, as in machineCalls. Several call types share one operation: resume, pause,
	 * process cash-in and stop all map to ProcessCashIn, both dispense types to ProcessCashOut,
	 * and the three blinkers to POSMachineLED. Within a shared operation, only the RequestID in
	 * the body tells the calls apart.
	 */
	public String createSoapRequest(String methodName, String xmlBody) {
		StringBuffer xmlRequest = new StringBuffer();
		// Remains null unless an operation element was chosen. That null is the method's result
		// for unknown call types.
		String request = null;
		String soapXmlBody = null;
		if (methodName != null && xmlBody != null) {
			if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.STATUS_REQUEST.name())) {
				// The body goes inside CDATA, so its tags travel as the text of tem:xml and are
				// not parsed as SOAP child elements. Lines end with CRLF.
				soapXmlBody = "<tem:KioskLogOnStatus>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:KioskLogOnStatus>\r\n";
			} else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.CASSETTE_COUNT.name())) {
				soapXmlBody = "<tem:CassetteCount>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:CassetteCount>\r\n";
			} else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.RESUME_CASH.name())) {
				// Resume, pause, process cash-in and stop all produce this same operation wrapper.
				soapXmlBody = "<tem:ProcessCashIn>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:ProcessCashIn>\r\n";
			} else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.PAUSE_CASH.name())) {
				soapXmlBody = "<tem:ProcessCashIn>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:ProcessCashIn>\r\n";
			} else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.PROCESS_CASHIN.name())) {
				soapXmlBody = "<tem:ProcessCashIn>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:ProcessCashIn>\r\n";
			}else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.STOP_CASH.name())) {
				soapXmlBody = "<tem:ProcessCashIn>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:ProcessCashIn>\r\n";
			} else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.DISP_CASH_WITHOUT_DENO.name())) {
				// Both dispense forms share ProcessCashOut, and the body's
				// DispenseBasedOnDenomination flag separates them.
				soapXmlBody = "<tem:ProcessCashOut>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:ProcessCashOut>\r\n";
			} else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.DISP_CASH_WITH_DENO.name())) {
				soapXmlBody = "<tem:ProcessCashOut>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:ProcessCashOut>\r\n";
			}else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.BAR_CODE_READER.name())) {
				soapXmlBody = "<tem:BarCodeReader>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:BarCodeReader>\r\n";
			} else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.CAPTURE_SIGNATURE.name())) {
				soapXmlBody = "<tem:CaptureSignature>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:CaptureSignature>\r\n";
			} else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.CLICK_PHOTO.name())) {
				soapXmlBody = "<tem:ClickPhoto>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:ClickPhoto>\r\n";
			}else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.PRINT_RECEIPT.name())) {
				soapXmlBody = "<tem:PrintReceipt>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:PrintReceipt>\r\n";
			} else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.SCAN_READ_IDCARD.name())) {
				soapXmlBody = "<tem:ScanAndReadIDCard>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:ScanAndReadIDCard>\r\n";
			} else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.SCAN_READ_PASSPORT.name())) {
				soapXmlBody = "<tem:ScanAndReadPassport>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:ScanAndReadPassport>\r\n";
			}else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.IPOS_BLINKER.name())) {
				// All three blinker call types share POSMachineLED, and DeviceID in the body tells
				// them apart.
				soapXmlBody = "<tem:POSMachineLED>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:POSMachineLED>\r\n";
			}else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.PRINT_BLINKER.name())) {
				soapXmlBody = "<tem:POSMachineLED>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:POSMachineLED>\r\n";
			}else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.SMARTCARD_BLINKER.name())) {
				soapXmlBody = "<tem:POSMachineLED>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:POSMachineLED>\r\n";
			}else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.REFILL_LOGIN.name())) {
				soapXmlBody = "<tem:RefillLogin>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:RefillLogin>\r\n";
			}else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.REFILL_EMPTY.name())) {
				// Refill empty has its own operation, while refill notes uses Refill below, even
				// though the two bodies share a layout.
				soapXmlBody = "<tem:RefillEmpty>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:RefillEmpty>\r\n";
			}else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.CLOSE_SESSION.name())) {
				soapXmlBody = "<tem:CloseSession>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:CloseSession>\r\n";
			}else if (methodName.equalsIgnoreCase(IBSkioskMachineCallType.REFILL_NOTES.name())) {
				soapXmlBody = "<tem:Refill>\r\n" + "<tem:xml><![CDATA[" + xmlBody + "]]></tem:xml>\r\n"
						+ "</tem:Refill>\r\n";
			}
			// An envelope is built only when an operation element was chosen.
			if (soapXmlBody != null) {
				// SOAP 1.1 envelope with an empty Header. The tem prefix used by the operation
				// elements is declared here, so the wrapper is only valid inside this envelope.
				String soapBody = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\r\n"
						+ "   <soapenv:Header/>\r\n" + "   <soapenv:Body>\r\n" +

						soapXmlBody

						+ "   </soapenv:Body>\r\n" + "</soapenv:Envelope>";
				xmlRequest.append(soapBody);
				// Converts the buffer to a String only after the envelope is complete, which keeps
				// request null on every path that did not match.
				request = xmlRequest.toString();
				// Logs the complete envelope, including the EncryptedData value, at info level.
				logger.info("Request : " + JsonUtil.toJson(request));
			}
		}
		return request;
	}

	/**
	 * Fetch desede encrypted text form the given reference
	 * 
	 * @param reference - reference text to be encrypted
	 * @return encrypted text
	 */
	public String fetchEncryptedText(String reference) {
		// machineCalls passes RequestID, then reference id, then ProcessingCode as one string.
		// This is the class's only use of the crypter.
		return ibsDesedeCrypter.generateEncryptText(reference);
	}

	/**
	 * Converts any value with String.valueOf, so null becomes the four characters "null". It then
	 * replaces the five XML special characters with entities. For example, "A&B<1>" becomes
	 * "A&amp;B&lt;1&gt;". All other characters pass through unchanged.
	 */
	private static String xmlText(Object value) {
		String text = String.valueOf(value);
		// Pre-sized to the input length. Each escape only lengthens the output, and the builder
		// grows as needed.
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&apos;"); break;
			// Any character other than the five handled above is copied as is.
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
