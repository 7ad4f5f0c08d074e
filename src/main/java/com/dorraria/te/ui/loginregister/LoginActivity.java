/*
 * Runs the login screen: it fills in the saved user name, checks the typed credentials and passes
 * them to LoginLogic.login, or logs in through a ShareSDK platform (Sina Weibo or QQ). A
 * successful login opens the order list and finishes this activity. Other buttons open the
 * register or password-reset screens. Pressing back twice within two seconds exits the app,
 * tracked through isQuit and a Timer that must be cancelled in onDestroy.
 */
package com.dorraria.te.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.util.LogUtil;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.R;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName LoginActivity
 * @Description 登陆页
 */
public class LoginActivity extends BaseActivity {

    @JUIView(id = R.id.login_username)
    private EditText loginUsername;
    @JUIView(id = R.id.login_pass)
    private EditText loginPass;

    @JUIView(id = R.id.login_submit, onClickListener = true)
    private Button loginSubmit;
    @JUIView(id = R.id.login_register, onClickListener = true)
    private Button loginRegister;
    @JUIView(id = R.id.login_qq, onClickListener = true)
    private Button loginQq;
    @JUIView(id = R.id.login_weibo, onClickListener = true)
    private Button loginWeibo;

    @JUIView(id = R.id.find_pass, onClickListener = true)
    private TextView findPass;

    /**
     * isQuit records that back was pressed once within the last two seconds; the Timer clears it
     * on its own background thread.
     */
    private boolean isQuit = false;
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // The user name saved by LoginLogic after a normal login is filled back in, so only the
        // password has to be typed.
        String username = SPManage.getUserName(LoginActivity.this);
        if (!StringUtil.isEmptyWithTrim(username)) {
            loginUsername.setText(username);
        }
    }

    @Override
    public void viewOnClickListener(View v) {
        switch (v.getId()) {
            case R.id.find_pass://忘记密码
                startActivity(new Intent(LoginActivity.this, FastFindPwdActivity.class));
                break;
            case R.id.login_submit://登录
                // Fields that are blank after trimming are rejected, but the untrimmed text is
                // what gets sent and later saved.
                String loginUsernameString = loginUsername.getText().toString();
                String loginPassString = loginPass.getText().toString();
                if (StringUtil.isEmptyWithTrim(loginUsernameString)) {
                    showShortToast("请输入邮箱/手机号");
                } else if (StringUtil.isEmptyWithTrim(loginPassString)) {
                    showShortToast("请输入密码");
                } else {
                    login("0", loginUsernameString, loginPassString, "", "");
                }
                break;
            case R.id.login_register://注册
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Opening registration closes this screen, while the reset screen opened by
                // find_pass keeps it on the back stack.
                finish();
                break;
            case R.id.login_weibo://微博登录
                Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                threePartLogin(sinaWeibo);
                break;
            case R.id.login_qq://QQ登录
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                threePartLogin(qq);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and arms isQuit for 2000 ms; a second press before the
        // TimerTask clears it calls exitApp, and a later one just shows the toast again.
        if (!isQuit) {
            isQuit = true;
            ToastUtil.showShort(LoginActivity.this, "再按一次返回键退出程序");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isQuit = false;
                }
            }, 2000);
        } else {
            exitApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops any pending isQuit reset so it does not run after the
        // activity is gone.
        timer.cancel();
    }

    public void login(String loginType, String username, String password, String threeUserId, String nickName) {
        LoginLogic.login(LoginActivity.this, loginType, username, password, threeUserId, nickName, true, new LoginLogic.LoginListener() {
            @Override
            public void successDo() {
                startActivity(new Intent(LoginActivity.this, OrderFormListActivity.class));
                LoginActivity.this.finish();
            }

            @Override
            public void errorDo() {

            }

            @Override
            public void errorNetWork() {

            }
        });
    }

    /**
     * Sets a ShareSDK listener on the platform and then calls showUser(null) to fetch the user's
     * profile; success leads to a type "1" login with the platform's user id and nickname, and a
     * null platform does nothing.
     */
    public void threePartLogin(Platform plat) {
        if (plat != null) {
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                    LogUtil.d(TAG, "threePartLogin onComplete->" + JSON.toJSONString(res));
                    final String userId = plat.getDb().getUserId();
                    final String nickname = plat.getDb().get("nickname");
                    // The login is posted to the UI thread because it opens dialogs and toasts.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            login("1", "", "", userId, nickname);
                        }
                    });
                }

                @Override
                public void onError(Platform plat, int action, Throwable t) {
                    t.printStackTrace();
                    LogUtil.d(TAG, "Platform onError");
                }

                @Override
                public void onCancel(Platform plat, int action) {
                    LogUtil.d(TAG, "Platform onCancel");
                }

            });
            // 获取用户资料
            plat.showUser(null);
        }
    }
}
