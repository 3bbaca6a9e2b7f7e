/*
 * Static helpers for a media player: they turn duration strings and millisecond positions into
 * seconds or clock text, decode downscaled bitmaps from file paths, content URIs and HTTP URLs,
 * match a content protocolInfo string against a comma-separated source list, save and load
 * serialized objects in app-private files, format packed IPv4 ints, and strip drawables from view
 * trees. The bitmap decoders share a two-pass pattern: a bounds-only decode fills outWidth and
 * outHeight, an inSampleSize is derived from them, and a second decode produces the pixels. The
 * URI and URL decoders whose result feeds a playlist or artwork use calculateInSampleSize, while
 * the path and permission-checked URI decoders compute their scale inline. No state is shared
 * between calls.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Formatter;
import java.util.Locale;

public class Util {

    /**
     * Parses "H:MM:SS.fff" into whole seconds, not milliseconds, dropping the fraction;
     * "1:02:03.500" gives 3600 + 120 + 3 = 3723. Null or anything without exactly three colon
     * fields gives 0, while non-numeric fields throw NumberFormatException from Integer.parseInt.
     */
    public static long changeDurationToLong(String strDuration) {
        if (strDuration == null) {
            return 0;
        }

        String[] tempStr1 = strDuration.split(":");
        if (tempStr1.length != 3) {
            return 0;
        }

        // The dot is escaped because split takes a regex; without a dot the whole third field is
        // parsed as seconds.
        String[] tempStr2 = tempStr1[2].split("\\.");

        return Integer.parseInt(tempStr1[0]) * 3600 + Integer.parseInt(tempStr1[1]) * 60 +
                Integer.parseInt(tempStr2[0]);
    }

    /**
     * Truncates to whole seconds and then splits them into hours, minutes and seconds; 3723500 ms
     * becomes 3723 s and "01:02:03". Hours do not wrap at 24, so long values just get more digits.
     */
    public static String changeMSecToSeekString(long msec) {
        long lTempSec = msec / 1000;
        Formatter formatter = new Formatter();
        String str = formatter.format("%1$02d:%2$02d:%3$02d", lTempSec / 3600,
                (lTempSec % 3600) / 60, (lTempSec % 3600) % 60).toString();
        formatter.close();
        return str;
    }

    /**
     * Returns false when interrupted; since Thread.sleep clears the interrupt status when it
     * throws, the return value is the caller's only sign of the interruption.
     */
    public static boolean sleep(long msec) {

        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    /**
     * The first decodeFile only reads bounds. Adding 1 to each ratio makes the scale at least 1
     * even for small images, so a 1920x1080 file for a 480x270 view gets max(4+1, 4+1) = 5. A zero
     * view width or height throws ArithmeticException from integer division.
     */
    public static Bitmap getBitmapFromExternal(String filePath, int viewWidth, int viewHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int scale = Math.max(options.outWidth / viewWidth + 1,
                options.outHeight / viewHeight + 1);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap getBitmapFromURI(Context context, Uri uri, int viewWidth, int viewHeight) {

        // Without the storage read permission this returns null before the content resolver is
        // touched.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This descriptor serves only the bounds pass and is closed right away; a fresh one is
            // opened for the pixel decode rather than reusing a stream that has already been read.
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                // With inJustDecodeBounds set, the decoder fills options and returns null, so
                // bitmap stays null after this pass.
                bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                closeQuietly(parcelFileDescriptor);
            }

            int scale = Math.max(options.outWidth / viewWidth + 1,
                    options.outHeight / viewHeight + 1);
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            // Second open for the real decode, now with inSampleSize applied.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                closeQuietly(parcelFileDescriptor);
            }
        } catch (FileNotFoundException e) {
            // Only FileNotFoundException from either open is caught here; any partly built bitmap
            // is recycled so the caller gets null.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * Same two-pass URI decode as getBitmapFromURI, but with no permission check and with the
     * sample size taken from calculateInSampleSize instead of the inline ratio.
     */
    public static Bitmap getBitmapFromUriForPlaylist(Context context, Uri uri, int viewWidth, int viewHeight) {

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                closeQuietly(parcelFileDescriptor);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(options, viewWidth, viewHeight);

            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                closeQuietly(parcelFileDescriptor);
            }
        } catch (FileNotFoundException e) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * Close failures are ignored because the decode result is already in hand when this runs.
     */
    private static void closeQuietly(ParcelFileDescriptor parcelFileDescriptor) {
        try {
            parcelFileDescriptor.close();
        } catch (IOException e) {
            // Do Nothing
        }
    }

    /**
     * Picks the divisor from the shorter side, with ties counting as height. A 1000x800 image
     * requested at 200x200 gives round(800 / 200) = 4. An image no larger than the request in
     * either dimension keeps 1. When both requested sides exceed 120, a result of 1 is raised to
     * 2: for example, 300x250 requested at 240x240 gives round(250 / 240) = 1, which becomes 2.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // 画像の元サイズ
        final int height = options.outHeight;
        final int width = options.outWidth;
        MyLog.i(false, "calculateInSampleSize", "height:" + height + " width:" + width);
        int inSampleSize = 1;
        MyLog.i(false, "calculateInSampleSize", "inSampleSize:" + inSampleSize);
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            // The scale is at least 1, and at least 2 when the requested size exceeds 120
            if (inSampleSize == 0) {
                inSampleSize = 1;
            }
            if (reqHeight > 120 && reqWidth > 120 && inSampleSize == 1) {
                inSampleSize = 2;
            }
        }
        MyLog.i(false, "calculateInSampleSize", "inSampleSize:" + inSampleSize);

        return inSampleSize;
    }

    /**
     * Cap on bytes copied to the temp file: 1,048,576.
     */
    private static final long ARTWORK_LIMIT_BYTESIZE = 1024 * 1024;  //1MB

    /**
     * Downloads the body to a temp file and decodes it only if the whole body fits the cap. It
     * returns null on I/O errors, on oversize or failed copies, and when the data does not decode.
     */
    public static Bitmap getBitmapFromURL(String src, int w, int h) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream inputStream = null;
        FileOutputStream fos = null;
        File tempFile = null;
        boolean finished = true;
        Bitmap retbmp = null;

        try {
            URL url = new URL(src);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            // Asks the server not to keep the connection alive. The connect and read timeouts are
            // each 3000 ms.
            urlConnection.setRequestProperty("Connection", "close");
            int defaultTimeout = 3000;
            urlConnection.setConnectTimeout(defaultTimeout);
            urlConnection.setReadTimeout(defaultTimeout);
            urlConnection.connect();

            MyLog.i(false, "getBitmapFromURL", "src:" + src);
            MyLog.i(false, "getBitmapFromURL", "url:" + url.getPath());
            MyLog.i(false, "getBitmapFromURL", "ConnectTimeout:" + urlConnection.getConnectTimeout());
            MyLog.i(false, "getBitmapFromURL", "Read Time:" + urlConnection.getReadTimeout());
            MyLog.i(false, "getBitmapFromURL", "ContentLength:" + urlConnection.getContentLength());
            MyLog.i(false, "getBitmapFromURL", "ContentType:" + urlConnection.getContentType());

            inputStream = new BufferedInputStream(urlConnection.getInputStream());

            // createTempFile keeps the name unique even when two URLs share a hash code.
            tempFile = File.createTempFile(Integer.toString(src.hashCode()), "dat");
            fos = new FileOutputStream(tempFile);

            // The cap is checked before each write, so the chunk that crosses it is still written.
            // A body of exactly 1,048,576 bytes ends with readFlag 0 and is decoded, while one
            // extra byte arrives in a later read, sets readFlag and rejects the download.
            long readLens = 0;
            int readFlag = 0;
            try {
                byte[] buf = new byte[5120];
                while (true) {
                    int amount = inputStream.read(buf);
                    if (amount == -1) {
                        break;
                    }

                    // After the cap is hit, the rest of the stream is still read to its end but
                    // discarded.
                    if (readFlag != 0) {
                        continue;
                    }

                    if (readLens < ARTWORK_LIMIT_BYTESIZE) {
                        fos.write(buf, 0, amount);
                        readLens += amount;
                    } else {
                        readFlag = 1;
                    }
                }

                if (readFlag == 0) {
                    finished = true;
                } else {
                    finished = false;
                }
            } catch (Exception e) {
                // Any failure during the copy marks the download unfinished, so no decode is
                // attempted.
                finished = false;
            }
            MyLog.i(false, "getBitmapFromURL", "read lens:" + readLens);
            // fos is not closed until the finally block, but FileOutputStream writes go straight
            // to the file, so the decoder already sees every byte.
            if (finished) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;  //実際に取得しない

                BitmapFactory.decodeFile(tempFile.getPath(), options);

                options.inSampleSize = calculateInSampleSize(options, w, h);
                options.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel and has no alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                retbmp = BitmapFactory.decodeFile(tempFile.getPath(), options);

            }
        } catch (IOException e) {
            retbmp = null;
        } finally {
            // 後片付け
            if (urlConnection != null) {
                // The cleanup runs on every path, and the temp file is deleted whether or not
                // decoding succeeded.
                urlConnection.disconnect();
            }

            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //一時ファイルは削除
            if (tempFile != null) {
                //ファイルの削除
                if (!tempFile.delete()) {
                    MyLog.i(false, "getBitmapFromURL", "file.delete() error !!");
                }
            }
        }

        return retbmp;
    }

    /**
     * Each protocolInfo string holds four colon fields. A source entry matches when fields 0 and 1
     * equal the content's, field 2 passes the MIME rules and field 3 passes the DLNA.ORG_PN rule.
     * The first matching entry returns true; null or empty inputs, or no match, return false.
     */
    public static boolean checkProtocolInfo(String strItemProtocol, String strSrcs) {

        boolean b_mime;
        boolean b_dlna_pn;
        String[] contProtocolInfo = null;
        String[] srcProtocolInfos;
        String[] splitProtocolInfo = null;

        if (strSrcs == null) {
            return false;
        }
        if (TextUtils.isEmpty(strSrcs)) {
            return false;
        }
        if (strItemProtocol == null) {
            return false;
        }
        if (TextUtils.isEmpty(strItemProtocol)) {
            return false;
        }

        MyLog.d(false, "checkProtocolInfo", "content protocolInfo:" + strItemProtocol);
        contProtocolInfo = strItemProtocol.split(":");
        srcProtocolInfos = strSrcs.split(",");

        for (String s : srcProtocolInfos) {
            splitProtocolInfo = s.split(":");
            // Source entries without exactly four colon fields are skipped.
            if (splitProtocolInfo.length != 4) {
                MyLog.d(false, "checkProtocolInfo", "Step - 1");
                continue;
            }
            if (!splitProtocolInfo[0].equals(contProtocolInfo[0])) {
                MyLog.d(false, "checkProtocolInfo", "Step - 2");
                continue;
            }
            //第2要素のチェック
            if (splitProtocolInfo[1].equals(contProtocolInfo[1])) {
                //第3要素のチェック
                b_mime = false;
                if (!splitProtocolInfo[2].equals(contProtocolInfo[2])) {
                    // The source MIME is split on both "/" and ";" but the content MIME only on
                    // "/". Source "audio/L16;rate=44100;channels=2" becomes [audio, L16,
                    // rate=44100, channels=2] against content [audio, L16;rate=44100;channels=2].
                    // The content subtype must start with "L16", and each later source parameter
                    // only has to appear somewhere in it.
                    String[] srcs_mime = splitProtocolInfo[2].split("[/;]");
                    String[] content_mime = contProtocolInfo[2].split("/");
                    long srcs_mime_len;
                    if (!srcs_mime[0].equals(content_mime[0])) {
                        b_mime = true;
                    } else {
                        if (srcs_mime[1].equals("*")) {
                            b_mime = false;
                        } else {
                            srcs_mime_len = srcs_mime.length;
                            for (int m = 1; m < srcs_mime_len; m++) {
                                if (m == 1) {
                                    if (content_mime[1].indexOf(srcs_mime[m]) == 0) {
                                        b_mime = false;
                                    } else {
                                        b_mime = true;
                                        break;
                                    }
                                } else {
                                    if (content_mime[1].indexOf(srcs_mime[m]) >= 0) {
                                        b_mime = false;
                                    } else {
                                        b_mime = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A MIME mismatch moves on to the next source entry instead of failing the
                    // whole check.
                    if (b_mime) {
                        continue;
                    }
                } else {
                    MyLog.d(false, "checkProtocolInfo",
                            "dev : " + splitProtocolInfo[2] + " == " + contProtocolInfo[2] + " 一致した");
                }
                //第4要素のチェック
                b_dlna_pn = false;
                // No check when the 4th elements are equal or the source's 4th element is '*'
                if (!splitProtocolInfo[3].equals(contProtocolInfo[3])) {
                    if (!splitProtocolInfo[3].equals("*")) {
                        String[] srcs_dlna = splitProtocolInfo[3].split(";");
                        String[] cont_dlna = contProtocolInfo[3].split(";");
                        // Only the first DLNA.ORG_PN entry is compared; none at all counts as a mismatch
                        b_dlna_pn = true;
                        long dlna_len = srcs_dlna.length;
                        for (int m = 0; m < dlna_len; m++) {
                            String strDlna_m = srcs_dlna[m];
                            // With source "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01" and content
                            // "DLNA.ORG_PN=MP3;DLNA.ORG_FLAGS=...", the PN entries are equal, so
                            // the entry matches even though the other parameters differ.
                            if (strDlna_m.startsWith("DLNA.ORG_PN=")) {
                                for (String str : cont_dlna) {
                                    if (str.startsWith("DLNA.ORG_PN=")) {
                                        if (strDlna_m.equals(str)) {
                                            b_dlna_pn = false;
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        if (b_dlna_pn) {
                            MyLog.d(false, "checkProtocolInfo", "オプション:一致しなかった");
                            continue;
                        }
                    }
                }
                MyLog.d(false, "checkProtocolInfo",
                        "splitPro[3]:" + splitProtocolInfo[3] +
                                " pro[3]:" + contProtocolInfo[3]);
                return true;
            } else {
                // Field 1 differs, so this source entry is skipped.
                MyLog.d(false, "checkProtocolInfo", "Step - 3");
            }
        }
        return false;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is overwritten each time. An object that is not
     * Serializable makes writeObject throw, and the method returns false. A failure during close
     * is ignored and still returns true.
     */
    public static boolean putObjectInFile(Context context, String fName, Object o) {
        if ((context == null) || (fName == null)) {
            return false;
        }

        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            fos = context.openFileOutput(fName, 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(o);
        } catch (Exception e) {
            return false;
        } finally {
            // out is closed first so its buffered object data is flushed; the nested finally still
            // closes fos when the ObjectOutputStream constructor threw and out stayed null.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        return true;
    }

    public static void deleteObjectInFile(Context context, String fName) {
        if ((context == null) || (fName == null)) {
            return;
        }

        // Whether the file existed or was actually deleted is not reported.
        context.deleteFile(fName);
    }

    /**
     * The caller must cast the result. A missing file, an unreadable stream or an unknown class
     * all give null, which is indistinguishable from a stored null.
     */
    public static Object getObjectInFile(Context context, String fName) {
        if ((context == null) || (fName == null)) {
            return null;
        }

        Object o = null;
        FileInputStream fis = null;
        ObjectInputStream in = null;
        try {
            fis = context.openFileInput(fName);
            in = new ObjectInputStream(fis);
            o = in.readObject();
        } catch (Exception e) {
            // Return null when the file cannot be read
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        return o;
    }

    public static String convertIpAddressIntToString(int i32ip) {

        String strIp = null;
        try {
            strIp = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                    (i32ip & 0xff),
                    (i32ip >> 8 & 0xff),
                    (i32ip >> 16 & 0xff),
                    (i32ip >> 24 & 0xff));
        } catch (Exception e) {
            // Do Nothing
        }

        return strIp;
    }

    /**
     * Clears image, progress and thumb drawables so the views stop referencing them, then recurses
     * into every child of a ViewGroup. Views stay attached, and the recursion depth follows the
     * depth of the tree.
     */
    public static void cleanupView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(null);
            seekBar.setThumb(null);
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int childCount;
            // The child count is read once, so the loop assumes the hierarchy does not change
            // during cleanup.
            childCount = (vg).getChildCount();
            for (int i = 0; i < childCount; i++) {
                cleanupView(vg.getChildAt(i));
            }
        }
    }
}
