package es.valtavia.nlel.external;

import java.util.concurrent.TimeUnit;

/**
 * Runs a command line through the shell (so redirections work) and waits for it to end; its
 * output goes to the console.
 */
public class ExecCommand {

	public ExecCommand(String command) {
		this(command, -1);
	}

	/**
	 * Waits at most the given number of seconds; a negative number waits until the command ends.
	 */
	public ExecCommand(String command, int seconds) {
		try {
			Process p = new ProcessBuilder("/bin/sh", "-c", command).inheritIO().start();
			if (seconds < 0)
				p.waitFor();
			else
				p.waitFor(seconds, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
