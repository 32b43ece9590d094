// Stand-in for the ffmpeg-android library's shell helper, written from its caller: the callback
// that receives a run's output lines and exit value.
package org.ffmpeg.android;

public class ShellUtils {

	public interface ShellCallback {

		/** One line of the program's output (stdout and stderr). */
		void shellOut(String shellLine);

		void processComplete(int exitValue);
	}
}
