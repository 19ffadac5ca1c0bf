/*
 * Sends SOAP requests to a kiosk hardware service over HTTP and turns the replies into typed
 * response objects. machineConnection posts a ready-made envelope, converts the SOAP reply to JSON
 * through convertSoapToJson, and walks that JSON with extractResultValue down to the operation's
 * Result value, which removeXmlkeys reduces to a bare XML string. The read methods each take such
 * a string, parse it with a DOM parser, and copy the Header and Footer child elements into a DTO
 * for one operation. The class keeps no per-call state; only the static logger is shared. Most
 * failures are logged and become a null result rather than being thrown.
 */
package com.evvato.jax.manager;

import com.evvato.jax.config.CashFlowConstant.machineAPiCall;
import com.evvato.jax.ibsResponse.KioskIbsBarCodeReaderDTO;
import com.evvato.jax.ibsResponse.KioskIbsCapturePictureDTO;
import com.evvato.jax.ibsResponse.KioskIbsCaptureSignatureDTO;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCountDTO;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCurrencyDTO;
import com.evvato.jax.ibsResponse.KioskIbsDenominationDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashHeaderDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashInDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashOutDTO;
import com.evvato.jax.ibsResponse.KioskIbsResponseDTO;
import com.evvato.jax.ibsResponse.KioskIbsScanReadIDcardDTO;
import com.evvato.jax.ibsResponse.KioskIbsScanReadPassportDTO;
import com.evvato.jax.ibsResponse.KioskIbsStatusDTO;
import com.evvato.utils.JsonUtil;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.json.XML;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Registered as a Spring component. The Scope annotation names no scope, so the default singleton
 * applies and injection points receive a class-based proxy. The class has no instance fields, so
 * concurrent calls through the one bean share nothing but the logger.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsConnectIBSMachine {

	/**
	 * Used by static and instance methods alike. Most parse failures below are reported here at
	 * info level with only the exception message, so their stack traces are not recorded.
	 */
	private static final Logger logger = Logger.getLogger(IbsConnectIBSMachine.class);

	/**
	 * Performs one blocking SOAP call and returns the cleaned Result string. It returns null when
	 * an argument is null, when the reply has no entity, or when a step throws. The request must
	 * already be a complete SOAP envelope, because nothing here wraps or checks it. The returned
	 * Object is whatever extractResultValue produced for the last top-level JSON object in the
	 * reply. For a normal single-envelope reply, that is the text of the operation's Result
	 * element.
	 */
	public Object machineConnection(String soapActionCall, String request, String action) {
		// The endpoint is fixed in code and names a service on the same host, so this class
		// reaches the hardware service only through that local port.
		String kioskUrl = "http://localhost:9001/IBSHardwareService1";
		Object xmlResponse = null;
		HttpPost post = null;
		DefaultHttpClient client = null;

		// A request goes out only when all three arguments are non-null. Otherwise nothing is sent
		// or logged, and null is returned.
		if (kioskUrl != null && soapActionCall != null && request != null && action != null) {

			try {
				// The request is logged in its JSON-serialized form before sending, so the whole
				// envelope appears in the info log on every call.
				logger.info(" xmlRequest : " + JsonUtil.toJson(request));
				post = new HttpPost(kioskUrl);
				// The SOAPAction header is the plain concatenation of action and soapActionCall,
				// with no separator added. For example, an action of "Ns/" and a call of "Refill"
				// give "Ns/Refill", so any trailing slash must already be part of action.
				post.setHeader("SOAPAction", action + soapActionCall);

				// The three-argument StringEntity constructor encodes the body as UTF-8 and sends
				// a text/xml content type that carries that charset.
				StringEntity strEntity = new StringEntity(request, "text/xml", "UTF-8");
				post.setEntity(strEntity);
				// A new client is built for every call and closed in the finally block, so no
				// connection is reused between calls and the client's default settings apply each
				// time.
				client = new DefaultHttpClient();
				HttpResponse httpResponse = client.execute(post);
				HttpEntity respEntity = httpResponse.getEntity();

				if (respEntity != null) {

					// EntityUtils.toString decodes with the charset named in the response's
					// Content-Type and falls back to ISO-8859-1 when none is named. Characters
					// outside that set therefore depend on the service declaring its charset.
					String response = EntityUtils.toString(respEntity);

					// The whole SOAP reply becomes JSON text whose single top-level key is the
					// envelope element, with the body nested under s:Body inside it.
					String convertedStr = convertSoapToJson(response);
					JSONObject jsonObj = new JSONObject(convertedStr.trim());

					// Each top-level value that is itself a JSON object is searched. If there are
					// several, only the last one's result is kept, because each pass overwrites
					// xmlResponse. A document has one root element, so normally one pass runs, on
					// the envelope.
					Iterator<String> keys = jsonObj.keys();

					String key;
					while (keys.hasNext()) {
						key = keys.next();
						if (jsonObj.get(key) instanceof JSONObject) {
							Object keyvalue = jsonObj.get(key);
							// The envelope's content, which holds its namespace attribute and
							// s:Body, goes to extractResultValue, and that method descends from
							// there to the Result value.
							xmlResponse = extractResultValue((JSONObject) keyvalue);
						}
					}
				} else {
					// A reply that carries no entity leaves xmlResponse null, so the caller
					// receives null.
					logger.info("No Response from machine");
				}

			} catch (UnsupportedEncodingException e) {
				// This handler prints to standard error through printStackTrace rather than using
				// the logger, so such failures do not appear in the application log.
				e.printStackTrace();
			} catch (Exception e) {
				// Any other failure, such as a refused connection, a reply that is not XML, or a
				// JSON error, is logged with its stack trace instead of being thrown to the
				// caller.
				logger.error("machineConnection failed for " + soapActionCall, e);
			} finally {
				// The client is closed on every path so its connections are released, and a
				// request that was not aborted is reset, which clears its internal state.
				if (client != null)
					client.close();
				if (!post.isAborted())
					post.reset();
			}

			// Only a non-null result is logged, in serialized form.
			if (xmlResponse != null) {
				logger.info(" xmlResponse : " + JsonUtil.toJson(xmlResponse));
			}
		}

		// Null means no usable result was produced. A reply without a recognised Result key can
		// still give a non-null value, as explained inside extractResultValue.
		return xmlResponse;
	}

	/**
	 * Turns a SOAP XML string into indented JSON text. org.json maps each element to a key with
	 * the same qualified name and each attribute to a key beside the element's children, so an
	 * envelope yields keys such as s:Envelope, s:Body and xmlns:s. Text that looks like a number
	 * or boolean is turned into that type by org.json, but a Result holding escaped XML stays a
	 * string. XML errors surface as exceptions, which machineConnection catches.
	 */
	public static String convertSoapToJson(String soapResponseStr) throws Exception, JsonMappingException, IOException {

		JSONObject jObject = XML.toJSONObject(soapResponseStr);
		ObjectMapper mapper = new ObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		// Reading the JSON into a plain Object gives nested maps and lists, which are written back
		// with INDENT_OUTPUT. The data does not change, and machineConnection parses this text
		// again, so only whitespace differs from jObject.toString().
		Object json = mapper.readValue(jObject.toString(), Object.class);
		return mapper.writeValueAsString(json);
	}

	// Descends through the SOAP body and response wrappers and returns the cleaned *Result value
	public static Object extractResultValue(JSONObject jsonObj) {
		// keyvalue is both the working value and the return value. Each matching key overwrites
		// it, so when no Result key is found the method returns whatever was assigned last, for
		// example a wrapper's namespace string or an unrecognised nested object.
		Object keyvalue = null;
		try {
			// org.json gives the keys back in no guaranteed order. The search still finds the
			// Result, because a matching Result key returns at once wherever it falls in the
			// iteration.
			Iterator<String> keys = jsonObj.keys();
			String keyStr = null;

			while (keys.hasNext()) {
				keyStr = keys.next();
				// An object value is descended into only when its key is s:Body or one of the
				// listed Response wrapper names. Any other object key is stored in keyvalue but
				// not searched.
				if (jsonObj.get(keyStr) instanceof JSONObject) {
					keyvalue = jsonObj.get(keyStr);

					// The body is found only under the prefixed key s:Body, so an envelope that
					// uses a different prefix never reaches the wrapper and Result branches.
					if (keyStr.equals("s:Body")) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.KioskLogOnStatusResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.CassetteCountResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.ProcessCashInResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.ProcessCashOutResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.BarCodeReaderResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.CaptureSignatureResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.ClickPhotoResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.PrintReceiptResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.ScanAndReadIDCardResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.ScanAndReadPassportResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.POSMachineLEDResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.RefillLoginResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.RefillEmptyResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.CloseSessionResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					} else if (keyStr.equals(machineAPiCall.RefillResponse.name())) {
						keyvalue = extractResultValue((JSONObject) keyvalue);
					}
				} else if (keyStr.equals("xmlns")) {
					// A namespace declaration on a wrapper arrives as a plain string under xmlns,
					// so keyvalue takes that string. The nested call runs only if the value is an
					// object, which a plain attribute value is not.
					keyvalue = jsonObj.get(keyStr);
					if (keyvalue instanceof JSONObject) {
						extractResultValue((JSONObject) keyvalue);
					}
				} else if (keyStr.equals(machineAPiCall.KioskLogOnStatusResult.name())) {
					// On reaching a Result key, the value is cleaned by removeXmlkeys, logged and
					// returned, which ends this level of the search. The calling level stores the
					// returned value and keeps looping over its remaining keys. A later sibling
					// there that is an object, or an xmlns string, would replace the result.
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("KioskLogOnStatusResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.CassetteCountResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("CassetteCountResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.ProcessCashInResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("ProcessCashInResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.ProcessCashOutResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("ProcessCashOutResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.BarCodeReaderResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("BarCodeReaderResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.CaptureSignatureResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("CaptureSignatureResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.ClickPhotoResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("ClickPhotoResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.PrintReceiptResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("PrintReceiptResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.ScanAndReadIDCardResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("ScanAndReadIDCardResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.ScanAndReadPassportResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					// This result is cleaned and returned without being logged, unlike the other
					// results in this chain.
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.POSMachineLEDResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("POSMachineLEDResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.RefillLoginResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("RefillLoginResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.RefillEmptyResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("RefillEmptyResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.CloseSessionResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("CloseSessionResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				} else if (keyStr.equals(machineAPiCall.RefillResult.name())) {
					keyvalue = jsonObj.get(keyStr);
					keyvalue = removeXmlkeys(keyvalue);
					logger.info("RefillResult : " + JsonUtil.toJson(keyvalue));
					return keyvalue;
				}
			}

		} catch (Exception e) {
			// An exception is logged, and the method returns the value held when it happened. One
			// example is the String cast in removeXmlkeys failing on a Result that org.json turned
			// into a number.
			logger.error("Machine result not read", e);
		}

		// Reached when the loop ends without a Result key or after a caught exception.
		return keyvalue;
	}

	/**
	 * Casts the value to String and strips XML declarations, literal &#xd; sequences and line-feed
	 * characters; null passes through unchanged. A value that is not a String makes the cast throw
	 * ClassCastException. Example: "<?xml version=\"1.0\"?>\n<R>&#xd;\n<A>1</A></R>" becomes
	 * "<R>&#xd;\n<A>1</A></R>" after the first replace and trim, then "<R>\n<A>1</A></R>", then
	 * "<R><A>1</A></R>".
	 */
	public static Object removeXmlkeys(Object keyvalue) {
		if (keyvalue != null) {
			// The pattern needs at least one character between "<?xml" and "?>". Because . does
			// not match line breaks, it removes only declarations written on one line, and it
			// removes every such instruction, not just a leading one. Trimming comes after the
			// replace, so whitespace before the declaration does not stop its removal.
			keyvalue = ((String) keyvalue).replaceAll("\\<\\?xml(.+?)\\?\\>", "").trim();
			// Removes the carriage-return character reference as literal text. A raw
			// carriage-return character is left in place.
			keyvalue = ((String) keyvalue).replaceAll("&#xd;", "");
			// Removing line feeds joins lines without inserting a space, so text split across
			// lines inside an element loses its break, and the DOM readers see fewer
			// whitespace-only text nodes.
			keyvalue = ((String) keyvalue).replaceAll("\n", "");
		}
		return keyvalue;
	}

	// ============================= Read Kiosk Status response
	public KioskIbsStatusDTO readKioskStatusResponse(Object machineResponse) {

		// Parses a status string into a KioskIbsStatusDTO. Header supplies the response code and
		// message. Footer supplies one text value per device, plus two groups of cassette flags.
		// Returns null when the input is null, blank after serialization, or unparseable;
		// otherwise returns a DTO in which every unmatched field keeps its default.
		KioskIbsStatusDTO kioskIbsStatusDTO = null;

		if (machineResponse != null) {
			// The value is serialized with JsonUtil.toJson, and the blank check runs on that
			// serialized text rather than on the raw value.
			String response = JsonUtil.toJson(machineResponse);
			if (StringUtils.isNotBlank(response)) {
				try {

					// Every double quote is stripped before parsing. Element text therefore keeps
					// no quotes, and an attribute written with double quotes loses its delimiters,
					// which makes the document malformed and ends in the SAXException handler.
					// getBytes uses the platform default charset, while a document without a
					// declaration is read as UTF-8, so non-ASCII text survives only where that
					// default is UTF-8.
					ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(
							response.replaceAll("\"", "").getBytes());

					// A new factory is created per call. It is not namespace aware by default, so
					// getNodeName returns names as written, with any prefix; an element written as
					// a:Header would not match "Header".
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// This parser feature makes any DOCTYPE declaration a fatal error, so a
					// document that carries one ends in the SAXException handler and the method
					// returns null.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					// Parsing happens before the DTO is created, so a parse failure leaves the
					// result null rather than an empty DTO.
					Document doc = db.parse(xmlParseInputStream);
					// normalize merges adjacent text nodes and drops empty ones, so each
					// getTextContent call below sees one continuous run of text.
					doc.getDocumentElement().normalize();
					Node root = doc.getDocumentElement();
					// Only direct children of the root are scanned, and the root's own name is
					// never checked. Any root element works as long as Header and Footer sit
					// directly under it.
					NodeList childNodes = root.getChildNodes();

					kioskIbsStatusDTO = new KioskIbsStatusDTO();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node currentNode = childNodes.item(i);
						// This type check skips the text and whitespace nodes that lie between
						// elements.
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							// Names are compared ignoring case, so header and HEADER also match.
							// If Header or Footer appears more than once, later occurrences
							// overwrite fields set from earlier ones.
							if (currentNode.getNodeName().equalsIgnoreCase("Header")) {
								NodeList hdrChildNodeList = currentNode.getChildNodes();
								for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
									// currentNode is the Header itself, so this check is true on
									// every pass once the loop has an item to visit. The
									// element-type test below does the actual selection.
									if (currentNode.hasChildNodes()) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ResponseCode")) {
												kioskIbsStatusDTO.setResponseCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ResponseMessage")) {
												kioskIbsStatusDTO.setResponseMessage(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							} else if (currentNode.getNodeName().equalsIgnoreCase("Footer")) {
								// Footer holds one element per device. Each matched element's full
								// text content is stored as sent, with no trimming or conversion.
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Dispenser1")) {
												kioskIbsStatusDTO.setDispenser1(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Dispenser2")) {
												kioskIbsStatusDTO.setDispenser2(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Acceptor")) {
												kioskIbsStatusDTO.setAcceptor(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ReceiptPrinter")) {
												kioskIbsStatusDTO.setReceiptPrinter(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Camera")) {
												kioskIbsStatusDTO.setCamera(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("IDReader")) {
												kioskIbsStatusDTO.setiDReader(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("PassportScanner")) {
												kioskIbsStatusDTO.setPassportScanner(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("QRCodeReader")) {
												kioskIbsStatusDTO.setqRCodeReader(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("SignaturePad")) {
												kioskIbsStatusDTO.setSignaturePad(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("KDCassettes")) {
												// KDCassettes and FXCassettes use the same child
												// names but fill two different holders, obtained
												// from getKdDispenser and getFcDispenser. The holder
												// must be non-null: a NullPointerException here is
												// not among the caught exceptions and would reach
												// the caller.
												if (hdrCurrentNode.hasChildNodes()) {
													NodeList hdrCassetteNodeList = hdrCurrentNode.getChildNodes();
													for (int iii = 0; iii < hdrCassetteNodeList.getLength(); iii++) {
														Node hdrCassetteNode = hdrCassetteNodeList.item(iii);
														if (hdrCassetteNode.getNodeType() == Node.ELEMENT_NODE) {
															if (hdrCassetteNode.getNodeName()
																	.equalsIgnoreCase("Cassette1")) {
																// Boolean.parseBoolean returns true only for the
																// text "true" in any letter case. "1", "yes", "
																// true" with a leading space, and empty text all
																// become false, so an unexpected format reads as
																// false rather than raising an error.
																kioskIbsStatusDTO.getKdDispenser().setCassette1(
																		Boolean.parseBoolean(
																				hdrCassetteNode.getTextContent()));
															} else if (hdrCassetteNode.getNodeName()
																	.equalsIgnoreCase("Cassette2")) {
																kioskIbsStatusDTO.getKdDispenser().setCassette2(
																		Boolean.parseBoolean(
																				hdrCassetteNode.getTextContent()));
															} else if (hdrCassetteNode.getNodeName()
																	.equalsIgnoreCase("Cassette3")) {
																kioskIbsStatusDTO.getKdDispenser().setCassette3(
																		Boolean.parseBoolean(
																				hdrCassetteNode.getTextContent()));
															} else if (hdrCassetteNode.getNodeName()
																	.equalsIgnoreCase("Cassette4")) {
																kioskIbsStatusDTO.getKdDispenser().setCassette4(
																		Boolean.parseBoolean(
																				hdrCassetteNode.getTextContent()));
															} else if (hdrCassetteNode.getNodeName()
																	.equalsIgnoreCase("RejectBin")) {
																kioskIbsStatusDTO.getKdDispenser().setRejectBin(
																		Boolean.parseBoolean(
																				hdrCassetteNode.getTextContent()));
															}
														}
													}
												}
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("FXCassettes")) {
												// Same flags as the KD group, but written to the FX
												// holder. A cassette name missing from the reply
												// leaves that flag at its default.
												if (hdrCurrentNode.hasChildNodes()) {
													NodeList hdrCassetteNodeList = hdrCurrentNode.getChildNodes();
													for (int iii = 0; iii < hdrCassetteNodeList.getLength(); iii++) {
														Node hdrCassetteNode = hdrCassetteNodeList.item(iii);
														if (hdrCassetteNode.getNodeType() == Node.ELEMENT_NODE) {
															if (hdrCassetteNode.getNodeName()
																	.equalsIgnoreCase("Cassette1")) {
																kioskIbsStatusDTO.getFcDispenser().setCassette1(Boolean
																		.parseBoolean(hdrCassetteNode.getTextContent()));
															} else if (hdrCassetteNode.getNodeName()
																	.equalsIgnoreCase("Cassette2")) {
																kioskIbsStatusDTO.getFcDispenser().setCassette2(Boolean
																		.parseBoolean(hdrCassetteNode.getTextContent()));
															} else if (hdrCassetteNode.getNodeName()
																	.equalsIgnoreCase("Cassette3")) {
																kioskIbsStatusDTO.getFcDispenser().setCassette3(Boolean
																		.parseBoolean(hdrCassetteNode.getTextContent()));
															} else if (hdrCassetteNode.getNodeName()
																	.equalsIgnoreCase("Cassette4")) {
																kioskIbsStatusDTO.getFcDispenser().setCassette4(Boolean
																		.parseBoolean(hdrCassetteNode.getTextContent()));
															} else if (hdrCassetteNode.getNodeName()
																	.equalsIgnoreCase("RejectBin")) {
																kioskIbsStatusDTO.getFcDispenser().setRejectBin(Boolean
																		.parseBoolean(hdrCassetteNode.getTextContent()));
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}

				} catch (ParserConfigurationException e) {
					// Configuration, parse and I/O failures are logged at info level with only
					// their message and then swallowed, so the caller sees null. Runtime
					// exceptions are not caught here and propagate.
					logger.info(e.getMessage());
				} catch (SAXException e) {
					logger.info(e.getMessage());
				} catch (IOException e) {
					logger.info(e.getMessage());
				}

			}
		}
		// Null means the input was absent or unparseable. A non-null DTO can still have every
		// field unset if the root had no Header or Footer.
		return kioskIbsStatusDTO;
	}

	// ============================= Read Kiosk Cassette Count response
	public KioskIbsCassetteCurrencyDTO readKioskCassetteCountResponse(Object machineResponse) {

		// Parses a cassette count reply into a wrapper that holds a KioskIbsResponseDTO for the
		// header and a list of per-cassette counts from Footer/Cassettes. Each part stays null
		// when its element is missing or empty. The whole result is null when the input is null,
		// blank or unparseable.
		KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = null;
		KioskIbsResponseDTO kioskIbsResponseDTO = null;
		List<KioskIbsCassetteCountDTO> lstKioskCassetteCount = null;
		if (machineResponse != null) {
			String response = JsonUtil.toJson(machineResponse);
			// Character references to code point zero are removed before parsing, because XML 1.0
			// forbids that character and the parser rejects a reference to it. Only the exact
			// spellings &#x0; and &#0; are removed; padded forms such as &#x00; are not.
			response = response.replaceAll("&#x0;|&#0;", "");
			if (StringUtils.isNotBlank(response)) {
				try {

					ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(
							response.replaceAll("\"", "").getBytes());

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(xmlParseInputStream);
					doc.getDocumentElement().normalize();
					Node root = doc.getDocumentElement();
					NodeList childNodes = root.getChildNodes();

					// Created only after a successful parse, so a parse error returns null rather
					// than an empty wrapper.
					kioskIbsCassetteCurrencyDTO = new KioskIbsCassetteCurrencyDTO();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node currentNode = childNodes.item(i);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if (currentNode.getNodeName().equalsIgnoreCase("Header")) {
								// The header DTO exists only when Header has child nodes, so an
								// empty Header element leaves the response part null rather than
								// empty.
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									kioskIbsResponseDTO = new KioskIbsResponseDTO();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ResponseCode")) {
												kioskIbsResponseDTO.setResponseCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ResponseMessage")) {
												kioskIbsResponseDTO.setResponseMessage(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							} else if (currentNode.getNodeName().equalsIgnoreCase("Footer")) {
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											// Cassettes is the only Footer child read here; other
											// Footer elements are ignored.
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Cassettes")) {
												if (hdrCurrentNode.hasChildNodes()) {
													NodeList hdrChildNodeList1 = hdrCurrentNode.getChildNodes();
													// A new list is made for each Cassettes element, so
													// if Footer held two of them only the second one's
													// entries reach the result.
													lstKioskCassetteCount = new ArrayList<>();
													for (int iii = 0; iii < hdrChildNodeList1.getLength(); iii++) {
														// hdrCurrentNode is reused as the cursor for the
														// nested levels, so after these loops it no longer
														// refers to the Cassettes element. The outer loop
														// reads item(ii) afresh on its next pass, but code
														// added after the nested loops in the same pass
														// would see the last child visited.
														hdrCurrentNode = hdrChildNodeList1.item(iii);
														if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
															// Only children named Cassette2 become entries, and
															// each one yields a DTO whatever its position. For
															// example, a Cassettes element holding four
															// Cassette2 children gives a list of four, while
															// children with other names are skipped.
															if (hdrCurrentNode.getNodeName()
																	.equalsIgnoreCase("Cassette2")) {
																if (hdrCurrentNode.hasChildNodes()) {
																	NodeList hdrChildNodeList2 = hdrCurrentNode
																			.getChildNodes();
																	// One DTO per cassette element, filled from its
																	// child elements. An absent child leaves the
																	// matching field unset, and every value is kept as
																	// text.
																	KioskIbsCassetteCountDTO kioskIbsCassetteCountDTO = new KioskIbsCassetteCountDTO();
																	for (int iiii = 0; iiii < hdrChildNodeList2
																			.getLength(); iiii++) {
																		hdrCurrentNode = hdrChildNodeList2.item(iiii);
																		if (hdrCurrentNode
																				.getNodeType() == Node.ELEMENT_NODE) {
																			if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("Id")) {
																				kioskIbsCassetteCountDTO.setId(
																						hdrCurrentNode.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("hopperID")) {
																				kioskIbsCassetteCountDTO.setHopperId(
																						hdrCurrentNode.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("Currency")) {
																				kioskIbsCassetteCountDTO.setCurrency(
																						hdrCurrentNode.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("Value")) {
																				// The element named Value is stored as the
																				// denomination; Id and hopperID are kept as two
																				// separate identifiers.
																				kioskIbsCassetteCountDTO.setDenomination(
																						hdrCurrentNode.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("TotalNoteCount")) {
																				// The four counts are stored as separate strings
																				// taken straight from the reply; none is computed
																				// from the others.
																				kioskIbsCassetteCountDTO
																						.setTotalNoteCount(
																								hdrCurrentNode
																										.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase(
																							"DispensedNoteCount")) {
																				kioskIbsCassetteCountDTO
																						.setDispensedNoteCount(
																								hdrCurrentNode
																										.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase(
																							"RemainingNoteCount")) {
																				kioskIbsCassetteCountDTO
																						.setRemainingNoteCount(
																								hdrCurrentNode
																										.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase(
																							"RejectedNoteCount")) {
																				kioskIbsCassetteCountDTO
																						.setRejectedNoteCount(
																								hdrCurrentNode
																										.getTextContent());
																			}
																		}
																	}

																	// A Cassette2 element without child nodes adds no
																	// entry, so the list length counts only the
																	// non-empty cassette elements.
																	lstKioskCassetteCount.add(kioskIbsCassetteCountDTO);
																}
															}
														}
													}

												}

											}
										}
									}
								}

							}
						}
					}
					// Both setters run even when nothing matched, so the wrapper can carry a null
					// response part and a null list. The list is null, not empty, when Footer has
					// no Cassettes element or that element has no child nodes.
					kioskIbsCassetteCurrencyDTO.setKioskIbsResponseDTO(kioskIbsResponseDTO);
					kioskIbsCassetteCurrencyDTO.setLstKioskCassetteCount(lstKioskCassetteCount);

				} catch (ParserConfigurationException e) {
					logger.info(e.getMessage());
				} catch (SAXException e) {
					logger.info(e.getMessage());
				} catch (IOException e) {
					logger.info(e.getMessage());
				}

			}
		}

		return kioskIbsCassetteCurrencyDTO;
	}

	// ============================= Read Kiosk Response
	public KioskIbsResponseDTO readKioskResponse(Object machineResponse) {

		// Reads only the Header's ResponseCode and ResponseMessage into a plain
		// KioskIbsResponseDTO; a Footer, if present, is skipped. Returns null for absent, blank or
		// unparseable input.
		KioskIbsResponseDTO kioskIbsResponseDTO = null;

		if (machineResponse != null) {
			String response = JsonUtil.toJson(machineResponse);
			if (StringUtils.isNotBlank(response)) {
				try {

					ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(
							response.replaceAll("\"", "").getBytes());

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(xmlParseInputStream);
					doc.getDocumentElement().normalize();
					Node root = doc.getDocumentElement();
					NodeList childNodes = root.getChildNodes();

					// Created after parsing succeeds, so a parse error gives null, while a
					// document without a Header gives a DTO with both fields unset.
					kioskIbsResponseDTO = new KioskIbsResponseDTO();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node currentNode = childNodes.item(i);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if (currentNode.getNodeName().equalsIgnoreCase("Header")) {
								NodeList hdrChildNodeList = currentNode.getChildNodes();
								for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
									if (currentNode.hasChildNodes()) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ResponseCode")) {
												kioskIbsResponseDTO.setResponseCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ResponseMessage")) {
												kioskIbsResponseDTO.setResponseMessage(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							}
						}
					}

				} catch (ParserConfigurationException e) {
					logger.info(e.getMessage());
				} catch (SAXException e) {
					logger.info(e.getMessage());
				} catch (IOException e) {
					logger.info(e.getMessage());
				}

			}
		}
		return kioskIbsResponseDTO;
	}

	// ============================= Read Kiosk ProcessCashIn response
	public KioskIbsProcessCashInDTO readKioskProcessCashInResponse(Object machineResponse) {

		// Parses a cash-in reply. Header fields go into a separate header DTO attached to the
		// result; Footer fields and the Denominations list go onto the result itself. Status flags
		// such as IsNoteJammed and IsFailed are kept as text, not converted to booleans.
		KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO = null;
		KioskIbsProcessCashHeaderDTO kioskIbsProcessCashHeaderDTO = null;
		List<KioskIbsDenominationDTO> lstKioskDenomination = null;
		// Besides null, an input equal to the empty string is rejected here, before serialization.
		// The other readers rely only on the blank check that runs after serialization.
		if (machineResponse != null && !machineResponse.equals("")) {
			String response = JsonUtil.toJson(machineResponse);
			// As in the cassette count reader, references to code point zero are stripped so the
			// parser does not reject them.
			response = response.replaceAll("&#x0;|&#0;", "");
			if (StringUtils.isNotBlank(response)) {
				try {

					ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(
							response.replaceAll("\"", "").getBytes());

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(xmlParseInputStream);
					doc.getDocumentElement().normalize();
					Node root = doc.getDocumentElement();
					NodeList childNodes = root.getChildNodes();

					kioskIbsProcessCashInDTO = new KioskIbsProcessCashInDTO();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node currentNode = childNodes.item(i);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if (currentNode.getNodeName().equalsIgnoreCase("Header")) {
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									// The header DTO is built and attached only when Header has
									// child nodes; otherwise the result's header stays unset.
									kioskIbsProcessCashHeaderDTO = new KioskIbsProcessCashHeaderDTO();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ResponseCode")) {
												kioskIbsProcessCashHeaderDTO
														.setResponseCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ResponseMessage")) {
												kioskIbsProcessCashHeaderDTO
														.setResponseMessage(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("IsDisconnected")) {
												kioskIbsProcessCashHeaderDTO
														.setIsDisconnected(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("IsNoteJammed")) {
												kioskIbsProcessCashHeaderDTO
														.setIsNoteJammed(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("IsFailed")) {
												kioskIbsProcessCashHeaderDTO.setIsFailed(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("IsStalled")) {
												kioskIbsProcessCashHeaderDTO
														.setIsStalled(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("IsCashBoxFull")) {
												kioskIbsProcessCashHeaderDTO
														.setIsCashBoxFull(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("CashBoxTotal")) {
												kioskIbsProcessCashHeaderDTO
														.setCashBoxTotal(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("SessionID")) {
												// A SessionID inside Header is stored on the header
												// DTO. A SessionID inside Footer goes to the bag
												// session field of the main DTO, so the two values
												// are kept apart.
												kioskIbsProcessCashHeaderDTO
														.setSessionID(hdrCurrentNode.getTextContent());
											}
										}
									}
									// Attached after the loop, once every header field has been
									// copied. A second Header element with children would replace
									// this header DTO with a new one.
									kioskIbsProcessCashInDTO.setKioskIbsProcessCashHeaderDTO(kioskIbsProcessCashHeaderDTO);
								}
							} else if (currentNode.getNodeName().equalsIgnoreCase("Footer")) {
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											// The accepted amount and the note totals are stored
											// as the text the device sent and are not checked
											// against the denomination list.
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("AmountAccepted")) {
												kioskIbsProcessCashInDTO
														.setAmountAccepted(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("TotalNumberOfNotes")) {
												kioskIbsProcessCashInDTO
														.setTotalNumberOfNotes(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("NumberOfNotesJammed")) {
												kioskIbsProcessCashInDTO
														.setNumberOfNotesJammed(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("SessionID")) {
												kioskIbsProcessCashInDTO
														.setBagSessionID(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Denominations")) {
												if (hdrCurrentNode.hasChildNodes()) {
													NodeList hdrChildNodeList1 = hdrCurrentNode.getChildNodes();
													// A new list is made for each Denominations element,
													// so only the last such element's entries survive.
													lstKioskDenomination = new ArrayList<>();
													for (int iii = 0; iii < hdrChildNodeList1.getLength(); iii++) {
														hdrCurrentNode = hdrChildNodeList1.item(iii);
														if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
															if (hdrCurrentNode.getNodeName()
																	.equalsIgnoreCase("Denomination")) {
																if (hdrCurrentNode.hasChildNodes()) {
																	NodeList hdrChildNodeList2 = hdrCurrentNode
																			.getChildNodes();
																	// Each Denomination child that has child nodes gives
																	// one DTO: Currency maps to currency, Value to
																	// denomination and Count to note count. For example,
																	// Currency USD, Value 20 and Count 3 give one entry
																	// holding those three strings; no amount such as 60
																	// is computed.
																	KioskIbsDenominationDTO kioskIbsDenominationDTO = new KioskIbsDenominationDTO();
																	for (int iiii = 0; iiii < hdrChildNodeList2
																			.getLength(); iiii++) {
																		hdrCurrentNode = hdrChildNodeList2.item(iiii);
																		if (hdrCurrentNode
																				.getNodeType() == Node.ELEMENT_NODE) {
																			if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("Currency")) {
																				kioskIbsDenominationDTO.setCurrency(
																						hdrCurrentNode.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("Value")) {
																				kioskIbsDenominationDTO.setDenomination(
																						hdrCurrentNode.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("Count")) {
																				kioskIbsDenominationDTO.setNoteCount(
																						hdrCurrentNode.getTextContent());
																			}
																		}
																	}
																	lstKioskDenomination.add(kioskIbsDenominationDTO);
																}
															}
														}
													}
													// The list is attached only when Denominations has
													// child nodes. An element holding only whitespace or
													// unmatched children still attaches an empty list; a
													// missing element leaves the list unset.
													kioskIbsProcessCashInDTO.setLstKioskDenomination(lstKioskDenomination);
												}
											}
										}
									}
								}
							}
						}
					}

				} catch (ParserConfigurationException e) {
					logger.info(e.getMessage());
				} catch (SAXException e) {
					logger.info(e.getMessage());
				} catch (IOException e) {
					logger.info(e.getMessage());
				}

			}
		}
		return kioskIbsProcessCashInDTO;
	}

	// ============================= Read Kiosk ProcessCashOut response
	public KioskIbsProcessCashOutDTO readKioskProcessCashOutResponse(Object machineResponse) {

		// Parses a cash-out reply. Unlike the other readers, the result DTO is created only when a
		// Header with children is found, every field, including the Denominations list, is read
		// from inside Header, and Footer is never examined. A reply without a non-empty Header
		// therefore returns null even when it parses.
		KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = null;
		List<KioskIbsDenominationDTO> lstKioskDenomination = null;
		if (machineResponse != null) {

			String response = JsonUtil.toJson(machineResponse);
			response = response.replaceAll("&#x0;|&#0;", "");
			if (StringUtils.isNotBlank(response)) {
				try {

					ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(
							response.replaceAll("\"", "").getBytes());

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(xmlParseInputStream);
					doc.getDocumentElement().normalize();
					Node root = doc.getDocumentElement();
					NodeList childNodes = root.getChildNodes();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node currentNode = childNodes.item(i);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if (currentNode.getNodeName().equalsIgnoreCase("Header")) {
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									// Created here rather than right after parsing, so each Header
									// element with children replaces any DTO built from an earlier
									// one.
									kioskIbsProcessCashOutDTO = new KioskIbsProcessCashOutDTO();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ResponseCode")) {
												kioskIbsProcessCashOutDTO
														.setResponseCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ResponseMessage")) {
												kioskIbsProcessCashOutDTO
														.setResponseMessage(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("TotalAmountDispensed")) {
												kioskIbsProcessCashOutDTO
														.setTotalAmountDispensed(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("IsNoteJammed")) {
												kioskIbsProcessCashOutDTO
														.setIsNoteJammed(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("NotesWenttoRejectBin")) {
												kioskIbsProcessCashOutDTO
														.setNotesWenttoRejectBin(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Denominations")) {
												// In this reply Denominations is read as a child of
												// Header and holds PayOutData elements.
												if (hdrCurrentNode.hasChildNodes()) {
													NodeList hdrChildNodeList1 = hdrCurrentNode.getChildNodes();
													lstKioskDenomination = new ArrayList<>();
													for (int iii = 0; iii < hdrChildNodeList1.getLength(); iii++) {
														hdrCurrentNode = hdrChildNodeList1.item(iii);
														if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
															// Each PayOutData element with child nodes becomes
															// one denomination entry; children with other names
															// are skipped.
															if (hdrCurrentNode.getNodeName()
																	.equalsIgnoreCase("PayOutData")) {
																if (hdrCurrentNode.hasChildNodes()) {
																	NodeList hdrChildNodeList2 = hdrCurrentNode
																			.getChildNodes();
																	KioskIbsDenominationDTO kioskIbsDenominationDTO = new KioskIbsDenominationDTO();
																	for (int iiii = 0; iiii < hdrChildNodeList2
																			.getLength(); iiii++) {
																		hdrCurrentNode = hdrChildNodeList2.item(iiii);
																		if (hdrCurrentNode
																				.getNodeType() == Node.ELEMENT_NODE) {
																			if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("Currency")) {
																				kioskIbsDenominationDTO.setCurrency(
																						hdrCurrentNode.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("NoteValue")) {
																				// The field names differ from the cash-in reply:
																				// NoteValue maps to denomination and TotalCount to
																				// note count. DispensedCount and RejectedCount are
																				// kept as well, all as text.
																				kioskIbsDenominationDTO.setDenomination(
																						hdrCurrentNode.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("TotalCount")) {
																				kioskIbsDenominationDTO.setNoteCount(
																						hdrCurrentNode.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("DispensedCount")) {
																				kioskIbsDenominationDTO
																						.setDispensedCount(
																								hdrCurrentNode
																										.getTextContent());
																			} else if (hdrCurrentNode.getNodeName()
																					.equalsIgnoreCase("RejectedCount")) {
																				kioskIbsDenominationDTO
																						.setRejectedCount(
																								hdrCurrentNode
																										.getTextContent());
																			}
																		}
																	}
																	lstKioskDenomination.add(kioskIbsDenominationDTO);
																}
															}
														}
													}
													// The list is attached only if Denominations had
													// child nodes, so a list of zero entries is attached
													// when that element held only text or non-matching
													// elements.
													kioskIbsProcessCashOutDTO.setLstKioskDenomination(lstKioskDenomination);
												}
											}
										}
									}
								}
							}
						}
					}

				} catch (ParserConfigurationException e) {
					logger.info(e.getMessage());
				} catch (SAXException e) {
					logger.info(e.getMessage());
				} catch (IOException e) {
					logger.info(e.getMessage());
				}

			}
		}
		return kioskIbsProcessCashOutDTO;
	}

	// ============================= Read Kiosk BarCode Reader response

	public KioskIbsBarCodeReaderDTO readKioskBarCodeResponse(Object machineResponse) {

		// Reads a barcode reply: the response code and message from Header, and the scanned value
		// from the BarcodeReaderValue element under Footer. Returns null for absent, blank or
		// unparseable input.
		KioskIbsBarCodeReaderDTO kioskIbsBarCodeReaderDTO = null;

		if (machineResponse != null) {
			String response = JsonUtil.toJson(machineResponse);
			if (StringUtils.isNotBlank(response)) {
				try {

					ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(
							response.replaceAll("\"", "").getBytes());
					
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(xmlParseInputStream);
					doc.getDocumentElement().normalize();
					Node root = doc.getDocumentElement();
					NodeList childNodes = root.getChildNodes();

					kioskIbsBarCodeReaderDTO = new KioskIbsBarCodeReaderDTO();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node currentNode = childNodes.item(i);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if (currentNode.getNodeName().equalsIgnoreCase("Header")) {
								NodeList hdrChildNodeList = currentNode.getChildNodes();
								for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
									if (currentNode.hasChildNodes()) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ResponseCode")) {
												kioskIbsBarCodeReaderDTO
														.setResponseCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ResponseMessage")) {
												kioskIbsBarCodeReaderDTO
														.setResponseMessage(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							} else if (currentNode.getNodeName().equalsIgnoreCase("Footer")) {
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											// getTextContent returns the joined text of the
											// element and all its descendants, so a value
											// containing nested markup is flattened into one
											// string. An empty element gives an empty string, not
											// null.
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("BarcodeReaderValue")) {
												kioskIbsBarCodeReaderDTO
														.setBarcodeReaderValue(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							}
						}
					}

				} catch (ParserConfigurationException e) {
					logger.info(e.getMessage());
				} catch (SAXException e) {
					logger.info(e.getMessage());
				} catch (IOException e) {
					logger.info(e.getMessage());
				}

			}
		}
		return kioskIbsBarCodeReaderDTO;
	}

	// ============================= Read Kiosk Signature response

	public KioskIbsCaptureSignatureDTO readKioskSignatureResponse(Object machineResponse) {

		// Reads a signature reply: the response code and message from Header, and SignatureData
		// from Footer. It follows the same null rules as the other readers.
		KioskIbsCaptureSignatureDTO kioskIbsCaptureSignatureDTO = null;

		if (machineResponse != null) {
			String response = JsonUtil.toJson(machineResponse);
			if (StringUtils.isNotBlank(response)) {
				try {

					ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(
							response.replaceAll("\"", "").getBytes());

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(xmlParseInputStream);
					doc.getDocumentElement().normalize();
					Node root = doc.getDocumentElement();
					NodeList childNodes = root.getChildNodes();

					kioskIbsCaptureSignatureDTO = new KioskIbsCaptureSignatureDTO();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node currentNode = childNodes.item(i);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if (currentNode.getNodeName().equalsIgnoreCase("Header")) {
								NodeList hdrChildNodeList = currentNode.getChildNodes();
								for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
									if (currentNode.hasChildNodes()) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ResponseCode")) {
												kioskIbsCaptureSignatureDTO
														.setResponseCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ResponseMessage")) {
												kioskIbsCaptureSignatureDTO
														.setResponseMessage(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							} else if (currentNode.getNodeName().equalsIgnoreCase("Footer")) {
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											// The signature text is stored exactly as the parser
											// returns it. After removeXmlkeys it contains no
											// line-feed characters, and it is held in memory as
											// one string.
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("SignatureData")) {
												kioskIbsCaptureSignatureDTO
														.setSignatureData(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							}
						}
					}

				} catch (ParserConfigurationException e) {
					logger.info(e.getMessage());
				} catch (SAXException e) {
					logger.info(e.getMessage());
				} catch (IOException e) {
					logger.info(e.getMessage());
				}

			}
		}
		return kioskIbsCaptureSignatureDTO;
	}

	// ============================= Read Kiosk Picture response

	public KioskIbsCapturePictureDTO readKioskPictureResponse(Object machineResponse) {

		// Reads a camera reply: the response code and message from Header, and CameraImageData
		// from Footer.
		KioskIbsCapturePictureDTO kioskIbsCapturePictureDTO = null;

		if (machineResponse != null) {
			String response = JsonUtil.toJson(machineResponse);
			if (StringUtils.isNotBlank(response)) {
				try {

					ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(
							response.replaceAll("\"", "").getBytes());

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(xmlParseInputStream);
					doc.getDocumentElement().normalize();
					Node root = doc.getDocumentElement();
					NodeList childNodes = root.getChildNodes();

					kioskIbsCapturePictureDTO = new KioskIbsCapturePictureDTO();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node currentNode = childNodes.item(i);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if (currentNode.getNodeName().equalsIgnoreCase("Header")) {
								NodeList hdrChildNodeList = currentNode.getChildNodes();
								for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
									if (currentNode.hasChildNodes()) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ResponseCode")) {
												kioskIbsCapturePictureDTO
														.setResponseCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ResponseMessage")) {
												kioskIbsCapturePictureDTO
														.setResponseMessage(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							} else if (currentNode.getNodeName().equalsIgnoreCase("Footer")) {
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											// The image data is stored unchanged as text. Like the
											// signature, it passes through getTextContent as one
											// in-memory string.
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("CameraImageData")) {
												kioskIbsCapturePictureDTO
														.setCameraImageData(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							}
						}
					}

				} catch (ParserConfigurationException e) {
					logger.info(e.getMessage());
				} catch (SAXException e) {
					logger.info(e.getMessage());
				} catch (IOException e) {
					logger.info(e.getMessage());
				}

			}
		}
		return kioskIbsCapturePictureDTO;
	}

	// ============================= Read Kiosk Id Card response
	public KioskIbsScanReadIDcardDTO readKioskIdCardResponse(Object machineResponse) {

		// Reads an ID card reply. Header gives the code and message, and each Footer element name
		// maps to one DTO setter. Unlike the other readers, this one encodes the text as UTF-16
		// and also catches any Exception. A runtime failure after the DTO is created therefore
		// returns the partly filled DTO instead of propagating.
		KioskIbsScanReadIDcardDTO kioskIbsScanReadIDcardDTO = null;

		if (machineResponse != null) {
			String response = JsonUtil.toJson(machineResponse);
			if (StringUtils.isNotBlank(response)) {
				try {

					// getBytes with UTF-16 writes a byte-order mark followed by big-endian code
					// units, and the parser detects UTF-16 from that mark. Non-ASCII text, such as
					// the Arabic name fields, therefore decodes the same whatever the platform
					// default charset is.
					ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(
							response.replaceAll("\"", "").getBytes(Charset.forName("UTF-16")));

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(xmlParseInputStream);
					doc.getDocumentElement().normalize();
					Node root = doc.getDocumentElement();
					NodeList childNodes = root.getChildNodes();

					kioskIbsScanReadIDcardDTO = new KioskIbsScanReadIDcardDTO();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node currentNode = childNodes.item(i);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if (currentNode.getNodeName().equalsIgnoreCase("Header")) {
								NodeList hdrChildNodeList = currentNode.getChildNodes();
								for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
									if (currentNode.hasChildNodes()) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ResponseCode")) {
												kioskIbsScanReadIDcardDTO
														.setResponseCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ResponseMessage")) {
												kioskIbsScanReadIDcardDTO
														.setResponseMessage(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							} else if (currentNode.getNodeName().equalsIgnoreCase("Footer")) {
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											// Matching ignores case and the element names keep
											// their underscores, so Civil_ID and civil_id both
											// match but CivilID does not.
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Civil_ID")) {
												kioskIbsScanReadIDcardDTO.setCivilID(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Arabic_Name_Full")) {
												kioskIbsScanReadIDcardDTO
														.setArabicFullName(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("English_Name_Full")) {
												kioskIbsScanReadIDcardDTO
														.setEnglishFullName(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Sex_Arabic")) {
												kioskIbsScanReadIDcardDTO
														.setArabicGender(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Sex_English")) {
												kioskIbsScanReadIDcardDTO
														.setEnglishGender(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Nationality_Arabic")) {
												kioskIbsScanReadIDcardDTO
														.setArabicNationality(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Nationality_English")) {
												kioskIbsScanReadIDcardDTO
														.setEnglishNationality(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Birthdate")) {
												// Birthdate and the card issue and expiry dates are
												// stored as the raw text sent, with no date parsing,
												// so their format is whatever the card reader emits.
												kioskIbsScanReadIDcardDTO.setBirthDate(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Card_Issue_Date")) {
												kioskIbsScanReadIDcardDTO
														.setCardIssueDate(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Card_Expiry_Date")) {
												kioskIbsScanReadIDcardDTO
														.setCardExpiryDate(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Document_Number")) {
												kioskIbsScanReadIDcardDTO
														.setDocumentNumber(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Card_Serial_Number")) {
												kioskIbsScanReadIDcardDTO
														.setCardSerialNumber(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("MOI_Reference")) {
												kioskIbsScanReadIDcardDTO
														.setMoiReference(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("District")) {
												kioskIbsScanReadIDcardDTO.setDistrict(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Block_Number")) {
												kioskIbsScanReadIDcardDTO
														.setBlockNumber(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Street_Name")) {
												kioskIbsScanReadIDcardDTO
														.setStreetName(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Building_Plot_Number")) {
												kioskIbsScanReadIDcardDTO
														.setBuildingPlotNumber(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Unit_Type")) {
												kioskIbsScanReadIDcardDTO.setUnitType(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Unit_Number")) {
												kioskIbsScanReadIDcardDTO
														.setUnitNumber(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Floor_Number")) {
												kioskIbsScanReadIDcardDTO
														.setFloorNumber(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Blood_Type")) {
												kioskIbsScanReadIDcardDTO.setBloodType(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Guardian_Civil_ID")) {
												kioskIbsScanReadIDcardDTO
														.setGuardianCivilId(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Telephone_1")) {
												kioskIbsScanReadIDcardDTO
														.setTelephoneNo1(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("E_Mail_Address")) {
												kioskIbsScanReadIDcardDTO
														.setEmailAddress(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Additional_F_1")) {
												kioskIbsScanReadIDcardDTO
														.setAdditionalField1(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Additional_F_2")) {
												kioskIbsScanReadIDcardDTO
														.setAdditionalField2(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("GetATR")) {
												kioskIbsScanReadIDcardDTO.setGetATR(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("Application_Version")) {
												kioskIbsScanReadIDcardDTO
														.setApplicationVersion(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("MOI_Reference_Indic")) {
												kioskIbsScanReadIDcardDTO
														.setMoiReferenceIndic(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Passport")) {
												kioskIbsScanReadIDcardDTO.setPassport(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							}
						}
					}

				} catch (ParserConfigurationException e) {
					logger.info("ParserConfigurationException : "+e.getMessage());
				} catch (SAXException e) {
					logger.info("SAXException : "+e.getMessage());
				} catch (IOException e) {
					logger.info("IOException : "+e.getMessage());
				} catch (Exception e) {
					// This extra handler also catches runtime exceptions, logging only their
					// message. Because the DTO already exists by then, the method returns it with
					// whatever fields were set before the failure.
					logger.info("Exception : "+e.getMessage());
				}

			}
		}
		return kioskIbsScanReadIDcardDTO;
	}

	// ============================= Read Kiosk Passport response
	public KioskIbsScanReadPassportDTO readKioskPassportResponse(Object machineResponse) {

		// Reads a passport scan reply: the code and message from Header, and many Footer elements
		// mapped by name to setters. Fields with plural names, such as IssueDates and Mrzs, and
		// the image fields are each stored as one string.
		KioskIbsScanReadPassportDTO kioskIbsScanReadPassportDTO = null;

		if (machineResponse != null) {
			String response = JsonUtil.toJson(machineResponse);
			if (StringUtils.isNotBlank(response)) {
				try {

					ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(
							response.replaceAll("\"", "").getBytes());

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(xmlParseInputStream);
					doc.getDocumentElement().normalize();
					Node root = doc.getDocumentElement();
					NodeList childNodes = root.getChildNodes();

					kioskIbsScanReadPassportDTO = new KioskIbsScanReadPassportDTO();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node currentNode = childNodes.item(i);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if (currentNode.getNodeName().equalsIgnoreCase("Header")) {
								NodeList hdrChildNodeList = currentNode.getChildNodes();
								for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
									if (currentNode.hasChildNodes()) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ResponseCode")) {
												kioskIbsScanReadPassportDTO
														.setResponseCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ResponseMessage")) {
												kioskIbsScanReadPassportDTO
														.setResponseMessage(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							} else if (currentNode.getNodeName().equalsIgnoreCase("Footer")) {
								if (currentNode.hasChildNodes()) {
									NodeList hdrChildNodeList = currentNode.getChildNodes();
									for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
										Node hdrCurrentNode = hdrChildNodeList.item(ii);
										if (hdrCurrentNode.getNodeType() == Node.ELEMENT_NODE) {
											// If an element such as DocumentResult has nested
											// child elements, getTextContent joins all their text
											// with no separator, so only the concatenated text is
											// stored and the structure is lost.
											if (hdrCurrentNode.getNodeName().equalsIgnoreCase("DocumentResult")) {
												kioskIbsScanReadPassportDTO
														.setDocumentResult(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("IssueDates")) {
												kioskIbsScanReadPassportDTO
														.setIssueDates(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("ExpirationDates")) {
												kioskIbsScanReadPassportDTO
														.setExpirationDates(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("DatesOfBirth")) {
												kioskIbsScanReadPassportDTO
														.setDatesOfBirth(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Sexes")) {
												// For example, a Sexes element holding two child
												// elements with texts M and F would be stored as
												// "MF".
												kioskIbsScanReadPassportDTO.setSexes(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("FullAddress")) {
												kioskIbsScanReadPassportDTO
														.setFullAddress(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Address1")) {
												kioskIbsScanReadPassportDTO.setAddress1(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Address2")) {
												kioskIbsScanReadPassportDTO.setAddress2(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("City")) {
												kioskIbsScanReadPassportDTO.setCity(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("State")) {
												kioskIbsScanReadPassportDTO.setState(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("PostalCode")) {
												kioskIbsScanReadPassportDTO
														.setPostalCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Country")) {
												kioskIbsScanReadPassportDTO.setCountry(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("FullName")) {
												kioskIbsScanReadPassportDTO.setFullName(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("FirstName")) {
												kioskIbsScanReadPassportDTO
														.setFirstName(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("MiddleName")) {
												kioskIbsScanReadPassportDTO
														.setMiddleName(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("LastName")) {
												kioskIbsScanReadPassportDTO.setLastName(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Suffix")) {
												kioskIbsScanReadPassportDTO.setSuffix(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Language")) {
												kioskIbsScanReadPassportDTO.setLanguage(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("DocumentTypeID")) {
												kioskIbsScanReadPassportDTO
														.setDocumentTypeID(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("DocumentSpecification")) {
												kioskIbsScanReadPassportDTO
														.setDocumentSpecification(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("CountryCode")) {
												kioskIbsScanReadPassportDTO
														.setCountryCode(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("StateProvince")) {
												kioskIbsScanReadPassportDTO
														.setStateProvince(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("MagStripes")) {
												kioskIbsScanReadPassportDTO
														.setMagStripes(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Mrzs")) {
												kioskIbsScanReadPassportDTO.setMrzs(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("DocumentNumbers")) {
												kioskIbsScanReadPassportDTO
														.setDocumentNumbers(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("IDNumber")) {
												kioskIbsScanReadPassportDTO.setIDNumber(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("DataValidationTests")) {
												kioskIbsScanReadPassportDTO
														.setDataValidationTests(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("AuthenticationTests")) {
												kioskIbsScanReadPassportDTO
														.setAuthenticationTests(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("Barcodes")) {
												kioskIbsScanReadPassportDTO.setBarcodes(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ScanDetails")) {
												kioskIbsScanReadPassportDTO
														.setScanDetails(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ScannerInfo")) {
												kioskIbsScanReadPassportDTO
														.setScannerInfo(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("RawImages")) {
												kioskIbsScanReadPassportDTO
														.setRawImages(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("ProcessedImages")) {
												kioskIbsScanReadPassportDTO
														.setProcessedImages(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName()
													.equalsIgnoreCase("DocumentDetails")) {
												kioskIbsScanReadPassportDTO
														.setDocumentDetails(hdrCurrentNode.getTextContent());
											} else if (hdrCurrentNode.getNodeName().equalsIgnoreCase("IMAGE_White")) {
												// IMAGE_White is matched ignoring case, like the
												// other fields, and its image data arrives as plain
												// text.
												kioskIbsScanReadPassportDTO
														.setIMAGE_White(hdrCurrentNode.getTextContent());
											}
										}
									}
								}
							}
						}
					}

				} catch (ParserConfigurationException e) {
					logger.info(e.getMessage());
				} catch (SAXException e) {
					logger.info(e.getMessage());
				} catch (IOException e) {
					logger.info(e.getMessage());
				}

			}
		}
		// Null only for absent, blank or unparseable input. A reply with a missing or unmatched
		// Footer gives a DTO with only the header fields set.
		return kioskIbsScanReadPassportDTO;
	}

}
