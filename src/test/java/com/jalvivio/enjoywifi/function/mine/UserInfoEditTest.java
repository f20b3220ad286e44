/*
 * Drives the profile screen end to end under Robolectric. Each test starts MainActivity, signs up
 * and logs in a new number, and opens UserInfoEdit from the drawer header. From there it walks the
 * profile rows into UserInfoEidtActivity editors, dialogs and picture-picking intents. Results are
 * checked three ways: the text on screen, the shared GloableParams state, and what the server
 * answers to direct posts. The ActivityController objects are paused and resumed by hand,
 * following a screen that goes under another screen and comes back. The Gallery provider answers
 * the profile's MediaStore lookups with one PNG file written into the app's files directory.
 */
package com.jalvivio.enjoywifi.function.mine;

import static com.jalvivio.enjoywifi.function.mine.Account.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.MD5Util;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

/** The profile (UserInfoEdit), opened from the drawer's header, its editors and logging out. */
@RunWith(AppTestRunner.class)
public class UserInfoEditTest {

	/**
	 * The main screen for the whole test. openProfile clicks its drawer header and pauses it, and
	 * the tests resume it when they come back from the profile.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The number signed up and logged in by setUp. It is "62" followed by newNumber(), and the
	 * profile shows it split after the first two digits, as in "62 81234567890".
	 */
	private String phone;

	@Before
	public void setUp() {
		// The reset comes before startMain(), and sign-up and login come last. So every test
		// begins logged in as phone with password secret12.
		reset();
		main = startMain();
		phone = "62" + newNumber();
		signUp(phone, "secret12");
		logIn(phone, "secret12");
	}

	@After
	public void tearDown() {
		settle();
	}

	@Test
	public void editTheProfile() {
		ActivityController<UserInfoEdit> profile = openProfile();
		// The number is shown with a space after its first two digits, for example "6281234567890"
		// becomes "62 81234567890".
		assertEquals(phone.substring(0, 2) + " " + phone.substring(2), shown(profile.get(), R.id.et_phone_number));

		// Saving a nickname finishes the editor and brings up the points dialog over the profile.
		// The name comes back lower-cased: "Surfer" is typed and "surfer" is shown.
		ActivityController<UserInfoEidtActivity> nick = edit(profile, R.id.rl_user_nick);
		type(nick.get().getWindow().getDecorView(), R.id.user_name, "Surfer");
		nick.get().findViewById(R.id.email_sign_in_button).performClick();
		until("the points dialog", () -> promptDialog() != null);
		assertTrue(nick.get().isFinishing());
		assertEquals(string(R.string.get_poins_for_edit_information), text(promptDialog(), R.id.tv_get_points_title));
		assertEquals("Points  20", text(promptDialog(), R.id.tv_points_num));
		assertEquals("surfer", shown(profile.get(), R.id.mycenter_et_edit_name));
		// The test waits for the points dialog to close only after the profile has been resumed.
		profile.resume();
		until("the points dialog closes", () -> promptDialog() == null);

		ActivityController<UserInfoEidtActivity> sex = edit(profile, R.id.rl_user_sex);
		// Tapping the rl_user_gril option saves at once, with no confirm button. The editor
		// finishes and the gender row reads "Female".
		sex.get().findViewById(R.id.rl_user_gril).performClick();
		untilToast(R.string.edit_success_toast);
		assertTrue(sex.get().isFinishing());
		assertEquals("Female", shown(profile.get(), R.id.tv_gender));
		profile.resume();

		// The row shows the age that chooseBirthYear works out, not the year picked. The save
		// reaches userInfo later than the screen update, so that value is waited for with until.
		int age = chooseBirthYear(profile, 1992);
		assertEquals("" + age, shown(profile.get(), R.id.mycenter_tv_edit_birthday));
		until("the stored age", () -> GloableParams.userInfo.getAge() == age);

		// The phone editor: the profile's phone row only marks itself, it opens no editor.
		profile.get().findViewById(R.id.rl_phone_number).performClick();
		assertNull(shadowOf(profile.get()).getNextStartedActivity());
		String newPhone = "62" + newNumber();
		// The phone editor is built directly. current_view 1 selects it, and value carries the old
		// number.
		ActivityController<UserInfoEidtActivity> phoneEditor = Robolectric.buildActivity(UserInfoEidtActivity.class,
				new Intent(main.get(), UserInfoEidtActivity.class).putExtra("current_view", 1).putExtra("value", phone)).setup();
		type(phoneEditor.get().getWindow().getDecorView(), R.id.phone_number, newPhone);
		phoneEditor.get().findViewById(R.id.email_sign_in_button).performClick();
		until("the editor closes", () -> phoneEditor.get().isFinishing());
		// After the edit, the number is compared unspaced, unlike the split form that was checked
		// when the profile opened.
		until("the new phone", () -> newPhone.equals(shown(profile.get(), R.id.et_phone_number)));
		// A login with the new number and the MD5 of the unchanged password returns code 0, so the
		// server holds the new number.
		assertEquals(0, JSON.parseObject(post("login", "phone_number", newPhone, "password",
				MD5Util.generate("secret12".getBytes()))).getIntValue("code"));

		// Opened again, the profile shows what was saved.
		profile.pause().stop().destroy();
		main.resume();
		ActivityController<UserInfoEdit> again = openProfile();
		assertEquals("surfer", shown(again.get(), R.id.mycenter_et_edit_name));
		assertEquals("Female", shown(again.get(), R.id.tv_gender));
		assertEquals("" + age, shown(again.get(), R.id.mycenter_tv_edit_birthday));
	}

	@Test
	public void theProfileShowsTheSeededUser() {
		// The seeded account PHONE/PASSWORD takes over from the user logged in by setUp, and the
		// asserts below check its stored profile.
		logIn(PHONE, PASSWORD);
		ActivityController<UserInfoEdit> profile = openProfile();
		assertEquals("enjoywifi", shown(profile.get(), R.id.mycenter_et_edit_name));
		assertEquals("62 81234567890", shown(profile.get(), R.id.et_phone_number));
		assertEquals("28", shown(profile.get(), R.id.mycenter_tv_edit_birthday));
		assertEquals("Male", shown(profile.get(), R.id.tv_gender));
		assertEquals(View.VISIBLE, profile.get().findViewById(R.id.mycenter_ll_pwd).getVisibility());
	}

	@Test
	public void loggedInElsewhereOrAnExpiredTokenShowTheirDialog() {
		ActivityController<UserInfoEdit> profile = openProfile();
		// A login posted straight to the server for the same number makes the app's session
		// "logged in elsewhere". The next nickname save then gets the other_is_login dialog.
		post("login", "phone_number", phone, "password", MD5Util.generate("secret12".getBytes()));
		editNick(profile, "elsewhere");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.other_is_login), text(dialog.getWindow().getDecorView(), R.id.title_show_message));
		// "Log in again" opens the login screen; the session is over.
		dialog.findViewById(R.id.bt_sure).performClick();
		assertTrue(profile.get().isFinishing());
		assertFalse(GloableParams.isLogin);
		ActivityController<LoginActivity> login = follow(profile.get(), LoginActivity.class);
		// The login screen's first page takes the number without its "62" prefix.
		type(page(login, 0), R.id.user_name, phone.substring(2));
		type(page(login, 0), R.id.password, "secret12");
		login.get().findViewById(R.id.email_sign_in_button).performClick();
		until("the login screen closes", () -> login.get().isFinishing());
		assertTrue(GloableParams.isLogin);

		// A token the server no longer knows: "log in again" logs in with the kept credentials.
		main.resume();
		idle();
		// A token the server does not know. The next nickname save gets the account dialog, and
		// its button logs in again with a new token.
		GloableParams.userInfo.access_token = "expired";
		ActivityController<UserInfoEdit> again = openProfile();
		editNick(again, "expired");
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_sure).performClick();
		assertTrue(again.get().isFinishing());
		until("the new login", () -> GloableParams.isLogin);
		assertFalse("expired".equals(GloableParams.userInfo.access_token));
	}

	@Test
	public void changeTheAvatarFromAPicture() throws Exception {
		ActivityController<UserInfoEdit> profile = openProfile();
		ShadowActivity.IntentForResult crop = pickAPicture(profile);

		// The crop returns a 300×300 bitmap under the "data" extra, the same way the crop intent's
		// result is read.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(profile.get()).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		until("the points dialog", () -> promptDialog() != null);
		assertEquals(string(R.string.get_poins_for_upload_photo), text(promptDialog(), R.id.tv_get_points_title));
		assertEquals("Points  20", text(promptDialog(), R.id.tv_points_num));
		// The rounded copy is shown and kept as the user's head.
		Bitmap head = GloableParams.userHead;
		// The head is a new bitmap, not the cropped one, but it keeps the 300-pixel width.
		assertNotSame(cropped, head);
		assertEquals(300, head.getWidth());
		ImageView header = (ImageView) profile.get().findViewById(R.id.mycenter_edit_header);
		assertSame(head, ((BitmapDrawable) header.getDrawable()).getBitmap());
		// Stored on the device, and the same image on the server.
		String id = GloableParams.userInfo.getId();
		assertTrue(GloableParams.userInfo.getAvatar().contains("/v1/user/avatar?id=" + id));
		// The device copy is <user id>.png in the cache directory. The server copy is fetched from
		// the avatar URL and must match it byte for byte.
		byte[] stored = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".png").toPath());
		assertTrue(stored.length > 0);
		try (InputStream in = new URL(GloableParams.userInfo.getAvatar()).openStream()) {
			assertArrayEquals(stored, in.readAllBytes());
		}
		until("the points dialog closes", () -> promptDialog() == null);
	}

	/** A picture picked, its crop cancelled: a later edit of the profile uploads no picture. */
	@Test
	public void aCancelledCropUploadsNoPicture() throws Exception {
		ActivityController<UserInfoEdit> profile = openProfile();
		ShadowActivity.IntentForResult crop = pickAPicture(profile);
		// A cancelled crop carries no data. The later age save must then leave the avatar as an
		// empty string.
		shadowOf(profile.get()).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

		int age = chooseBirthYear(profile, 1992);
		until("the stored age", () -> GloableParams.userInfo.getAge() == age);
		assertEquals("", GloableParams.userInfo.getAvatar());
	}

	@Test
	public void changeThePassword() {
		ActivityController<UserInfoEdit> profile = openProfile();
		ActivityController<UserInfoEidtActivity> editor = edit(profile, R.id.mycenter_ll_pwd);
		View root = editor.get().getWindow().getDecorView();
		// Two invalid saves come first. A wrong old password gets its own toast, and a five-letter
		// new password ("short") gets the length toast. Only then is a valid pair saved.
		type(root, R.id.et_pass, "wrong12");
		type(root, R.id.et_new_password, "newpass1");
		root.findViewById(R.id.bt_save_pass).performClick();
		assertEquals(string(R.string.old_password_input_error_toast), toast());
		type(root, R.id.et_pass, "secret12");
		type(root, R.id.et_new_password, "short");
		root.findViewById(R.id.bt_save_pass).performClick();
		assertEquals(string(R.string.password_length_toast), toast());

		type(root, R.id.et_new_password, "newpass1");
		root.findViewById(R.id.bt_save_pass).performClick();
		untilToast(R.string.edit_success_toast);
		assertTrue(editor.get().isFinishing());
		// The stored password is the MD5 of the new one, and the server accepts it for login.
		assertEquals(MD5Util.generate("newpass1".getBytes()), GloableParams.userInfo.getPassword());
		assertEquals(0, JSON.parseObject(post("login", "phone_number", phone, "password",
				MD5Util.generate("newpass1".getBytes()))).getIntValue("code"));
	}

	@Test
	public void logOut() {
		// The kept login file is written by the login in setUp, and logging out must delete it.
		File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "info.properties");
		assertTrue(kept.exists());
		ActivityController<UserInfoEdit> profile = openProfile();
		profile.get().findViewById(R.id.mycenter_edit_exit).performClick();
		idle();
		// Logging out asks for confirmation, and bt_sure confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		assertTrue(profile.get().isFinishing());
		assertFalse(GloableParams.isLogin);
		assertNull(GloableParams.userInfo);
		assertFalse(savedLogin());
		assertNull(SpUtil.getSp().getString("access_token", null));
		assertFalse(kept.exists());

		main.resume();
		idle();
		// The drawer shows the login button again and hides the points.
		assertEquals(View.VISIBLE, SettingFragment.bt_login.getVisibility());
		assertEquals(View.GONE, SettingFragment.tv_point.getVisibility());
	}

	/** The drawer's header, while logged in. */
	private ActivityController<UserInfoEdit> openProfile() {
		// The main screen is paused after the click, the same way it would go under the profile,
		// and then the started UserInfoEdit is followed.
		SettingFragment.iv_head.performClick();
		main.pause();
		return follow(main.get(), UserInfoEdit.class);
	}

	/** A profile row that opens its editor. */
	private static ActivityController<UserInfoEidtActivity> edit(ActivityController<UserInfoEdit> profile, int row) {
		// The profile is paused once its row has started the editor, and the editor is followed
		// from the profile.
		profile.get().findViewById(row).performClick();
		profile.pause();
		return follow(profile.get(), UserInfoEidtActivity.class);
	}

	/** A picture in the gallery, picked for the avatar: the crop the profile then asks for. */
	private static ShadowActivity.IntentForResult pickAPicture(ActivityController<UserInfoEdit> profile) throws Exception {
		// A 640×480 PNG is written to the files directory. Its path is what Gallery reports for
		// any picture.
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registering Gallery under MediaStore's authority sends the profile's lookup of the
		// picked content URI to it.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(picture));
		profile.get().findViewById(R.id.mycenter_edit_header).performClick();
		idle();
		promptDialog().findViewById(R.id.tv_from_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(profile.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(profile.get()).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(profile.get()).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		return crop;
	}

	/** The age row: the year list scrolled to year, that year tapped and confirmed; the age it gives. */
	private static int chooseBirthYear(ActivityController<UserInfoEdit> profile, int year) {
		profile.get().findViewById(R.id.ll_setting_age).performClick();
		idle();
		ListView years = (ListView) promptDialog().findViewById(R.id.lv_check_age);
		// Position 0 of the list is taken as 1901, so position = year - 1901. For example, 1992
		// gives position 91.
		years.setSelection(year - 1901);
		idle();
		years.performItemClick(null, year - 1901, 0);
		idle();
		promptDialog().findViewById(R.id.btn_datetime_sure).performClick();
		// The age is the current calendar year minus the year picked, for example 1992 in the year
		// Y gives Y - 1992.
		return Calendar.getInstance().get(Calendar.YEAR) - year;
	}

	/**
	 * Saves nick through the editor, resumes the profile, and waits for a showing dialog that has
	 * title_show_message. That is the account-notice dialog, not the points dialog.
	 */
	private static void editNick(ActivityController<UserInfoEdit> profile, String nick) {
		ActivityController<UserInfoEidtActivity> editor = edit(profile, R.id.rl_user_nick);
		type(editor.get().getWindow().getDecorView(), R.id.user_name, nick);
		editor.get().findViewById(R.id.email_sign_in_button).performClick();
		until("the editor closes", () -> editor.get().isFinishing());
		profile.resume();
		until("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title_show_message) != null);
	}

	/**
	 * Reads the text of view id anywhere in the activity's window.
	 */
	private static String shown(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The gallery's MediaStore: every picture is the given file. */
	public static class Gallery extends ContentProvider {
		/**
		 * The picture file that every query answers with.
		 */
		private final File picture;

		Gallery(File picture) {
			this.picture = picture;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query returns one row with a single DATA column holding the file path,
			// whatever the URI, projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture.getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as PNG.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts, deletes and updates change nothing: insert returns null and the others
			// report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
