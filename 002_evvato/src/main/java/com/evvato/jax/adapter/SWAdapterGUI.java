/*
 * Builds and feeds the adapter's Swing window. Spring constructs it with the document scanner
 * bean, and the constructor publishes that scanner, a new preview label and this instance through
 * static fields, so other code can reach them before open() runs. open() lays out the frame on the
 * Swing event thread. log and checkVersionAndUpdate write to the logger at once and queue their
 * text changes on that same thread.
 */
package com.evvato.jax.adapter;

import com.evvato.jax.logger.LoggerService;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.springframework.stereotype.Component;

/**
 * The adapter's main window: its log lines, the version notice and the scanned-image preview.
 */
@Component
public class SWAdapterGUI {

	private static final Logger LOGGER = LoggerService.getLogger(SWAdapterGUI.class);

	/**
	 * Set by the constructor, so it is null until Spring has created this bean.
	 */
	public static SWAdapterGUI CONTEXT;

	private final JTextArea logArea = new JTextArea();
	private final JLabel versionLabel = new JLabel(" ");
	private JFrame frame;

	public SWAdapterGUI(SWDocumentScanner documentScanner) {
		logArea.setEditable(false);
		// Made here rather than in open(), so the scanner has a label to set images on even when
		// no window is ever opened.
		SWDocumentScanner.SCANNED_IMAGE_LABEL = new JLabel();
		SWDocumentScanner.CONTEXT = documentScanner;
		CONTEXT = this;
	}

	/**
	 * Opens the window; call only where the machine has a display.
	 */
	public void open() {
		SwingUtilities.invokeLater(() -> {
			frame = new JFrame("Evvato Kiosk Adapter");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			SWDocumentScanner.SCANNED_IMAGE_LABEL.setPreferredSize(new Dimension(400, 300));
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(logArea),
					SWDocumentScanner.SCANNED_IMAGE_LABEL);
			split.setResizeWeight(0.6);
			frame.getContentPane().add(versionLabel, BorderLayout.NORTH);
			frame.getContentPane().add(split, BorderLayout.CENTER);
			frame.setSize(900, 500);
			frame.setVisible(true);
		});
		log("Evvato Kiosk Adapter started");
	}

	public void log(String message) {
		LOGGER.info(message);
		SwingUtilities.invokeLater(() -> logArea.append(message + System.lineSeparator()));
	}

	public void checkVersionAndUpdate(String localVersion, String latestVersion) {
		String notice = "Version " + latestVersion + " is available (this adapter runs " + localVersion + ")";
		SwingUtilities.invokeLater(() -> versionLabel.setText(notice));
		log(notice);
	}
}
