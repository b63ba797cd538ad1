/*
 * Runs the sign-in screen: name-and-password login, phone registration with an SMS code, and
 * Weixin, Sina or QQ authorization through the Umeng social SDK, with a bind step that links a
 * third-party identity to an account. Three panels (lyLogin, lyRegister, lyBinder) share the
 * screen; onClick and the show methods swap them with fades, and currentShowView records which one
 * is in front. Every server call goes through the single HttpUtil built in initData and is tagged
 * with a request code. Its listener saves the returned user, posts LoginStatusChangedEvent and
 * finishes, or opens the bind panel when a login reply raises error code 104. The third-party
 * callbacks fill oAuthType, nickname, avatar and uid fields that oauthLogin, loginAndBind and
 * registerAndBind read later, so an authorization must finish before those calls run.
 */
package com.evtavio.mobile.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.mobile.app.Preferences;
import com.evtavio.mobile.data.DataParser;
import com.evtavio.mobile.entities.UserInfoVo;
import com.evtavio.mobile.events.LoginStatusChangedEvent;
import com.evtavio.mobile.exceptions.HiDataException;
import com.evtavio.mobile.ui.comm.BaseActivity;
import com.evtavio.mobile.utils.HttpUtil;
import com.evtavio.mobile.utils.StringUtil;
import com.evtavio.ysc.yuangouliangpin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnEditorActionListener so that the keyboard's send key on the login and register
 * fields submits the same way as the buttons, and onClick handles every click listener wired in
 * initViews.
 */
public class UserLoginActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Built in initData and shared by every request. The request code passed to post comes back in
     * the listener, which lets OnSuccess tell a verification-code reply from a login or register
     * reply.
     */
    private HttpUtil http;
    /**
     * Tag for login, loginAndBind and oauthLogin replies. Only a reply carrying this tag can open
     * the bind panel on error code 104.
     */
    private static int REQUEST_LOGIN = 100;
    /**
     * Tag for register and registerAndBind. Their replies are parsed as a user exactly like login
     * replies, so a successful registration also signs the user in and closes the screen.
     */
    private static int REQUEST_REGISTER = 101;
    /**
     * Tag for the SMS code request. Its reply is only parsed, and the screen stays open.
     */
    private static int REQUEST_VALIDATE_CODE = 102;
    /**
     * The panel that is fading in or showing. initViews starts it at lyLogin, and changeView moves
     * it to the target at once, before the fade finishes.
     */
    private View currentShowView;
    private View lyLogin;
    private View lyRegister;
    private View lyBinder;
    private EventBus eventBus = EventBus.getDefault();

    private ImageView avatarImageView;//可以显示第三方图片信息
    private TextView validatePhoneButton;
    /**
     * The constant's name() is what is sent as the oauthType parameter, so renaming a constant
     * changes the value the server receives.
     */
    public enum OAuthType {
        WEIXIN, SINA, QQ;
        /**
         * Keys are the constants' toString() values, which equal their names here; "QQ" maps to
         * QQ.
         */
        private static final Map<String, OAuthType> stringToEnum = new HashMap<String, OAuthType>();

        static {
            for (OAuthType type : values())
                stringToEnum.put(type.toString(), type);
        }

        /**
         * Returns null for any string that is not exactly one of the three names, including a
         * different case such as "qq".
         */
        public static OAuthType fromString(String symbol) {
            return stringToEnum.get(symbol);
        }
    }
    /**
     * One social service under the descriptor "com.umeng.login". initData registers the Weixin, QQ
     * and Sina handlers on it, the open methods authorize through it, and onActivityResult routes
     * SSO results back through its config.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    /**
     * Filled by the platform-info callbacks. The uid comes from "openid" for QQ and Weixin and
     * from "uid" for Sina. These fields live only in memory and are read by the oauth and bind
     * requests.
     */
    private String thirdLoginUidString,nickNameString,avatarString;
    private OAuthType oAuthType;
    private ImageLoader imageLoader;
    private DisplayImageOptions option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. Panel lookups and listeners are done in initViews, and the
        // HTTP client and SDK handlers in initData.
        setContentView(R.layout.activity_user_login);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick, so the handler does not keep rescheduling itself and
        // updating validatePhoneButton after the activity is destroyed.
        msgHandler.removeMessages(100);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            // Toggles the panels: login goes to register, register goes to login, and the bind
            // panel also goes to register. Each show method relabels this view for its next
            // target.
            case R.id.otherTextView:
                if (lyLogin.getVisibility() == View.VISIBLE)
                    showReg();
                else if (lyRegister.getVisibility() == View.VISIBLE)
                    showLogin();
                else if(lyBinder.getVisibility() == View.VISIBLE)
                    showReg();
                break;
            case R.id.btnBinder:
                loginAndBind();
                break;
            case R.id.btnAutoBinder:
                registerAndBind();
                break;
            case R.id.validatePhoneButton: sendValidateCode(); break;
            case R.id.btnRegister:
                register();
                break;
            // The checkbox state decides between the visible-password and hidden-password input
            // types. The cursor is then put back at the end of the text, because changing the
            // input type can move the selection.
            case R.id.showPwdImageView://显示密码
                EditText pwdEditText = (EditText) findViewById(R.id.etPassWord);
                CheckBox checkBox = (CheckBox) view;
                if(checkBox.isChecked()){
                    pwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else{
                    pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable etable = pwdEditText.getText();
                Selection.setSelection(etable, etable.length());
                break;
            case R.id.btnLogin:
                login();
                break;
            case R.id.wxLoginImageView:openWx();break;
            case R.id.sinaLoginImageView:openSina();break;
            case R.id.qqLoginImageView:openQQ();break;
        }
    }

    /**
     * Seconds left before the send-code button is re-enabled. sendValidateCode starts the
     * countdown, and msgHandler counts it down and resets it to 60 when it runs out.
     */
    private int countDown = 60;
    /**
     * Each message with what 100 either counts down and reschedules itself one second later, or
     * ends the chain. Starting from 60, the first tick shows 59 and the sixtieth tick shows 0. The
     * next tick sees 0, restores the label, re-enables the button and sends no further message, so
     * the button is locked for about 61 seconds.
     */
    private Handler msgHandler = new Handler() {

        public void handleMessage(Message msg) {
            int msgType = msg.what;
            if (msgType == 100) {
                if(countDown <= 0) {
                    countDown = 60;
                    validatePhoneButton.setEnabled(true);
                    validatePhoneButton.setText("发送验证码");
                }
                else{
                    countDown--;
                    validatePhoneButton.setText("发送验证码(" + countDown + ")");
                    //每一秒收到msgType消息后再次发送该消息
                    msgHandler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        }
    };
    /**
     * Hides the keyboard, then checks the register phone field with StringUtil.isMobileNo. An
     * invalid number only gets an error mark and no request is sent. A valid number posts
     * SendVerifyCode, disables the button and starts the countdown. Neither the reply nor a
     * failure re-enables the button; only the countdown does.
     */
    private void sendValidateCode(){
        InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.etRegUserName)).getWindowToken(), 0);
        String strUserName = ((EditText) findViewById(R.id.etRegUserName)).getText().toString().trim();
        if(!StringUtil.isMobileNo(strUserName)){
            ((EditText) findViewById(R.id.etRegUserName)).setError("不是有效的手机号码");
        }else {
            String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=SendVerifyCode";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("phone", strUserName));
            http.post(url, REQUEST_VALIDATE_CODE, params);
            validatePhoneButton.setEnabled(false);
            msgHandler.sendEmptyMessageDelayed(100,1000);
        }
    }

    /**
     * Authorizing runs in two stages: doOauthVerify, then getPlatformInfo for the profile. The
     * progress dialog opens first and is closed on error, on cancel and on a bad info status. On
     * success it stays open, because oauthLogin carries on with a server request.
     */
    private void openQQ() {
        showProgressDlg();
        //设置授权
        mController.doOauthVerify(mContext, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_start, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_error, Toast.LENGTH_SHORT).show();
                closeProgressDlg();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_complate, Toast.LENGTH_SHORT).show();
                mController.getPlatformInfo(UserLoginActivity.this,
                        SHARE_MEDIA.QQ,
                        new SocializeListeners.UMDataListener() {
                            @Override
                            public void onStart() {
                                Toast.makeText(UserLoginActivity.this, R.string.toast_auth_get_auth, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete(int status, Map<String, Object> info) {
                                // Only status 200 with a non-null map counts as success. The QQ
                                // profile fields are read from screen_name, profile_image_url and
                                // openid.
                                if (status == 200 && info != null) {
                                    oAuthType = OAuthType.QQ;
                                    nickNameString = info.get("screen_name").toString();
                                    avatarString = info.get("profile_image_url").toString();
                                    thirdLoginUidString = info.get("openid").toString();
                                    oauthLogin();
                                } else {
                                    Log.d("TestData", "发生错误：" + status);
                                    closeProgressDlg();
                                }
                            }
                        });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_cancel, Toast.LENGTH_SHORT).show();
                closeProgressDlg();
            }
        });
    }

    /**
     * Same two-stage flow as openQQ, except that the progress dialog opens only after
     * authorization completes. The Weixin profile keys used are nickname, headimgurl and openid.
     */
    private void openWx() {
        //设置授权
        mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_error, Toast.LENGTH_SHORT).show();
                closeProgressDlg();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                showProgressDlg();
                Toast.makeText(mContext, R.string.toast_auth_complate, Toast.LENGTH_SHORT).show();
                mController.getPlatformInfo(UserLoginActivity.this,
                        SHARE_MEDIA.WEIXIN,
                        new SocializeListeners.UMDataListener() {
                            @Override
                            public void onStart() {
                                Toast.makeText(UserLoginActivity.this, R.string.toast_auth_get_auth, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete(int status, Map<String, Object> info) {
                                if (status == 200 && info != null) {
                                    oAuthType = OAuthType.WEIXIN;
                                    nickNameString = info.get("nickname").toString();
                                    avatarString = info.get("headimgurl").toString();
                                    thirdLoginUidString = info.get("openid").toString();
                                    oauthLogin();
                                } else {
                                    Log.d("TestData", "发生错误：" + status);
                                    closeProgressDlg();
                                }
                            }
                        });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_cancel, Toast.LENGTH_SHORT).show();
                closeProgressDlg();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_start, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same two-stage flow, but the authorization bundle must carry a non-empty uid before the
     * profile is fetched; otherwise an auth-failed toast is shown. Cancelling closes the dialog
     * without a toast, and onStart does nothing.
     */
    private void openSina() {
        showProgressDlg();
        //设置授权
        mController.doOauthVerify(this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_error, Toast.LENGTH_SHORT).show();
                closeProgressDlg();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                    //uid不为空，表示授权成功
                    mController.getPlatformInfo(UserLoginActivity.this,
                            SHARE_MEDIA.SINA,
                            new SocializeListeners.UMDataListener() {
                                @Override
                                public void onStart() {
                                    Toast.makeText(UserLoginActivity.this, R.string.toast_auth_get_auth, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onComplete(int status, Map<String, Object> info) {
                                    if (status == 200 && info != null) {
                                        oAuthType = OAuthType.SINA;
                                        nickNameString = info.get("screen_name").toString();
                                        avatarString = info.get("profile_image_url").toString();
                                        thirdLoginUidString = info.get("uid").toString();
                                        oauthLogin();
                                    } else {
                                        Log.d("TestData", "发生错误：" + status);
                                        closeProgressDlg();
                                    }
                                }
                            });
                } else {
                    Toast.makeText(UserLoginActivity.this, R.string.toast_auth_failed, Toast.LENGTH_SHORT).show();
                    closeProgressDlg();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                closeProgressDlg();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
            }
        });


    }

    /**
     * 根据requestCode获取对应的SsoHandler
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**使用SSO授权必须添加如下代码 */
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO handler is found by the result's request code. A null handler means the result
        // was not an SSO authorization, and nothing more is done after the super call.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Reached from OnSuccess when a login reply raises code 104. It shows the third-party avatar
     * from avatarString, using the default picture when it is empty or fails to load, and fades to
     * lyBinder. Its link is labeled register because onClick sends the bind panel to registration.
     */
    private void showBinder() {
        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.code_user_login_binder));
        setTitle(getString(R.string.code_user_login_binder));
        ((TextView) findViewById(R.id.otherTextView)).setText(getString(R.string.register));
        //临时显示第三方头像
        imageLoader.displayImage(avatarString,avatarImageView,option);
        // Uses currentShowView as the panel to fade out, so the bind panel replaces whichever
        // panel started the third-party login.
        changeView(currentShowView, lyBinder);
    }

    private void showReg() {
        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.register));
        ((TextView) findViewById(R.id.otherTextView)).setText(getString(R.string.login));
        setTitle(getString(R.string.register));
        changeView(currentShowView, lyRegister);
    }

    private void showLogin() {
        setTitle(getString(R.string.login));
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.login));
        ((TextView) findViewById(R.id.otherTextView)).setText(getString(R.string.register));
        changeView(currentShowView, lyLogin);
    }

    /**
     * Fades fromView from alpha 1 to 0.3 over 500 ms. When that ends, it hides fromView and posts
     * SwapViews, which fades toView from 0.3 to 1 over another 500 ms, so a switch takes about one
     * second. If both views are the same panel, that panel fades out, goes invisible and fades
     * back in.
     */
    private void changeView(final View fromView, final View toView) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0.3f);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                fromView.setVisibility(View.INVISIBLE);
                // Posting runs the fade-in as a separate message on the UI thread, after the
                // fade-out's end callback has returned.
                toView.post(new SwapViews(toView));
            }
        });
        fromView.startAnimation(anim);
        // Set before the animation finishes, so a switch requested during the fade starts from the
        // new target rather than the old panel.
        currentShowView = toView;
    }

    /**
     * Makes the target visible and runs the fade-in. setFillAfter keeps the view at full alpha
     * once the 500 ms animation ends.
     */
    private final class SwapViews implements Runnable {

        private final View sender;

        public SwapViews(View view) {
            this.sender = view;
        }

        @Override
        public void run() {
            sender.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0.3f, 1);
            anim.setFillAfter(true);
            anim.setDuration(500);
            sender.startAnimation(anim);

        }

    }

    /**
     * Sends only the provider name and the third-party uid to the login action. A reply with a
     * user signs in directly, and an error code 104 reply moves to the bind panel. It needs
     * oAuthType and thirdLoginUidString to have been set by a completed platform-info callback.
     */
    private void oauthLogin(){
        InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // All views in the activity share one window token, so the password field's token hides
        // the keyboard whichever field has focus.
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.etPassWord)).getWindowToken(), 0);
        String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=login";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("oauthType", oAuthType.name()));//获取具体的名称
        params.add(new BasicNameValuePair("oauthOpenId", thirdLoginUidString));
        http.post(url, REQUEST_LOGIN, params);
        showProgressDlg();
    }

    /**
     * Both values are trimmed, and the checks run in order, so only the first empty field gets an
     * error and nothing is sent until both are filled.
     */
    private void login() {
        InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.etPassWord)).getWindowToken(), 0);
        String strUserName = ((EditText) findViewById(R.id.etUserName)).getText().toString().trim();
        String strUserPwd = ((EditText) findViewById(R.id.etPassWord)).getText().toString().trim();
        if (strUserName.isEmpty()) {
            ((EditText) findViewById(R.id.etUserName)).setError(getString(R.string.code_user_login_name_error));
        } else if (strUserPwd.isEmpty()) {
            ((EditText) findViewById(R.id.etPassWord)).setError(getString(R.string.code_user_login_pwd_error));
        } else {
            String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=login";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userName", strUserName));
            params.add(new BasicNameValuePair("password", strUserPwd));
            http.post(url, REQUEST_LOGIN, params);
            showProgressDlg();
        }
    }

    /**
     * Uses the same checks as login but reads the bind panel's fields, and adds the four stored
     * third-party values. The server can then link the account it signs in to that identity. It
     * depends on the fields set by an earlier authorization.
     */
    private void loginAndBind() {
        InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.etPassWord)).getWindowToken(), 0);
        String strUserName = ((EditText) findViewById(R.id.etBinderUserName)).getText().toString().trim();
        String strUserPwd = ((EditText) findViewById(R.id.etBinderPassWord)).getText().toString().trim();

        if (strUserName.isEmpty()) {
            ((EditText) findViewById(R.id.etBinderUserName)).setError(getString(R.string.code_user_login_name_error));
        } else if (strUserPwd.isEmpty()) {
            ((EditText) findViewById(R.id.etBinderPassWord)).setError(getString(R.string.code_user_login_pwd_error));
        } else {
            String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=login";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userName", strUserName));
            params.add(new BasicNameValuePair("password", strUserPwd));
            params.add(new BasicNameValuePair("oauthType", oAuthType.name()));
            params.add(new BasicNameValuePair("oauthOpenId", thirdLoginUidString));
            params.add(new BasicNameValuePair("oauthNickName", nickNameString));
            params.add(new BasicNameValuePair("oauthAvatar", avatarString));
            http.post(url, REQUEST_LOGIN, params);
            showProgressDlg();
        }
    }

    /**
     * Checks run in order: name, password, repeated password matching, then verification code. The
     * first failure focuses its field, including under touch mode, and marks the error. The code
     * field is not trimmed, unlike the other three, so a code of only spaces passes the empty
     * check.
     */
    private void register() {
        InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.etPassWord)).getWindowToken(), 0);
        String strUserName = ((EditText) findViewById(R.id.etRegUserName)).getText().toString().trim(),
                strUserPwd = ((EditText) findViewById(R.id.etRegPassWord)).getText().toString().trim(),
                strUserPwdAgain = ((EditText) findViewById(R.id.etRegPassWordAgain)).getText().toString().trim(),
                strVerifyCode = ((EditText) findViewById(R.id.etRegValidateCode)).getText().toString();

        if (strUserName.isEmpty()) {
            EditText sender = (EditText) findViewById(R.id.etRegUserName);
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_name_error));
        } else if (strUserPwd.isEmpty()) {
            EditText sender = (EditText) findViewById(R.id.etRegPassWord);
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_pwd_error));
        } else if (!strUserPwdAgain.equals(strUserPwd)) {
            EditText sender = (EditText) findViewById(R.id.etRegPassWordAgain);
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_pwd_error1));
        }else if (strVerifyCode.isEmpty()) {
            EditText sender = (EditText) findViewById(R.id.etRegValidateCode);
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError("验证码不能为空");
        } else{
            String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=regiester";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userName", strUserName));
            params.add(new BasicNameValuePair("password", strUserPwd));
            params.add(new BasicNameValuePair("VerifyCode", strVerifyCode));
            http.post(url, REQUEST_REGISTER, params);
            showProgressDlg();
        }
    }

    /**
     * Registers using only the stored third-party type, uid, nickname and avatar, with no form
     * input. A success reply is handled like any register reply, so the new account is signed in
     * at once.
     */
    private void registerAndBind() {
        InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.etPassWord)).getWindowToken(), 0);
        String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=regiester";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("oauthType", oAuthType.name()));
        params.add(new BasicNameValuePair("oauthOpenId", thirdLoginUidString));
        params.add(new BasicNameValuePair("oauthNickName", nickNameString));
        params.add(new BasicNameValuePair("oauthAvatar", avatarString));
        http.post(url, REQUEST_REGISTER, params);
        showProgressDlg();
    }

    /**
     * Finds the three panels and makes lyLogin the starting panel. It routes all buttons and the
     * three provider icons to onClick. The send-key listener goes only on the two login fields and
     * the register name and password fields; the bind fields and the code field have no send-key
     * handling.
     */
    @Override
    protected void initViews() {
        lyLogin = findViewById(R.id.lyLogin);
        lyRegister = findViewById(R.id.lyRegister);
        lyBinder = findViewById(R.id.lyBinder);
        currentShowView = lyLogin;
        findViewById(R.id.btnBinder).setOnClickListener(this);
        findViewById(R.id.btnAutoBinder).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.showPwdImageView).setOnClickListener(this);
        findViewById(R.id.otherTextView).setOnClickListener(this);
        validatePhoneButton = (TextView) findViewById(R.id.validatePhoneButton);
        validatePhoneButton.setOnClickListener(this);

        // The avatar view is looked up inside the bind panel, so it is the one showBinder fills.
        avatarImageView = (ImageView)lyBinder.findViewById(R.id.avatarImageView);

        //三方授权登录的监听
        findViewById(R.id.wxLoginImageView).setOnClickListener(this);
        findViewById(R.id.sinaLoginImageView).setOnClickListener(this);
        findViewById(R.id.qqLoginImageView).setOnClickListener(this);

        ((EditText) findViewById(R.id.etUserName)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.etPassWord)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.etRegUserName)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.etRegPassWord)).setOnEditorActionListener(this);


    }

    /**
     * The image options use default_pic for an empty URI, while loading and on failure, and cache
     * images on disc. The Weixin and QQ handlers are added to the social SDK, and Sina gets an SSO
     * handler on mController's config. The shared HTTP client is created last, with the listener
     * that ends every request.
     */
    @Override
    protected void initData() {
        //显示图片的配置
        option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_pic)
                .showImageOnLoading(R.drawable.default_pic)
                .showImageOnFail(R.drawable.default_pic)
                .cacheOnDisc(true)
                .build();
        imageLoader = ImageLoader.getInstance();

        //添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();

        //参数1为当前activity,参数2为开发者在QQ互联申请的APP ID,参数3为开发者在QQ互联申请的APP kEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        //添加新浪
        //获取SSO授权
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        http = new HttpUtil(mContext, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int RequestCode) {
                showToast(R.string.oper_time_out);
                closeProgressDlg();
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {
                // Closed first, so the dialog is dismissed on every reply path, including the ones
                // that raise exceptions.
                closeProgressDlg();
                try {
                    // A verification-code reply is only parsed. A HiDataException raised there
                    // falls to the catch below and shows as a toast, since its tag is not
                    // REQUEST_LOGIN.
                    if(RequestCode == REQUEST_VALIDATE_CODE){
                        //发送验证码
                        DataParser.getSendPhoneValidateCodeResult(content);
                    }
                    else {
                        //登录
                        UserInfoVo user = DataParser.getUserInfo(content);
                        // Login and register replies both reach here. The parsed user and its
                        // session token are stored, and the cert count is reset to 0. The event
                        // tells other parts of the app that the login state changed, and RESULT_OK
                        // is set before the screen closes.
                        Preferences.setMemberinfo(user);
                        Preferences.setAccessToken(user.SessionToken);
                        showToast(R.string.login_success);
                        setResult(RESULT_OK);
                        Preferences.setCertCount(0);//重置获取证书的状态数值
                        eventBus.post(new LoginStatusChangedEvent(true));
                        finish();
                    }
                } catch (HiDataException ex) {

                    // Only a REQUEST_LOGIN reply with ErrorCode 104 opens the bind panel. Any
                    // other parse error, including 104 on a register reply, shows the exception's
                    // message instead.
                    if (RequestCode == REQUEST_LOGIN && ex.ErrorCode == 104) {
                       //第三方登录的时候进行绑定
                        showBinder();//绑定
                    }else
                        showToast(ex.Message);
                } catch (Exception ex) {
                    // Any other failure, such as an unexpected reply shape, shows its message as a
                    // toast, and the screen stays open.
                    showToast(ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                // Transport errors show the message from HttpUtil, and the progress dialog is
                // closed so the user can retry.
                showToast(ErrorMsg);
                closeProgressDlg();
            }

        });
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            handled = true;
            // The register name and password fields submit registration, and the other fields
            // wired to this listener, the login name and password, submit login.
            if (textView.getId() == R.id.etRegUserName || textView.getId() == R.id.etRegPassWord)
                register();
            else
                login();
        }
        return handled;
    }
}
