/*
 * Robolectric tests that drive the login screen end to end against a local ShopServer on a free
 * port. Each test points AppConfig at the server, listens for LoginStatusChangedEvent on EventBus,
 * types into fields and clicks, then waits for replies that arrive from HttpUtil's background
 * thread. The SDK's static account table lets a test decide which outside sign-ins succeed.
 * tearDown clears that table, the server and the bus registration so tests stay independent. A few
 * tests check DataParser and StringUtil directly.
 */
package com.evtavio.mobile.ui.activities.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.mobile.app.AppContext;
import com.evtavio.mobile.data.DataParser;
import com.evtavio.mobile.events.LoginStatusChangedEvent;
import com.evtavio.mobile.exceptions.HiDataException;
import com.evtavio.mobile.utils.StringUtil;
import com.evtavio.ysc.yuangouliangpin.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    /**
     * StringUtil.isMobileNo accepts this number, and it serves as both member name and phone.
     */
    private static final String PHONE = "13800000000";
    private ShopServer server;
    /**
     * Holds the last login event received. It stays null until onEvent fires.
     */
    private LoginStatusChangedEvent event;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which getPort reads back for the server
        // address.
        server = new ShopServer(0);
        ((AppContext) RuntimeEnvironment.getApplication()).getAppConfig().RestfulServer = "http://localhost:" + server.getPort();
        // EventBus finds onEvent by its name and delivers the event the activity posts on login.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        server.stop();
        EventBus.getDefault().unregister(this);
        // Clears every preset outside account, since the table is static and would otherwise carry
        // over into the next test.
        for (SHARE_MEDIA m : SHARE_MEDIA.values()) UMSocialService.setAccount(m, null);
    }

    public void onEvent(LoginStatusChangedEvent e) {
        event = e;
    }

    /**
     * Launches through the manifest's launcher intent and first asserts that it targets
     * UserLoginActivity. setup() runs create, start and resume.
     */
    private static UserLoginActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(UserLoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds. Each round sleeps 50 ms of real time so the HTTP thread can
        // progress, then runs main-looper tasks due within 100 ms of fake time, where HttpUtil
        // posts its callbacks. That gives about 5 s of real time in all.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Re-checks after the loop so that running out of rounds fails the test instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Waits for the activity to finish, then checks every effect of a login: the stored name, a
     * non-empty token, a count of zero, RESULT_OK, a true login event, the success toast and a
     * hidden progress dialog.
     */
    private void assertLoggedIn(Activity a, String userName) throws InterruptedException {
        await(a::isFinishing);
        SharedPreferences sp = a.getSharedPreferences("preferences", 0);
        assertEquals(userName, sp.getString("UserName", null));
        assertFalse(sp.getString("AccessToken", "").isEmpty());
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, sp.getInt("CertCount", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(event.isLogin);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startsFromManifestWithLoginFormOnly() {
        UserLoginActivity a = start();
        assertTrue(visible(a, R.id.lyLogin));
        assertFalse(visible(a, R.id.lyRegister));
        assertFalse(visible(a, R.id.lyBinder));
    }

    @Test
    public void passwordLogin() throws Exception {
        server.addMember(PHONE, "pw");
        UserLoginActivity a = start();
        type(a, R.id.etUserName, PHONE);
        type(a, R.id.etPassWord, "pw");
        click(a, R.id.btnLogin);
        assertLoggedIn(a, PHONE);
    }

    @Test
    public void refusedLoginShowsServerMessage() throws Exception {
        server.addMember(PHONE, "pw");
        UserLoginActivity a = start();
        type(a, R.id.etUserName, PHONE);
        type(a, R.id.etPassWord, "wrong");
        ((EditText) a.findViewById(R.id.etPassWord)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login keeps the screen open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void fieldChecksStopBeforeSending() {
        UserLoginActivity a = start();
        // These checks are synchronous, and the order of the errors shows which field each form
        // validates first.
        click(a, R.id.btnLogin);
        assertEquals("用户名不能为空", error(a, R.id.etUserName));
        type(a, R.id.etUserName, PHONE);
        click(a, R.id.btnLogin);
        assertEquals("密码不能为空", error(a, R.id.etPassWord));

        click(a, R.id.btnRegister);
        assertEquals("用户名不能为空", error(a, R.id.etRegUserName));
        type(a, R.id.etRegUserName, PHONE);
        click(a, R.id.btnRegister);
        assertEquals("密码不能为空", error(a, R.id.etRegPassWord));
        type(a, R.id.etRegPassWord, "pw");
        click(a, R.id.btnRegister);
        assertEquals("两次输入的密码不一致", error(a, R.id.etRegPassWordAgain));
        type(a, R.id.etRegPassWordAgain, "pw");
        click(a, R.id.btnRegister);
        assertEquals("验证码不能为空", error(a, R.id.etRegValidateCode));

        click(a, R.id.btnBinder);
        assertEquals("用户名不能为空", error(a, R.id.etBinderUserName));
        type(a, R.id.etBinderUserName, PHONE);
        click(a, R.id.btnBinder);
        assertEquals("密码不能为空", error(a, R.id.etBinderPassWord));

        // A second digit of 2 fails isMobileNo, so no code is requested. The button stays enabled
        // and no dialog is ever created.
        type(a, R.id.etRegUserName, "12800000000");
        click(a, R.id.validatePhoneButton);
        assertEquals("不是有效的手机号码", error(a, R.id.etRegUserName));
        assertTrue(a.findViewById(R.id.validatePhoneButton).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendCodeCountsDownAndShowsRefusal() throws Exception {
        // The phone is already registered, so the server refuses the code, yet the countdown runs
        // anyway.
        server.addMember(PHONE, "pw");
        UserLoginActivity a = start();
        type(a, R.id.etRegUserName, PHONE);
        TextView button = text(a, R.id.validatePhoneButton);
        click(a, R.id.validatePhoneButton);
        assertFalse(button.isEnabled());
        // One second of fake time lowers the count to 59, so the countdown starts from 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("发送验证码(59)", button.getText().toString());
        // Another 61 seconds passes the end of the countdown, which restores the plain label and
        // re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("发送验证码", button.getText().toString());
        assertTrue(button.isEnabled());
        // The refusal toast comes from the server reply, which may arrive after the countdown
        // ends.
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerWithSentCode() throws Exception {
        UserLoginActivity a = start();
        type(a, R.id.etRegUserName, PHONE);
        click(a, R.id.validatePhoneButton);
        // The server records each code it generates, and the test reads it there to type it back.
        await(() -> server.codes.containsKey(PHONE));
        type(a, R.id.etRegValidateCode, server.codes.get(PHONE));
        type(a, R.id.etRegPassWord, "pw");
        type(a, R.id.etRegPassWordAgain, "pw");
        click(a, R.id.btnRegister);
        assertLoggedIn(a, PHONE);
    }

    @Test
    public void otherTextViewSwitchesForms() throws Exception {
        UserLoginActivity a = start();
        click(a, R.id.otherTextView);
        // Polls until the register form shows instead of assuming the switch is immediate.
        await(() -> visible(a, R.id.lyRegister));
        assertFalse(visible(a, R.id.lyLogin));
        assertEquals("注册", text(a, R.id.tvTitle).getText().toString());
        assertEquals("登录", text(a, R.id.otherTextView).getText().toString());
        click(a, R.id.otherTextView);
        await(() -> visible(a, R.id.lyLogin));
        assertFalse(visible(a, R.id.lyRegister));
        assertEquals("登录", a.getTitle().toString());
        assertEquals("注册", text(a, R.id.otherTextView).getText().toString());
    }

    @Test
    public void showPasswordCheckBox() {
        UserLoginActivity a = start();
        EditText pwd = a.findViewById(R.id.etPassWord);
        CheckBox box = a.findViewById(R.id.showPwdImageView);
        pwd.setText("secret");
        box.performClick();
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The cursor must sit at the end of the 6-character text after the transformation changes.
        assertEquals(6, pwd.getSelectionStart());
        box.performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void unboundOutsideAccountBindsToMemberThenLogsInAlone() throws Exception {
        server.addMember(PHONE, "pw");
        // Presets a WeChat account so authorization succeeds with uid wx1. It has no binding yet,
        // so the server answers 104 and the screen shows the bind form.
        UMSocialService.setAccount(SHARE_MEDIA.WEIXIN, Map.of("openid", "wx1", "nickname", "微信用户", "headimgurl", ""));
        UserLoginActivity a = start();
        click(a, R.id.wxLoginImageView);
        await(() -> visible(a, R.id.lyBinder));
        assertEquals("绑定账号", text(a, R.id.tvTitle).getText().toString());
        ImageView avatar = a.findViewById(R.id.avatarImageView);
        // An empty avatar URL must leave the default picture.
        assertEquals(R.drawable.default_pic, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        type(a, R.id.etBinderUserName, PHONE);
        type(a, R.id.etBinderPassWord, "pw");
        // Binding logs in the existing member, and the server records wx1 against that member.
        click(a, R.id.btnBinder);
        assertLoggedIn(a, PHONE);

        // A second start with the same account logs straight in, because the binding now exists.
        UserLoginActivity again = start();
        click(again, R.id.wxLoginImageView);
        assertLoggedIn(again, PHONE);
    }

    @Test
    public void outsideAccountMakesNewMember() throws Exception {
        UMSocialService.setAccount(SHARE_MEDIA.SINA, Map.of("uid", "s1", "screen_name", "微博用户", "profile_image_url", ""));
        UserLoginActivity a = start();
        click(a, R.id.sinaLoginImageView);
        await(() -> visible(a, R.id.lyBinder));
        // Auto-binding registers a new member named type:uid, here SINA:s1, with a random
        // password.
        click(a, R.id.btnAutoBinder);
        assertLoggedIn(a, "SINA:s1");

        UserLoginActivity again = start();
        click(again, R.id.sinaLoginImageView);
        assertLoggedIn(again, "SINA:s1");

        // An empty map makes authorization report an error instead of completing.
        UMSocialService.setAccount(SHARE_MEDIA.SINA, Map.of());
        UserLoginActivity failed = start();
        click(failed, R.id.sinaLoginImageView);
        // Checked without waiting, so the error toast must appear synchronously.
        assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backFinishes() {
        UserLoginActivity a = start();
        click(a, R.id.imgBack);
        assertTrue(a.isFinishing());
    }

    @Test
    public void ssoResultGoesToItsHandler() {
        UserLoginActivity a = start();
        Intent data = new Intent();
        // The activity must pass this result to the handler registered under the same request code
        // in the shared config.
        shadowOf(a).callOnActivityResult(SinaSsoHandler.REQUEST_CODE, Activity.RESULT_OK, data);
        assertSame(data, UMServiceFactory.getUMSocialService("com.umeng.login").getConfig()
                .getSsoHandler(SinaSsoHandler.REQUEST_CODE).lastResult[1]);
    }

    @Test
    public void unreachableServerShowsErrorAndClosesDialog() throws Exception {
        // Stopping the server before the request closes the port, so the connection fails and its
        // exception message reaches the toast.
        server.stop();
        UserLoginActivity a = start();
        type(a, R.id.etUserName, PHONE);
        type(a, R.id.etPassWord, "pw");
        click(a, R.id.btnLogin);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dataParserThrowsServerError() throws Exception {
        try {
            // An error reply must surface as HiDataException fields, not as a JSONException about
            // a missing Result.
            DataParser.getUserInfo("{\"ErrorCode\":104,\"Message\":\"未绑定\"}");
            fail();
        } catch (HiDataException e) {
            assertEquals(104, e.ErrorCode);
            assertEquals("未绑定", e.Message);
        }
    }

    @Test
    public void isMobileNo() {
        assertTrue(StringUtil.isMobileNo("13912345678"));
        // Covers a bad second digit, 10 and 12 digits, a letter and null.
        for (String s : new String[]{"12912345678", "1391234567", "139123456789", "1391234567a", null})
            assertFalse(s, StringUtil.isMobileNo(s));
    }
}
