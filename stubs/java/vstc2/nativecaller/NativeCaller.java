// Stand-in for the camera SDK's native caller (vstc2.nativecaller), a device: there is no camera here, so each command is taken and answers 0 and no video or audio comes (the last PTZ move is kept, as the camera would turn); the YUV to RGB565 conversion is done for real.
package vstc2.nativecaller;

public class NativeCaller {
	private NativeCaller() {
	}

	public static int StartPPPPLivestream(String did, int streamType, int resolution) {
		return 0;
	}

	public static int StopPPPPLivestream(String did) {
		return 0;
	}

	public static int PPPPStartAudio(String did) {
		return 0;
	}

	public static int PPPPStopAudio(String did) {
		return 0;
	}

	public static int PPPPStartTalk(String did) {
		return 0;
	}

	public static int PPPPStopTalk(String did) {
		return 0;
	}

	public static int PPPPTalkAudioData(String did, byte[] data, int len) {
		return 0;
	}

	/** The last PTZ move taken: the camera's id and the command, "did command". */
	public static String lastPTZ;

	public static int PPPPPTZControl(String did, int command) {
		lastPTZ = did + " " + command;
		return 0;
	}

	public static int PPPPCameraControl(String did, int param, int value) {
		return 0;
	}

	public static int PPPPGetSystemParams(String did, int paramType) {
		return 0;
	}

	public static int RecordLocal(String did, int start) {
		return 0;
	}

	/**
	 * Converts a planar YUV 4:2:0 frame (width*height luma bytes, then the U plane, then the V
	 * plane, each a quarter of that) to RGB565, two bytes a pixel, low byte first.
	 */
	public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int frame = width * height;
		int quarter = frame / 4;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = yuv[j * width + i] & 0xff;
				int uv = (j / 2) * (width / 2) + i / 2;
				int u = (yuv[frame + uv] & 0xff) - 128;
				int v = (yuv[frame + quarter + uv] & 0xff) - 128;
				int r = clamp(y + (int) (1.402f * v));
				int g = clamp(y - (int) (0.344f * u + 0.714f * v));
				int b = clamp(y + (int) (1.772f * u));
				int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int k = 2 * (j * width + i);
				rgb[k] = (byte) pixel;
				rgb[k + 1] = (byte) (pixel >> 8);
			}
		}
		return 1;
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}
