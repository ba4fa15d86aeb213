/*
 * Runs the launch screen: once the user has accepted the agreement and is not banned, it makes
 * sure a user id exists, registering over the network on a worker thread if needed, then loads a
 * splash ad and finally opens AppActivity. A progress bar fills over about five seconds meanwhile.
 * Most ad callbacks, a watchdog thread and the no-ad fallbacks converge on startMain, which acts
 * once and holds the splash until TIME has passed since onCreate.
 */
package com.my.app.ui.activity.splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.sdk.AdUnitIdUtils;
import com.my.app.sdk.Api;
import com.my.app.sdk.GroMoreSdk;
import com.my.app.sdk.UmengSdk;
import com.my.app.ui.dialog.BannedDialog;
import com.my.app.ui.dialog.ExceptionDialog;
import com.my.app.ui.dialog.UserAgreementDialog;
import com.my.app.utils.AppLogUtils;
import com.my.app.utils.AppThreadPoolUtils;
import com.my.app.utils.SPUtil;
import com.my.common.data.CommonData;
import com.my.common.exception.MyAppException;
import com.my.common.resource.Resource;
import com.my.common.utils.StringUtils;
import com.my.common.utils.UIUtils;
import com.my.sdk.ad.AdType;
import com.my.sdk.ad.SplashAd;
import com.my.sdk.ad.listener.SplashAdListenerAdapter;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    private FrameLayout _FrameLayoutAd;
    private ProgressBar _ProgressBar;


    /**
     * Returned by loadSplash; loadAd goes straight to startMain when it is null.
     */
    private SplashAd splashAd;
    /**
     * Five seconds in ms, used as the value passed to loadSplash, as the minimum time from
     * onCreate before AppActivity opens, and, plus one second, as the watchdog delay.
     */
    private static final int TIME = 5000;
    /**
     * Written in onResume on the main thread and read by the watchdog thread, hence volatile.
     */
    private volatile boolean resume = false;
    /**
     * Set just before the ad is shown; once true, the watchdog leaves navigation to the ad's
     * callbacks.
     */
    private volatile boolean adCall = false;
    /**
     * Set by the first startMain, so the ad callbacks and the watchdog open AppActivity once.
     */
    private boolean mainStarted = false;
    private long startTime;

    /**
     * go() steps the progress from 0 to this value inclusive, 101 steps of 50 ms, about 5050 ms,
     * close to TIME.
     */
    private static final int MAX_SIZE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            //Android 8.0 上不设置屏幕方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //判断当前Activity是否是任务栈的根Activity
        boolean isTaskRoot = isTaskRoot();
        if (!isTaskRoot) {
            //如果不是根Activity 直接退出，不执行初始化
            finish();
            return;
        }
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_splash);
        _FrameLayoutAd = this.findViewById(R.id._FrameLayoutAd);
        _ProgressBar = findViewById(R.id._ProgressBar);

        if (!CommonData.getInstance().isUserAgreement()) {
            //如果没有同意过用户协议，开启弹框提示
            // SDK init and the Umeng policy grant happen only after consent, and before go().
            UserAgreementDialog.show(this, new UserAgreementDialog.Listener() {
                @Override
                public void onAgree() {
                    CommonData.getInstance().setUserAgreement(true);
                    //初始化SDK
                    MainApplication.getInstance().init3Sdk();
                    //隐私弹框同意
                    UmengSdk.getInstance().submitPolicyGrantResult(true);
                    go();
                }

                @Override
                public void onDisagree() {
                    // Declining finishes the splash and ends the process without setting the
                    // agreement flag.
                    SplashActivity.this.finish();
                    System.exit(0);
                }
            });
        } else {
            //进行广告展示操作
            go();
        }
    }

    /**
     * Called from onCreate or from onAgree; checks the ban state, starts the progress fill, then
     * registers when no user id is stored or loads the ad directly.
     */
    private void go() {
        //如果当前用户被封禁，弹框提示
        if (CommonData.getInstance().getUserState() == 1) {
            BannedDialog.show(this, "运行环境异常", new BannedDialog.Listener() {
                @Override
                public void onConfirm() {
                    SplashActivity.this.finish();
                }
            });
            return;
        }
        // The fill sleeps on a pool thread and posts each value to the main thread, so the 50 ms
        // pauses never block the UI.
        AppThreadPoolUtils.getInstance().runSubThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= MAX_SIZE; i++) {
                    final int progress = i;
                    AppThreadPoolUtils.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            _ProgressBar.setProgress(progress);
                        }
                    });
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //注册/获取用户id信息
        if (StringUtils.isNull(CommonData.getInstance().getUserId())) {
            // Registration polls and makes a network call, so it gets its own thread; on success
            // it calls loadAd from that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    registered();
                }
            }).start();
        } else {
            //如果当前用户被封禁，弹框提示
            if (CommonData.getInstance().getUserState() == 1) {
                BannedDialog.show(this, "运行环境异常", new BannedDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        SplashActivity.this.finish();
                    }
                });
                return;
            }
            //加载广告
            loadAd();
        }
    }

    /**
     * Waits for the device token and OAID, registers through Api, stores the returned id and
     * registration time, then loads the ad; errors go to showRegisterError, a ban to BannedDialog,
     * and a response without UserId just finishes the splash.
     */
    private void registered() {
        String aliyunDeviceToken = CommonData.getInstance().getAliyunDeviceToken();
        String oaid = CommonData.getInstance().getUmengOaid();
        int i = 0;
        //最多等待20秒获取设备token和oaid
        while ((StringUtils.isNull(aliyunDeviceToken) || StringUtils.isNull(oaid)) && i < 20) {
            try {
                Thread.sleep(1000);
                // Each pass asks the application to fetch both values again and rereads them from
                // CommonData.
                MainApplication.getInstance().initAliyunDeviceToken();
                MainApplication.getInstance().getUmengOaid();
                aliyunDeviceToken = CommonData.getInstance().getAliyunDeviceToken();
                oaid = CommonData.getInstance().getUmengOaid();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
        }
        // Only a missing token stops registration; an OAID still empty after the tries does not.
        if (StringUtils.isNull(aliyunDeviceToken)) {
            showRegisterError("TOKEN NULL");
            return;
        }
        // Blocking call on this worker thread; the result holds either data or an exception.
        Resource<String> resource = Api.getInstance().registered();
        MyAppException exception = resource.getException();
        if (exception != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRegisterError(exception.getMessage());
                }
            });
        } else {
            try {
                String data = resource.getData();
                JSONObject jData = new JSONObject(data);
                AppLogUtils.log(TAG, "jData:" + jData.toString());
                // A null or absent UserId ends the splash without opening AppActivity.
                if (jData.isNull("UserId")) {
                    finish();
                    return;
                }
                String userId = jData.getString("UserId");
                CommonData.getInstance().setUserId(userId);
                //设置用户状态
                int userState = jData.getInt("UserState");
                // UserState 1 marks a banned user; the state is stored only in this case and no ad
                // is loaded.
                if (userState == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonData.getInstance().setUserState(userState);
                            BannedDialog.show(SplashActivity.this, "运行环境异常", new BannedDialog.Listener() {
                                @Override
                                public void onConfirm() {
                                    SplashActivity.this.finish();
                                }
                            });
                        }
                    });
                    return;
                }
                long registerTime = jData.getLong("RegisterTime");
                // The id and time go both to SPUtil and to CommonData, and the user id also
                // becomes the device id.
                SPUtil.putAcsRequestUserID(userId);
                SPUtil.putAcsRegisterTimer(registerTime);
                CommonData.getInstance().setRegisterTime(registerTime + "");
                CommonData.getInstance().setUserId(userId);
                CommonData.getInstance().setDeviceId(userId);
                //加载广告
                loadAd();
            } catch (Exception e) {
                e.printStackTrace();
                // An answer that is not JSON or lacks a field gets the same exit or retry choice.
                showRegisterError(e.getMessage());
            }
        }
    }

    /**
     * Shows a failed registration with the choice to exit or to register again.
     */
    private void showRegisterError(String message) {
        ExceptionDialog.show(this, message, new ExceptionDialog.Listener() {
            @Override
            public void onExit() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.finish();
                    }
                });
            }

            @Override
            public void onRetry() {
                // Retry reruns all of registered() on a new thread; its poll loop is skipped when
                // both values are already present.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        registered();
                    }
                }).start();
            }
        });
    }

    /**
     * Can be called from the registration thread, so the ad work is posted to the container view,
     * which runs it on the main thread.
     */
    private void loadAd() {
        AppLogUtils.log(TAG, "loadAd");
        _FrameLayoutAd.post(new Runnable() {
            @Override
            public void run() {
                int width = UIUtils.getScreenWidth(SplashActivity.this);
                int height = UIUtils.getScreenHeight(SplashActivity.this);
                splashAd = GroMoreSdk.getInstance().loadSplash(SplashActivity.this, AdUnitIdUtils.getInstance().getAdUnitId(AdType.SPLASH, "开屏"), width, height, TIME, new SplashAdListenerAdapter() {

                    @Override
                    public void onLoadSucc() {
                        showAd();
                    }

                    // Load failure, show failure, close and timeout all hand over to startMain,
                    // whose once-only flag absorbs repeated calls.
                    @Override
                    public void onLoadFail() {
                        startMain();
                    }

                    @Override
                    public void onShowFail() {
                        startMain();

                    }

                    // Unlike the other callbacks, skip opens AppActivity at once, without
                    // startMain's wait for TIME or its mainStarted check.
                    @Override
                    public void onSkip() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(SplashActivity.this, AppActivity.class));
                                SplashActivity.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onClose() {
                        startMain();
                    }

                    @Override
                    public void onTimeout() {
                        startMain();
                    }
                });
                if (splashAd == null) {
                    startMain();
                } else {
                    //广告未展示时超时后进入主页
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits 6000 ms, then moves on only if the activity has resumed
                                // and no ad has started showing.
                                Thread.sleep(TIME + 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (resume && !adCall) {
                                startMain();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume = true;
    }

    //显示一个开屏广告
    private void showAd() {
        // A ready ad is shown on the UI thread after adCall is set; an absent or unready ad goes
        // to startMain.
        if (splashAd != null && splashAd.isReady()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adCall = true;
                    splashAd.show(_FrameLayoutAd);
                }
            });
        } else {
            startMain();
        }
    }

    /**
     * Synchronized with mainStarted, so the first caller wins and later calls return. It opens
     * AppActivity no sooner than TIME after onCreate: if the ad fails 1200 ms after startTime, a
     * pool thread sleeps 3800 ms first; at 6500 ms it opens at once.
     */
    private synchronized void startMain() {
        if (mainStarted) {
            return;
        }
        mainStarted = true;
        long time = System.currentTimeMillis() - startTime;
        if (time > TIME) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, AppActivity.class));
                    SplashActivity.this.finish();
                }
            });
        } else {
            AppThreadPoolUtils.getInstance().runSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(TIME - time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashActivity.this, AppActivity.class));
                            SplashActivity.this.finish();
                        }
                    });
                }
            });
        }
    }
}
