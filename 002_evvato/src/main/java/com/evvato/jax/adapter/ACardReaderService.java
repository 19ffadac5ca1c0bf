/*
 * Keeps this adapter registered with the offsite server and mirrors the card reader's state into
 * the health record. connect first tries pairing creds held in memory or saved in AdapterConfig.
 * Only when no session opens with them does it pair again, save the new creds and retry the
 * session. The creds, the device status and the reader name are instance state shared by the
 * methods. status, push and pong write to the CardReaderStatus taken from DeviceHealthService.
 */
package com.evvato.jax.adapter;

import com.evvato.jax.api.AmxApiResponse;
import com.evvato.jax.device.CardData;
import com.evvato.jax.device.CardReader;
import com.evvato.jax.device.CardReaderStatus;
import com.evvato.jax.device.DeviceConstants.DeviceStatus;
import com.evvato.jax.device.DeviceRestModels;
import com.evvato.jax.dict.UserClient.ClientType;
import com.evvato.jax.logger.LoggerService;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.NetworkAdapter;

import java.math.BigDecimal;
import java.util.Map;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;

/**
 * The adapter as a device of the offsite server: pairs it, keeps its session, reports the card reader's state and
 * pushes the cards it reads. The concrete class drives the reader.
 */
public abstract class ACardReaderService {

	private static final Logger LOGGER = LoggerService.getLogger(ACardReaderService.class);

	/**
	 * Static slot for one shared instance. It starts null, so check it before use.
	 */
	public static ACardReaderService CONTEXT = null;

	/**
	 * Keys under which pairDevice saves the creds and loadDevicePairingCreds reads them back; both
	 * sides must use the same keys.
	 */
	private static final String DEVICE_REG_ID = "DEVICE_REG_ID";
	private static final String DEVICE_REG_TOKEN = "DEVICE_REG_TOKEN";

	public static enum CardStatus {
		FOUND, READING, SCANNED, CARD_NOT_GENUINE, CARD_EXPIRED, REMOVED, ERROR, NO_SERVICES, NOCARD
	}

	public static enum DataStatus {
		READ, READ_ERROR
	}

	@Autowired
	DeviceConnectorClient deviceConnectorClient;

	// lazy: DeviceHealthService gets the log sync adapters, which get this service
	@Lazy
	@Autowired
	DeviceHealthService deviceHealthService;

	@Value("${app.version:}")
	String version;

	/**
	 * Moves from NOT_PAIRED to PAIRED when creds are loaded or paired, then to CONNECTED when a
	 * session opens. A failed session alone doesn't lower it; only a new pairing attempt resets it
	 * to NOT_PAIRED.
	 */
	private DeviceStatus deviceStatus = DeviceStatus.NOT_PAIRED;
	private DeviceRestModels.DevicePairingCreds devicePairingCreds;
	private DeviceRestModels.SessionPairingCreds sessionPairingCreds;
	private boolean iposSchedule = false;
	private String readerName;

	/**
	 * Opens a session with the offsite server: with the creds kept from an earlier pairing if they still work, else
	 * pairs the device anew first.
	 */
	public synchronized void connect() {
		// Synchronized, so concurrent callers connect one at a time. On a first start with nothing
		// saved, loadDevicePairingCreds returns null, pairDevice saves new creds, and
		// createSession runs. If saved creds are rejected, createSession fails, and pairDevice
		// discards them and pairs anew.
		NetworkAdapter.NetAddress address = NetworkAdapter.getAddress();
		if (devicePairingCreds == null) {
			devicePairingCreds = loadDevicePairingCreds();
		}
		if (devicePairingCreds != null && createSession(address)) {
			return;
		}
		if (pairDevice(address)) {
			createSession(address);
		}
	}

	private boolean pairDevice(NetworkAdapter.NetAddress address) {
		// The status and creds are cleared first, so a failed pairing leaves no creds in memory.
		// The values saved in AdapterConfig are not erased, so the next connect loads them again.
		deviceStatus = DeviceStatus.NOT_PAIRED;
		devicePairingCreds = null;
		try {
			DeviceRestModels.DeviceRestModel req = new DeviceRestModels.DeviceRestModel();
			req.setDeviceType(getDeivceClientType());
			req.setIdentity(KeyUtil.deviceUiniqueId());
			AmxApiResponse<DeviceRestModels.DevicePairingCreds, Object> resp = deviceConnectorClient.pairDevice(address,
					req);
			DeviceRestModels.DevicePairingCreds creds = resp == null ? null : resp.getResult();
			// A response counts as paired only if its result holds a non-blank deviceRegId;
			// anything else, including a thrown exception, returns false.
			if (creds == null || ArgUtil.isEmpty(creds.getDeviceRegId())) {
				LOGGER.warn("Device pairing failed: {}", resp == null ? null : resp.getMessage());
				return false;
			}
			devicePairingCreds = creds;
			AdapterConfig.CONTEXT.save(DEVICE_REG_ID, creds.getDeviceRegId());
			AdapterConfig.CONTEXT.save(DEVICE_REG_TOKEN, creds.getDeviceRegToken());
			deviceStatus = DeviceStatus.PAIRED;
			LOGGER.info("Device paired: deviceRegId={}", creds.getDeviceRegId());
			return true;
		} catch (Exception e) {
			LOGGER.error("Device pairing failed", e);
			return false;
		}
	}

	private boolean createSession(NetworkAdapter.NetAddress address) {
		// Cleared first, so after a failure getTerminalId returns null. This needs
		// devicePairingCreds to be set, which connect ensures before calling it.
		sessionPairingCreds = null;
		try {
			AmxApiResponse<DeviceRestModels.SessionPairingCreds, Object> resp = deviceConnectorClient
					.createSession(address, devicePairingCreds);
			DeviceRestModels.SessionPairingCreds creds = resp == null ? null : resp.getResult();
			if (creds == null || ArgUtil.isEmpty(creds.getDeviceSessionToken())) {
				LOGGER.warn("Device session failed: {}", resp == null ? null : resp.getMessage());
				return false;
			}
			sessionPairingCreds = creds;
			deviceStatus = DeviceStatus.CONNECTED;
			LOGGER.info("Device session created: terminalId={}", creds.getTerminalId());
			return true;
		} catch (Exception e) {
			LOGGER.error("Device session failed", e);
			return false;
		}
	}

	private DeviceRestModels.DevicePairingCreds loadDevicePairingCreds() {
		String regId = AdapterConfig.CONTEXT.get(DEVICE_REG_ID);
		String regToken = AdapterConfig.CONTEXT.get(DEVICE_REG_TOKEN);
		if (ArgUtil.isEmpty(regId) || ArgUtil.isEmpty(regToken)) {
			return null;
		}
		DeviceRestModels.DeviceRestModel creds = new DeviceRestModels.DeviceRestModel();
		creds.setDeviceRegId(regId);
		creds.setDeviceRegToken(regToken);
		// Saved creds are marked as paired without asking the server; createSession is what tests
		// them.
		deviceStatus = DeviceStatus.PAIRED;
		return creds;
	}

	/**
	 * Drops the session and opens a new one (after a failed call to the offsite server).
	 */
	public void reset() {
		// reset itself is not synchronized: the session is cleared before the call waits for
		// connect's lock.
		sessionPairingCreds = null;
		connect();
	}

	public String getServerUrl() {
		return deviceConnectorClient.getOffSiteUrl();
	}

	public Map<String, Object> fetchIposDetails() throws InterruptedException {
		AmxApiResponse<Map<String, Object>, Object> resp = deviceConnectorClient.fetchIposDetails();
		// Returns the response's data, not its result, and null when there is no response.
		return resp == null ? null : resp.getData();
	}

	public String getVersion() {
		return version;
	}

	public boolean isDeviceClientConnected() {
		return deviceStatus == DeviceStatus.CONNECTED;
	}

	public DeviceStatus getDeviceStatus() {
		return deviceStatus;
	}

	public DeviceStatus deviceStatus() {
		return deviceStatus;
	}

	public BigDecimal getTerminalId() {
		// Null until a session opens, and null again after reset clears it.
		return sessionPairingCreds == null ? null : sessionPairingCreds.getTerminalId();
	}

	public String getTerminalUID() {
		return KeyUtil.deviceUiniqueId();
	}

	public ClientType getDeivceClientType() {
		return ClientType.BRANCH_ADAPTER;
	}

	public DeviceRestModels.DevicePairingCreds getDevicePairingCreds() {
		return devicePairingCreds;
	}

	public DeviceRestModels.SessionPairingCreds getSessionPairingCreds() {
		return sessionPairingCreds;
	}

	public void iposSchedulerStatus(Boolean status) {
		this.iposSchedule = Boolean.TRUE.equals(status);
	}

	public boolean isIposSchedule() {
		return iposSchedule;
	}

	private CardReaderStatus cardReaderStatus() {
		// Looked up on each call, so each status change writes to whatever CardReaderStatus the
		// health service returns for this class.
		return deviceHealthService.device(CardReaderStatus.class);
	}

	public void status(CardStatus cardStatus) {
		LOGGER.info("Card status: {}", cardStatus);
		CardReaderStatus status = cardReaderStatus();
		status.setCardStatus(cardStatus);
		// The status text is always the enum name, for example CARD_EXPIRED. REMOVED also drops
		// the details a push stored.
		status.setStatus(cardStatus.name());
		if (cardStatus == CardStatus.REMOVED) {
			status.setDetails(null);
		}
	}

	public void status(DataStatus dataStatus) {
		LOGGER.info("Card data status: {}", dataStatus);
		CardReaderStatus status = cardReaderStatus();
		status.setDataStatus(dataStatus);
		status.setMessageKey(dataStatus.name());
	}

	/**
	 * A card was read: keeps it in the card reader's health and saves it on the offsite server for this terminal.
	 */
	public void push(CardData data) {
		// The order matters: the data status is set first, then the card is stored. Then the
		// CardReader takes the status text left by the last card status or pong, which may still
		// be null.
		status(DataStatus.READ);
		CardReaderStatus status = cardReaderStatus();
		status.setDetails(data);
		CardReader reader = new CardReader();
		reader.setName(readerName);
		reader.setStatus(status.getStatus());
		reader.setData(data);
		BigDecimal terminalId = getTerminalId();
		try {
			// Without a session the terminal id is sent as null. A failed save is only logged, and
			// the card stays in the local health record.
			Object resp = deviceConnectorClient.saveCardDetailsByTerminal(
					terminalId == null ? null : terminalId.toString(), reader, NetworkAdapter.getAddress(),
					devicePairingCreds, sessionPairingCreds);
			LOGGER.info("Card saved on offsite server: {}", resp);
		} catch (Exception e) {
			LOGGER.error("Card save failed", e);
		}
	}

	/**
	 * The reader answered (it is attached): keeps its name.
	 */
	public void pong(String readerName) {
		this.readerName = readerName;
		CardReaderStatus status = cardReaderStatus();
		status.setMessage(readerName);
		// Sets NOCARD only when no status exists yet, so a pong never overwrites a card event.
		if (status.getStatus() == null) {
			status.setStatus(CardStatus.NOCARD.name());
		}
	}
}
