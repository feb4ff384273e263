/*
 * Copies bundled assets into the base activity's working directory, unpacks any .zip there and
 * then deletes the copied archive. Each copier is bound to one asset path and a flag. DoCopy
 * either copies that path as a single file or lists it as a folder and copies each entry one level
 * deep, skipping fixed names. Every target path comes from BaseMainActivity.sBaseMainActivity, so
 * that instance must exist first.
 */
package com.ralnomex.sknights.common;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier
{
	private ContextWrapper ctx;
	private String 		   path;
	private AssetManager   assetManager;
	private boolean isFile = false;

	public AssetCopier(ContextWrapper ctx, String path, boolean isFile)
	{
		this.ctx = ctx;
		this.path = path;
		assetManager = this.ctx.getAssets();
		this.isFile = isFile;
	}
	
	public boolean DoCopy()
	{
		if( this.isFile == true )
			return CopyAndDecompressFile(path);
		else
			return CopyAssets(path);
	}

	/**
	 * If listing fails, the array stays null and the method returns true with nothing copied;
	 * otherwise it stops at the first entry whose copy returns false.
	 */
	public boolean CopyAssets(String path)
	{
		String[] 	assets = null;
		try
		{
			assets = assetManager.list(path);
		} 
		catch (IOException e)
		{
			Log.e("tag", e.getMessage());
		}

		if (assets != null)
		{

			for (int i = 0; i < assets.length; i += 1)
			{
				if (assets[i].equals("sounds") == true ||
					assets[i].equals("images") == true||
					assets[i].equals("webkit") == true ||
					assets[i].equals("fonts") == true ||
					assets[i].equals("kioskmode") == true ||
					assets[i].equals("defaultProfile.pro") == true ||
					assets[i].length() == 0	   ||
					assets[i].equals(".")  == true ||
					assets[i].equals("..") == true ||
					assets[i].equals("./") == true ||
					assets[i].equals("../")== true )
				{
					continue;
				}
				
				if (assets[i].equals("ip.txt") == true)
				{
					String ipPath = BaseMainActivity.sBaseMainActivity.GetWorkingDirectory() + "/ip.txt";
					File ipFile = new File(ipPath);
						
					ipFile.isFile();
				}
			
				// An existing res_ver.txt in the working directory is kept rather than overwritten
				// by the bundled one.
				if (assets[i].equals("res_ver.txt") == true)
				{
					String resVerPath = BaseMainActivity.sBaseMainActivity.GetWorkingDirectory() + "/res_ver.txt";
					File resVerFile = new File(resVerPath);
								
					if (resVerFile.isFile() == true && resVerFile.exists() == true)
					{
						continue;
					}
				}				
				
				// Example: path "" and entry "pack.zip" give "pack.zip"; path "data" gives
				// "data/pack.zip".
				String sub_path = ((path.length() != 0) ? (path + "/") : "") + assets[i];

				if( CopyAndDecompressFile(sub_path) == false )
				{
					return false;
				}

			}
		}

		return true;
	}
	
	public boolean CopyAndDecompressFile(String path)
	{

		try
		{
			String sExtractedPath;
			
			// The asset path is mirrored under the working directory, so for "data/pack.zip" a
			// "data" folder must already exist there.
			sExtractedPath = BaseMainActivity.sBaseMainActivity.GetWorkingDirectory() + "/" + path;
			
			try (InputStream inputStream = assetManager.open(path);
				OutputStream outputStream = new FileOutputStream(sExtractedPath))
			{
				copyFile(inputStream, outputStream);
				outputStream.flush();
			}

			// Takes the text after the last dot and compares it case-insensitively, so "Pack.ZIP"
			// counts as zip; with no dot, lastIndexOf is -1 and the whole path is taken.
			String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
			if (extension.toLowerCase().equals("zip") == true)
			{
				// Archives unpack into the working directory root, not next to the copied file.
				boolean result = new Decompress(sExtractedPath, BaseMainActivity.sBaseMainActivity.GetWorkingDirectory()+"/").unzip();
				File target = new File(sExtractedPath);
				target.delete();
				if (result == false)
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("tag", e.getMessage());
		}
		
		return true;
	}

	public void copyFile(InputStream in, OutputStream out) throws IOException
	{
		// Reads at most 307200 bytes per pass; the caller opens and closes both streams.
		int bufferSize = 1024 * 300;
		byte[] buffer = new byte[bufferSize];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

}
