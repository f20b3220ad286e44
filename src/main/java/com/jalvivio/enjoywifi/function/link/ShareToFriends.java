/*
 * Shows the invite-friends dialog and sends the invite through the chosen channel. showShareFriend
 * first starts an async request for a short download link. It then wires each row of the inflated
 * layout to a channel through the parallel ROW_IDS and CHANNELS arrays. A tap closes the dialog,
 * logs and records the click, then calls share. share formats the invite text around the static
 * shareLink, so a tap before the shortener answers sends the link taken from the request URL's
 * query. Facebook goes through the SDK dialog, SMS and clipboard have their own paths, and the
 * other channels use ACTION_SEND.
 */
package com.jalvivio.enjoywifi.function.link;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.Config;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * The invite-friends chooser: one row per Config.SHARE_* channel, each sending the invite text
 * with the download link.
 */
public class ShareToFriends {
	/**
	 * Receives the Facebook share dialog's result; the hosting activity forwards onActivityResult
	 * here.
	 */
	public static CallbackManager callbackManager;

	/**
	 * The download link: the "url" parameter of GET_SHARE_LINK_URL until the shortener answers.
	 */
	private static String shareLink = Uri.parse(Config.GET_SHARE_LINK_URL).getQueryParameter("url");

	/**
	 * Row i belongs to CHANNELS[i], so both arrays must keep the same length and order. Otherwise
	 * a row sends through the wrong channel, or the loop reads past the end of CHANNELS.
	 */
	private static final int[] ROW_IDS = { R.id.ll_share_facebook, R.id.ll_share_whatsapp, R.id.ll_share_line,
			R.id.ll_share_bbm, R.id.ll_share_twitter, R.id.ll_share_wechat, R.id.ll_share_message,
			R.id.ll_share_copy, R.id.ll_share_more };
	private static final String[] CHANNELS = { Config.SHARE_FACEBOOK, Config.SHARE_WHATSAPP, Config.SHARE_LINE,
			Config.SHARE_BBM, Config.SHARE_TWITTER, Config.SHARE_WECHAT, Config.SHARE_MESSAGE,
			Config.SHARE_COPY, Config.SHARE_MORE };

	public static void showShareFriend(final Activity activity, final String tag) {
		// Fired before the dialog appears, so the short link may already be stored by the time a
		// row is tapped. The answer arrives asynchronously.
		getShareLink(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.share_to_friends_dialog, null);
		for (int i = 0; i < ROW_IDS.length; i++) {
			// Copied into a final local so each listener keeps its own channel.
			final String channel = CHANNELS[i];
			view.findViewById(ROW_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromptManager.closeAutoHideDialog();
					Logger.i(tag, "share to " + channel);
					StatiesUtil.shareWithFriendsButtonClick(activity, channel);
					share(activity, channel);
				}
			});
		}
		view.findViewById(R.id.bt_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.closeAutoHideDialog();
			}
		});
		PromptManager.showDisMissDialog(activity, view, null);
	}

	/**
	 * Asks the shortener for a short download link; the answer body is the link as plain text.
	 */
	private static void getShareLink(Context context) {
		Ion.with(context).load(Config.GET_SHARE_LINK_URL).asString().setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String result) {
				// Only a trimmed body that starts with http replaces shareLink. An error or any
				// other body keeps the previous link.
				if (e == null && result != null && result.trim().startsWith("http")) {
					shareLink = result.trim();
				}
			}
		});
	}

	private static void share(Activity activity, String channel) {
		// The invite string gets the app name and the current shareLink as its two format
		// arguments.
		String text = activity.getString(R.string.share_invite_text, activity.getString(R.string.app_name), shareLink);
		if (Config.SHARE_FACEBOOK.equals(channel)) {
			shareToFacebook(activity);
		} else if (Config.SHARE_MESSAGE.equals(channel)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
			startShare(activity, intent);
		} else if (Config.SHARE_COPY.equals(channel)) {
			ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setPrimaryClip(ClipData.newPlainText("share", text));
			PromptManager.showMyToast(activity.getString(R.string.share_link_copied), activity);
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// More opens the system chooser. The remaining channels are pinned to one app's
			// package.
			if (Config.SHARE_MORE.equals(channel)) {
				intent = Intent.createChooser(intent, activity.getString(R.string.share_to_friends_title));
			} else {
				intent.setPackage(getPackage(channel));
			}
			startShare(activity, intent);
		}
	}

	private static String getPackage(String channel) {
		if (Config.SHARE_WHATSAPP.equals(channel)) {
			return "com.whatsapp";
		} else if (Config.SHARE_LINE.equals(channel)) {
			return "jp.naver.line.android";
		} else if (Config.SHARE_BBM.equals(channel)) {
			return "com.bbm";
		} else if (Config.SHARE_TWITTER.equals(channel)) {
			return "com.twitter.android";
		}
		// From share, WeChat is the only channel left that reaches this line.
		return "com.tencent.mm";
	}

	private static void startShare(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			PromptManager.showMyToast(activity.getString(R.string.share_app_not_installed), activity);
		}
	}

	private static void shareToFacebook(final Activity activity) {
		// Each Facebook share creates a new manager and replaces the static one. The host activity
		// must forward onActivityResult to it, or the callbacks below never run.
		callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				PromptManager.showMyToast(activity.getString(R.string.share_success_toast), activity);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException e) {
				PromptManager.showMyToast(activity.getString(R.string.share_error_toast), activity);
			}
		});
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentTitle(activity.getString(R.string.app_name))
				.setContentDescription(activity.getString(R.string.share_invite_text, activity.getString(R.string.app_name), shareLink))
				.setContentUrl(Uri.parse(shareLink))
				.build();
		shareDialog.show(content);
	}
}
