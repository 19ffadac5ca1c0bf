// Stand-in for the PACI civil-ID card library (pacicardlibrary.PACICardAPI) and its card reader device.
// One reader ("PACI Card Reader 0"); the card in it is what the user inserts: PACICardAPI.insertCard(fields) /
// removeCard() in-process, or a properties file named by the system property paci.card.file (the file appearing or
// changing inserts the card it describes, the file going away removes it). Field keys are the names of the getters
// without "get" (Civil_ID, EnglishName_1, Birth_Date as yyyyMMdd, Card_Expiry_Date, ...), plus FullEnglishName,
// FullArabicName (default: the four names joined) and Genuine (true/false, default true).
// Events go to the registered handler (the last one registered) on one event thread, like the reader's monitor
// thread of the library.
package pacicardlibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one static card map and one handler, shared by every instance. Each getter reads its key
 * through field(), which throws PaciException for any reader index other than 0 or when no card is
 * in the reader, and gives an empty string for a key the card lacks. ReadCardInfo returns an
 * explicit FullEnglishName or FullArabicName field when it is not empty; otherwise it joins the
 * non-empty numbered names with single spaces. In this stub the OCSP URL and the boolean argument
 * of the getters are ignored, and both certificate checks read only the Genuine field. Creating an
 * instance starts the file watcher at most once per process. The watcher polls every 500 ms and
 * compares modification times. reset() clears the handler and the card but leaves the watcher
 * running.
 */
public class PACICardAPI {

	public static enum DataType {
		FullArabicName, FullEnglishName
	}

	public static final String READER_NAME = "PACI Card Reader 0";
	public static final String CARD_FILE_PROPERTY = "paci.card.file";
	/** SCARD_W_REMOVED_CARD, the code the reader reports when no card is in it. */
	public static final String NO_CARD_CODE = "2148532329";

	private static volatile PaciEventHandler handler = null;
	private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "paci-events");
		t.setDaemon(true);
		return t;
	});
	private static volatile Map<String, String> card = null;
	private static Thread fileWatcher = null;

	public PACICardAPI() throws PaciException {
		startFileWatcher();
	}

	public void RegisterEventHandler(PaciEventHandler handler) {
		PACICardAPI.handler = handler;
		EVENTS.submit(() -> handler.ReaderChangeEvent());
		if (card != null) {
			EVENTS.submit(() -> handler.CardConnectionEvent(0));
		}
	}

	public String[] GetReaders() {
		return new String[] { READER_NAME };
	}

	/** Puts a card with these fields in the reader (replacing any) and fires the card event. */
	public static void insertCard(Map<String, String> fields) {
		card = new HashMap<String, String>(fields);
		PaciEventHandler handler = PACICardAPI.handler;
		if (handler != null) {
			EVENTS.submit(() -> handler.CardConnectionEvent(0));
		}
	}

	public static void insertCard(Properties fields) {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : fields.stringPropertyNames()) {
			map.put(key, fields.getProperty(key));
		}
		insertCard(map);
	}

	/** Takes the card out of the reader and fires the removal event. */
	public static void removeCard() {
		if (card == null) {
			return;
		}
		card = null;
		PaciEventHandler handler = PACICardAPI.handler;
		if (handler != null) {
			EVENTS.submit(() -> handler.CardDisconnectionEvent(0));
		}
	}

	/** Forgets the handler and the card (between tests). */
	public static void reset() {
		handler = null;
		card = null;
	}

	private static synchronized void startFileWatcher() {
		String path = System.getProperty(CARD_FILE_PROPERTY);
		if (path == null || path.isEmpty() || fileWatcher != null) {
			return;
		}
		File file = new File(path);
		fileWatcher = new Thread(() -> {
			long seen = 0;
			while (true) {
				try {
					if (file.isFile()) {
						long modified = file.lastModified();
						if (modified != seen) {
							seen = modified;
							Properties fields = new Properties();
							try (InputStream in = new FileInputStream(file)) {
								fields.load(in);
							}
							insertCard(fields);
						}
					} else if (seen != 0) {
						seen = 0;
						removeCard();
					}
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "paci-card-file");
		fileWatcher.setDaemon(true);
		fileWatcher.start();
	}

	private Map<String, String> card(int readerIndex) throws PaciException {
		Map<String, String> current = card;
		if (readerIndex != 0) {
			throw new PaciException("No reader " + readerIndex);
		}
		if (current == null) {
			throw new PaciException("No card in reader (" + NO_CARD_CODE + ")");
		}
		return current;
	}

	private String field(int readerIndex, String name) throws PaciException {
		String value = card(readerIndex).get(name);
		return value == null ? "" : value;
	}

	private String join(int readerIndex, String prefix) throws PaciException {
		StringBuilder name = new StringBuilder();
		for (int i = 1; i <= 4; i++) {
			String part = field(readerIndex, prefix + i);
			if (!part.isEmpty()) {
				name.append(name.length() > 0 ? " " : "").append(part);
			}
		}
		return name.toString();
	}

	public String ReadCardInfo(int readerIndex, DataType dataType, boolean ignored) throws PaciException {
		String value = field(readerIndex, dataType.name());
		if (!value.isEmpty()) {
			return value;
		}
		return join(readerIndex, dataType == DataType.FullArabicName ? "ArabicName_" : "EnglishName_");
	}

	/** The card's certificate: true for a genuine card; no card is an error. */
	public boolean ValidateCardCertificateWithOCSP(int readerIndex, String ocspUrl) throws PaciException {
		return !"false".equalsIgnoreCase(field(readerIndex, "Genuine"));
	}

	public boolean ValidateDigitalSignatureCertificateWithOCSP(int readerIndex, String ocspUrl) throws PaciException {
		return !"false".equalsIgnoreCase(field(readerIndex, "Genuine"));
	}

	public String getA_TITLE(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "A_TITLE");
	}

	public String getAdditional_F1(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Additional_F1");
	}

	public String getAdditional_F2(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Additional_F2");
	}

	public String getAddress_Unique_Key(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Address_Unique_Key");
	}

	public String getArabicName_1(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "ArabicName_1");
	}

	public String getArabicName_2(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "ArabicName_2");
	}

	public String getArabicName_3(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "ArabicName_3");
	}

	public String getArabicName_4(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "ArabicName_4");
	}

	public String getBirth_Date(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Birth_Date");
	}

	public String getBlock_No(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Block_No");
	}

	public String getBlood_Type(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Blood_Type");
	}

	public String getBuilding_Plot_No(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Building_Plot_No");
	}

	public String getCard_Expiry_Date(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Card_Expiry_Date");
	}

	public String getCard_Issue_Date(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Card_Issue_Date");
	}

	public String getCard_Serial_No(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Card_Serial_No");
	}

	public String getCivil_ID(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Civil_ID");
	}

	public String getDestrict(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Destrict");
	}

	public String getDocument_No(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Document_No");
	}

	public String getEmail_Address(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Email_Address");
	}

	public String getEnglishName_1(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "EnglishName_1");
	}

	public String getEnglishName_2(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "EnglishName_2");
	}

	public String getEnglishName_3(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "EnglishName_3");
	}

	public String getEnglishName_4(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "EnglishName_4");
	}

	public String getFloor_No(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Floor_No");
	}

	public String getGuardian_Civil_ID_No(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Guardian_Civil_ID_No");
	}

	public String getMOI_Reference(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "MOI_Reference");
	}

	public String getMOI_Refernce_Indic(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "MOI_Refernce_Indic");
	}

	public String getNationalty_Arabic_Text(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Nationalty_Arabic_Text");
	}

	public String getNationalty_Latin_Text(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Nationalty_Latin_Text");
	}

	public String getPassport(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Passport");
	}

	public String getSex_Arabic_Text(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Sex_Arabic_Text");
	}

	public String getSex_Latin_Text(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Sex_Latin_Text");
	}

	public String getStreet_Name(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Street_Name");
	}

	public String getTel_1(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Tel_1");
	}

	public String getTel_2(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Tel_2");
	}

	public String getUnit_No(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Unit_No");
	}

	public String getUnit_type(int readerIndex, boolean ignored) throws PaciException {
		return field(readerIndex, "Unit_type");
	}
}
