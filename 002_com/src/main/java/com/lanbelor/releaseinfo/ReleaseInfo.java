/*
 * Defines the release data a program reports, with one abstract getter per field that a subclass
 * fills in, and a nested viewer that shows it. The viewer creates the given subclass by
 * reflection, copies every getter's value once into an insertion-ordered map, and then either
 * prints that map as Key: value lines or shows it as a two-column table in a Swing window.
 */
package com.lanbelor.releaseinfo;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Release data of a program; a subclass returns its own values.
 */
public abstract class ReleaseInfo {

	public abstract Date getBuildDate();

	public abstract String getProject();

	public abstract String getBuildTimeStamp();

	public abstract String getCopyright();

	public abstract String getMail();

	public abstract String getVersion();

	/**
	 * Empty unless the subclass knows its revision.
	 */
	public String getBuildRevision() {
		return "";
	}

	public abstract String getCompany();

	public abstract String getBuildHost();

	public abstract String getBuildNumber();

	public abstract String getHome();

	/**
	 * Shows the release data of a ReleaseInfo class, as text or in a window.
	 */
	public static class JReleaseInfoViewer {

		/**
		 * LinkedHashMap keeps the put order of the constructor, which fixes the order of the
		 * printed lines and of the table rows.
		 */
		private Map<String, Object> values = new LinkedHashMap<String, Object>();

		public JReleaseInfoViewer(Class<? extends ReleaseInfo> info_class) throws ReflectiveOperationException {
			// Needs an accessible no-argument constructor; any reflective failure reaches the
			// caller as ReflectiveOperationException.
			ReleaseInfo info = info_class.getDeclaredConstructor().newInstance();
			values.put("Project", info.getProject());
			values.put("Version", info.getVersion());
			values.put("Build number", info.getBuildNumber());
			values.put("Build revision", info.getBuildRevision());
			values.put("Build date", info.getBuildDate());
			values.put("Build time stamp", info.getBuildTimeStamp());
			values.put("Build host", info.getBuildHost());
			values.put("Company", info.getCompany());
			values.put("Copyright", info.getCopyright());
			values.put("Mail", info.getMail());
			values.put("Home", info.getHome());
		}

		public void showText() {
			for (Map.Entry<String, Object> value : values.entrySet()) {
				// Values are joined by string concatenation, so a null getter result prints as
				// null and the Date prints in its toString form.
				System.out.println(value.getKey() + ": " + value.getValue());
			}
		}

		/**
		 * Opens a window listing the release data; closing it ends the program.
		 */
		public void showInfo() {
			// Rows are built on the calling thread from the filled map; only the window work is
			// handed to the Swing event thread.
			Object[][] rows = new Object[values.size()][];
			int i = 0;
			for (Map.Entry<String, Object> value : values.entrySet()) {
				rows[i++] = new Object[] { value.getKey(), value.getValue() };
			}
			SwingUtilities.invokeLater(() -> {
				JFrame frame = new JFrame(values.get("Project") + " " + values.get("Version"));
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.getContentPane().add(new JScrollPane(new JTable(rows, new Object[] { "Name", "Value" })), BorderLayout.CENTER);
				frame.pack();
				frame.setVisible(true);
			});
		}
	}

}
