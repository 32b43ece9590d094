/*
 * Makes 50×50 thumbnails and stores them on disk. getThumbnail scales a bitmap, then compressImage
 * re-encodes it as JPEG at falling quality and decodes the bytes back. saveBitmap runs that on a
 * bitmap, writes the result under a "t_" prefixed name and recycles it. saveThumbsBitmap first
 * loads the bitmap from a source string.
 */
package com.bravolio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbsTools {

	final int w_size=50;
	
	final int h_size=50;
	
	/**
	 * Limit in whole kilobytes; the byte count is divided by 1024 before the test, so output of up
	 * to 11263 bytes passes.
	 */
	final int size=10;
	
	public ThumbsTools() {
		
	}
	
	/*
	 *  获取指定的bitmap进行各种缩放
	 */
	public Bitmap getThumbnail( Bitmap b){
		
		/** 先进行尺寸缩放 */
		Bitmap newBitmap=Bitmap.createScaledBitmap(b, w_size, h_size, true);
		
		/** 进行质量压缩 */
		newBitmap=compressImage(newBitmap);
		
		return newBitmap;
	}
	

	/**
	 * 进行压缩到指定大小
	 * @param image
	 * @return
	 */
	private Bitmap compressImage(Bitmap image) {  
    	
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
        
        int options = 100;  
        
        // Each pass re-encodes at the current quality and then lowers it by 5, so quality drops 5
        // points per pass until the JPEG fits.
        while ( baos.toByteArray().length / 1024>size) {  
        	
        	 baos.reset();  
             image.compress(Bitmap.CompressFormat.JPEG, options, baos); 
        	options -= 5;
        }  
        
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
        return BitmapFactory.decodeStream(isBm, null, null);  
	}
	
	
	/**
	 * 将bitmap 对象指定地址进行保存
	 * @param b                  要保存的bitmap
	 * @param path               保存的文件夹路径
	 * @param name               保存的文件名
	 * @return                   保存是否成功
	 */
	 public boolean saveBitmap(Bitmap b,String path,String name) {

		 if(b==null){
			
			 Log.e("", "-------Bitmap null--------"+name);
			 return false;
		 }
		 
		 File baseFile=new File(path); 
		 if(!baseFile.exists())
			 baseFile.mkdirs();
		 
		 Bitmap thumb=getThumbnail(b);

		 // The thumbnail, not b, is written, to path/t_name; any file already there is deleted
		 // first.
		 File f = new File(path + "/" + "t_" + name);
		 if (f.exists()) {
			 f.delete();
		 }
		 
		 
		 try {
			 
			 FileOutputStream out = new FileOutputStream(f);
			 
			 // Only a name ending in lowercase png is written as PNG; any other name goes out as
			 // JPEG at quality 100.
			 if(name.endsWith("png")){
				 
				 thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			 }else{
				 
				 thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
			 }
			 
			 out.flush();
			 out.close();
			 
		 } catch (FileNotFoundException e) {
			 
			 e.printStackTrace();

			 return false;
		 } catch (IOException e) {
		    	
			 e.printStackTrace();
			 
			 return false;
		 
		 }finally{
			 
			 // Runs after success and after failure alike, so every thumbnail is recycled; b
			 // itself is left to the caller.
			 thumb.recycle();
		 }
		 
		return true;
	}

	/**
	 *  保存本地的Thumbs缓存
	 * @param context
	 * @param src
	 * @param path
	 * @param name
	 * @return
	 */
	 public boolean saveThumbsBitmap(Context context,String src, String path,String name) {

		Bitmap b = DettolConstFunction.getBitmap(src, context);
		
		return saveBitmap(b, path, name);
	}
	
}
