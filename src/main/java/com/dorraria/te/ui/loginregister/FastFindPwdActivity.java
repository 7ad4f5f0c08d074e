/*
 * Runs the phone-based password reset screen: it requests an SMS code, then sends the phone
 * number, code and new password, and on success signs the user straight in. Clicks reach
 * viewOnClickListener, which checks the inputs before calling getPhoneVerification or submit. A
 * good code request disables the code button and starts a background thread that counts the shared
 * time field down once a second. A good reset hands the returned login name and the typed password
 * to LoginLogic.login, which opens the order list when it succeeds.
 */
package com.dorraria.te.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.PwdResult;
import com.dorraria.te.http.result.VerifyCodeResult;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.utils.DialogUtils;
import com.dorraria.te.utils.Utils;

import java.util.Map;

/**
 * @ClassName FastFindPwdActivity
 * @Description 快速找回密码页
 */
public class FastFindPwdActivity extends BaseActivity {

    /**
     * Each field is bound to the view with the given id; the ones flagged onClickListener are the
     * ids that viewOnClickListener switches on.
     */
    @JUIView(id = R.id.fast_find_phone)
    private EditText fastPhone;
    @JUIView(id = R.id.fast_find_captcha)
    private EditText fastCaptcha;
    @JUIView(id = R.id.fast_find_phone_pass)
    private EditText fastRepass;

    @JUIView(id = R.id.fast_find_submit, onClickListener = true)
    private Button fastSubmit;
    @JUIView(id = R.id.fast_find_captcha_verification, onClickListener = true)
    private Button fastVerification;
    @JUIView(id = R.id.fast_find_other_way, onClickListener = true)
    private TextView otherway;

    @JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
    private Button back;
    @JUIView(id = R.id.titlebar_title_tv)
    private TextView title;

    /**
     * Seconds left before the code button works again. It is written by the countdown thread and
     * read on the UI thread, hence volatile; it is put back to 60 when each countdown ends.
     */
    private volatile int time = 60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_find_pwd);

        // The title bar back button is made visible so that the titlebar_left_btn case below can
        // be clicked.
        back.setVisibility(View.VISIBLE);
        title.setText("快速找回");
    }


    @Override
    public void viewOnClickListener(View v) {
        super.viewOnClickListener(v);
        switch (v.getId()) {
            case R.id.titlebar_left_btn:
                finish();

                break;
            case R.id.fast_find_other_way://其他方式验证
                startActivity(new Intent(FastFindPwdActivity.this, EmailFindPwdActivity.class));
                break;
            case R.id.fast_find_captcha_verification://获取验证码
                // Only the phone number is needed to ask for a code; an empty field shows a toast
                // and sends no request.
                if (TextUtils.isEmpty(fastPhone.getText().toString())) {
                    showShortToast(R.string.find_phone_msg);
                } else {
                    getPhoneVerification();
                }
                break;
            case R.id.fast_find_submit://提交
                // The checks run in order phone, code, password, password rule, so only the first
                // failing one is reported.
                if (TextUtils.isEmpty(fastPhone.getText().toString())) {
                    showShortToast(R.string.find_phone_msg);
                } else if (TextUtils.isEmpty(fastCaptcha.getText().toString())) {
                    showShortToast(R.string.find_captcha_msg);
                } else if (TextUtils.isEmpty(fastRepass.getText().toString())) {
                    showShortToast(R.string.find_pwd_msg);
                } else if (!Utils.validatePwd(fastRepass.getText().toString().trim())) {
                    showShortToast(R.string.setting_pasword_length_error);
                } else {
                    submit();
                }
                break;
        }
    }

    /**
     * @Title getPhoneVerification
     * @Description 获取手机验证码
     */
    public void getPhoneVerification() {

        // The progress dialog opened here is dismissed in both the response and the error
        // callback.
        DialogUtils.create(this);

        Map<String, Object> map = HttpCore.getDefaultParam(this);
        map.put("phone", fastPhone.getText().toString());
        map.put("type", "2");

        JCall.JsonResultRequest(Request.Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_GET_PHONE_VERIFYCODE), JSON.toJSONString(map),
                VerifyCodeResult.class, new Response.Listener<VerifyCodeResult>() {
                    @Override
                    public void onResponse(VerifyCodeResult result) {
                        DialogUtils.dismiss();
                        // A result of "1" starts the countdown; any other value shows the server's
                        // msg and leaves the button enabled.
                        if ("1".equalsIgnoreCase(result.result)) {
                            fastVerification.setEnabled(false);
                            fastVerification.setTextColor(getResources().getColor(R.color.grey));
                            fastVerification.setBackgroundResource(R.drawable.btn_grey_selector);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // Starting from 60, the loop shows 60, sleeps one second and
                                    // decrements, then shows 59 and so on down to 1; after the
                                    // sixtieth sleep time is 0 and the loop ends. It also stops
                                    // early once the activity is finishing.
                                    while (time != 0 && !isFinishing()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                fastVerification.setText(time + "");
                                            }
                                        });

                                        // If the sleep is interrupted, time is not decremented, so
                                        // that second is repeated on the next pass.
                                        try {
                                            Thread.sleep(1000);
                                            time = time - 1;
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // View changes must run on the UI thread, so the button is
                                    // re-enabled through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            fastVerification.setEnabled(true);
                                            fastVerification.setText("获取");
                                            fastVerification.setTextColor(getResources().getColor(R.color.green));
                                            fastVerification.setBackgroundResource(R.drawable.btn_green_selector);
                                        }
                                    });
                                    // The reset runs whether the loop ran out or stopped because
                                    // the activity was finishing, so the next countdown starts
                                    // again from 60.
                                    time = 60;
                                }
                            }).start();
                        } else {
                            showShortToast(result.msg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.dismiss();
                        showShortToast(R.string.net_error);
                    }
                });


    }

    public void submit() {

        DialogUtils.create(this);

        // Unlike the code request, these values are trimmed, and the same trimmed password is
        // later used for the login.
        Map<String, Object> map = HttpCore.getDefaultParam(this);
        map.put("phone", fastPhone.getText().toString().trim());
        map.put("newPwd", fastRepass.getText().toString().trim());
        map.put("verifyCode", fastCaptcha.getText().toString().trim());
        map.put("type", "1");

        DialogUtils.create(this);

        JCall.JsonResultRequest(Request.Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_FORGOTPWD), JSON.toJSONString(map),
                PwdResult.class, new Response.Listener<PwdResult>() {
                    @Override
                    public void onResponse(PwdResult result) {
                        DialogUtils.dismiss();
                        // On success the server's data.msg is shown, then the user is logged in as
                        // a normal account (type "0") with the returned loginName, so LoginLogic
                        // also saves those credentials.
                        if ("1".equalsIgnoreCase(result.result)) {
                            showShortToast(result.data.msg);

                            login("0", result.data.loginName, fastRepass.getText().toString().trim(), "", "");
                        } else {
                            showShortToast(result.msg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.dismiss();
                        showShortToast(R.string.net_error);
                    }
                });
    }

    /**
     * LoginLogic shows the progress dialog and any error toast itself; this listener only acts on
     * success, by opening the order list and closing this screen.
     */
    public void login(String loginType, String username, String password, String threeUserId, String nickName) {
        LoginLogic.login(this, loginType, username, password, threeUserId, nickName, true, new LoginLogic.LoginListener() {
            @Override
            public void successDo() {
                startActivity(new Intent(FastFindPwdActivity.this, OrderFormListActivity.class));
                finish();
            }

            // These stay empty because LoginLogic.login has already shown the failure toast.
            @Override
            public void errorDo() {

            }

            @Override
            public void errorNetWork() {

            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
