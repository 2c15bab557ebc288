/*
 * Receives frames through writeSample on the caller's thread, copies their three planes into
 * buffers and asks the view to draw. On the GL thread, onDrawFrame uploads each plane as its own
 * luminance texture and draws one full-view quad, whose fragment shader mixes the planes into
 * colour. writeSample and onDrawFrame are synchronized on this object, so a draw never sees a
 * half-copied frame. The constructor sets the GLES version on the view, which has to happen before
 * the view's renderer is set, and onSurfaceCreated must have built the program before anything is
 * drawn.
 */
package com.bridatec.vaneye2.widget;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws camera video frames (YUV 4:2:0 planar, as the camera sends them) on a GLSurfaceView,
 * turning them into colour in a shader.
 */
public class MyRender implements GLSurfaceView.Renderer {

	/**
	 * Passes the vertex position through and hands the texture coordinate on to the fragment
	 * shader.
	 */
	private static final String VERTEX = "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
			+ "void main() { gl_Position = aPos; vTex = aTex; }";
	/**
	 * Each texture holds one plane in its red channel; U and V are lowered by 0.5 to centre them
	 * on zero before they are mixed with Y into red, green and blue.
	 */
	private static final String FRAGMENT = "precision mediump float; varying vec2 vTex;"
			+ "uniform sampler2D y; uniform sampler2D u; uniform sampler2D v;"
			+ "void main() { float Y = texture2D(y, vTex).r; float U = texture2D(u, vTex).r - 0.5;"
			+ " float V = texture2D(v, vTex).r - 0.5;"
			+ " gl_FragColor = vec4(Y + 1.402 * V, Y - 0.344 * U - 0.714 * V, Y + 1.772 * U, 1.0); }";
	/**
	 * Corners of a two-triangle strip covering clip space from -1 to 1.
	 */
	private static final float[] SQUARE = { -1, -1, 1, -1, -1, 1, 1, 1 };
	/**
	 * Texture t runs opposite to screen y, so the frame's first row, at t = 0, shows at the top of
	 * the view.
	 */
	private static final float[] TEXTURE = { 0, 1, 1, 1, 0, 0, 1, 0 };

	private final GLSurfaceView view;
	/**
	 * Direct buffers in native order, which glVertexAttribPointer reads from native memory.
	 */
	private final FloatBuffer square = floats(SQUARE);
	private final FloatBuffer texture = floats(TEXTURE);
	private int program;
	/**
	 * Texture names for the Y, U and V planes, in that order; the index is also the texture unit.
	 */
	private final int[] textures = new int[3];
	private ByteBuffer yPlane, uPlane, vPlane;
	private int width, height;

	public MyRender(GLSurfaceView view) {
		this.view = view;
		view.setEGLContextClientVersion(2);
	}

	/** Takes a new frame; the view draws it on its next pass. */
	public synchronized void writeSample(byte[] yuv, int width, int height) {
		// Each chroma plane is a quarter of the luma plane: 640x480 gives 307200 Y bytes and 76800
		// bytes each for U and V, 460800 in all, laid out as Y, then U, then V.
		int ySize = width * height;
		int cSize = ySize / 4;
		// A missing or short frame is dropped, leaving the last good frame on show.
		if (yuv == null || yuv.length < ySize + 2 * cSize) {
			return;
		}
		// The planes are reallocated only when the frame size changes.
		if (width != this.width || height != this.height) {
			yPlane = ByteBuffer.allocate(ySize);
			uPlane = ByteBuffer.allocate(cSize);
			vPlane = ByteBuffer.allocate(cSize);
			this.width = width;
			this.height = height;
		}
		// Clearing, filling and rewinding leaves each buffer reading from its start, which
		// glTexImage2D needs.
		yPlane.clear();
		yPlane.put(yuv, 0, ySize).position(0);
		uPlane.clear();
		uPlane.put(yuv, ySize, cSize).position(0);
		vPlane.clear();
		vPlane.put(yuv, ySize + cSize, cSize).position(0);
		view.requestRender();
	}

	/** Frees the shader program and textures. */
	public void destroyShaders() {
		// A program of 0 means there is nothing to free, so a second call does nothing.
		if (program != 0) {
			GLES20.glDeleteProgram(program);
			GLES20.glDeleteTextures(3, textures, 0);
			program = 0;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs each time a GL context is created, so the program and textures are rebuilt with it.
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
		GLES20.glLinkProgram(program);
		GLES20.glGenTextures(3, textures, 0);
		for (int t : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
			// Linear filtering without mipmaps and clamping at the edges also lets textures whose
			// sizes are not powers of two work in GLES 2.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// The quad fills the whole viewport, so the frame stretches to the surface size.
		GLES20.glViewport(0, 0, w, h);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Nothing is drawn before the first frame arrives or before the program exists, but the
		// view is still cleared.
		if (yPlane == null || program == 0) {
			return;
		}
		GLES20.glUseProgram(program);
		upload(0, "y", yPlane, width, height);
		// The chroma planes are half width and half height: a 640x480 frame uploads 320x240 for U
		// and for V.
		upload(1, "u", uPlane, width / 2, height / 2);
		upload(2, "v", vPlane, width / 2, height / 2);
		int pos = GLES20.glGetAttribLocation(program, "aPos");
		int tex = GLES20.glGetAttribLocation(program, "aTex");
		// A stride of 8 is two floats of four bytes per vertex.
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 8, square);
		GLES20.glEnableVertexAttribArray(pos);
		GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 8, texture);
		GLES20.glEnableVertexAttribArray(tex);
		// The four vertices of the strip make the quad's two triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private void upload(int unit, String name, ByteBuffer plane, int w, int h) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
		// Uploads the whole plane again on every draw; LUMINANCE puts each byte into red, green
		// and blue, and the shader reads red.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
		// Points the sampler uniform with this name at this unit.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static FloatBuffer floats(float[] values) {
		// Four bytes per float.
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values).position(0);
		return fb;
	}
}
