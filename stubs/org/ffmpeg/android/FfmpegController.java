// Stand-in for the ffmpeg-android library's controller, written from its caller: it runs
// Debian's ffmpeg binary for real and reports its output lines and exit value.
package org.ffmpeg.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FfmpegController {

	private final File workDir;

	public FfmpegController(Context context, File workDir) throws IOException {
		this.workDir = workDir;
	}

	/**
	 * Encodes the numbered frames in images.path (at videoFps, scaled to width x height, from
	 * startTime for duration, MPEG-4 at qscale) into outPath, with audio.path as the sound track
	 * when withAudio. Returns once ffmpeg has ended and the callback has had every line and the
	 * exit value.
	 */
	public void convertImageToMP4(MediaDesc images, MediaDesc audio, boolean withAudio,
			String outPath, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>(Arrays.asList("/usr/bin/ffmpeg", "-y", "-nostdin",
				"-hide_banner", "-loglevel", "error", "-stats", "-framerate", images.videoFps, "-i",
				images.path));
		if (withAudio) {
			cmd.addAll(Arrays.asList("-i", audio.path));
		}
		cmd.addAll(Arrays.asList("-ss", images.startTime, "-t", images.duration, "-s",
				images.width + "x" + images.height, "-c:v", "mpeg4", "-q:v", images.qscale, outPath));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		if (workDir.isDirectory()) {
			pb.directory(workDir);
		}
		Process p = pb.start();
		// ffmpeg ends its progress lines with \r, so both \r and \n end a line.
		try (Reader in = new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)) {
			StringBuilder line = new StringBuilder();
			int c;
			do {
				c = in.read();
				if (c == '\r' || c == '\n' || c == -1) {
					if (line.length() > 0) {
						callback.shellOut(line.toString());
					}
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			} while (c != -1);
		}
		callback.processComplete(p.waitFor());
	}
}
