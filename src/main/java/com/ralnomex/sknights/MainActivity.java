/*
 * Game activity that gives the shared base activity its data paths, its configuration XML resource
 * and its launcher icon, and selects module 0 before the base onCreate runs.
 */
package com.ralnomex.sknights;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;

import com.ralnomex.sknights.common.BaseMainActivity;
import com.kakao.api.Logger;

import org.xmlpull.v1.XmlPullParser;


@SuppressLint("CommitPrefEdits")
public class MainActivity extends BaseMainActivity
{
	/**
	 * Built from the platform data directory: with "/data" it gives
	 * "/data/data/com.ralnomex.sknights/files", and Resources below it is the working directory
	 * returned by GetWorkingDirectory.
	 */
	public static String root = Environment.getDataDirectory().getAbsolutePath() + "/data/com.ralnomex.sknights/files";
	public static String workingdir = root + "/Resources";
	
	@Override
	public String GetWorkingDirectory()
	{
		return workingdir;
	}

	@Override
	public XmlPullParser GetNMConfigurationXML() {
		return getResources().getXml(R.xml.nmconfiguration);
	}

	@Override
	public void Logger_getInstance_e(String tag, String message) {
		Logger.getInstance().e("", getString(R.string.null_friends));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		SetAndroidModule(0);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{		
		super.onResume();
	}
	
	@Override
	public int Get_R_Drawable_Ic_Launcher()
	{
		return R.drawable.ic_launcher;
	}
	
}
