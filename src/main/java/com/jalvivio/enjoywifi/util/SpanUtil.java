/*
 * Builds short styled strings as SpannableString objects and appends them to a TextView, so each
 * call adds text after what the view already shows rather than replacing it. Every span uses
 * SPAN_EXCLUSIVE_EXCLUSIVE, so text later inserted at a span's edges stays unstyled. Some methods
 * style a range of the caller's string with colors and sizes from resources; the others append
 * fixed sample text with one effect each. Range ends must lie within the string, or setSpan throws
 * IndexOutOfBoundsException.
 */
package com.jalvivio.enjoywifi.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;

public class SpanUtil {

	/**
	 * 给部分文本添加颜色，字体加粗斜体，字体增大
	 * @param tv
	 * @param start
	 * @param end
	 * @param str
	 * @param context
	 */
	public static void addForeColorSpan(TextView tv, int start, int end, String str, Context context){
		// The three spans share start and end, so that range is colored, bold italic and resized
		// together. Example: start 0 and end 4 on "Hello" style "Hell" and leave "o" plain.
		SpannableString spanString=new SpannableString(str);
		
		//颜色
		ForegroundColorSpan span=new ForegroundColorSpan(context.getResources().getColor(R.color.color_bold_blue));
		spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		//加粗斜体
		StyleSpan styleSpan=new StyleSpan(Typeface.BOLD_ITALIC);
		spanString.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		//字体大小
		AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.size_span_splash));
		spanString.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tv.append(spanString);
	}
	
	/**
	 * 给部分文本添加颜色
	 * @param tv
	 * @param start
	 * @param end
	 * @param str
	 */
	public static void addForeColor(TextView tv, int start, int end, String str, Context context){
		SpannableString spanString=new SpannableString(str);
		
		//颜色
		ForegroundColorSpan span=new ForegroundColorSpan(context.getResources().getColor(R.color.enjoy_color_deep_green));
		spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tv.append(spanString);
	}
	
	/**
	 * 设置字体大小
	 * @param tv
	 * @param str
	 */
	public static void setFontSpan(TextView tv,String str){
		SpannableString spanString=new SpannableString(str);
		
		// Reads resources through GloableParams.context instead of a parameter, and the span is
		// fixed at 0 to 3, so str needs at least three characters.
		AbsoluteSizeSpan span=new AbsoluteSizeSpan(GloableParams.context.getResources().getDimensionPixelSize(R.dimen.size_span));
		spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tv.append(spanString);
	}
	/**
	 * 设置字体大小
	 * @param tv
	 * @param str
	 */
	public static void setFontSpan(TextView tv,String str,int end){
		SpannableString spanString=new SpannableString(str);
		
		AbsoluteSizeSpan span=new AbsoluteSizeSpan(GloableParams.context.getResources().getDimensionPixelSize(R.dimen.size_span));
		// Example: end 2 on "42%" enlarges "42" and leaves "%" at the view's own size.
		spanString.setSpan(span,0,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tv.append(spanString);
	}

	/**
	 * 给部分文本做粗体或斜体处理
	 * @param tv
	 */
	public static void addStyleSpan(TextView tv){
		SpannableString spanString=new SpannableString("BIBI");
		
		StyleSpan span=new StyleSpan(Typeface.BOLD_ITALIC);
		
		// Only the first "BI" of "BIBI" becomes bold italic.
		spanString.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(spanString);
	}
	
	/**
	 * 添加删除线
	 * @param tv
	 */
	public static void addStrikeSpan(TextView tv){
		SpannableString spanString=new SpannableString("删除线");
		
		StrikethroughSpan span=new StrikethroughSpan();
		spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(spanString);
	}
	
	/**
	 * 添加下划线
	 * @param tv
	 */
	public static void addUnderLineSpan(TextView tv){
		SpannableString spanString=new SpannableString("下划线");
		
		UnderlineSpan span=new UnderlineSpan();
		spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(spanString);
	}
	
	/**
	 * 添加ImageSpan
	 * @param tv
	 * @param context
	 */
	public static void addImageSpan(TextView tv,Context context){
		// The single space is a placeholder character that the ImageSpan draws over.
		SpannableString spanString=new SpannableString(" ");
		
		Drawable drawable=context.getResources().getDrawable(R.drawable.ic_launcher);
		// ImageSpan draws the drawable within its bounds, so they are set to its intrinsic size;
		// without them it would draw at zero size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// ALIGN_BASELINE puts the image's bottom on the text baseline instead of the line's
		// descent.
		ImageSpan span=new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
		spanString.setSpan(span,0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(spanString);
		
	}
	/**
	 * 添加超链接
	 * @param tv
	 */
	public static void addUrlSpan(TextView tv){
		SpannableString spanString=new SpannableString("超链接");
		
		URLSpan span=new URLSpan("tel:0123456789");
		// The URLSpan covers all three characters and carries a tel: URI as its click target.
		spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(spanString);
	}
	
}
