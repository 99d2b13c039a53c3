/*
 * Runs the registration screen: the user asks for an SMS verification code, then submits phone,
 * nickname, password and code to the server. The code button's listener sends its own POST and, on
 * success, starts a background countdown thread that repeatedly signals mhandler to relabel the
 * button until it is re-enabled. The register button validates input locally, then hands the
 * request to UtilsPost.doPost with the handler field, whose handleMessage reads the server status.
 * On success it opens LoginActivity and stores uid and token in SharedPreferences. The countdown
 * field is shared between the timer thread and the main thread's handler.
 */
package com.ixtebex.alat.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.utils.UtilsPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends Activity {
    EditText zcphone, username, zcpassw, zcpassw2, reg_code;
    Button zcregist, zccancel;
    private Button get_provinceCod;
    /**
     * These four strings are refilled from the inputs on every button click, so the response
     * handler later sends the phone value from the most recent click.
     */
    String userName = "";
    String phone = "";
    String passWord = "";
    String regCode = "";
    String result;

    /**
     * Created during activity construction on the main thread, so it is bound to the main looper;
     * the timer thread uses it to get work back onto the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Seconds left before a new code may be requested; the timer thread counts it down to 0 and
     * mhandler's message 2 puts it back to 60.
     */
    int countdown = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_activity);
        inti();
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout;
     * the code button gets its own listener and the register and cancel buttons share one.
     */
    private void inti() {
        zcphone = (EditText) findViewById(R.id.regist_zc_username);
        username = (EditText) findViewById(R.id.regist_username);
        zcpassw = (EditText) findViewById(R.id.regist_zc_password);
        zcpassw2 = (EditText) findViewById(R.id.regist_zc_password2);
        reg_code = (EditText) findViewById(R.id.reg_code);
        zcregist = (Button) findViewById(R.id.btn_zc_regist);
        zccancel = (Button) findViewById(R.id.btn_zc_cancel);
        get_provinceCod = (Button) findViewById(R.id.get_provinceCod);
        get_provinceCod.setOnClickListener(new TimeOnclisten());
        zcregist.setOnClickListener(listener);
        zccancel.setOnClickListener(listener);
    }

    @Override
    public void onPause() {
        // Reports the page pause and resume to the Baidu StatService analytics so the time spent
        // on this screen is recorded.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    // 点击事件
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View view) {
            // All fields are read and trimmed before the button is identified, so cancel reads
            // them too; trimming means a password like "  abc123  " is checked as the 6-character
            // "abc123".
            phone = zcphone.getText().toString().trim();
            userName = username.getText().toString().trim();
            passWord = zcpassw.getText().toString().trim();
            regCode = reg_code.getText().toString().trim();
            String passWord2 = zcpassw2.getText().toString().trim();
            switch (view.getId()) {
                case R.id.btn_zc_regist:
                    // Checks run in a fixed order (code, nickname empty, nickname length, phone
                    // and password empty, phone format, password length, match), and only the
                    // first failing one shows a toast.
                    if ("".equals(regCode)) {
                        Toast.makeText(RegistActivity.this.getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                    } else if ("".equals(userName)) {
                        Toast.makeText(RegistActivity.this.getApplicationContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                    } else if (userName.length() < 2 || userName.length() > 7) {
                        Toast.makeText(RegistActivity.this.getApplicationContext(), "昵称长度必须大于等于2小于等于7", Toast.LENGTH_SHORT).show();
                    } else if (userName != null && passWord != null && !"".equals(passWord) && !"".equals(phone)) {
                        // Phone must start with "1" and be exactly 11 characters, e.g.
                        // "13800000000"; a 10-character "1380000000" is rejected. The empty check
                        // above ensures substring(0, 1) never runs on an empty string.
                        if (phone.substring(0, 1).equals("1") && phone.length() >= 11 && phone.length() <= 11) {
                            if (passWord.length() >= 6 && passWord.length() <= 16) {
                                // On mismatch both password fields are cleared so the user
                                // re-enters them together.
                                if (!passWord.equals(passWord2)) {
                                    zcpassw.setText(null);
                                    zcpassw2.setText(null);
                                    Toast.makeText(RegistActivity.this.getApplicationContext(), "密码不一致", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (passWord.equals(passWord2)) {
                                        String url = DBConfig.REGISTER;
                                        RequestParams params = new RequestParams();
                                        params.addBodyParameter("phone", phone);
                                        params.addBodyParameter("userName", userName);
                                        params.addBodyParameter("passWord", passWord);
                                        params.addBodyParameter("code", regCode);
                                        // The response comes back through the handler field below,
                                        // which treats message what 1 as a response body and -1 as
                                        // a network error.
                                        UtilsPost.doPost(url, params, handler);
                                    }
                                }
                            } else {
                                Toast.makeText(RegistActivity.this.getApplicationContext(), "密码由6-16位数字、字母组成", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RegistActivity.this.getApplicationContext(), "手机号填写错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RegistActivity.this.getApplicationContext(), "手机号、密码不能为空", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Goes back to the login screen and finishes this one, so this screen is not left
                // behind it on the back stack.
                case R.id.btn_zc_cancel:
                    Intent intent2 = new Intent(RegistActivity.this, LoginActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
            }
        }
    };
    /**
     * Created on the main thread, so its toasts and view updates run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 返回数据
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        // Status "1" is success; "0" and "-1" clear the phone or the nickname
                        // field respectively and show the server's info text; any other status
                        // only shows that text.
                        if (obj.getString("status").equals("1")) {
                            // The login screen is started and the success toast shown before data
                            // is read, so if uid or token is missing the JSONException below still
                            // shows the data-error toast while this screen stays open.
                            Intent intent = new Intent(RegistActivity.this, LoginActivity.class);// 注册成功跳转登录页面
                            // Hands the registered phone number to the login screen under the key
                            // "cdzcyhm".
                            intent.putExtra("cdzcyhm", phone);
                            startActivity(intent);
                            Toast.makeText(RegistActivity.this.getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                            //将注册的数据uid和token主动登录
                            SharedPreferences loginSp = getSharedPreferences("loginname", Context.MODE_PRIVATE);
                            JSONObject data = obj.getJSONObject("data");
                            String uid = data.getString("uid");
                            String token = data.getString("token");
                            SharedPreferences.Editor editor = loginSp.edit();
                            editor.putString("uid", uid);
                            editor.putString("token", token);
                            // commit writes synchronously, so uid and token are stored before
                            // finish() closes this screen.
                            editor.commit();
                            finish();
                        } else if (obj.getString("status").equals("0")) {
                            zcphone.setText(null);
                            Toast.makeText(RegistActivity.this.getApplicationContext(), obj.getString("info"), Toast.LENGTH_SHORT).show();
                        } else if (obj.getString("status").equals("-1")) {
                            username.setText(null);
                            Toast.makeText(RegistActivity.this.getApplicationContext(), obj.getString("info"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegistActivity.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RegistActivity.this.getApplicationContext(), "数据异常！" , Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -1:   //网络错误

                    Toast.makeText(RegistActivity.this.getApplicationContext(), "网络错误！" , Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 获取验证码
    private class TimeOnclisten implements View.OnClickListener {
        public void onClick(View v) {
            // Only the phone field is read here; the code request needs nothing else.
            phone = zcphone.getText().toString().trim();
            if ("".equals(phone)) {
                Toast.makeText(RegistActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();

            } else if (phone.substring(0, 1).equals("1") && phone.length() >= 11) {
                // The button is disabled and greyed before the request is sent, so repeated taps
                // cannot send a second code request while one is pending.
                get_provinceCod.setClickable(false);
                get_provinceCod.setBackgroundResource(R.color.gray);
                HttpUtils http = new HttpUtils();
                String get_provinceCod_url = DBConfig.GET_V_CODE;
                RequestParams params = new RequestParams();
                // usetype "1" is sent as a fixed value alongside the mobile number.
                params.addBodyParameter("usetype", "1");
                params.addBodyParameter("mobile", phone);
                http.send(HttpRequest.HttpMethod.POST, get_provinceCod_url, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            if (obj.getString("status").equals("1")) {
                                Toast.makeText(RegistActivity.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
                                // The countdown thread starts only after the server accepts; the
                                // button stays disabled, and the timer's messages keep it grey and
                                // relabel it.
                                new Thread(new ClassCut()).start();
                            } else {
                                // On a rejected request the button is re-enabled at once so the
                                // user can correct the number and retry.
                                Toast.makeText(RegistActivity.this.getApplicationContext(), obj.getString("info"), Toast.LENGTH_SHORT).show();
                                get_provinceCod.setClickable(true);
                                get_provinceCod.setBackgroundResource(R.color.green);
                            }
                        } catch (JSONException e) {
                            // On a malformed response the button is not re-enabled here, so it
                            // stays disabled and grey.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(RegistActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                        // On a failed network call the button is re-enabled so the user can retry.
                        get_provinceCod.setClickable(true);
                        get_provinceCod.setBackgroundResource(R.color.green);
                    }
                });
            } else {
                Toast.makeText(RegistActivity.this.getApplicationContext(), "手机号填写错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 计时器
    class ClassCut implements Runnable {
        /**
         * Runs on a separate thread so the one-second sleeps do not block the UI; starting at 60
         * it loops 60 times, about a minute, before sending message 2.
         */
        public void run() {
            while (countdown > 0) {
                countdown--;
                // Each tick posts to the main-thread handler, which then sends message 1 to
                // mhandler; the label shows countdown's value when the message is handled, not
                // when it was posted.
                mHandler.post(new Runnable() {
                    public void run() {
                        mhandler.obtainMessage(1).sendToTarget();
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sent once after the loop ends, so the button is reset only after countdown reaches
            // 0.
            mhandler.obtainMessage(2).sendToTarget();
        }
    }

    // 处理handler
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Re-applies the disabled grey state on every tick and shows the remaining
                    // seconds, e.g. "59" followed by the resend suffix on the first tick.
                    get_provinceCod.setClickable(false);
                    get_provinceCod.setBackgroundResource(R.color.gray);
                    get_provinceCod.setText(countdown + "秒后重新发送");
                    break;
                case 2:
                    // Re-enables the button, turns it green and restores its original label;
                    // resetting countdown to 60 lets the next successful request start a full
                    // countdown.
                    get_provinceCod.setClickable(true);
                    get_provinceCod.setBackgroundResource(R.color.green);
                    get_provinceCod.setText("获取验证码");
                    countdown = 60;
                    break;
            }
        }
    };
}
