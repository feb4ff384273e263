package com.ralnomex.sknights.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive into a target directory, keeping the archive's folders.
 */
public class Decompress
{
	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location)
	{
		this.zipFile = zipFile;
		this.location = location;
	}

	/**
	 * Returns false when the archive cannot be read or an entry cannot be written.
	 */
	public boolean unzip()
	{
		// Opening it as a ZipFile throws when the file is not a zip archive, which the stream
		// would read as one with no entries.
		try (ZipFile archive = new ZipFile(zipFile); ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile)))
		{
			byte[] buffer = new byte[64 * 1024];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null)
			{
				File target = new File(location, entry.getName());
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}

				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target))
				{
					int read;
					while ((read = zin.read(buffer)) != -1)
					{
						out.write(buffer, 0, read);
					}
				}
			}
			return true;
		}
		catch (IOException e)
		{
			Log.e("Decompress", "unzip " + zipFile + " failed", e);
			return false;
		}
	}
}
