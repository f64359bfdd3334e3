/*
 * Holds fixed release metadata for one project in static fields and exposes each through an
 * instance getter on this ReleaseInfo subclass. The main method hands this class to a
 * JReleaseInfoViewer, which either shows the info view or prints text.
 */
package com.lanbelor.releaseinfo.zalrazo;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The literal counts milliseconds since the epoch, and its long suffix keeps it from
	 * overflowing int.
	 */
	private static Date buildDate = new Date(1487033956669l);

	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "ZalraZo";

	public String getProject() {
		return project;
	}

	/**
	 * This string is stored on its own and is not computed from buildDate.
	 */
	private static String buildTimeStamp = "2017-02-14T00:53:55Z";

	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Sample Vendor Corp.";

	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";

	public String getMail() {
		return mail;
	}

	private static String version = "4.0.0-SNAPSHOT";

	public String getVersion() {
		return version;
	}

	private static String company = "Sample Vendor Corp.";

	public String getCompany() {
		return company;
	}

	private static String buildHost = "build.example 203.0.113.68";

	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "952";

	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// Only an exact, case-sensitive "-t" selects the text view, so "-T", another argument or
		// no arguments all open the info view.
		if (args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}

	}
}
