/*
 * Acquires a document image as JPEG bytes on Windows by trying external scanning programs in turn.
 * documentScan first retries a remembered TWAIN device and source. If the console program at
 * NAPS2_CONSOLE exists, it then lists that program's devices and tries each one with every
 * ScanSource, remembering the first pair that works; otherwise it runs documentScanPlustek once.
 * Each successful path writes SCAN_FILE, stores the bytes in OLD_BYTES with a millisecond stamp,
 * and shows a scaled preview on the Swing event thread. All state is static and shared, and
 * documentScan is synchronized on the instance.
 */
package com.evvato.jax.adapter;

import com.evvato.jax.logger.LoggerService;
import com.evvato.utils.IoUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class SWDocumentScanner {

	private static final Logger LOGGER = LoggerService.getLogger(SWDocumentScanner.class);
	/**
	 * When this is set, info and error also echo their messages to stdout through log().
	 */
	public static SWDocumentScanner CONTEXT;

	/**
	 * Last successful scan, returned when every attempt fails; null until a scan succeeds.
	 */
	private static volatile byte[] OLD_BYTES;
	/**
	 * System.currentTimeMillis() at the last OLD_BYTES replacement; 0 until then.
	 */
	public static volatile long BYTES_STAMP;

	public static final File SCAN_DIRECTORY = new File("C:\\temp");
	public static final File SCAN_FILE = new File("C:\\temp\\scanimage.jpg");

	/**
	 * Must be assigned by the UI, or setScannedImage logs an error and skips the preview.
	 */
	public static JLabel SCANNED_IMAGE_LABEL;
	public static ImageIcon SCANNED_IMAGE;

	private static final String NAPS2_CONSOLE = "C:\\Program Files\\NAPS2\\NAPS2.Console.exe";

	/**
	 * Device and source of the last successful console scan, tried first on the next call. Both
	 * stay null until a scan succeeds, and they are only ever replaced, never cleared.
	 */
	private static volatile String DEFAULT_DEVICE;
	private static volatile String DEFAULT_SOURCE;

	private static final String PLKSCAN_COMMAND = "cmd /c PlkScan.exe";

	private static final File PLKSCAN_PATH = new File("C:/ProgramData/Plustek/Software/PlkScan");

	/* ================= ENUM ================= */

	public static enum ScanSource {
	    DUPLEX("duplex"),
	    DUPLEX_CAP("Duplex");

	    private final String source;

	    private ScanSource(String source) {
	        this.source = source;
	    }

	    public String getSource() {
	        return source;
	    }

	    // Capitalised source name first, then lowercase
	    public static ScanSource[] preferredOrder() {
	        return new ScanSource[] { DUPLEX_CAP, DUPLEX };
	    }
	}

	/* ================= MAIN ENTRY ================= */


	public synchronized byte[] documentScan() throws Exception {

	    /* STEP 1 — TRY STORED DEFAULT FIRST */
	    if (DEFAULT_DEVICE != null && DEFAULT_SOURCE != null) {
	        info("Trying stored default: " + DEFAULT_DEVICE + " | " + DEFAULT_SOURCE);

	        try {
	            // A null result or an exception falls through to full detection below. The stored
	            // pair is kept and may be overwritten there.
	            byte[] result = documentScanNaps2(DEFAULT_DEVICE, DEFAULT_SOURCE);

	            if (result != null) {
	                return result; // 🔥 Fast path success
	            }
	        } catch (Exception e) {
	            error("NAPS2 scan failed for stored default " + DEFAULT_DEVICE + " | " + DEFAULT_SOURCE, e);
	        }

	        info("Stored default failed. Re-detecting...");
	    }

	    /* STEP 2 — NAPS2 NOT AVAILABLE → IMMEDIATE PLUSTEK */
	    if (!isNaps2Available()) {

	        // The fallback runs only when the console program is absent. When the program is
	        // present, the fallback is never tried, even if every device fails.
	        info("NAPS2.Console.exe not found, falling back to Plustek.");

	        try {
	            info("Attempting Plustek fallback scan...");
	            byte[] fallback = documentScanPlustek();

	            if (fallback != null) {
	                return fallback;
	            }

	        } catch (Exception e) {
	            error("Plustek scan failed.", e);
	        }

	    } else {

	        /* STEP 3 — DETECT NAPS2 DEVICES ONLY IF AVAILABLE */
	        List<String> devices = getAvailableTwainDevices();

	        if (!devices.isEmpty()) {

	            for (String device : devices) {
	                // values() yields declaration order, so lowercase "duplex" is tried before
	                // "Duplex" for each device.
	                for (ScanSource src : ScanSource.values()) {
	                    try {
	                        info("Trying NAPS2 device: " + device + " | Source: " + src.getSource());

	                        byte[] result = documentScanNaps2(device, src.getSource());
	                        // A null result means the scan or merge failed without throwing, so
	                        // the next source is tried.
	                        if (result == null) {
	                            continue;
	                        }

	                        // Store working combo
	                        DEFAULT_DEVICE = device;
	                        DEFAULT_SOURCE = src.getSource();

	                        info("Stored default scanner: "
	                                + DEFAULT_DEVICE + " | " + DEFAULT_SOURCE);

	                        return result;

	                    } catch (Exception e) {
	                        error("NAPS2 scan failed for " + device + " | " + src.getSource(), e);
	                    }
	                }
	            }

	        } else {
	            info("No TWAIN devices detected for NAPS2.");
	        }
	    }

	    /* STEP 4 — FINAL FALLBACK TO LAST SCANNED BYTES */

	    error("All scanning attempts failed.");
	    // This is still null if no scan has ever succeeded.
	    return OLD_BYTES;
	}

	private boolean isNaps2Available() {
	    return new File(NAPS2_CONSOLE).exists();
	}

	/* ================= DEVICE DETECTION ================= */

	private List<String> getAvailableTwainDevices() {

		List<String> devices = new ArrayList<>();

		try {

			// Device names come one per output line, with stderr merged into the same stream.
			ProcessBuilder pb = new ProcessBuilder(NAPS2_CONSOLE, "--driver", "twain", "--listdevices"
			);

			pb.redirectErrorStream(true);
			Process p = pb.start();

			// The process is killed after 10 seconds, but anything it already printed is still
			// read below.
			if (!p.waitFor(10, TimeUnit.SECONDS)) {
				p.destroyForcibly();
			}

			try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String line;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					// Blank lines and any line containing "available" in any case are skipped;
					// every other line is taken as a device name. On an exception, the names
					// collected so far are returned, possibly none.
					if (!line.isEmpty() && !line.toLowerCase().contains("available")) {
						devices.add(line);
					}
				}
			}

		} catch (Exception e) {
			error("Failed to list NAPS2 devices", e);
		}

		info("Detected NAPS2 Devices: " + devices);
		return devices;
	}

	/* ================= NAPS2 LOGIC ================= */

	private byte[] documentScanNaps2(String device, String source) throws Exception {

		// Old JPEGs are removed before scanning so that the merge collects only this run's pages.
		if (!SCAN_DIRECTORY.exists()) {
			SCAN_DIRECTORY.mkdirs();
		}

		clearOldPageFiles();

		boolean scanned = scanWithNAPS2(device, source);
		if (!scanned) {
			return null;
		}

		boolean merged = mergeScannedImages();
		if (!merged) {
			return null;
		}

		// readImage waits for the merged file's size to stop changing before reading it.
		byte[] out = readImage(SCAN_FILE);

		if (out != null) {
			OLD_BYTES = out;
			BYTES_STAMP = System.currentTimeMillis();
		}

		return out;
	}

	private boolean scanWithNAPS2(String device, String source) throws Exception {

		// Running instances are killed, and 2 seconds are allowed to pass, before a new session
		// starts.
		killNaps2Processes();
		Thread.sleep(2000);

		// Scans at 300 dpi on A4. The output path holds a %d placeholder, and mergeScannedImages
		// collects whatever scan*.jpg files appear.
		ProcessBuilder pb = new ProcessBuilder(NAPS2_CONSOLE, "--noprofile", "--driver", "twain", "--device", device,
				"--source", source,
				 "--dpi", "300",
					"--pagesize", "a4",
				"-o", new File(SCAN_DIRECTORY, "scan_%d.jpg").getAbsolutePath());

		pb.redirectErrorStream(true);

		Process p = pb.start();

		// Draining the output on another thread keeps the child from blocking on a full pipe while
		// this thread waits.
		new Thread(() -> {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String line;
				while ((line = br.readLine()) != null) {
					LOGGER.info(line);
				}
			} catch (Exception e) {
				error("NAPS2 output read failed", e);
			}
		}).start();

		boolean finished = p.waitFor(60, TimeUnit.SECONDS);

		if (!finished) {
			p.destroyForcibly();
			error("NAPS2 scan timeout for device: " + device);
			return false;
		}

		// Only exit code 0 counts as success.
		return p.exitValue() == 0;
	}

	private void killNaps2Processes() {
		try {
			// taskkill's exit code is not checked, so a missing process does not throw. The catch
			// runs only if a command cannot start or the wait is interrupted.
			new ProcessBuilder("cmd", "/c", "taskkill /F /IM NAPS2.Console.exe").start().waitFor(5, TimeUnit.SECONDS);
			new ProcessBuilder("cmd", "/c", "taskkill /F /IM NAPS2.exe").start().waitFor(5, TimeUnit.SECONDS);
			info("Killed existing NAPS2 processes for clean session.");
		} catch (Exception e) {
			info("No existing NAPS2 processes found.");
		}
	}

	private boolean mergeScannedImages() {

		File[] files = SCAN_DIRECTORY.listFiles();

		// SCAN_FILE's own name matches scan.*\.jpg, so it is excluded explicitly. Pages are
		// ordered by name compared as text.
		List<File> pages = Arrays.stream(Optional.ofNullable(files).orElse(new File[0]))
				.filter(f -> f.getName().matches("scan.*\\.jpg")).filter(f -> !f.equals(SCAN_FILE))
				.sorted(Comparator.comparing(File::getName)).collect(Collectors.toList());

		if (pages.isEmpty()) {
			error("No scanned pages found.");
			return false;
		}

		try {

			List<BufferedImage> images = new ArrayList<>();
			int width = 0;
			int totalHeight = 0;

			// Pages ImageIO cannot decode are skipped. The canvas is as wide as the widest page
			// and as tall as all pages stacked: two 2480x3508 pages give 2480x7016, and narrower
			// pages leave black on the right.
			for (File f : pages) {
				BufferedImage img = ImageIO.read(f);
				if (img != null) {
					images.add(img);
					width = Math.max(width, img.getWidth());
					totalHeight += img.getHeight();
				}
			}

			// If no page decoded, width and height stay 0 and this constructor throws, which the
			// catch reports as a failed merge.
			BufferedImage combined = new BufferedImage(width, totalHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = combined.createGraphics();

			int y = 0;
			for (BufferedImage img : images) {
				g.drawImage(img, 0, y, null);
				y += img.getHeight();
			}

			g.dispose();

			ImageIO.write(combined, "jpg", SCAN_FILE);
			setScannedImage(SCAN_FILE);

			info("Merged scan created.");
			return true;

		} catch (Exception e) {
			error("Image merge failed", e);
			return false;
		}
	}

	private void clearOldPageFiles() {

		if (!SCAN_DIRECTORY.exists())
			return;

		// Every .jpg in the directory is removed, including SCAN_FILE.
		File[] files = SCAN_DIRECTORY.listFiles((dir, name) -> name.toLowerCase().endsWith(".jpg"));

		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/* ================= PLUSTEK ================= */

	private byte[] documentScanPlustek() throws Exception {
		if (!SCAN_DIRECTORY.exists()) {
			SCAN_DIRECTORY.mkdirs();
		}

		// Delete existing file to avoid stale reads
		if (SCAN_FILE.exists()) {
			SCAN_FILE.delete();
		}

		// Declared outside the try so that finally can kill the process on every exit path.
		Process process = null;
		try {
			info("Launching Plustek: " + PLKSCAN_COMMAND);

			ProcessBuilder pb = new ProcessBuilder("cmd", "/c", "PlkScan.exe");
			// With a null directory, the child inherits this JVM's working directory.
			pb.directory(PLKSCAN_PATH.exists() ? PLKSCAN_PATH : null);
			pb.redirectErrorStream(true);

			process = pb.start();

			Process plkScan = process;
			new Thread(() -> {
				try (BufferedReader br = new BufferedReader(new InputStreamReader(plkScan.getInputStream()))) {
					String output = br.lines().collect(Collectors.joining("\n"));
					info("PlkScan output: [" + output + "]");
				} catch (Exception e) {
					error("PlkScan output read failed", e);
				}
			}).start();

			// Timing is up to 30 seconds for the program to exit, a fixed 3-second pause, then up
			// to 15 checks one second apart, so a failed run takes roughly 48 seconds.
			boolean finished = process.waitFor(30, TimeUnit.SECONDS);
			if (!finished) {
				process.destroyForcibly();
				error("Plustek timeout after 30s");
				return null;
			}

			// The exit code is only logged. Success depends solely on a file larger than 1000
			// bytes appearing.
			int exitCode = process.exitValue();
			info("Plustek exit code: " + exitCode);

			// Allow time for file flush
			Thread.sleep(3000);

			// Poll every second for up to 15 seconds
			byte[] out = null;
			for (int i = 0; i < 15; i++) {
				if (SCAN_FILE.exists() && SCAN_FILE.length() > 1000) { // >1KB
					info("File found at attempt " + (i + 1) + ": " + SCAN_FILE.getAbsolutePath() + " | size="
							+ SCAN_FILE.length() + " bytes | lastModified=" + new Date(SCAN_FILE.lastModified()));

					try (FileInputStream in = new FileInputStream(SCAN_FILE)) {
						out = IoUtils.toByteArray(in);
						// If a read yields 1000 bytes or fewer, or throws, the next check is
						// tried.
						if (out.length > 1000) {
							OLD_BYTES = out;
							BYTES_STAMP = System.currentTimeMillis();
							info("Successfully read Plustek image (" + out.length + " bytes)");

							// UI preview
							setScannedImage(SCAN_FILE);

							return out;
						}
					} catch (Exception readEx) {
						error("Read failed (attempt " + (i + 1) + "): " + readEx.getMessage());
					}
				} else {
					info("File check attempt " + (i + 1) + ": not ready yet (exists=" + SCAN_FILE.exists() + ", size="
							+ SCAN_FILE.length() + ")");
				}

				TimeUnit.SECONDS.sleep(1);
			}

			error("No valid image produced at " + SCAN_FILE.getAbsolutePath() + " after polling");
			return null;

		} catch (Exception e) {
			error("Plustek launch/processing failed", e);
			return null;
		} finally {
			if (process != null) {
				process.destroyForcibly();
			}
		}
	}

	/* ================= FILE READ ================= */

	public byte[] readImage(File f) throws Exception {

		// Reads f only after two checks one second apart see the same non-zero length; starting at
		// -1 means the first check can never match. For example, lengths 0, 500, 800, 800 return
		// on the fourth check after 3 seconds. Five checks without two equal non-zero lengths in a
		// row return null.
		long last = -1;

		for (int i = 0; i < 5; i++) {

			long len = f.length();

			if (len > 0 && len == last) {
				try (FileInputStream in = new FileInputStream(f)) {
					return IoUtils.toByteArray(in);
				}
			}

			last = len;
			TimeUnit.SECONDS.sleep(1);
		}

		return null;
	}

	/* ================= PREVIEW ================= */

	private static void setScannedImage(File f) {

		try {

			// Decoding happens on the calling thread; only the label update is queued on the Swing
			// event thread.
			BufferedImage img = ImageIO.read(f);

			if (img == null) {
				error("Invalid image file: " + f.getAbsolutePath());
				return;
			}

			if (SCANNED_IMAGE_LABEL == null) {
				error("SCANNED_IMAGE_LABEL is null.");
				return;
			}

			SwingUtilities.invokeLater(() -> {

				int labelWidth = SCANNED_IMAGE_LABEL.getWidth();
				int labelHeight = SCANNED_IMAGE_LABEL.getHeight();

				// A label not yet laid out reports zero size, so 400x300 is used instead. The
				// image is scaled to exactly the target size, without keeping its aspect ratio.
				if (labelWidth <= 0 || labelHeight <= 0) {
					labelWidth = 400;
					labelHeight = 300;
				}

				Image scaled = img.getScaledInstance(labelWidth, labelHeight, Image.SCALE_SMOOTH);

				SCANNED_IMAGE_LABEL.setIcon(new ImageIcon(scaled));
				SCANNED_IMAGE_LABEL.revalidate();
				SCANNED_IMAGE_LABEL.repaint();

				info("GUI preview updated successfully.");
			});

		} catch (Exception e) {
			error("Preview update failed", e);
		}
	}

	/* ================= GETTERS ================= */

	public static long getBytesStamp() {
		return BYTES_STAMP;
	}

	/* ================= LOG ================= */

	private static void info(String msg) {
		// Each message goes to the SLF4J logger and also, when CONTEXT is set, to stdout.
		LOGGER.info(msg);
		if (CONTEXT != null) {
			CONTEXT.log(msg);
		}
	}

	private static void error(String msg) {
		LOGGER.error(msg);
		if (CONTEXT != null) {
			CONTEXT.log(msg);
		}
	}

	private static void error(String msg, Exception e) {
		LOGGER.error(msg, e);
		if (CONTEXT != null) {
			// Only the exception message is echoed to stdout; the stack trace goes to the logger
			// alone.
			CONTEXT.log(msg + " : " + e.getMessage());
		}
	}

	private void log(String msg) {
		System.out.println(msg);
	}

}
