/*
 * Runs the program's release-info main with -t while System.out points at a UTF-8 buffer, restores
 * the stream, then expects the project, version and build number as consecutive lines.
 */
package zalrazo;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AppReleaseInfoTest {

	@Test
	public void printsReleaseData() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			AppReleaseInfo.main(new String[] { "-t" });
		} finally {
			System.setOut(out);
		}

		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("Project: ZalraZo\nVersion: TS-INTERNAL_HEAD\nBuild number: Y\n"));
	}

}
