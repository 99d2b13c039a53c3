/*
 * Runs the account jobs end to end against the stub: logging in from the side menu or from a
 * prompt, registering and resetting a password with an SMS code, the menu's entries with and
 * without a stored login, logging out, and the double back press. Screens are followed through the
 * intents the app queues, and results are read from toasts, stored preferences and finishing
 * activities. Every screen that asked for a code is listed in counting, so that the After step
 * ends its countdown thread before the next test.
 */
package com.ixtebex.alat.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ixtebex.alat.AppTest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.activity.ask.ExpertDetailsActivity;
import com.ixtebex.alat.activity.information.MyBbsActivity;
import com.ixtebex.alat.activity.information.MyDemandActivity;
import com.ixtebex.alat.activity.information.MyOrderActivity;
import com.ixtebex.alat.activity.information.MyQuestionsActivity;
import com.ixtebex.alat.activity.information.ZhuanjiaState;
import com.ixtebex.alat.activity.information.personaldata.MyPersonalDataActivity;
import com.ixtebex.alat.activity.login.FindpwdActivity;
import com.ixtebex.alat.activity.login.LoginActivity;
import com.ixtebex.alat.activity.login.RegistActivity;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.XCSlideMenu;

import stubserver.StubServer;

/** Jobs L1-L4 (log in, register, reset the password, log in from a prompt) and H3-H5 (side menu, log out, exit). */
public class AccountTest extends AppTest {

	static final String PHONE = "13800000001";

	/** A login stored as LoginActivity stores it, without the login screen. */
	void storeLogin() {
		// The token is StubServer.token("1"), the same one that a typed login stores, as loggedIn
		// checks.
		prefs().edit().putString("userName", PHONE).putString("logid", "1").putString("uid", "1")
				.putString("token", StubServer.token("1")).putString("username", "测试用户")
				.putString("user_type", "1").putString("phone", PHONE).commit();
	}

	/** Home with the side menu open. */
	HomeActivity menu() {
		HomeActivity home = home();
		// slide_ziliao toggles the side menu: a later test opens and then closes it with the same
		// view.
		click(home, R.id.slide_ziliao);
		return home;
	}

	/** Home, side menu, "登录". */
	LoginActivity loginScreen() {
		HomeActivity home = menu();
		click(home, R.id.info_login);
		return follow(LoginActivity.class);
	}

	void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.edtext_name, name);
		type(login, R.id.edtext_password, password);
		click(login, R.id.btn_login);
	}

	/** Login succeeded: stored, the old Home closed, a new one started, which shows the user. */
	void loggedIn(final LoginActivity login, Activity oldHome) throws Exception {
		// The login reply arrives on a background thread; waiting on isFinishing keeps the looper
		// running until the screen has acted on it.
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs().getString("uid", ""));
		assertEquals(StubServer.token("1"), prefs().getString("token", ""));
		// The Home from before the login must be finishing, and a new Home must be queued; follow
		// opens that one to check the user's name.
		assertTrue(oldHome.isFinishing());
		assertEquals("测试用户", text(follow(HomeActivity.class), R.id.btn_personal_data));
	}

	/** Register and reset screens whose 60 s countdown runs. */
	final List<Activity> counting = new ArrayList<Activity>();

	/** Ends the countdown threads and runs what they posted, so that nothing reaches a later test's looper. */
	@After
	public void endCountdowns() throws Exception {
		for (Activity a : counting) {
			// RegistActivity counts down in "countdown" and the other screens in "seconds";
			// setting the count to 0 lets their threads end.
			Field f = a.getClass().getDeclaredField(a instanceof RegistActivity ? "countdown" : "seconds");
			f.setAccessible(true);
			f.setInt(a, 0);
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are picked by a "ClassCut" frame on their stack and joined without a time
			// limit.
			if (Arrays.toString(t.getStackTrace()).contains("ClassCut")) {
				t.join();
			}
		}
		// The idle comes after the joins, so nothing the threads post can arrive after it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gets an SMS code for the phone typed on a register or reset screen. */
	String code(Activity a, String phone) throws Exception {
		// The screen is listed before the click, so its countdown is ended even if the test fails
		// later.
		counting.add(a);
		type(a, R.id.regist_zc_username, phone);
		click(a, R.id.get_provinceCod);
		waitToast("验证码已发送，请注意查收");
		// The test reads the code the stub last sent to that phone, as a user reads the SMS.
		return StubServer.lastCode(phone);
	}

	void passwords(Activity a, String password) {
		type(a, R.id.regist_zc_password, password);
		type(a, R.id.regist_zc_password2, password);
	}

	@Test
	public void logInStoresUserAndRestartsHome() throws Exception {
		LoginActivity login = loginScreen();
		Activity oldHome = (Activity) HomeActivity.instance;
		// Clearing the notify text first means the later assertNotNull can only pass if the
		// restarted Home set it.
		EMChatManager.getInstance().getChatOptions().setNotifyText(null);
		logIn(login, PHONE, "123456");
		loggedIn(login, oldHome);
		assertEquals("测试用户", prefs().getString("username", ""));
		assertEquals(PHONE, prefs().getString("phone", ""));
		// the restarted Home finds the login in the database and sets up chat notifications
		assertNotNull(EMChatManager.getInstance().getChatOptions().getNotifyText());
		// remember-me keeps the name for the next login screen
		assertEquals(PHONE, text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.edtext_name));
	}

	@Test
	public void registerWithSmsCodeOpensLoginWithPhone() throws Exception {
		HomeActivity home = menu();
		click(home, R.id.info_register);
		final RegistActivity regist = follow(RegistActivity.class);
		String code = code(regist, "13900000009");
		final Button get = (Button) regist.findViewById(R.id.get_provinceCod);
		// While counting down, the button shows the remaining seconds and stops taking clicks.
		waitFor(() -> get.getText().toString().endsWith("秒后重新发送"));
		assertFalse(get.isClickable());
		type(regist, R.id.reg_code, code);
		type(regist, R.id.regist_username, "新农户");
		passwords(regist, "abc12345");
		click(regist, R.id.btn_zc_regist);
		waitFor(() -> regist.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		final LoginActivity login = follow(LoginActivity.class);
		// Registration passes the new phone to the login screen, which fills it in.
		assertEquals("13900000009", text(login, R.id.edtext_name));
		type(login, R.id.edtext_password, "abc12345");
		click(login, R.id.btn_login);
		waitFor(() -> login.isFinishing());
		assertEquals("新农户", prefs().getString("username", ""));
	}

	@Test
	public void resetPasswordReplacesTheOldOne() throws Exception {
		click(loginScreen(), R.id.user_forget_pwd);
		final FindpwdActivity find = follow(FindpwdActivity.class);
		type(find, R.id.reg_code, code(find, PHONE));
		passwords(find, "654321");
		click(find, R.id.btn_zc_regist);
		waitFor(() -> find.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		LoginActivity login = follow(LoginActivity.class);
		assertEquals(PHONE, text(login, R.id.edtext_name));
		type(login, R.id.edtext_password, "123456");
		click(login, R.id.btn_login);
		// The old password must now fail, and nothing may be stored under uid.
		waitToast("账号或密码错误，登录失败！");
		assertEquals("", prefs().getString("uid", ""));
		// Taken after the failed attempt: this is the Home that the successful login replaces.
		Activity oldHome = (Activity) HomeActivity.instance;
		logIn(login, PHONE, "654321");
		loggedIn(login, oldHome);
	}

	/** Confirms the login prompt and logs in on the login screen it opens. */
	void logInFromPrompt(String cox, Activity oldHome) throws Exception {
		CustomDialog prompt = follow(CustomDialog.class);
		click(prompt, R.id.custom_confirm);
		LoginActivity login = follow(LoginActivity.class);
		// The extra names where the prompt came from: "expert" or "forum" in the tests below.
		assertEquals(cox, login.getIntent().getStringExtra("cox"));
		logIn(login, PHONE, "123456");
		loggedIn(login, oldHome);
	}

	@Test
	public void logInFromExpertPromptClosesExpert() throws Exception {
		HomeActivity home = home();
		final TextView gold = (TextView) home.findViewById(R.id.expert_name1);
		// The expert rows fill in from the stub's reply; the icon is tapped only once the first
		// name has text.
		waitFor(() -> gold.getText().length() > 0);
		click(home, R.id.expert_icon1);
		ExpertDetailsActivity expert = follow(ExpertDetailsActivity.class);
		click(expert, R.id.expert_ask_btn);
		logInFromPrompt("expert", home);
		assertTrue(expert.isFinishing());
	}

	@Test
	public void logInFromForumPromptWithoutPostList() throws Exception {
		// Starts on the forum tab with no post list opened, so PostListActivity.instance is still
		// null from forgetScreens.
		HomeActivity home = home(R.id.view_forum);
		click(home, R.id.forum_send);
		logInFromPrompt("forum", home);
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		LoginActivity login = loginScreen();
		// Both fields are empty, so the login is refused with a toast straight after the click.
		click(login, R.id.btn_login);
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		click(login, R.id.btn_regist);
		RegistActivity regist = follow(RegistActivity.class);
		// On the register screen, the empty code is the first thing reported.
		click(regist, R.id.btn_zc_regist);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		HomeActivity home = menu();
		click(home, R.id.info_register);
		RegistActivity regist = follow(RegistActivity.class);
		code(regist, "13900000009");
		type(regist, R.id.reg_code, "000000");
		type(regist, R.id.regist_username, "新农户");
		passwords(regist, "abc12345");
		click(regist, R.id.btn_zc_regist);
		waitToast("验证码错误");
		// The screen stays open after the wrong code is refused.
		assertFalse(regist.isFinishing());
	}

	@Test
	public void networkFailureIsReported() throws Exception {
		LoginActivity login = loginScreen();
		// Goes offline after the login screen is up, so only the login request fails.
		offline();
		logIn(login, PHONE, "123456");
		waitToast("网络错误！");
		assertEquals("", prefs().getString("uid", ""));
	}

	@Test
	public void menuEntriesOpenTheirScreensWhenLoggedIn() throws Exception {
		storeLogin();
		HomeActivity home = home();
		click(home, R.id.info_question);
		// The menu is still closed here, so tapping an entry must start nothing.
		assertNull("entries act only with the menu open", next());
		click(home, R.id.slide_ziliao);
		XCSlideMenu side = (XCSlideMenu) home.findViewById(R.id.side_menu);
		assertTrue(side.isShow());
		// Paired by index with screens; info_register still opens registration when logged in.
		int[] entries = { R.id.btn_personal_data, R.id.info_question, R.id.info_bbs, R.id.info_demand, R.id.info_order,
				R.id.info_zhuanjia, R.id.info_register };
		Class<?>[] screens = { MyPersonalDataActivity.class, MyQuestionsActivity.class, MyBbsActivity.class,
				MyDemandActivity.class, MyOrderActivity.class, ZhuanjiaState.class, RegistActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			started(screens[i]);
		}
		click(home, R.id.info_login);
		assertEquals("您已登录成功，无需重复登录", ShadowToast.getTextOfLatestToast());
		click(home, R.id.info_icon);
		final MyPersonalDataActivity data = follow(MyPersonalDataActivity.class);
		// Waits for the phone field to fill; once it has, the name is asserted without further
		// waiting.
		waitText(data, R.id.text_user_number, PHONE);
		assertEquals("测试用户", text(data, R.id.text_user_name));
		click(home, R.id.slide_ziliao);
		assertFalse(side.isShow());
	}

	@Test
	public void menuEntriesAskToLogInWhenLoggedOut() throws Exception {
		HomeActivity home = menu();
		int[] entries = { R.id.info_icon, R.id.btn_personal_data, R.id.info_question, R.id.info_bbs, R.id.info_demand,
				R.id.info_order, R.id.info_zhuanjia, R.id.info_id };
		for (int entry : entries) {
			click(home, entry);
			started(CustomDialog.class);
		}
		click(home, R.id.info_login);
		started(LoginActivity.class);
		click(home, R.id.info_bbs);
		CustomDialog prompt = follow(CustomDialog.class);
		click(prompt, R.id.custom_cancel);
		assertTrue(prompt.isFinishing());
		// Cancel closes the prompt and queues no login screen.
		assertNull(next());
	}

	@Test
	public void logOutClearsLoginAndOpensLogin() throws Exception {
		storeLogin();
		click(menu(), R.id.info_id);
		started(LoginActivity.class);
		// The keys must hold empty strings, not be removed, since a removed key would return the
		// null default; logid becomes "-1".
		assertEquals("", prefs().getString("uid", null));
		assertEquals("", prefs().getString("token", null));
		assertEquals("", prefs().getString("username", null));
		assertEquals("-1", prefs().getString("logid", null));
	}

	void back(Activity a) {
		// Only ACTION_DOWN is sent, and the screen reacts to it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		HomeActivity home = home();
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// the screen times the presses with System.currentTimeMillis(), real time here
		Thread.sleep(2100);
		// Resetting shows that the toast after the pause is a new one, not the first still
		// remembered.
		ShadowToast.reset();
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// A press within two seconds of the previous one closes Home.
		back(home);
		assertTrue(home.isFinishing());
	}
}
