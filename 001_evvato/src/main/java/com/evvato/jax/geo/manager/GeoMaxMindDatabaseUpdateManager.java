/*
 * Keeps a local country IP database current by running external tools. A daily scheduled job calls
 * downloadDatabaseFile, which fetches a tar.gz archive with curl into a configured directory. Only
 * when curl exits with 0 does it call extractDatabaseFile, which finds an archive there through
 * findGzFile and unpacks it with tar. Both process steps use readStream to capture stderr for the
 * log. Both turn IO or interrupt failures into a false result instead of throwing.
 */
package com.evvato.jax.geo.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty("tenant.country.ip.check.enabled")
public class GeoMaxMindDatabaseUpdateManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(GeoMaxMindDatabaseUpdateManager.class);
	
	/**
	 * Defaults to false when the property is absent. The class is only registered when that
	 * property is present and not false, yet the scheduled method checks this flag again before
	 * downloading.
	 */
	@Value("${tenant.country.ip.check.enabled:false}")
	private boolean countryIpCheckEnabled;

	@Value("${tenant.country.ip.dbfile.download.path}")
	private String countryIpDbFileDownloadPath;

	@Value("${tenant.country.ip.id}")
	private String maxMindGeoId;

	@Value("${tenant.country.ip.pwd}")
	private String maxMindGeoPassword;

	/**
	 * 1000 * 60 * 2 = 120,000 ms, which is two minutes.
	 */
	public static final int DOWNLOAD_MINUTE_INTERVAL = 1000 * 60 * 2;
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day and still fits in an int.
	 */
	public static final int DOWNLOAD_DAY_INTERVAL = 1000 * 60 * 60 * 24;
	
	/**
	 * fixedDelay counts from the end of the previous run, so a slow download pushes the next run
	 * later instead of overlapping it.
	 */
	@Scheduled(fixedDelay = DOWNLOAD_DAY_INTERVAL)
	public void downloadMaxMindMmdbFile() {
		if (countryIpCheckEnabled) {
			LOGGER.info("Sceduler Running to download maxmind file");
			downloadDatabaseFile(countryIpDbFileDownloadPath);
		} else {
			LOGGER.info("No file downloaded as countryIpCheckEnabled flag is false");
		}
	}

	/**
	 * Returns true only when curl exits with 0. The archive is then extracted, but a failed
	 * extraction does not change the returned value. downloadPath is joined to the file name by
	 * plain concatenation, so it must end with a separator: "/data/geo/" gives
	 * "/data/geo/filename.tar.gz".
	 */
	public boolean downloadDatabaseFile(String downloadPath) {
		boolean isDownloaded = false;
		Process process = null;
		try {
			String url = "https://download.maxmind.com/geoip/databases/GeoLite2-Country/download?suffix=tar.gz";
			String detectOS = System.getProperty("os.name");
			String curlCommand = null;
			// The command is split on single spaces below, so each space-free piece becomes one
			// argument. -L follows redirects and -u sends the configured id and password.
			if (detectOS.toLowerCase().contains("windows")) {
				curlCommand = "curl -o \"" + downloadPath + "filename.tar.gz\" -J -L -u " + maxMindGeoId + ":" + maxMindGeoPassword + " \"" + url + "\"";
			} else {
				curlCommand = String.format("curl -o %sfilename.tar.gz -J -L -u %s:%s %s", downloadPath, maxMindGeoId,
						maxMindGeoPassword, url);
			}

			// Mask the password before logging the command
			LOGGER.debug("CURL COMMAND IS - " + curlCommand.replace(":" + maxMindGeoPassword + " ", ":**** "));
			process = new ProcessBuilder(curlCommand.split(" ")).start();
			// stderr is read only after the process has exited, so the logged message covers the
			// whole run.
			int exitCode = process.waitFor();
			String errorMessage = readStream(process.getErrorStream());
			if (exitCode == 0) {
				LOGGER.info("File downloaded successfully.");
				isDownloaded = true;
			} else {
				LOGGER.info("Error downloading the file. Exit code: " + exitCode + ", Error: " + errorMessage);
				isDownloaded = false;
			}

		} catch (IOException | InterruptedException e) {
			// Restoring the interrupt flag lets callers up the stack still see that the thread was
			// interrupted, even though false is returned.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LOGGER.error("Exception during download: " + e.getMessage());
			return false;
		} finally {
			if (process != null && process.isAlive()) {
				process.destroy();
			}
		}
		// Extraction runs outside the try block, so its failures are handled and logged inside
		// extractDatabaseFile and never reach the catch above.
		if (isDownloaded) {
			extractDatabaseFile(downloadPath);
		}
		return isDownloaded;
	}

	/**
	 * Returns false when no archive is found, when tar exits with a non-zero code, or on an IO or
	 * interrupt failure. Like the download path, extractPath must end with a separator, because
	 * the file name is appended directly.
	 */
	public boolean extractDatabaseFile(String extractPath) {
		Process process = null;
		try {
			String gzFile = findGzFile(extractPath);
			if (gzFile == null) {
				LOGGER.warn("No .tar.gz file found in " + extractPath);
				return false;
			}
			String fileWithPath = extractPath + gzFile;
			File tarGzFile = new File(fileWithPath);
			String detectOS = System.getProperty("os.name");
			String tarGzCommand = null;
			if (detectOS.toLowerCase().contains("windows")) {
				tarGzCommand = String.format("tar -xvzf \"%s\" --strip-components=1", fileWithPath);
			} else {
				tarGzCommand = String.format("tar -xvzf %s --strip-components=1", fileWithPath);
			}
			LOGGER.debug("TAR GZ COMMAND: " + tarGzCommand);
			ProcessBuilder processBuilder = new ProcessBuilder(tarGzCommand.split(" "));
			// tar runs in the archive's own directory, and --strip-components=1 drops the leading
			// folder of each entry. For example, an entry top/a.mmdb is written as a.mmdb next to
			// the archive.
			processBuilder.directory(tarGzFile.getParentFile());

			process = processBuilder.start();
			int exitCode = process.waitFor();
			String errorMessage = readStream(process.getErrorStream());
			if (exitCode == 0) {
				LOGGER.info("File extracted successfully to " + extractPath);
				return true;
			} else {
				LOGGER.info("Error extracting the file. Exit code: " + exitCode + ", Error: " + errorMessage);
				return false;
			}
		} catch (IOException | InterruptedException e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LOGGER.error("Exception during extraction: " + e.getMessage());
			return false;
		} finally {
			if (process != null && process.isAlive()) {
				process.destroy();
			}
		}
	}

	/**
	 * Returns only the bare name of one match, not its path. listFiles gives null for a missing or
	 * non-directory path, which yields null here. When several archives match, File does not
	 * guarantee which one comes first.
	 */
	public String findGzFile(String extractPath) {
		File dir = new File(extractPath);
		File[] files = dir.listFiles((parentDir, name) -> name.endsWith(".tar.gz"));
		if (files != null && files.length > 0) {
			return files[0].getName();
		}
		return null;
	}

	/**
	 * Reads the whole stream with the default charset and ends each line with the platform
	 * separator. The try-with-resources closes the stream.
	 */
	private String readStream(InputStream inputStream) throws IOException {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append(System.lineSeparator());
			}
		}
		return sb.toString();
	}
}
