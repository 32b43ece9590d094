// Stand-in for the GPUImage library's image rotation.
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {
	NORMAL
}
