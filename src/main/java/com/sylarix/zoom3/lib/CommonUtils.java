/*
 * Decodes image bytes into a small thumbnail, re-encodes it by the target path's extension and
 * writes it through a temporary file that is renamed into place. The remaining methods read the
 * version code, an app id resource and the package name through the engine.
 */
package com.sylarix.zoom3.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sylarix.engine.Engine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * Returns true only when the temporary file was written, closed and renamed. Any exception
	 * yields false, including the one from bi.getWidth when decodeByteArray returns null for
	 * undecodable bytes. Example: a 512x256 image with originalSize false has max 512 and scale
	 * 64/512 = 0.125, so it is saved at 64x32.
	 */
	public static boolean convertImgAndSave(byte[] data, int length, String resultImgPath, boolean originalSize) {

		boolean bRet = false;
		OutputStream fos = null;
		try {
			Bitmap bi = BitmapFactory.decodeByteArray(data, 0, length);
			Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
			// The extension is the text after the last dot, so photo.jpeg gives jpeg. A path with
			// no dot yields the whole path and falls through to PNG.
			String ext = resultImgPath.split(Pattern.quote("."))[resultImgPath.split(Pattern.quote(".")).length - 1];

			if(ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("JPEG") )
				compressFormat = Bitmap.CompressFormat.JPEG;

			int width = bi.getWidth();
			int height = bi.getHeight();
			int max = width > height ? width : height;

			// Downscale so the larger side fits 128 px (originalSize) or 64 px
			float scaleFactor = originalSize ? (max > 128.0f ? 128.0f / max : 1.0f) : (max > 64.0f ? 64.0f / max : 1.0f);

			// Encoding into a separate file leaves resultImgPath untouched if compression throws.
			String tmpImgPath = resultImgPath + "tmp";

			fos = new BufferedOutputStream(new FileOutputStream(tmpImgPath));
			if (scaleFactor != 1.0f)
			{
				Bitmap miniBitmap = Bitmap.createScaledBitmap(bi, (int)(width*scaleFactor), (int)(height*scaleFactor), true); 
				miniBitmap.compress(compressFormat, 95, fos);
			}
			else
				bi.compress(compressFormat, 95 /* ignored for PNG */, fos);
			fos.close();   // write out the buffered bytes before the rename; a failure gives false
			
	        File file = new File(tmpImgPath);
	        if(file.exists()) {
	        	File file2 = new File(resultImgPath);
	        	bRet = file.renameTo(file2);   
	        }
        }
        catch (Exception e) {
        }
        finally {
            // Closes the stream when an exception skipped the close above; any IOException here is
            // ignored.
            try {
                if (fos != null)
                    fos.close();
            }catch(IOException e){}
        }
        return bRet;
	}
	public static String getAppVersionCode() { return Integer.toString(Engine.getAppVersionCode()); }
	/**
	 * Returns "?" instead of the app id string resource when Engine has no context.
	 */
	public static String getFBAppId() {
		Context context = Engine.getContext();
		if (context == null)
			return "?";
		return context.getString(R.string.facebook_app_id);
	}
	/**
	 * Same "?" fallback as above when there is no context.
	 */
	public static String getPackageName() {
		Context context = Engine.getContext();
		if (context == null)
			return "?";
		return context.getPackageName();
	}
}
