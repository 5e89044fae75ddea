/*
 * Static helpers used across the app: date formatting and the elapsed-time arithmetic behind the
 * day counters, phone and URL checks, stream and file copies, properties files under
 * Constant.DIR_DATA, keyboard hiding and bitmap decoding. Writes to storage check SdCardManager
 * first and report problems with MainApp toasts, and most methods print exceptions instead of
 * throwing them. isFastDoubleClick keeps the last accepted click in a static field shared by every
 * caller.
 */
package love.staven.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import love.staven.MainApp;
import love.staven.R;
import love.staven.model.LTUserInfo;

public class Utils {
	
	/**
	 * True only when the file exists and SdCardManager reports the card usable; if either check
	 * fails the result is false.
	 */
	public static boolean isFileExist(String path){
		File file = new File(path);		
		return (file.exists() && SdCardManager.isSDCardOK());
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getFormatedTimestamp(){
		// Millisecond precision with no separators, so stamps taken in order also sort in order as
		// text.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return df.format(System.currentTimeMillis()); 
	}

    public static String getFormatedDate(long time){
        SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(time);
	}
	
	/**
	 * True for null, an empty string or the text "null" in any case. The cast means obj must be
	 * null or a CharSequence.
	 */
	public static boolean isNull(Object obj){
		if (TextUtils.isEmpty((CharSequence) obj)){
			return true;
		}else{
			String str = String.valueOf(obj);
			str = str.toLowerCase();
			if("null".equals(str)) return true;
			else 
				return false;
		}
	}
	
	/**
	 * Pads one-character results only: 7 gives "07", while 12 and -5 stay "12" and "-5".
	 */
	public static final String format(int x){
		String s=""+x; 
        if(s.length()==1) 
            s="0"+s; 
        return s; 
	}

	public static boolean isMobileNO(String mobiles){
		// Accepts exactly 11 digits starting with 13, 14, 15 or 18, for example 13812345678;
		// matches() needs the whole string to fit.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9]))\\d{8}$"); 
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	public static boolean isURL(String url){
		// Needs an http, https or ftp scheme, a host, an optional port of one to five digits, then
		// an optional path and query.
		Pattern p = Pattern.compile("(https?|ftp)://[^/?:]+(:[0-9]{1,5})?(/?|(/[^/]+)*(\\?[^\\s\"']+)?)"); 
		Matcher m = p.matcher(url);
		return m.matches();
	}
	
	/**
	 * Turns the string back into bytes and writes them to f in 1024-byte chunks, only when the SD
	 * card reports usable; otherwise it shows a toast and writes nothing. Any exception is
	 * printed, not thrown.
	 */
	public static void saveFileFromStream(String result, File f) { 
	    try { 
	        InputStream is = StringTOInputStream(result);
	        if(SdCardManager.isSDCardOK()){
	        	f.createNewFile();
		        FileOutputStream fos = new FileOutputStream(f);
		        try {
		            byte[] buffer = new byte[1024]; 
		            int length;
		            while ( (length = is.read(buffer)) != -1) { 
		            	// A chunk that fails the free-space check is not written; a toast is shown
		            	// and the loop goes on to the next chunk.
		            	if(SdCardManager.isAvaiableSpace(length)){
		            		fos.write(buffer, 0, length); 
		            	} else {
		            		MainApp.toast(R.string.tips_sdcard_full);
		            	}
		            } 
		            fos.flush();
		        } finally {
		            fos.close(); 
		            is.close(); 
		        }
	        } else {
	        	MainApp.toast(R.string.tips_sdcard_inavaible);
	        }
	    } catch (Exception e) { 
	        e.printStackTrace(); 
	    } 
	}

	/**
	 * ISO-8859-1 maps each character from U+0000 to U+00FF to one byte of the same value, so such
	 * text comes back as the raw bytes.
	 */
	public static InputStream StringTOInputStream(String in) throws Exception {
		 return new ByteArrayInputStream(in.getBytes("ISO-8859-1"));
	}
	
	/**
	 * Shared by every caller of isFastDoubleClick and starts at 0, so the first click is never
	 * treated as fast.
	 */
	private static long lastClickTime;
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    // Only a click that is let through updates lastClickTime. Clicks at 1000, 1500 and 1900
	    // ms: 1500 is rejected (500 ms), and 1900 passes (900 ms after 1000).
	    if ( 0 < timeD && timeD < 800) {   
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	}
	
	@SuppressLint("SimpleDateFormat")
	public static boolean isDateBeforeNow(int year, int month, int day){
		String month_tmp = Utils.format(month);
		String day_tmp = Utils.format(day);
		String timeChoose = new StringBuilder().append(year).append("-").append(month_tmp).append("-").append(day_tmp).toString();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String timeNow = sdf.format(System.currentTimeMillis());
		
		Date dateChoose = null;
		Date dateNow = null;
		try {
			dateChoose = sdf.parse(timeChoose);
			dateNow = sdf.parse(timeNow);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return dateNow.getTime() >= dateChoose.getTime();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String computeTimeBefore(int time_type, int year, int month, int day, long timestamp){
		
		String month_tmp = Utils.format(month);
		String day_tmp = Utils.format(day);
		String timeChoose = new StringBuilder().append(year).append("-").append(month_tmp).append("-").append(day_tmp).append(" 00:00:00").toString();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeNow = sdf.format(timestamp);
		
		Date dateChoose = null;
		Date dateNow = null;
		try {
			dateChoose = sdf.parse(timeChoose);
			dateNow = sdf.parse(timeNow);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Seconds elapsed; negative when the chosen date lies after timestamp.
		long value = (dateNow.getTime() - dateChoose.getTime())/1000;
		String result = "";
		switch(time_type){
			case 108: //day
				// Division truncates toward zero, then one is added away from zero. Today gives 1;
				// tomorrow seen at 10:00 gives -50400 s, which is 0 days, so 1; 38 hours ahead
				// gives -1, so -2.
				long dayCount = value / 3600 / 24;
				if(dayCount >= 0){
					dayCount = dayCount + 1;
				} else {
					dayCount = dayCount - 1;
				}
				result = new StringBuilder().append(dayCount).toString();
				// Counts above 100 years of days (36500) are reported as "0".
				if(Integer.valueOf(result) > 100*365){
					result = "0";
				}
				break;
			case 109: //year
				// The cases from here to 114 also count the unit in progress as 1; a year is 365
				// days here and a month 30.
				result = new StringBuilder().append(value / 3600 / 24 / 365 + 1).toString();
				break;
			case 110: //month
				result = new StringBuilder().append(value / 3600 / 24 / 30 + 1).toString();
				break;
			case 111: //week
				result = new StringBuilder().append(value / 3600 / 24 / 7 + 1).toString();
				break;
			case 112: //hour
				result = new StringBuilder().append(value / 3600 + 1).toString();
				break;
			case 113: //minute
				result = new StringBuilder().append(value / 60 + 1).toString();
				break;
			case 114: //second
				result = new StringBuilder().append(value + 1).toString();
				break;
			case 115: //full				
				// Full breakdown with 30-day months and 360-day years and no +1: 90061 s gives 0
				// years, 0 months, 1 day, 1 hour, 1 minute, 1 second.
				int mYear = (int) (value / 3600 / 24 / 30 / 12);
				int mYearRemain = (int) value % (3600*24*30*12);
				
				int mMonth = mYearRemain / 3600 / 24 / 30;
				int mMonthRemain = mYearRemain % (3600*24*30);
				
				int mDay = mMonthRemain / 3600 / 24;
				int mDayRemain = mMonthRemain % (3600*24);
				
				int mHour = mDayRemain / 3600;
				int mHourRemain = mDayRemain % 3600;
				
				int mMinute = mHourRemain / 60;
				// 86400 and 3600 are multiples of 60, so taking the remainder from mMonthRemain
				// gives the same seconds as from mHourRemain.
				int mSecond = mMonthRemain % 60;
				
				result = new StringBuilder().append(mYear).append("年").append(mMonth).append("月").append(mDay).append("天,").append(mHour).append("小时").append(mMinute).append("分").append(mSecond).append("秒").toString();
				break;
		}
		return result;
	}
	
	/**
	 * Copies until end of stream, then closes both streams, even on error; exceptions are printed,
	 * not thrown.
	 */
	public static void inputStreamToFile(InputStream ins,File file){

		try {
		    OutputStream os = new FileOutputStream(file);
		    try {
		        int bytesRead = 0;
		        byte[] buffer = new byte[1024];
		        while ((bytesRead = ins.read(buffer, 0, 1024)) != -1) {
		            os.write(buffer, 0, bytesRead);
		        }
		    } finally {
		        os.close();
		        ins.close();
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves the whole source into dst with one transferTo call; any existing dst content is
	 * replaced, and IOException reaches the caller.
	 */
	public static void copyFile(File src, File dst) throws IOException {
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = null;
	    try
	    {
	        outChannel = new FileOutputStream(dst).getChannel();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    } finally {
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
	}
	
	/**
	 * Does nothing unless the window's decor view exists and is attached; the keyboard is hidden
	 * using v's window token.
	 */
	public static void autoCloseKeyboard(Activity activity, View v){
		View view = activity.getWindow().peekDecorView();
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	/**
	 * Returns null when the file cannot be opened or its data cannot be decoded.
	 */
	public static Bitmap decodeFile(File f){
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * Returns one, two or three spaces, chosen at random with equal odds.
	 */
	public static String getRandomBlank(){  
        Random rand = new Random();  
        int rdnum = rand.nextInt(3); 
        String blank = null;
        switch (rdnum) {
            case 0:  
               blank = " ";  
               break;  
            case 1:  
            	 blank = "  ";  
               break;  
            case 2:  
            	 blank = "   ";  
                break;  
        }  
        return blank;
    }
	
	/**
	 * Text after the last '/'; a path without '/' is returned whole.
	 */
	public static String getFileNameFromPath(String path) {
		return path.substring(path.lastIndexOf("/")+1);
	}
	
	/**
	 * Splits the text into single characters, drops leading "0" characters, joins the rest and
	 * parses it; an empty result is parsed as "0". Text that is not digits makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public static int getIntegerWithoutZeroHead(String str){
		String strs[] = str.split("(?!^)");//来切割字符串，也就是按照每个字进行切割 
		ArrayList<String> array = new ArrayList<String>();//创建一个ArrayList来接收切割的每个字 
		for(int i = 0;i < strs.length;i++){ 
		  array.add(i, strs[i]); 
		} 
		for(int n = 0; n < array.size() && "0".equals(array.get(n)); n++) { 
			array.remove(n);//去掉开头的0
		} 
		String resultStr = ""; 
		for(int n = 0;n < array.size();n++){ 
			resultStr += array.get(n);//将剩下的字拼接给resultStr 
		} 
		if(isNull(resultStr)) resultStr = "0";
		
		return Integer.valueOf(resultStr);
	}
	
	/**
	 * A missing or unreadable file gives an empty Properties after printing the error, so callers
	 * can still fill it in and store it.
	 */
	public static Properties getUserConfig(String path){
		Properties props = new Properties();
		InputStream in;
		try {
			in = new FileInputStream(path);
			props.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}
	
	/**
	 * Loads the existing user.properties, overwrites the seven profile keys (IS_MAN as "1" or "0")
	 * and writes the file back, so any other keys in it are kept.
	 */
	public static void saveUserInfoProperties(LTUserInfo user){
		File file = new File(Constant.DIR_DATA +"user.properties");
		boolean man = user.isMan();
		String man_str;
		if(man){
			man_str = "1";
		} else {
			man_str = "0";
		}
		
		try {
			Properties properties = getUserConfig(file.getAbsolutePath());
			properties.setProperty("USER_ONE", user.getFirstName());
			properties.setProperty("USER_TWO", user.getSecondName());
			properties.setProperty("PHONE", user.getPhoneNumber());
			properties.setProperty("YEAR", String.valueOf(user.getYear()));
			properties.setProperty("MONTH", String.valueOf(user.getMonth()));
			properties.setProperty("DAY", String.valueOf(user.getDay()));
			properties.setProperty("IS_MAN", man_str);
			FileOutputStream out = new FileOutputStream(file);
			properties.store(out, "User basic informations in Love Time.");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same load, overwrite and store pattern as the user file, for the album path and the two
	 * avatar paths.
	 */
	public static void savePhotoProperties(String album, String avatar_one, String avatar_two){
		File file = new File(Constant.DIR_DATA +"photo.properties");
		try {
			Properties properties = getUserConfig(file.getAbsolutePath());
			properties.setProperty("ALBUM", album);
			properties.setProperty("AVATAR_ONE", avatar_one);
			properties.setProperty("AVATAR_TWO", avatar_two);
			FileOutputStream out = new FileOutputStream(file);
			properties.store(out, "User Photo informations in Love Time.");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binary units: 512 gives "512B", 1536 gives "1.5KB", 1048576 gives "1.0MB"; 1073741824 bytes
	 * or more gives "ERROR".
	 */
	public static String getDataSizeTxt(Long size) {
	    String str;
	
	    if (size >= 1024) {
	        if (size >= 1024 * 1024) {
	            if (size >= 1024 * 1024 * 1024) {
	            	str = "ERROR";
	            } else {
	            	str = (size * 1.0f) / 1024 / 1024 + "MB";
	            }
	        } else {
	        	str = (size * 1.0f) / 1024 + "KB";
	        }
	    } else {
	    	str = size + "B";
	    }
	
	    return str;
	}
	
}
