/*
 * Appends one timestamped line per call to a UTF-8 file named after APP_NAME in a DebugLog folder
 * on external storage, creating that folder first if it is absent.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveDebugLog {
	
	private static  final String APP_NAME = "MusicStreaming";
	
	// ログをSDカードに保存
	public static void saveLog (String prefix, String log) {
		String dirName = Environment.getExternalStorageDirectory() + "/DebugLog";
		File folder = new File(dirName);
		if (!folder.exists()) {
			// mkdir creates only the last directory level; if it fails, the line is dropped with a
			// warning.
			if (!folder.mkdir()) {
				Log.w("saveLog", "folder.mkdir() failed");
				return;
			}
		}
		
	    SimpleDateFormat sdf = new SimpleDateFormat("[MM-dd HH:mm:ss.SSS]", Locale.JAPAN);
	    Date date = new Date();
	    // Each entry is a bracketed month-day time with milliseconds, then the prefix, a tab, a
	    // colon, the message and a newline.
	    String consoleLog = sdf.format(date) + " " + prefix + " \t: " + log + "\n";
	    
		BufferedWriter bw = null;
		try {
			 // The second argument opens the file in append mode, so earlier entries stay; errors
			 // are printed and never thrown to the caller.
			 OutputStream out = new FileOutputStream(dirName + "/" + APP_NAME + ".log", true);
			 OutputStreamWriter ow = new OutputStreamWriter(out, "UTF-8");
			 bw = new BufferedWriter(ow);
			 bw.write(consoleLog);
			 bw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// クローズ
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
