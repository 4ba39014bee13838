/*
 * Turns fisheye photos into stitched images through one stitcher set up from the connected
 * camera's lens parameters. fishEyeToPlanet downloads a file from the camera, decodes it and
 * renders a square planet view. fishEyeToEqui decodes a local file, renders an equirectangular
 * image and then deletes that file. cropPircture and mergePicture cut a bitmap into equal vertical
 * strips and paint strips back onto a canvas of EQUI_WIDTH by EQUI_HEIGHT. The single instance is
 * made on the first getInstance call and every render shares its stitcher.
 */
package com.sydalix.qoocam.module.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.sydalix.apollo.sdk.transform.PictureConverterThread;
import com.sydalix.apollo.sdk.transform.PlanetPosture;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.renderer.CommonStitchRender;
import com.sydalix.qoocam.view.XemeApplication;
import com.sydalix.sdk.renderer.QooCamStitcher;

public class PictureProcessFactory {

	public final static int EQUI_WIDTH = 4320;
	public final static int EQUI_HEIGHT = 2160;
	public final static int PLANET_WIDTH = 1920;
	public final static int PLANET_HEIGHT = 1920;
	
	/**
	 * Built once in the constructor and handed to every CommonStitchRender, so each render changes
	 * the same object.
	 */
	private QooCamStitcher qooCamStitcher = null;
		
	private static PictureProcessFactory instance;
	
	/**
	 * Reads lens parameters from XemeApplication.mCamera, so that camera must be set before the
	 * first getInstance call.
	 */
	private PictureProcessFactory(){
		initData();
	}
	
	public static PictureProcessFactory getInstance(){
		if(instance == null){
			instance = new PictureProcessFactory();
		}
		return instance;
	}
	
	private void initData(){
		initQooCamStitcher();
	}
	
	/**
	 * Each of the three lens slots, 0 to 2, is given the camera's parameters for the same index.
	 */
	private void initQooCamStitcher() {
		qooCamStitcher = new QooCamStitcher();
		qooCamStitcher.setLensParams(0, 0,
				XemeApplication.mCamera.getLensParams(0));
		qooCamStitcher.setLensParams(1, 1,
				XemeApplication.mCamera.getLensParams(1));
		qooCamStitcher.setLensParams(2, 2,
				XemeApplication.mCamera.getLensParams(2));
		qooCamStitcher.setMediaWarppingType(true);
	}
	
	/**
	 * Returns null when the download or the decode fails; otherwise it renders output type 4 at
	 * 1920 by 1920 with the given posture.
	 */
	public Bitmap fishEyeToPlanet(ICatchFile  file , PlanetPosture posture){
		Bitmap photoBitmap = getThumbnailFromCamera(file);
		if(photoBitmap != null){
			CommonStitchRender stitchRender = new CommonStitchRender(null , photoBitmap.getWidth() , photoBitmap.getHeight());
			setupQooCamStitcher(stitchRender, true);
			stitchRender.setFlowEnable(true);
			// planet view output
			stitchRender
					.setOutputType(4);
			stitchRender.setPosture(posture);
			PictureConverterThread pictureConverterThread = new PictureConverterThread(photoBitmap , stitchRender);
			pictureConverterThread.setOutputSize(PLANET_WIDTH , PLANET_HEIGHT);
			Bitmap result = pictureConverterThread.tansformBitmap(true);
			// The decoded input is recycled only after tansformBitmap has returned its result.
			photoBitmap.recycle();
			System.gc();
			return result;
		}
		return null;
	}
	
	/**
	 * Sets no output size, so the converter's own default size applies, unlike the planet path.
	 */
	public Bitmap fishEyeToEqui(Media  media){
		Bitmap photoBitmap = getThumbnailFormFile(media.getUri());
		if(photoBitmap != null){
			CommonStitchRender stitchRender = new CommonStitchRender(null , photoBitmap.getWidth() , photoBitmap.getHeight());
			setupQooCamStitcher(stitchRender, true);
			stitchRender.setFlowEnable(true);
			// equirectangular output
			stitchRender.setOutputType(1);
			PictureConverterThread pictureConverterThread = new PictureConverterThread(photoBitmap, stitchRender);
			
			Bitmap result = pictureConverterThread.tansformBitmap(true);
			photoBitmap.recycle();
			// The source file is deleted only after a successful decode; when decoding fails the
			// file stays and null is returned.
			FileUtils.delFilebyName(media.getUri());
			return result;
		}
		
		return null;
	}
	
	
	private Bitmap getThumbnailFormFile(String url){
		return BitmapFactory.decodeFile(url);
	}
	
	
	/**
	 * Downloads the whole file into a frame buffer and decodes only its first getFrameSize bytes;
	 * a missing buffer, a size of zero or less, or bytes that do not decode all give null.
	 */
	private Bitmap getThumbnailFromCamera(ICatchFile currentFile) {
		Bitmap bitmap = null;
		ICatchFrameBuffer buffer = FileOperation.getInstance().downloadFile(
				currentFile);
		if (buffer == null) {
			return null;
		}
		int dataLength = buffer.getFrameSize();
		if (dataLength > 0) {
			LogU.d("dataLength " + dataLength);
			bitmap = BitmapFactory.decodeByteArray(buffer.getBuffer(), 0,
					dataLength);
		}
		if (bitmap == null) {
			LogU.e("bitmap is null ");
			return null;
		}
		return bitmap;
	}
	
	private void setupQooCamStitcher(CommonStitchRender stitchRender,
			boolean flipHorizontal) {
		LogU.d("setupQooCamStitcher ");
		qooCamStitcher.setMediaWarppingType(flipHorizontal);
		stitchRender.setQooCamStitcher(qooCamStitcher);
	}
		
	/**
	 * Strip width is bitmap width divided by pageNum with integer division: width 4320 and pageNum
	 * 3 give 1440, and index 1 starts at x 1440. A pageNum of zero throws ArithmeticException.
	 */
	public Bitmap cropPircture(Bitmap bitmap ,int index , int pageNum){
		if(bitmap == null){
			return null;
		}
		int bitmapWid = bitmap.getWidth();
		int bitmapHei = bitmap.getHeight();
		int cropWid = bitmapWid / pageNum;
		Bitmap cropBitmap = Bitmap.createBitmap(bitmap, index*cropWid, 0, cropWid, bitmapHei, null, false);
		// createBitmap can return the source itself when the crop covers all of it, as with
		// pageNum 1, so the source is recycled only when it differs from the result.
		if(bitmap != null && !bitmap.equals(cropBitmap) && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		return cropBitmap;
	}
	
	/**
	 * A null target becomes a new 4320 by 2160 ARGB canvas; each strip lands at index times target
	 * width over pageNum, so pageNum 4 puts strips 1080 pixels apart. A null cropBitmap leaves the
	 * target unchanged.
	 */
	public Bitmap mergePicture(Bitmap target , Bitmap cropBitmap ,int index , int pageNum){
		if(target == null){
			target = Bitmap.createBitmap(EQUI_WIDTH ,EQUI_HEIGHT , Bitmap.Config.ARGB_8888);
		}
		if(target != null && cropBitmap != null){
			int bitmapWid = target.getWidth();
			int cropWid = bitmapWid / pageNum;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Canvas canvas = new Canvas(target);
			canvas.drawBitmap(target, new Matrix(), paint);
			// SCREEN adds source and destination minus their product, so on the blank transparent
			// canvas a strip shows unchanged and any overlap can only brighten.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
			canvas.drawBitmap(cropBitmap, index*cropWid, 0, paint);
			// The strip is recycled here, so callers must not use it after merging.
			cropBitmap.recycle();
		}
		return target;
	}

	
}
