/*
 * Treats null or empty text as missing: it shows a toast through MainActivity and returns true.
 */
package com.jalvivio.enjoywifi.util;

import android.widget.Toast;

import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;

public class CheckUtil {
	private static Toast toast;
			/***
			 * 
			* @Title: checkNull 
			* @Description: 判断内容是否为空，为空时提示
			* @param text
			* @return boolean
			 */
	public static boolean checkNull(String text) {
		// Only null and "" count as empty; a string of spaces passes as filled in.
		if (text == null || text.equals("")) {
			/**显示土丝*/
			PromptManager.showMyToast(R.string.s_isnotnull, MainActivity.getmInstance());
			return true;
		}

		return false;

	}

}
