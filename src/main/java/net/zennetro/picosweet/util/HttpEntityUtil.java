/*
 * Turns an HTTP response entity into bytes or into a smaller bitmap. convertToByte buffers the
 * whole entity and copies it into a byte array. convertToReductionBitmap decodes those bytes
 * twice: once to read only the image size, then again at a sample size chosen to fit a quarter of
 * the device size.
 */
package net.zennetro.picosweet.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.zennetro.picosweet.container.SingletonContainer;
import net.zennetro.picosweet.helper.DevicesHelper;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * HTTPエンティティに関する汎用処理を纏めたヘルパクラス.<br>
 */
public final class HttpEntityUtil {

    /**
     * コンストラクタ.<br>
     */
    private HttpEntityUtil() {
    }

	/**
	 * アスペクト比を維持したまま端末サイズに合わせて縮小したビットマップを作成.<br>
	 * 
	 * @param entity レスポンスエンティティ
	 * @return 計算された{@link Bitmap}
	 * @throws IOException
	 */
	public static Bitmap convertToReductionBitmap(HttpEntity entity) throws IOException {
		// Declared for the finally block but never assigned, so the close call there never runs.
		InputStream inputStream = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass decodes only the header: it fills outWidth and outHeight and allocates no
			// pixels.
			options.inJustDecodeBounds = true;
			byte[] imageBytes = convertToByte(entity);
			BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

			//端末サイズの1/4.
			DevicesHelper deviceHelper = SingletonContainer.getInstance(DevicesHelper.class);
			// Target box is a quarter of the device width and height. Example: a 1080x1920 screen
			// gives 270x480.
			int width = deviceHelper.getDeviceWidth() / 4;
			int height = deviceHelper.getDeviceHeight() / 4;

			//縦横それぞれの縮小率.
			int scaleW = options.outWidth / width;
			// Integer division rounds down. Example: a 4000x3000 image against 270x480 gives
			// scaleW 14, scaleH 6, scale 14. An image smaller than the box gives 0, which the
			// decoder treats as 1 (no scaling).
			int scaleH = options.outHeight / height;
			int scale = Math.max(scaleW, scaleH);//アスペクト比維持のため縮小率の大きい方を採用.

			options.inJustDecodeBounds = false;
			// The decoder rounds inSampleSize down to a power of two, so 14 decodes at 1/8:
			// 4000x3000 becomes 500x375, still larger than the box.
			options.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		} finally {
			if (null != inputStream) {
				inputStream.close();
			}
		}
	}

	/**
	 * 画像をバイトに変換.<br>
	 */
	public static byte[] convertToByte(HttpEntity entity) throws IOException {
		// BufferedHttpEntity reads the content into memory, so the entity can be read from here
		// even if its stream could be read only once.
		BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
		InputStream inputStream = bufferedHttpEntity.getContent();

		ByteArrayOutputStream byteArrayOutputStream;
		OutputStream outputStream;
		byte[] returnBytes = null;
		byteArrayOutputStream = new ByteArrayOutputStream();
		outputStream = new BufferedOutputStream(byteArrayOutputStream);
		try {
			// Copies one byte per read call; the BufferedOutputStream groups the writes before
			// they reach the byte array.
			int responseBytes = inputStream.read();
			while (responseBytes != -1) {
				outputStream.write(responseBytes);
				responseBytes = inputStream.read();
			}
			// Flushing pushes bytes still held in the buffer into the ByteArrayOutputStream;
			// without it toByteArray could miss the tail of the image.
			outputStream.flush();
			returnBytes = byteArrayOutputStream.toByteArray();
		} catch (IOException io) {
			//読み込み失敗時は呼び出し元へ投げる.
			throw io;
		} finally {
			// Closing flushes and releases the wrapper. A failure here is only printed, so a byte
			// array already built is still returned.
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnBytes;
	}

}
