/*
 * Reads the EXIF orientation tag of an image file and turns it into either a clockwise angle or a
 * transform added to a caller's Matrix. getOrientation and getMediaOrientation both yield 0, 90,
 * 180 or 270, with 0 for any tag value that is not a plain rotation. getRotatedMatrix also handles
 * the mirrored orientations. The methods share no state and can be called in any order.
 */
package net.zennetro.picosweet.util;

import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

public class ExifUtil {
	
	/**
	 * The Uri's path part is used as the file name. If the file can't be opened it returns 0
	 * instead of throwing. Mirrored tag values also end in the default branch and give 0.
	 */
	public static int getOrientation(Uri i_fileUri) {
		int rotation = 0;
		ExifInterface exif;
		try {
            exif = new ExifInterface(i_fileUri.getPath());
        } catch (IOException e) {
            return rotation;
        }
        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation =  90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation =  180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation =  270;
                break;
            default:
                rotation = 0;
                break;
        }
		return rotation;
	}
	
	/**
	 * Changes the passed Matrix in place and returns that same object, so the caller's matrix is
	 * altered. On an IOException it comes back untouched. Each post call is applied after whatever
	 * the matrix already holds; for example, a matrix holding a translate and a ROTATE_90 tag ends
	 * up translating first and then turning 90 degrees.
	 */
	public static Matrix getRotatedMatrix(String i_path, Matrix i_matrix){
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(i_path);
        } catch (IOException e) {
            e.printStackTrace();
            return i_matrix;
        }
        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        // An alias, not a copy: every post call below also changes i_matrix.
        Matrix matrix = i_matrix;
        switch(exifOrientation){
            case ExifInterface.ORIENTATION_UNDEFINED:
                break;
            case ExifInterface.ORIENTATION_NORMAL:          //1
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: //2
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:      //3
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:   //4
                matrix.postScale(1.0f, -1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:       //6
                matrix.postRotate(90);
                break;
            // The order matters here: postScale applies after the rotation, so this rotates 90 and
            // then mirrors horizontally.
            case ExifInterface.ORIENTATION_TRANSPOSE:       //5
                matrix.postRotate(90);
                matrix.postScale(-1.0f, 1.0f);
                break;
            // Same horizontal mirror as TRANSPOSE, but after a -90 turn.
            case ExifInterface.ORIENTATION_TRANSVERSE:      //7
                matrix.postRotate(-90);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:      //8
                // Turning -90 degrees is the same as turning 270 degrees clockwise, so this
                // matches the 270 that getOrientation reports.
                matrix.postRotate(-90);
                break;
        }
        return matrix;
    }
	
	// i_path に対して 回転させるのに必要な角度(0,90,180,270)を返す
    public static int getMediaOrientation(String i_path) throws IOException{
        // Unlike getOrientation, a file that can't be opened throws IOException to the caller
        // instead of giving 0.
        ExifInterface exifIf = new ExifInterface(i_path);
        int exif_orientation = exifIf.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        
        int media_orientation = getMediaOrientation_fromExifOrientation(exif_orientation);
        Log.v("TAG", "exif="+exif_orientation+", "+media_orientation);
        return media_orientation;
    }
    
    // ExifInterface.TAG_ORIENTATION に必要な角度(0,90,180,270)を返す
    public static int getMediaOrientation_fromExifOrientation(int i_exif_orientation){
        // Flip, transpose and transverse values fall to the default branch just like UNDEFINED;
        // for example, ORIENTATION_TRANSPOSE gives 0.
        int media_orientation=0;
        switch(i_exif_orientation){
            case ExifInterface.ORIENTATION_NORMAL:
                media_orientation = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                media_orientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                media_orientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                media_orientation = 270;
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                break;
        }
        return media_orientation;
    }
}
