/*
 * Wraps one SharedPreferences store, opened once at class load from GloableParams, with typed
 * setters that each take a fresh editor and commit at once. It also keeps small records as files
 * in the app's internal files directory. The text files hold fields joined by "##" on a single
 * line: each save rewrites the whole file, and each read parses only the first line back into a
 * map. The info.properties writer first runs chmod in a child process and only writes if that
 * succeeds. The text readers return null on any failure, while the text writers throw
 * RuntimeException.
 */
package com.jalvivio.enjoywifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvivio.enjoywifi.gloable.GloableParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SpUtil {
	/**
	 * Set only if GloableParams.application was non-null when this class first loaded. The static
	 * block runs once, so setting the application later never fills this in, and every put, remove
	 * and clear then throws NullPointerException on the null editor.
	 */
	private static SharedPreferences sp;

	static {
		if (GloableParams.application != null) {
			sp = GloableParams.application.getSharedPreferences(GloableParams.SP_NAME,
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * 设置属性
	 * 
	 * @param name
	 *            = 属性名
	 * @param value
	 *            = 属性值
	 */
	public static void putBoolean(String name, Boolean value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(name, value);
		// commit stores the change synchronously before returning, and its boolean result is not
		// passed on. Every setter below repeats this get-editor, put, commit sequence.
		editor.commit();
	}

	/**
	 * 覆盖属性
	 * 
	 * @param name
	 *            = 属性名
	 * @param value
	 *            = 新属性值
	 */
	public static void putString(String name, String value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(name, value);
		editor.commit();
	}

	public static void putStringSet(String name, Set<String> value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putStringSet(name, value);
		editor.commit();
	}

	public static void putInt(String name, int value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(name, value);
		editor.commit();
	}

	public static void putLong(String name, long value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong(name, value);
		editor.commit();
	}

	public static void putFloat(String name, float value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putFloat(name, value);
		editor.commit();
	}

	public static void remove(String name) {
		SharedPreferences.Editor editor = getEditor();
		editor.remove(name);
		editor.commit();
	}

	public static void clear() {
		SharedPreferences.Editor editor = getEditor();
		// Removes every key in the GloableParams.SP_NAME store in one commit, not only keys
		// written through this class.
		editor.clear();
		editor.commit();
	}

	/**
	 * Returns a new editor on each call, or null when sp is null, in which case the caller's put
	 * or remove throws NullPointerException.
	 */
	private static SharedPreferences.Editor getEditor() {
		SharedPreferences sp = getSp();
		SharedPreferences.Editor editor=null;
		if(sp!=null){
			editor=sp.edit();
		}
		return editor;
	}

	/**
	 * May return null; callers such as StatusBarUtil read flags straight from it and must check
	 * first.
	 */
	public static SharedPreferences getSp() {
		return sp;
	}

	// ---------------------------------------------------------------------------------
	// 保存用户名和密码
	public static boolean saveUserInfo(String username, String password) {
		try {
			// Overwrites userinfo.txt with one line "username##password" in the platform default
			// charset. Any failure is rethrown as a RuntimeException with no cause, so true is the
			// only value this method returns.
			File file = new File(GloableParams.context.getFilesDir(), "userinfo.txt");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write((username + "##" + password).getBytes());
			fos.close();
			return true;
		} catch (Exception e) {
			throw new RuntimeException();
		}
	}

	// ----------------------------
	// 使用I/O写用户名和密码

	public static boolean saveUserInfo(Context context, String username, String password) {
		try {
			// Same write as the two-argument overload, except that the files directory comes from
			// the given context instead of GloableParams.context.
			File file = new File(context.getFilesDir(), "userinfo.txt");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write((username + "##" + password).getBytes());
			fos.close();
			return true;
		} catch (Exception e) {
			throw new RuntimeException();
		}
	}

	public static Map<String, Object> getTxtFileInfo(Context context) {
		try {
			File file = new File(context.getFilesDir(), "userinfo.txt");
			FileInputStream fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			// Only the first line is read. An empty file makes readLine return null, so the split
			// throws and the catch returns null; a missing file also returns null.
			String content = br.readLine();
			Map<String, Object> map = new HashMap<String, Object>();
			// Example: "user##pw" splits into ["user","pw"]. "user##" drops its trailing empty
			// part and leaves one element, so contents[1] throws and the method returns null.
			String[] contents = content.split("##");
			map.put("username", contents[0]);
			map.put("password", contents[1]);
			fis.close();
			br.close();
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// ----------------------------
	// 使用I/O写TextItem
	public static boolean saveTextItem(Context context, String tv_item_text, String color, String picUrl) {
		try {
			// Rewrites enjoyitem.txt as text##color##picUrl. A null color or picUrl is written as
			// the word null and is dropped on read, because it contains neither "#" nor "http".
			File file = new File(context.getFilesDir(), "enjoyitem.txt");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write((tv_item_text + "##" + color + "##" + picUrl).getBytes());
			fos.close();
			return true;
		} catch (Exception e) {
			throw new RuntimeException();
		}
	}

	public static Map<String, String> getItemFileInfo(Context context) {
		try {
			File file = new File(context.getFilesDir(), "enjoyitem.txt");

			FileInputStream fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String content = br.readLine();
			Map<String, String> map = new HashMap<String, String>();
			// split drops trailing empty strings, so the number of parts depends on which trailing
			// fields were empty. A line made only of "##" separators gives zero parts and an empty
			// map.
			String[] contents = content.split("##");

			// Each part is stored only if it passes a content test: the text must be non-empty and
			// contain neither "#" nor "http", the color must contain "#", and the image must
			// contain "http". Example: "Hi###fff##img" splits into ["Hi","#fff","img"], so the
			// text and color are stored and the image is dropped. Four or more parts leave the map
			// empty.
			if (contents.length > 0) {
				if (contents.length == 3) {
					if (contents[0] != null && contents[0].length() > 0 && !contents[0].contains("#") && !contents[0].contains("http")) {
						map.put("tv_item_text", contents[0]);
					}
					if (contents[1].contains("#")) {
						map.put(GloableParams.item_bottom_text_color, contents[1]);
					}
					if (contents[2].contains("http")) {
						map.put(GloableParams.item_bottom_image, contents[2]);
					}
				} else if (contents.length == 2) {
					if (contents[0] != null && contents[0].length() > 0 && !contents[0].contains("#") && !contents[0].contains("http")) {
						map.put("tv_item_text", contents[0]);
					}
					if (contents[1].contains("#")) {
						map.put(GloableParams.item_bottom_text_color, contents[1]);
					}
				} else if (contents.length == 1) {
					if (contents[0] != null && contents[0].length() > 0 && !contents[0].contains("#") && !contents[0].contains("http")) {
						map.put("tv_item_text", contents[0]);
					}
				}
			}
			fis.close();
			br.close();
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// ----------------------------
	// 使用I/O写对话框的TextItem
	public static boolean saveTextItemDialog(Context context, String tv_item_text, String color, String picUrl) {
		try {
			// Same layout as saveTextItem, written to a separate itemdialog.txt so the dialog item
			// and the bottom item do not overwrite each other.
			File file = new File(context.getFilesDir(), "itemdialog.txt");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write((tv_item_text + "##" + color + "##" + picUrl).getBytes());
			fos.close();
			return true;
		} catch (Exception e) {
			throw new RuntimeException();
		}
	}

	public static Map<String, String> getItemFileInfoDialog(Context context) {
		try {
			// Parses itemdialog.txt by the same rules as getItemFileInfo. The text goes under
			// tv_item_text_dialog, and the color and image go under the dialog keys from
			// GloableParams.
			File file = new File(context.getFilesDir(), "itemdialog.txt");

			FileInputStream fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String content = br.readLine();
			Map<String, String> map = new HashMap<String, String>();
			String[] contents = content.split("##");

			if (contents.length > 0) {
				if (contents.length == 3) {
					if (contents[0] != null && contents[0].length() > 0 && !contents[0].contains("#") && !contents[0].contains("http")) {
						map.put("tv_item_text_dialog", contents[0]);
					}
					if (contents[1].contains("#")) {
						map.put(GloableParams.item_dialog_text_color, contents[1]);
					}
					if (contents[2].contains("http")) {
						map.put(GloableParams.item_dialog_image, contents[2]);
					}
				} else if (contents.length == 2) {
					if (contents[0] != null && contents[0].length() > 0 && !contents[0].contains("#") && !contents[0].contains("http")) {
						map.put("tv_item_text_dialog", contents[0]);
					}
					if (contents[1].contains("#")) {
						map.put(GloableParams.item_dialog_text_color, contents[1]);
					}
				} else if (contents.length == 1) {
					if (contents[0] != null && contents[0].length() > 0 && !contents[0].contains("#") && !contents[0].contains("http")) {
						map.put("tv_item_text_dialog", contents[0]);
					}
				}
			}
			fis.close();
			br.close();
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// ----------------------------
	// 使用Properties写用户名和密码
	public static boolean putProUserInfo(Context context, String username, String password) {
		boolean saved=false;
		try {
			// The app's own storage: shared storage is readable by other apps.
			File dir = GloableParams.context.getFilesDir();
			if (!dir.exists()) {
				dir.mkdir();
			}
			File file = dir;
			if (dir.exists()) {
				file = new File(dir + File.separator + "info.properties");
				// chmod fails on a missing file, which skipped the first write.
				file.createNewFile();
			}
			// chmod 600 in a child process limits the file to the app's own user for reading and
			// writing. waitFor blocks this thread until the process exits.
			Process process = Runtime.getRuntime().exec(
					"chmod " + "600" + " " + file);
			int status = process.waitFor();
			// A non-zero chmod exit skips the write without throwing, so the method returns false.
			// It returns true only after the properties are stored.
			if (status == 0) {
				// FileOutputStream truncates the file, so each save replaces both keys. store
				// writes a comment header and a timestamp comment above them.
				FileOutputStream fos = new FileOutputStream(file);
				Properties pro = new Properties();
				pro.setProperty("username", username);
				pro.setProperty("password", password);
				pro.store(fos, "info.properties");
				fos.close();
				saved=true;
			}
		} catch (Exception e) {
			saved=false;
			e.printStackTrace();
		}
		
		return saved;
	}

	public static Properties getProInfo(Context context) {
		try {
			// Resolves the file through GloableParams.context; the context argument is not read. A
			// missing file or load error returns null, so callers must check before calling
			// getProperty.
			File file = new File(GloableParams.context.getFilesDir(), "info.properties");
			FileInputStream fis = new FileInputStream(file);
			Properties pro = new Properties();
			pro.load(fis);
			fis.close();
			return pro;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void getInfo() {
		Properties prop = new Properties();
		// A leading slash makes the lookup start at the classpath root. If the resource is absent
		// the stream is null, and load then throws an unchecked exception that the IOException
		// catch does not handle.
		InputStream in = Object.class.getResourceAsStream("/test.properties");
		try {
			prop.load(in);
			prop.getProperty("username").trim();
			prop.getProperty("password").trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
