/*
 * Sends this device's requests to the back-end over RestService: card status, health and sync
 * reports, pairing, sessions, bag references, payment captures and civil-id checks. Most calls go
 * to the injected offsite base URL. Health and sync go to a logger URL that is read once from the
 * remote client config and then cached. Card status reads go to a local IDeviceConnecter instead
 * of HTTP when one is injected. The token-bearing calls need pairing credentials and session
 * credentials, the types that pairDevice and createSession return. Most methods catch failures and
 * return AmxApiException.evaluate(...) instead of throwing.
 */
package com.evvato.jax.adapter;

import com.evvato.jax.AppParam;
import com.evvato.jax.api.AmxApiResponse;
import com.evvato.jax.api.BoolRespModel;
import com.evvato.jax.device.CardData;
import com.evvato.jax.device.CardReader;
import com.evvato.jax.device.DeviceConstants;
import com.evvato.jax.device.DeviceHealthDTO;
import com.evvato.jax.device.DeviceMetaInfo;
import com.evvato.jax.device.DeviceRestModels;
import com.evvato.jax.device.DeviceSyncDTO;
import com.evvato.jax.dict.UserClient;
import com.evvato.jax.exception.AmxApiException;
import com.evvato.jax.rest.RestService;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;
import com.evvato.utils.NetworkAdapter;

import java.net.UnknownHostException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.web.client.UnknownContentTypeException;

@Configuration
public class DeviceConnectorClient {

	private static final Logger LOGGER = LoggerFactory.getLogger(DeviceConnectorClient.class);
	
	/**
	 * Base URL for every call except health and sync; setOffSiteUrl also derives radarUrl from it.
	 */
	@Value("${jax.offsite.url}")
	String offSiteUrl;
	
	/**
	 * Read only by getLoggerUrl, as the first fallback when the client config has no logger URL.
	 */
	@Value("${jax.radar.url}")
	String radarUrl;

	/**
	 * Lazily filled cache; while it is empty, each getLoggerUrl call fetches the client config
	 * again.
	 */
	String loggerUrl;
	
	@Autowired
	RestService restService;

	/**
	 * Optional collaborator; when it is absent, card status reads go over HTTP and
	 * sendSACtoEmployee does nothing.
	 */
	@Autowired(required = false)
	IDeviceConnecter iCardService;

	public String getOffSiteUrl() {
		return offSiteUrl;
	}

	public void setOffSiteUrl(String offSiteUrl) {
		this.offSiteUrl = offSiteUrl;
		this.radarUrl = this.offSiteUrl.replace("/offsite", "/radar");
	}

	public String getLoggerUrl() {
		// Resolution runs only until a non-empty value is stored; after that no config request is
		// made. A failing config request propagates out of this method.
		if (!ArgUtil.is(loggerUrl)) {
			AmxApiResponse<Map<String, Object>, Object> configResponse = restService.ajax(offSiteUrl).path("/ext/pub/config/client").get()
					.as(new ParameterizedTypeReference<AmxApiResponse<Map<String, Object>, Object>>() {
					});
			// A null response or null data map yields a null lookup, which ends in the fallback
			// below rather than an exception.
			Map<String, Object> configData = configResponse == null ? null : configResponse.getData();
			Object configuredLoggerUrl = configData == null ? null : configData.get(AppParam.JAX_LOGGER_URL.getProperty());
			loggerUrl = ArgUtil.parseAsString(configuredLoggerUrl);
			if (!ArgUtil.is(loggerUrl)) {
				// Prefers radarUrl and falls back to offSiteUrl; the choice is cached, so the
				// config is not fetched again.
				loggerUrl = ArgUtil.is(radarUrl) ? radarUrl : offSiteUrl;
				LOGGER.warn("Missing {} in client config; falling back to {}", AppParam.JAX_LOGGER_URL.getProperty(), loggerUrl);
			}
		}
		return loggerUrl;
	}

	/**
	 * The HTTP path sends only systemid; the local connector is called with both flags false,
	 * whereas the polling variant sets the first flag.
	 */
	public AmxApiResponse<CardData, Object> getCardDetailsByTerminal(String terminalId) throws InterruptedException {
		if (iCardService == null) {
			return restService.ajax(offSiteUrl).path("/pub/device/status/card")
					.queryParam("systemid", terminalId).get()
					.as(new ParameterizedTypeReference<AmxApiResponse<CardData, Object>>() {
					});
		} else {
			return AmxApiResponse.build(iCardService.getCardDetailsByTerminal(terminalId, false, false));
		}
	}

	/**
	 * Same as getCardDetailsByTerminal, but adds wait=true on HTTP and passes true as the first
	 * connector flag.
	 */
	public AmxApiResponse<CardData, Object> pollCardDetailsByTerminal(String terminalId) throws InterruptedException {
		if (iCardService == null) {
			return restService.ajax(offSiteUrl).path("/pub/device/status/card")
					.queryParam("systemid", terminalId).queryParam("wait", true).get()
					.as(new ParameterizedTypeReference<AmxApiResponse<CardData, Object>>() {
					});
		} else {
			return AmxApiResponse.build(iCardService.getCardDetailsByTerminal(terminalId, true, false));
		}
	}

	public Object saveCardDetailsByTerminal(String terminalId, CardReader reader, NetworkAdapter.NetAddress address,
			DeviceRestModels.DevicePairingCreds devicePairingCreds,
			DeviceRestModels.SessionPairingCreds sessionPairingCreds) throws Exception {
		try {
			// POSTs the reader with MAC, local IP, registration and session tokens, plus a request
			// token derived from both credential sets. A null address or null credentials raises
			// NullPointerException inside the try, which is turned into an evaluated response.
			return restService.ajax(offSiteUrl).meta(new DeviceMetaInfo()).path("/pub/device/status/card")
					.queryParam("systemid", terminalId).header("x-did", address.getMac())
					.header("x-ip-local", address.getLocalIp())
					.header("x-device-reg-id", devicePairingCreds.getDeviceRegId())
					.header("x-device-reg-token", devicePairingCreds.getDeviceRegToken())
					.header("x-device-session-token", sessionPairingCreds.getDeviceSessionToken())
					.header("x-device-req-token",
							DeviceConstants.generateDeviceReqToken(sessionPairingCreds, devicePairingCreds))
					.post(reader).asObject();
		} catch (Exception e) {
			LOGGER.error("/pub/device/status/card", e);
			return AmxApiException.evaluate(e);
		}
	}

	public Object updateDeviceHealth(DeviceHealthDTO deviceHealthDTO, NetworkAdapter.NetAddress address) throws Exception {
		try {
			// getLoggerUrl is called inside the try, so a failing config lookup is handled by the
			// catch below as well.
			return restService.ajax(getLoggerUrl()).meta(new DeviceMetaInfo()).path("/ext/pub/device/status/health")
					.header("x-did", address.getMac())
					.header("x-ip-local", address.getLocalIp())
					.header("x-device-req-time", System.currentTimeMillis())
					.post(deviceHealthDTO).asObject();
		} catch (Exception e) {
			// DNS failure on the logger host yields null with a warning instead of an error
			// response, so health reporting from an offline device stays quiet.
			if (this.isUnknownHost(e)) {
				LOGGER.warn("Skipping {} due to DNS resolution failure for {}", "/ext/pub/device/status/health", getLoggerUrl());
				return null;
			}
			LOGGER.error("/ext/pub/device/status/health");
			return AmxApiException.evaluate(e);
		}
	}

	public Object syncDeviceStatus(DeviceSyncDTO deviceSyncDTO, NetworkAdapter.NetAddress address) throws Exception {
		try {
			// Same shape as updateDeviceHealth: posts to the logger URL with a request time in
			// epoch milliseconds, and returns null on DNS failure.
			return restService.ajax(getLoggerUrl()).meta(new DeviceMetaInfo()).path("/ext/pub/device/statuc/sync")
					.header("x-did", address.getMac())
					.header("x-ip-local", address.getLocalIp())
					.header("x-device-req-time", System.currentTimeMillis())
					.post(deviceSyncDTO).asObject();
		} catch (Exception e) {
			if (this.isUnknownHost(e)) {
				LOGGER.warn("Skipping {} due to DNS resolution failure for {}", "/ext/pub/device/statuc/sync", getLoggerUrl());
				return null;
			}
			LOGGER.error("/ext/pub/device/statuc/sync");
			return AmxApiException.evaluate(e);
		}
	}

	/**
	 * Walks the cause chain, so a client exception wrapping an UnknownHostException at any depth
	 * counts as a DNS failure.
	 */
	private boolean isUnknownHost(Throwable throwable) {
		Throwable current = throwable;
		while (current != null) {
			if (current instanceof UnknownHostException) {
				return true;
			}
			current = current.getCause();
		}
		return false;
	}

	public AmxApiResponse<DeviceRestModels.DevicePairingCreds, Object> pairDevice(NetworkAdapter.NetAddress address,
			DeviceRestModels.DevicePairingRequest req) throws Exception {
		try {
			// Sends only the MAC and local IP headers, because pairing is the step that produces
			// the registration id and token that later calls send.
			return restService.ajax(offSiteUrl).meta(new DeviceMetaInfo()).path("/pub/device/pair")
					.header("x-did", address.getMac()).header("x-ip-local", address.getLocalIp())
					.post(req)
					.as(new ParameterizedTypeReference<AmxApiResponse<DeviceRestModels.DeviceRestModel, Object>>() {
					});
		} catch (Exception e) {
			LOGGER.error("/pub/device/pair", e);
			return AmxApiException.evaluate(e);
		}
	}

	public AmxApiResponse<BoolRespModel, Object> deActivateDevice(DeviceRestModels.DevicePairingCreds req)
			throws Exception {
		try {
			// POST with an empty body; the registration id and the client type go as query
			// parameters.
			return restService.ajax(offSiteUrl).meta(new DeviceMetaInfo())
					.path("/pub/device/deactivate")
					.queryParam("deviceRegId",req.getDeviceRegId())
					.queryParam("deviceType",UserClient.ClientType.BRANCH_ADAPTER)
					.post()
					.as(new ParameterizedTypeReference<AmxApiResponse<BoolRespModel, Object>>() {
					});
		} catch (Exception e) {
			LOGGER.error("/pub/device/deactivate", e);
			return AmxApiException.evaluate(e);
		}
	}

	public AmxApiResponse<DeviceRestModels.SessionPairingCreds, Object> createSession(NetworkAdapter.NetAddress address,
			DeviceRestModels.DevicePairingCreds devicePairingCreds) throws Exception {
		// The primary URL is kept in a local so that the retry and the log messages refer to the
		// exact value that was tried first.
		final String primaryBaseUrl = offSiteUrl;
		final String sessionPath = "/pub/device/session";
		final String primarySessionUrl = buildUrl(primaryBaseUrl, sessionPath);
		// Null-safe only for logging; the header lines below dereference devicePairingCreds
		// directly, so null credentials end in the generic catch.
		final String deviceRegId = devicePairingCreds == null ? null : devicePairingCreds.getDeviceRegId();

		try {
			AmxApiResponse<DeviceRestModels.SessionPairingCreds, Object> response = restService.ajax(primaryBaseUrl)
					.meta(new DeviceMetaInfo()).path(sessionPath).header("x-did", address.getMac())
					.header("x-ip-local", address.getLocalIp())
					.header("x-device-reg-id", devicePairingCreds.getDeviceRegId())
					.header("x-device-reg-token", devicePairingCreds.getDeviceRegToken())
					.get()
					.as(new ParameterizedTypeReference<AmxApiResponse<DeviceRestModels.DeviceRestModel, Object>>() {
					});
			// An empty result is logged with its status fields but still returned, so the caller
			// decides how to treat it.
			if (response == null || ArgUtil.isEmpty(response.getResult())) {
				LOGGER.warn(
						"{} returned empty session result. url={}, status={}, statusKey={}, message={}, regId={}",
						sessionPath,
						primarySessionUrl,
						response == null ? null : response.getStatus(),
						response == null ? null : response.getStatusKey(),
						response == null ? null : response.getMessage(),
						deviceRegId);
			}
			return response;
		} catch (UnknownContentTypeException e) {
			final String fallbackBaseUrl = withOffsitePath(primaryBaseUrl);
			// Retries only when the URL actually changed, so there is at most one retry and never
			// a repeat of the same URL.
			if (!primaryBaseUrl.equals(fallbackBaseUrl)) {
				final String fallbackSessionUrl = buildUrl(fallbackBaseUrl, sessionPath);
				LOGGER.warn("{} returned HTML for url={}; retrying once with offsite context url={}", sessionPath,
						primarySessionUrl, fallbackSessionUrl);
				try {
					AmxApiResponse<DeviceRestModels.SessionPairingCreds, Object> response = restService.ajax(fallbackBaseUrl)
							.meta(new DeviceMetaInfo()).path(sessionPath).header("x-did", address.getMac())
							.header("x-ip-local", address.getLocalIp())
							.header("x-device-reg-id", devicePairingCreds.getDeviceRegId())
							.header("x-device-reg-token", devicePairingCreds.getDeviceRegToken())
							.get()
							.as(new ParameterizedTypeReference<AmxApiResponse<DeviceRestModels.DeviceRestModel, Object>>() {
							});
					if (response == null || ArgUtil.isEmpty(response.getResult())) {
						LOGGER.warn(
								"{} returned empty session result after retry. url={}, status={}, statusKey={}, message={}, regId={}",
								sessionPath,
								fallbackSessionUrl,
								response == null ? null : response.getStatus(),
								response == null ? null : response.getStatusKey(),
								response == null ? null : response.getMessage(),
								deviceRegId);
					}
					return response;
				} catch (UnknownContentTypeException retryE) {
					// The body is cut to 300 characters so that a full HTML page does not flood
					// the log.
					LOGGER.error("{} returned non-JSON response after retry. url={}, contentType={}, responseBody={}",
							sessionPath, fallbackSessionUrl, retryE.getContentType(),
							abbreviate(retryE.getResponseBodyAsString(), 300), retryE);
					return AmxApiException.evaluate(retryE);
				}
			}

			// Reached when no retry was possible, because the primary URL already contained
			// "/offsite" or was empty.
			LOGGER.error("{} returned non-JSON response. url={}, contentType={}, responseBody={}", sessionPath,
					primarySessionUrl, e.getContentType(), abbreviate(e.getResponseBodyAsString(), 300), e);
			LOGGER.warn("Check jax.offsite.url value; HTML responses usually mean login/redirect/error page instead of API JSON");
			return AmxApiException.evaluate(e);
		} catch (Exception e) {
			LOGGER.error("{} url={}", sessionPath, primarySessionUrl, e);
			return AmxApiException.evaluate(e);
		}
	}

	/**
	 * Joins the two parts with one slash at the seam: "a/" plus "/p", "a" plus "p", and "a" plus
	 * "/p" all give "a/p". Only one doubled slash is removed, so "a//" plus "/p" gives "a//p". The
	 * result feeds log messages only; the requests use ajax().path().
	 */
	private static String buildUrl(String baseUrl, String path) {
		if (!ArgUtil.is(baseUrl)) {
			return path;
		}
		if (!ArgUtil.is(path)) {
			return baseUrl;
		}
		if (baseUrl.endsWith("/") && path.startsWith("/")) {
			return baseUrl.substring(0, baseUrl.length() - 1) + path;
		}
		if (!baseUrl.endsWith("/") && !path.startsWith("/")) {
			return baseUrl + "/" + path;
		}
		return baseUrl + path;
	}

	/**
	 * An empty or null base is returned as is, so the caller's equals check sees no change and
	 * skips the retry.
	 */
	private static String withOffsitePath(String baseUrl) {
		if (!ArgUtil.is(baseUrl)) {
			return baseUrl;
		}
		if (baseUrl.contains("/offsite")) {
			return baseUrl;
		}
		if (baseUrl.endsWith("/")) {
			return baseUrl + "offsite";
		}
		return baseUrl + "/offsite";
	}

	/**
	 * The output can be up to max plus 3 characters because "..." is appended; for example, a
	 * 500-character body with max 300 gives 303 characters.
	 */
	private static String abbreviate(String value, int max) {
		if (value == null) {
			return null;
		}
		if (value.length() <= max) {
			return value;
		}
		return value.substring(0, max) + "...";
	}

	public AmxApiResponse<Object, Object> pairTerminal(NetworkAdapter.NetAddress address,
			DeviceRestModels.DevicePairingCreds devicePairingCreds,
			DeviceRestModels.SessionPairingCreds sessionPairingCreds, String tranxId) throws Exception {
		try {
			// GET carrying the caller's transaction id along with every identity header: MAC, IP,
			// registration, session, request time and request token. Unlike its neighbours, it
			// sets no DeviceMetaInfo.
			return restService.ajax(offSiteUrl).path("/pub/device/session/terminal")
					.header("x-tranx-id", tranxId)
					.header("x-did", address.getMac()).header("x-ip-local", address.getLocalIp())
					.header("x-device-reg-id", devicePairingCreds.getDeviceRegId())
					.header("x-device-reg-token", devicePairingCreds.getDeviceRegToken())
					.header("x-device-session-token", sessionPairingCreds.getDeviceSessionToken())
					.header("x-device-req-time", System.currentTimeMillis())
					.header("x-device-req-token",
							DeviceConstants.generateDeviceReqToken(sessionPairingCreds, devicePairingCreds))
					.get()
					.as(new ParameterizedTypeReference<AmxApiResponse<Object, Object>>() {
					});
		} catch (Exception e) {
			LOGGER.error("/pub/device/session/terminal", e);
			return AmxApiException.evaluate(e);
		}
	}

	public void sendSACtoEmployee(String employeeId, String sac) {
		// Without a local connector this is a silent no-op; nothing is sent over HTTP.
		if (iCardService != null) {
			iCardService.sendSACtoEmployee(employeeId, sac);
		}
	}

	// --------------------------------------------------------------
	//                 BAG REFERENCE GENERATION
	// --------------------------------------------------------------

	public AmxApiResponse<Map<String, Object>, Object> genrateBagReference(
			DeviceRestModels.DevicePairingCreds devicePairingCreds,
			DeviceRestModels.SessionPairingCreds sessionPairingCreds) throws Exception {
		try {
			// GET with registration, session and request tokens but no MAC or IP headers; the
			// reply is read as a map response.
			return restService.ajax(offSiteUrl).meta(new DeviceMetaInfo())
					.path("/pub/kiosk/bagref")
					.header("x-device-reg-id", devicePairingCreds.getDeviceRegId())
					.header("x-device-reg-token", devicePairingCreds.getDeviceRegToken())
					.header("x-device-session-token", sessionPairingCreds.getDeviceSessionToken())
					.header("x-device-req-token",
							DeviceConstants.generateDeviceReqToken(sessionPairingCreds, devicePairingCreds))
					.get()
					.asAmxApiResponseOfMap();
		} catch (Exception e) {
			LOGGER.error("/pub/kiosk/bagref", e);
			return AmxApiException.evaluate(e);
		}
	}

	// --------------------------------------------------------------
	//                 PAYMENT CAPTURE (POST)
	// --------------------------------------------------------------

	public AmxApiResponse<Map<String, Object>, Object> capturePayment(
			DeviceRestModels.DevicePairingCreds devicePairingCreds,
			DeviceRestModels.SessionPairingCreds sessionPairingCreds,
			Map<String, Object> params) throws Exception {
		try {
			// Logs the full params JSON but only the registration id and whether session
			// credentials exist, not the tokens.
			LOGGER.info(" params in : "+JsonUtil.toJson(params));
			LOGGER.info(" devicePairingCreds in : "+(devicePairingCreds == null ? null : devicePairingCreds.getDeviceRegId()));
			LOGGER.info(" sessionPairingCreds in : "+(sessionPairingCreds != null));
			LOGGER.info(" offSiteUrl in : "+offSiteUrl);
			// Unlike the IBS variants, null credentials are dereferenced here; the resulting
			// NullPointerException is caught and evaluated.
			return restService.ajax(offSiteUrl)
					.meta(new DeviceMetaInfo())
					.path("/pub/kiosk/payment")
					.header("x-device-reg-id", devicePairingCreds.getDeviceRegId())
					.header("x-device-reg-token", devicePairingCreds.getDeviceRegToken())
					.header("x-device-session-token", sessionPairingCreds.getDeviceSessionToken())
					.header("x-device-req-token",
							DeviceConstants.generateDeviceReqToken(sessionPairingCreds, devicePairingCreds))
					.post(params)
					.asAmxApiResponseOfMap();
		} catch (Exception e) {
			LOGGER.error("/pub/kiosk/payment", e);
			LOGGER.info(" capturePayment error : "+e.getMessage());
			return AmxApiException.evaluate(e);
		}
	}

	public AmxApiResponse<Map<String, Object>, Object> failurePayment(
			DeviceRestModels.DevicePairingCreds devicePairingCreds,
			DeviceRestModels.SessionPairingCreds sessionPairingCreds,
			Map<String, Object> params) throws Exception {
		try {
			LOGGER.info(" failurePayment params in : "+JsonUtil.toJson(params));
			LOGGER.info(" failurePayment devicePairingCreds in : "+(devicePairingCreds == null ? null : devicePairingCreds.getDeviceRegId()));
			LOGGER.info(" failurePayment sessionPairingCreds in : "+(sessionPairingCreds != null));
			LOGGER.info(" failurePayment offSiteUrl in : "+offSiteUrl);
			// Same flow as capturePayment, sent to the failure endpoint.
			return restService.ajax(offSiteUrl)
					.meta(new DeviceMetaInfo())
					.path("/pub/kiosk/ipos/failure")
					.header("x-device-reg-id", devicePairingCreds.getDeviceRegId())
					.header("x-device-reg-token", devicePairingCreds.getDeviceRegToken())
					.header("x-device-session-token", sessionPairingCreds.getDeviceSessionToken())
					.header("x-device-req-token",
							DeviceConstants.generateDeviceReqToken(sessionPairingCreds, devicePairingCreds))
					.post(params)
					.asAmxApiResponseOfMap();
		} catch (Exception e) {
			LOGGER.error("/pub/kiosk/ipos/failure", e);
			LOGGER.info(" failurePayment error : "+e.getMessage());
			return AmxApiException.evaluate(e);
		}
	}

	public AmxApiResponse<Map<String, Object>, Object> captureIBSKioskPayment(
			DeviceRestModels.DevicePairingCreds devicePairingCreds,
			DeviceRestModels.SessionPairingCreds sessionPairingCreds,
			Map<String, Object> params) {

		// Unlike capturePayment, this tolerates missing credentials by sending null headers, and
		// it retries failed attempts.
		try {
			LOGGER.info("captureIBSKioskPayment : Payment Flow");
			LOGGER.info("params : {}", JsonUtil.toJson(params));
			LOGGER.info("devicePairingCreds : {}", devicePairingCreds == null ? null : devicePairingCreds.getDeviceRegId());
			LOGGER.info("sessionPairingCreds : {}", sessionPairingCreds != null);
			LOGGER.info("offSiteUrl : {}", offSiteUrl);

			// ---------------- NULL CHECKS ----------------
			if (offSiteUrl == null) {
				LOGGER.error("offSiteUrl is null, skipping payment capture");
				return null;
			}

			// This exception is caught by the outer catch and comes back as an evaluated response,
			// not a thrown error.
			if (restService == null) {
				LOGGER.error("restService not injected \u2014 is DeviceConnectorClient a Spring component?");
				throw new IllegalStateException("restService is null");
			}

			String regId = null;
			String regToken = null;
			String sessionToken = null;
			String requestToken = null;

			if (ArgUtil.isNotEmpty(devicePairingCreds)) {
				regId = devicePairingCreds.getDeviceRegId();
				regToken = devicePairingCreds.getDeviceRegToken();
			}

			if (ArgUtil.isNotEmpty(sessionPairingCreds)) {
				sessionToken = sessionPairingCreds.getDeviceSessionToken();
			}

			// The request token needs both credential sets; if either is missing, only the
			// available headers are filled and this one stays null.
			if (ArgUtil.isNotEmpty(devicePairingCreds) &&
					ArgUtil.isNotEmpty(sessionPairingCreds)) {
				requestToken = DeviceConstants.generateDeviceReqToken(sessionPairingCreds, devicePairingCreds);
			}

			// A trailing slash is added to the base before the path is appended.
			String baseUrl = offSiteUrl.endsWith("/") ? offSiteUrl : offSiteUrl + "/";

			// --------------- RETRY LOGIC ----------------
			int maxRetries = 5;
			int attempt = 0;
			AmxApiResponse<Map<String, Object>, Object> resp = null;

			while (attempt < maxRetries) {
				try {
					LOGGER.info("Attempt {} : Calling IBS Payment API", attempt + 1);

					resp = restService.ajax(baseUrl)
							.meta(new DeviceMetaInfo())
							.path("/pub/kiosk/ibspayment")
							.header("x-device-reg-id", regId)
							.header("x-device-reg-token", regToken)
							.header("x-device-session-token", sessionToken)
							.header("x-device-req-token", requestToken)
							.post(params)
							.asAmxApiResponseOfMap();

					LOGGER.info("captureResponse : {}", JsonUtil.toJson(resp));

					// Only a non-null response counts as success; a null one is logged and the
					// loop moves on to the next attempt.
					if (resp != null) {
						LOGGER.info("Payment capture successful");
						return resp;
					}

					LOGGER.error("Payment capture failed : Null response received");

				} catch (Exception e) {

					LOGGER.error("Payment capture attempt {} failed", attempt + 1, e);

					// Deep Root Cause Logging
					Throwable root = e;
					// Follows getCause to the deepest exception, whose message drives the decision
					// on authentication below.
					while (root.getCause() != null) {
						root = root.getCause();
					}
					LOGGER.error("Root Cause : {}", root.getMessage(), root);

					// Authentication failures should NOT retry
					if (root.getMessage() != null &&
							root.getMessage().contains("Session expired or not authenticated")) {

						LOGGER.error("Authentication issue detected. Stopping retries.");
						return AmxApiException.evaluate(e);
					}
					// An exception on the last attempt is returned evaluated, so the loop ends
					// normally only when every attempt returned null.
					if (attempt + 1 == maxRetries) {
						return AmxApiException.evaluate(e);
					}
				}

				attempt++;
				if (attempt < maxRetries) {
					LOGGER.info("Retrying after 5 seconds...");
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						LOGGER.error("Interrupted during retry sleep", ex);
						return resp;
					}
				}
			}

			// Reached only after 5 null responses, so the result is null.
			return resp;

		} catch (Exception ex) {
			LOGGER.error("Unhandled exception in captureIBSKioskPayment", ex);
			return AmxApiException.evaluate(ex);
		}
	}

	public AmxApiResponse<Map<String, Object>, Object> captureIBSKioskFailedPayment(
			DeviceRestModels.DevicePairingCreds devicePairingCreds,
			DeviceRestModels.SessionPairingCreds sessionPairingCreds,
			Map<String, Object> params) {
		// Same null checks, token assembly and 5-attempt retry as captureIBSKioskPayment, sent to
		// the IBS failure endpoint.
		try {
			LOGGER.info("captureIBSKioskFailedPayment : Failed IPOS Payment Flow");
			LOGGER.info("params : {}", JsonUtil.toJson(params));
			LOGGER.info("devicePairingCreds : {}", devicePairingCreds == null ? null : devicePairingCreds.getDeviceRegId());
			LOGGER.info("sessionPairingCreds : {}", sessionPairingCreds != null);
			LOGGER.info("offSiteUrl : {}", offSiteUrl);

			// ---------------- NULL CHECKS ----------------
			if (offSiteUrl == null) {
				LOGGER.error("offSiteUrl is null, skipping failed payment capture");
				return null;
			}

			if (restService == null) {
				LOGGER.error("restService not injected \u2014 is DeviceConnectorClient a Spring component?");
				throw new IllegalStateException("restService is null");
			}

			String regId = null;
			String regToken = null;
			String sessionToken = null;
			String requestToken = null;

			if (ArgUtil.isNotEmpty(devicePairingCreds)) {
				regId = devicePairingCreds.getDeviceRegId();
				regToken = devicePairingCreds.getDeviceRegToken();
			}

			if (ArgUtil.isNotEmpty(sessionPairingCreds)) {
				sessionToken = sessionPairingCreds.getDeviceSessionToken();
			}

			if (ArgUtil.isNotEmpty(devicePairingCreds) &&
					ArgUtil.isNotEmpty(sessionPairingCreds)) {
				requestToken = DeviceConstants.generateDeviceReqToken(sessionPairingCreds, devicePairingCreds);
			}

			String baseUrl = offSiteUrl.endsWith("/") ? offSiteUrl : offSiteUrl + "/";

			// --------------- RETRY LOGIC ----------------
			int maxRetries = 5;
			int attempt = 0;
			AmxApiResponse<Map<String, Object>, Object> resp = null;

			while (attempt < maxRetries) {
				try {
					LOGGER.info("Attempt {} : Calling Failed Payment API", attempt + 1);

					resp = restService.ajax(baseUrl)
							.meta(new DeviceMetaInfo())
							.path("/pub/kiosk/ipos/ibsfailure")
							.header("x-device-reg-id", regId)
							.header("x-device-reg-token", regToken)
							.header("x-device-session-token", sessionToken)
							.header("x-device-req-token", requestToken)
							.post(params)
							.asAmxApiResponseOfMap();

					LOGGER.info("captureResponse : {}", JsonUtil.toJson(resp));

					if (resp != null) {
						LOGGER.info("Failed payment capture successful");
						return resp;
					}

					LOGGER.error("Failed payment capture failed : Null response received");

				} catch (Exception e) {

					LOGGER.error("Failed payment capture attempt {} failed", attempt + 1, e);

					// Deep Root Cause Logging
					Throwable root = e;
					while (root.getCause() != null) {
						root = root.getCause();
					}
					LOGGER.error("Root Cause : {}", root.getMessage(), root);

					// Authentication failures should NOT retry
					if (root.getMessage() != null &&
							root.getMessage().contains("Session expired or not authenticated")) {

						LOGGER.error("Authentication issue detected. Stopping retries.");
						// The authentication message check stops retries here too, returning the
						// evaluated first failure.
						return AmxApiException.evaluate(e);
					}
					if (attempt + 1 == maxRetries) {
						return AmxApiException.evaluate(e);
					}
				}

				attempt++;
				if (attempt < maxRetries) {
					LOGGER.info("Retrying after 5 seconds...");
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						LOGGER.error("Interrupted during retry sleep", ex);
						return resp;
					}
				}
			}

			// Null after 5 null responses, in the same way as the payment capture.
			return resp;

		} catch (Exception ex) {
			LOGGER.error("Unhandled exception in captureIBSKioskFailedPayment", ex);
			return AmxApiException.evaluate(ex);
		}
	}

	public AmxApiResponse<Map<String, Object>, Object> validateCivilIdCard(String civilId) throws InterruptedException {
		// GET with civilId as a query parameter; failures are logged and returned as an evaluated
		// response.
		try {
			LOGGER.info("in validateCustomerCivilId :"+offSiteUrl);
			return restService.ajax(offSiteUrl)
					.meta(new DeviceMetaInfo())
					.path("/pub/adaptor/validate/civilId")
					.queryParam("civilId", civilId)
					.get()
					.asAmxApiResponseOfMap();
		} catch (Exception e) {
			LOGGER.error("/pub/adaptor/validate/civilId", e);
			LOGGER.info(" validateCivilIdCard error : "+e.getMessage());
			return AmxApiException.evaluate(e);
		}
	}

	public AmxApiResponse<Map<String, Object>, Object> fetchIposDetails() throws InterruptedException {
		// Parameterless GET of the IPOS details, returned as a map response; errors are evaluated,
		// not thrown.
		try {
			LOGGER.info("in fetchIposDetails :" + offSiteUrl);

			return restService.ajax(offSiteUrl)
					.meta(new DeviceMetaInfo())
					.path("/pub/adaptor/ipos/details")
					.get()
					.asAmxApiResponseOfMap();
		} catch (Exception e) {
			LOGGER.error("/pub/adaptor/ipos/details", e);
			LOGGER.info(" fetchIposDetails error : "+e.getMessage());
			return AmxApiException.evaluate(e);
		}
	}
}
