package com.bridatec.vaneye2.camera.wsdk;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera's YUV420 frames on a GLSurfaceView: the three planes go to three luminance
 * textures and a shader turns them into colour.
 */
public class MyRender implements GLSurfaceView.Renderer {
	private static final String VERTEX_SHADER =
			"attribute vec4 aPos;\n"
			+ "attribute vec2 aTex;\n"
			+ "varying vec2 vTex;\n"
			+ "void main() { gl_Position = aPos; vTex = aTex; }\n";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "varying vec2 vTex;\n"
			+ "uniform sampler2D texY;\n"
			+ "uniform sampler2D texU;\n"
			+ "uniform sampler2D texV;\n"
			+ "void main() {\n"
			+ "  float y = texture2D(texY, vTex).r;\n"
			+ "  float u = texture2D(texU, vTex).r - 0.5;\n"
			+ "  float v = texture2D(texV, vTex).r - 0.5;\n"
			+ "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
			+ "}\n";
	private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
	private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

	private final GLSurfaceView view;
	private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
	private final FloatBuffer texBuffer = floatBuffer(TEX_COORDS);
	private final int[] textures = new int[3];
	private int program;
	private ByteBuffer y, u, v;
	private int width, height;
	private boolean frameReady;

	public MyRender(GLSurfaceView view) {
		this.view = view;
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values).position(0);
		return fb;
	}

	/** Takes one YUV420 frame (Y plane, then U, then V) and asks for it to be drawn */
	public void writeSample(byte[] data, int width, int height) {
		synchronized (this) {
			int ySize = width * height;
			int uvSize = ySize / 4;
			if (data == null || data.length < ySize + 2 * uvSize) {
				return;
			}
			if (y == null || this.width != width || this.height != height) {
				this.width = width;
				this.height = height;
				y = ByteBuffer.allocate(ySize);
				u = ByteBuffer.allocate(uvSize);
				v = ByteBuffer.allocate(uvSize);
			}
			y.clear();
			y.put(data, 0, ySize).position(0);
			u.clear();
			u.put(data, ySize, uvSize).position(0);
			v.clear();
			v.put(data, ySize + uvSize, uvSize).position(0);
			frameReady = true;
		}
		view.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		GLES20.glGenTextures(3, textures, 0);
		for (int texture : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		GLES20.glViewport(0, 0, w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			if (!frameReady) {
				return;
			}
			GLES20.glUseProgram(program);
			upload(0, y, width, height, "texY");
			upload(1, u, width / 2, height / 2, "texU");
			upload(2, v, width / 2, height / 2, "texV");
		}
		int pos = GLES20.glGetAttribLocation(program, "aPos");
		int tex = GLES20.glGetAttribLocation(program, "aTex");
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
		GLES20.glEnableVertexAttribArray(pos);
		GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
		GLES20.glEnableVertexAttribArray(tex);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private void upload(int unit, ByteBuffer plane, int w, int h, String sampler) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
				GLES20.GL_UNSIGNED_BYTE, plane);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
	}
}
