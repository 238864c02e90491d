/*
 * Stand-in for GPUImage's GPUImageFilter (jp.co.cyberagent.android.gpuimage, an OpenGL renderer
 * library). It only holds the shader texts handed to it; no shader is compiled or run.
 * Members are the ones the app calls.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

	private final String mVertexShader;
	private final String mFragmentShader;

	/** The plain filter: no shaders of its own, the picture passes through unchanged. */
	public GPUImageFilter() {
		this(null, null);
	}

	public GPUImageFilter(String vertexShader, String fragmentShader) {
		mVertexShader = vertexShader;
		mFragmentShader = fragmentShader;
	}

	/** Called when a renderer sets the filter up; nothing to prepare without OpenGL. */
	public void onInit() {
	}

	/** Called after onInit; nothing to do without OpenGL. */
	public void onInitialized() {
	}
}
