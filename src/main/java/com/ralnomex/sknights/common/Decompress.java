package com.ralnomex.sknights.common;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
		// Opening a file that is not a zip archive throws, so it is not taken for an empty one.
		try (ZipFile archive = new ZipFile(zipFile))
		{
			byte[] buffer = new byte[64 * 1024];
			Enumeration<? extends ZipEntry> entries = archive.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				File target = new File(location, entry.getName());
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}

				target.getParentFile().mkdirs();
				try (InputStream in = archive.getInputStream(entry); OutputStream out = new FileOutputStream(target))
				{
					int read;
					while ((read = in.read(buffer)) != -1)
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
