/*
 * Receives smart-card reader events from the PACI library and, when a card is inserted, reads its
 * personal, address and date fields into a CardData. It then checks the card's signature and
 * expiry, pushes the result to the shared context of KWTIbsCardReaderService, and reports each
 * status change along the way. Every event is ignored until setEnabled(true). The card read and
 * the ping probe share one lock, so a probe never calls the card API during a read. The volatile
 * reading flag lets ping answer without waiting for that lock, and stops ReaderChangeEvent from
 * refreshing the reader name while a read is running.
 */
package com.evvato.jax.adapter.kwt2;

import com.evvato.jax.adapter.ACardReaderService.CardStatus;
import com.evvato.jax.adapter.ACardReaderService.DataStatus;
import com.evvato.jax.device.CardData;
import com.evvato.utils.ArgUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pacicardlibrary.PACICardAPI.DataType;
import pacicardlibrary.PaciEventHandler;
import pacicardlibrary.PaciException;

public class KWTIbsCardReaderListner implements PaciEventHandler {

	public static Logger LOGGER = LoggerFactory.getLogger(KWTIbsCardReaderListner.class);
	/**
	 * Installed once, on the thread that delivers the first enabled ReaderChangeEvent; later
	 * events see the non-null field and install nothing.
	 */
	Thread.UncaughtExceptionHandler exceptionHandler = null;
	/**
	 * Volatile so that a change made through setEnabled on another thread is seen by the event
	 * callbacks without locking.
	 */
	private volatile boolean enabled = false;
	private volatile boolean reading = false;
	private Object lock = new Object();
	private String readername = null;

	/**
	 * Returns false when disabled, and true without touching the card while a read is in progress.
	 * Otherwise it returns true only if an OCSP certificate check on reader 0 returns a non-empty
	 * result; any exception from that check is logged and yields false.
	 */
	public boolean ping() {
		if (!enabled) {
			return false;
		}
		if (reading) {
			return true;
		}
		// Waits for any CardConnectionEvent that set reading just after the check above to finish.
		synchronized (lock) {
			try {
				return !ArgUtil.isEmpty(KWTIbsCardReaderService.API.ValidateCardCertificateWithOCSP(0, null));
			} catch (Exception e) {
				LOGGER.error("AMX --- Exception", e);
			}
			return false;
		}
	}

	@Override
	public void CardConnectionEvent(int readerIndex) {
		if (!enabled) {
			return;
		}
		// FOUND is reported before the lock is taken, so it goes out even while a ping probe holds
		// the lock.
		KWTIbsCardReaderService.CONTEXT.status(CardStatus.FOUND);
		synchronized (lock) {
			try {
				// reading is cleared only after the try block, so ping and ReaderChangeEvent see
				// it set for the whole read, including a read that ends in an error.
				reading = true;
				KWTIbsCardReaderService.CONTEXT.status(CardStatus.READING);
				LOGGER.info("KWTIbsCardReaderListner:CardConnectionEvent");
				CardData data = new CardData();
				data.setIbsSystem(true);
				// Accepts one uppercase letter followed by 5 to 9 digits, such as "A1234567"; any
				// other value leaves the passport unset.
				Pattern passportPattern = Pattern.compile("^[A-Z][0-9]{5,9}$");
				String passport = KWTIbsCardReaderService.API.getPassport(readerIndex, false);
				Matcher checkPassport = passportPattern.matcher(passport);
				if (checkPassport.find()) {
					data.setPassport(passport);
				}
				data.setTitle(KWTIbsCardReaderService.API.getA_TITLE(readerIndex, false));
				data.setIdentity(KWTIbsCardReaderService.API.getCivil_ID(readerIndex, false));
				data.setLocalFullName(
						KWTIbsCardReaderService.API.ReadCardInfo(readerIndex, DataType.FullArabicName, false));
				data.setLocalName1(KWTIbsCardReaderService.API.getArabicName_1(readerIndex, false));
				data.setLocalName2(KWTIbsCardReaderService.API.getArabicName_2(readerIndex, false));
				data.setLocalName3(KWTIbsCardReaderService.API.getArabicName_3(readerIndex, false));
				data.setLocalName4(KWTIbsCardReaderService.API.getArabicName_4(readerIndex, false));
				data.setLocalNationality(KWTIbsCardReaderService.API.getNationalty_Arabic_Text(readerIndex, false));
				data.setLocalGender(KWTIbsCardReaderService.API.getSex_Arabic_Text(readerIndex, false));
				data.setFullName(KWTIbsCardReaderService.API.ReadCardInfo(readerIndex, DataType.FullEnglishName, false));
				data.setName1(KWTIbsCardReaderService.API.getEnglishName_1(readerIndex, false));
				data.setName2(KWTIbsCardReaderService.API.getEnglishName_2(readerIndex, false));
				data.setName3(KWTIbsCardReaderService.API.getEnglishName_3(readerIndex, false));
				data.setName4(KWTIbsCardReaderService.API.getEnglishName_4(readerIndex, false));
				data.setGender(KWTIbsCardReaderService.API.getSex_Latin_Text(readerIndex, false));
				data.setNationality(KWTIbsCardReaderService.API.getNationalty_Latin_Text(readerIndex, false));
				data.setDocumentNo(KWTIbsCardReaderService.API.getDocument_No(readerIndex, false));
				data.setSerialNo(KWTIbsCardReaderService.API.getCard_Serial_No(readerIndex, false));
				data.setMoiReferenceIndicator(KWTIbsCardReaderService.API.getMOI_Refernce_Indic(readerIndex, false));
				data.setMoiReference(KWTIbsCardReaderService.API.getMOI_Reference(readerIndex, false));
				data.setDistrict(KWTIbsCardReaderService.API.getDestrict(readerIndex, false));
				data.setBlock(KWTIbsCardReaderService.API.getBlock_No(readerIndex, false));
				data.setStreet(KWTIbsCardReaderService.API.getStreet_Name(readerIndex, false));
				data.setBuildNo(KWTIbsCardReaderService.API.getBuilding_Plot_No(readerIndex, false));
				data.setUnitType(KWTIbsCardReaderService.API.getUnit_type(readerIndex, false));
				data.setUnitNo(KWTIbsCardReaderService.API.getUnit_No(readerIndex, false));
				data.setFloor(KWTIbsCardReaderService.API.getFloor_No(readerIndex, false));
				data.setBloodType(KWTIbsCardReaderService.API.getBlood_Type(readerIndex, false));
				data.setGuardianId(KWTIbsCardReaderService.API.getGuardian_Civil_ID_No(readerIndex, false));
				data.setTeleNo1(KWTIbsCardReaderService.API.getTel_1(readerIndex, false));
				data.setTeleNo2(KWTIbsCardReaderService.API.getTel_2(readerIndex, false));
				data.setEmail(KWTIbsCardReaderService.API.getEmail_Address(readerIndex, false));
				data.setField1(KWTIbsCardReaderService.API.getAdditional_F1(readerIndex, false));
				data.setField2(KWTIbsCardReaderService.API.getAdditional_F2(readerIndex, false));
				data.setAddressUKey(KWTIbsCardReaderService.API.getAddress_Unique_Key(readerIndex, false));
				String dob = KWTIbsCardReaderService.API.getBirth_Date(readerIndex, false);
				// Dates arrive as digits without separators and are reshaped to yyyy/MM/dd, so
				// "19850317" becomes "1985/03/17"; null values and values of four or fewer
				// characters pass through unchanged.
				if (dob != null && dob.length() > 0 && dob.length() > 4) {
					dob = dob.subSequence(0, 4) + "/" + dob.subSequence(4, 6) + "/" + dob.substring(6);
				}
				data.setDob(dob);
				String issueDate = KWTIbsCardReaderService.API.getCard_Issue_Date(readerIndex, false);
				if (issueDate != null && issueDate.length() > 0 && issueDate.length() > 4) {
					issueDate = issueDate.substring(0, 4) + "/" + issueDate.substring(4, 6) + "/"
							+ issueDate.substring(6);
				}
				data.setIssueDate(issueDate);
				// SCANNED is sent before the signature check, so listeners may see it followed by
				// CARD_NOT_GENUINE or CARD_EXPIRED.
				KWTIbsCardReaderService.CONTEXT.status(CardStatus.SCANNED);
				try {
					boolean genuine = KWTIbsCardReaderService.API
							.ValidateDigitalSignatureCertificateWithOCSP(readerIndex, null);
					data.setGenuine(genuine);
				} catch (Exception exp) {
					data.setGenuine(false);
					KWTIbsCardReaderService.CONTEXT.status(CardStatus.CARD_NOT_GENUINE);
				}
				// Covers a check that returns false; after an exception, CARD_NOT_GENUINE is
				// reported a second time here.
				if (!data.isGenuine()) {
					KWTIbsCardReaderService.CONTEXT.status(CardStatus.CARD_NOT_GENUINE);
				}
				String expiryDate = KWTIbsCardReaderService.API.getCard_Expiry_Date(readerIndex, false);
				if (expiryDate != null && expiryDate.length() > 0 && expiryDate.length() > 4) {
					expiryDate = expiryDate.substring(0, 4) + "/" + expiryDate.substring(4, 6) + "/"
							+ expiryDate.substring(6);
				}
				data.setExpiryDate(expiryDate);
				// Both dates are parsed from yyyy/MM/dd, which drops the time of day. A card whose
				// expiry is "2030/01/01" therefore compares equal on that day (compareTo gives 0)
				// and still counts as valid.
				if (data.getExpiryDate() != null) {
					SimpleDateFormat sdformat = new SimpleDateFormat("yyyy/MM/dd");
					String expiryDateFormate = data.getExpiryDate();
					Date d1 = null;
					Date d2 = null;
					try {
						d1 = sdformat.parse(expiryDateFormate);
						d2 = sdformat.parse(sdformat.format(new Date()));
						if (d1.compareTo(d2) >= 0) {
							data.setValid(true);
							data.setExpired(false);
						} else {
							data.setValid(false);
							data.setExpired(true);
						}
					} catch (ParseException e) {
						data.setValid(false);
						data.setExpired(true);
						KWTIbsCardReaderService.CONTEXT.status(CardStatus.CARD_EXPIRED);
					} catch (Exception exp) {
						data.setValid(false);
						data.setExpired(true);
						KWTIbsCardReaderService.CONTEXT.status(CardStatus.CARD_EXPIRED);
					}
				}
				// When the expiry date is null, the block above is skipped, so this depends only
				// on the flag's initial value in CardData.
				if (data.isExpired()) {
					KWTIbsCardReaderService.CONTEXT.status(CardStatus.CARD_EXPIRED);
				}
				// Pushed even when the card is not genuine or is expired; consumers must check the
				// genuine, valid and expired flags.
				KWTIbsCardReaderService.CONTEXT.push(data);
			} catch (PaciException e) {
				LOGGER.error("KWTIbsCardReaderListner:CardConnectionEvent:PaciException {}", e);
				KWTIbsCardReaderService.CONTEXT.status(DataStatus.READ_ERROR);
			} catch (Exception e) {
				LOGGER.error("KWTIbsCardReaderListner:CardConnectionEvent:Exception {}", e);
				KWTIbsCardReaderService.CONTEXT.status(DataStatus.READ_ERROR);
			}
			reading = false;
		}
	}

	@Override
	public void CardDisconnectionEvent(int readerIndex) {
		if (!enabled) {
			return;
		}
		LOGGER.info("KWTIbsCardReaderListner:CardDisconnectionEvent");
		// Sent without the lock, so it can arrive while a read of the same card is still running.
		KWTIbsCardReaderService.CONTEXT.status(CardStatus.REMOVED);
	}

	@Override
	public void ReaderChangeEvent() {
		if (!enabled) {
			return;
		}
		LOGGER.info("KWTIbsCardReaderListner:ReaderChangeEvent");
		// During a read, the last known name is kept so the card API is not called alongside the
		// read; otherwise the first entry of GetReaders is taken.
		if (!reading) {
			readername = KWTIbsCardReaderService.API.GetReaders()[0];
		}
		// pong receives the cached name, which is null if the first change event arrives during a
		// read.
		KWTIbsCardReaderService.CONTEXT.pong(readername);
		if (exceptionHandler == null) {
			exceptionHandler = new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread th, Throwable ex) {
					LOGGER.error("Uncaught exception: ", ex);
					KWTIbsCardReaderService.CONTEXT.status(CardStatus.ERROR);
				}
			};
			// Set on whichever thread runs this callback, so uncaught throwables on that thread
			// become an ERROR status.
			Thread.currentThread().setUncaughtExceptionHandler(exceptionHandler);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Until this is called with true, all three events and ping do nothing.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
