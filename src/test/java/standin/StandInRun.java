package standin;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Brings the stand-in server up in the test JVM before the first test, with its data file and
 * the certificate the build made.
 */
public class StandInRun extends RunListener {
	@Override
	public void testStarted(Description description) throws Exception {
		StandInServer.start(new File("stubs/standin/data.tsv"), new File("target/standin.p12"));
	}
}
