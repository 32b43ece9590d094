// Stand-in for the ffmpeg-android library's media description, written from its caller: the
// input of one ffmpeg run (a file or numbered-frame pattern and the video settings).
package org.ffmpeg.android;

public class MediaDesc {

	public String path;
	public String videoFps;
	public int width;
	public int height;
	public String startTime;
	public String duration;
	public String qscale;
}
