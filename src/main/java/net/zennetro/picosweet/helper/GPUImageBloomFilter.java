/*
 * Defines a GPUImage filter that brightens each pixel with a glow taken from its neighbours. The
 * vertex shader passed to the superclass only forwards position and texture coordinate. The init
 * hooks just call the superclass, so all the effect lives in the fragment shader.
 */
package net.zennetro.picosweet.helper;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageBloomFilter extends GPUImageFilter {

	/**
	 * Adds up 48 neighbouring samples (x steps -3..2, y steps -4..3, each step 0.004 in texture
	 * space), each scaled by 0.175. It then adds that sum squared to the pixel, times 0.006 when
	 * its red channel is below 0.3 and times 0.0075 otherwise.
	 */
	public static final String BLOOM_FRAGMENT_SHADER = ""
        + "varying lowp vec2 textureCoordinate;\n"
        + "uniform sampler2D inputImageTexture;\n"
        + "void main() {\n"
        + "\tlowp vec4 sum = vec4(0);\n"
        + "\tlowp int j;\n"
        + "\tlowp int i;\n"
        + "\tfor( i = -4; i < 4; i++) {\n"
        + "   \tfor (j = -3; j < 3; j++) {\n"
        + "       \tsum += texture2D(inputImageTexture, textureCoordinate + vec2(j, i)*0.004) * 0.175;\n"
        + "    \t}\n"
        + "\t}\n"
        + "\tif (texture2D(inputImageTexture, textureCoordinate).r < 0.3) {\n"
        + "\t\tgl_FragColor = sum*sum*0.006 + texture2D(inputImageTexture, textureCoordinate);\n"
        + "\t} else {\n"
        + "\t\tif (texture2D(inputImageTexture, textureCoordinate).r < 0.5) {\n"
        + "\t\t\tgl_FragColor = sum*sum*0.0075 + texture2D(inputImageTexture, textureCoordinate);\n"
        + "\t\t} else {\n"
        + "\t\t\tgl_FragColor = sum*sum*0.0075 + texture2D(inputImageTexture, textureCoordinate);\n"
        + "\t\t}\n"
        + "\t}\n"
        + "}";

	public GPUImageBloomFilter() {
		super( "attribute vec4 position;\n"
				+ "attribute vec4 inputTextureCoordinate;\n"
				+ " \n"
				+ "varying vec2 textureCoordinate;\n"
				+ " \n"
				+ "void main()\n"
				+ "{\n"
				+ "    gl_Position = position;\n"
				+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
				+ "}",
				BLOOM_FRAGMENT_SHADER );
	}

	
	
	@Override
	public void onInit() {
		super.onInit();
	}
	
	
	@Override
	public void onInitialized() {
		super.onInitialized();
	}


}
