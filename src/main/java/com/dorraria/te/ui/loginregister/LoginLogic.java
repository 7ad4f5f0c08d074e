/*
 * Holds the shared login step used by the login and reset screens. login posts the credentials or
 * third-party id; on a "1" result it stores the returned user in PApplication, copies the IM
 * fields, signs into the Easemob chat service, sets the JPush alias, saves what was used to log in
 * and calls successDo. Any other result shows the server message and calls errorDo, and a network
 * failure shows a toast and calls errorNetWork. The steps run in that order because the chat login
 * reads the IM password that initIM has just stored.
 */
package com.dorraria.te.ui.loginregister;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.JPushConf;
import com.dorraria.te.PApplication;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.bean.IMBean;
import com.dorraria.te.http.result.LoginResult;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.utils.DialogUtils;

import java.util.Map;

public class LoginLogic {

    /**
     * Copies the account's IM credentials and balance fields from the login response onto the
     * application object, where the rest of the app reads them.
     */
    public static void initIM(IMBean imBean) {
        PApplication.application.imId = imBean.imId;
        PApplication.application.imPassword = imBean.imPassword;
        PApplication.application.remainTime = imBean.remainTime;
        PApplication.application.freeTime = imBean.freeTime;
        PApplication.application.availableFreeTime = imBean.availableFreeTime;
        PApplication.application.remainMoney = imBean.remainMoney;
        PApplication.application.remainCount = imBean.remainCount;
        PApplication.application.remainMoneyTime = imBean.remainMoneyTime;
    }

    /**
     * Logs into Easemob with the given user id and the imPassword stored by initIM, so initIM must
     * run first; the result is only printed.
     */
    public static void initEMChat(String userId) {
        //登录环信
        EMChatManager.getInstance().login(userId, PApplication.application.imPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                System.out.println("环信登录成功");
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                System.out.println("环信登录失败");
            }
        });
    }

    public static void initJPush(Context context, String userId) {
        //极光推送
        new JPushConf().initAliasAndTags(context, userId);
    }

    /**
     * loginType "0" means a user name and password login; any other value is treated as a
     * third-party login. The dialog is shown only when showDialog is true.
     */
    public static void login(final Context context, final String loginType, final String username, final String password, final String threeUserId,
                             final String nickName, final boolean showDialog, final LoginListener loginSuccessListener) {
        if (showDialog) {
            DialogUtils.create(context);
        }
        Map<String, Object> map = HttpCore.getDefaultParam(context);
        map.put("loginType", loginType);
        map.put("userName", username);
        map.put("userPwd", password);
        map.put("thridPartId", threeUserId);
        map.put("nickName", nickName);
        JCall.JsonResultRequest(Request.Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGIN), JSON.toJSONString(map),
                LoginResult.class, new Response.Listener<LoginResult>() {
                    public void onResponse(LoginResult response) {
                        if (showDialog) {
                            DialogUtils.dismiss();
                        }
                        if ("1".equalsIgnoreCase(response.result)) {

                            // The user bean is stored before initEMChat, which reads userId from
                            // it.
                            PApplication.application.userBean = response.data;
                            initIM(response.data.IM);
                            initEMChat(PApplication.application.userBean.userId);                       //登录环信
                            initJPush(context.getApplicationContext(), response.data.userId);                       //极光推送


                            // A normal login saves the user name and password, and LoginActivity
                            // pre-fills that name; a third-party login saves only the platform id
                            // and shows a welcome toast if data.isRegisterByThird is "1".
                            if ("0".equalsIgnoreCase(loginType)) {
                                SPManage.setUserName(context, username);
                                SPManage.setUserPass(context, password);
                            } else {                             //第三方登录保存id
                                SPManage.setUserId3th(context, threeUserId);
                                if ("1".equalsIgnoreCase(response.data.isRegisterByThird)) {
                                    ToastUtil.showShort(context, "注册成功，已赠送体验包，快..快向小译提问");
                                }
                            }
                            // The listener may be null, so every callback is guarded.
                            if (loginSuccessListener != null) {
                                loginSuccessListener.successDo();
                            }
                        } else {
                            ToastUtil.showShort(context, response.msg);
                            if (loginSuccessListener != null) {
                                loginSuccessListener.errorDo();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismiss is called here even when showDialog was false.
                        DialogUtils.dismiss();
                        ToastUtil.showShort(context, R.string.net_error);
                        if (loginSuccessListener != null)
                            loginSuccessListener.errorNetWork();
                    }
                });
    }

    /**
     * Callbacks the caller gives to login: one for success, one for a rejected login and one for a
     * network failure.
     */
    public interface LoginListener {
        public void successDo();

        public void errorDo();

        public void errorNetWork();
    }

    LoginListener loginListener;
}
