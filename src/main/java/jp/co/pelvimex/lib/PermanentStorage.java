/*
 * Keeps string key/value pairs in one UTF-8 file under external storage, and native code reaches
 * them through static wrappers that forward to the first constructed instance. Each pair is stored
 * as a start marker, the key, a colon, the value and an end marker. setStringForKey reads the
 * whole file with getAllString, replaces the matching entry or prepends a new one, and rewrites
 * the file. getStringForKey scans the file for the first matching entry. After release the static
 * getter returns "" and the static setter does nothing.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class PermanentStorage {
	protected static Context _context = null;
	/**
	 * Only the first instance is kept; later constructors update _context but not _instance.
	 */
	protected static PermanentStorage _instance = null;

	public PermanentStorage(Context context) {
		_context = context;
		if(_instance == null){
			_instance = this;
		}
	}

	public void initialize() {}

	public void release() {
		_instance = null;
	}

	public static void staticSetStringForKey(String data, String key) {
		if(_instance != null){
			_instance.setStringForKey(data, key);
		}
	}
	
	public static String staticGetStringForKey(String key) {
		return (_instance != null) ? _instance.getStringForKey(key) : "";
	}

	protected static final String FILE_NAME = "/unison/unison.bin";
	
	protected static final String SPLIT_START = "(|";
	protected static final String SPLIT_CENTER = ":";
	protected static final String SPLIT_END = "|)";
	
	// "(|key:value|)" 形式で保存する
	public void setStringForKey(String value, String key) {
		// A new entry is prepended. For example, key a with value 1 over the existing text
		// "(|b:2|)" gives "(|a:1|)(|b:2|)".
		String writeString = SPLIT_START + key + SPLIT_CENTER + value + SPLIT_END;
		int index = 0;

		final String checkString = _instance.getAllString();

		// Including the colon in the search means key a does not match an entry for key ab.
		final String keyStart = SPLIT_START + key + SPLIT_CENTER;

		index = checkString.indexOf(keyStart);
		if(-1 != index){
			// check runs from the start marker up to, but not including, the end marker, and after
			// keeps the end marker and everything that follows.
			int end = checkString.indexOf(SPLIT_END , index);
			String befor = checkString.substring(0 , index);
			String check = checkString.substring(index , end);
			String after = checkString.substring(end);
			
			index = check.indexOf(SPLIT_CENTER);
			
			// Keeps everything through the first colon and swaps in the new value. For example,
			// "(|a:old" becomes "(|a:new", and after then restores "|)".
			check = check.substring(0 , index + 1) + value;
			
			writeString = befor + check + after;
		}
		else{
			writeString = writeString + checkString;
		}
		
		final String filePath = Environment.getExternalStorageDirectory() + FILE_NAME;
		final File file = new File(filePath);
		// Creates only the last directory level, if it is missing.
		file.getParentFile().mkdir();

		// The whole file is overwritten; on any failure the error is logged and the method returns
		// without the success log.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(writeString);
			bw.flush();
			bw.close();
		} catch (Exception e) {
			Log.e("FILE WRITE", "error", e);
			return;
		}
		Log.d("FILE WRITE", "WRITE " + writeString);
	}
	
	public String getStringForKey(String key) {
		String ret = "";
		String str = "";
		String keyStart = SPLIT_START + key + SPLIT_CENTER;
		int index = 0;
		
		String SDFile = Environment.getExternalStorageDirectory().getPath() + FILE_NAME;
		File file = new File(SDFile);
		
		try (FileInputStream fis = new FileInputStream(file)) {
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			while((str = br.readLine()) != null) {
				index = str.indexOf(keyStart);
				if(-1 != index){
					// Moves index past the marker to the value's first character.
					index += keyStart.length();
					int end = str.indexOf(SPLIT_END, index);
					// A value with line breaks ends on a later line
					String next;
					while(-1 == end && (next = br.readLine()) != null) {
						str += "\n" + next;
						end = str.indexOf(SPLIT_END, index);
					}
					// Takes the text between the colon and the end marker, so "(|a:1|)" gives "1";
					// the break keeps only the first match.
					ret = str.substring(index, end);
					break;
				}
			}
			br.close();
			isr.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("FILE WRITE", "GET_DATA " + ret);
		return ret;
	}
	
	public String getAllString() {
		String ret = "";
		String str = "";
		
		String SDFile = Environment.getExternalStorageDirectory().getPath() + FILE_NAME;
		File file = new File(SDFile);
		
		try (FileInputStream fis = new FileInputStream(file)) {
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String separator = "";
			// Rejoins lines with \n and drops any final line break, so multi-line values survive
			// the rewrite.
			while((str = br.readLine()) != null) {
				ret += separator + str;
				separator = "\n";
			}
			br.close();
			isr.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// "" when the file is missing or unreadable.
		return ret;
	}
}
