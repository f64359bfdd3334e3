/*
 * Checks that two release-info programs, each run with -t, print their own project, version and
 * build number as consecutive lines.
 */
package com.lanbelor.releaseinfo;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ReleaseInfoTest {

	/**
	 * Runs a release-info program's main with -t and returns what it printed.
	 */
	private static String textOf(Class<?> program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// main is static, so invoke gets null as its target. The cast to Object passes the
			// array as the single argument instead of spreading it as varargs.
			program.getMethod("main", String[].class).invoke(null, (Object) new String[] { "-t" });
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void programsPrintTheirReleaseData() throws Exception {
		String ixtabex = textOf(ixtabex.AppReleaseInfo.class);
		String zalrazo = textOf(com.lanbelor.releaseinfo.zalrazo.AppReleaseInfo.class);

		assertTrue(ixtabex, ixtabex.contains("Project: IxtaBex\nVersion: TS-3.2.0\nBuild number: 1141\n"));
		assertTrue(zalrazo, zalrazo.contains("Project: ZalraZo\nVersion: 4.0.0-SNAPSHOT\nBuild number: 952\n"));
	}

}
