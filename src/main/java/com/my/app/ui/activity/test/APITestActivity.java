/*
 * A debug screen with two buttons that trigger setup and registration calls by hand and report
 * results only to the log. Register calls Api.registered() on a new thread and logs either the
 * returned Resource's exception or its data. The other button runs MainApplication's init3Sdk and
 * initAliyunDeviceToken directly on the UI thread.
 */
package com.my.app.ui.activity.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.sdk.Api;
import com.my.common.exception.MyAppException;
import com.my.common.resource.Resource;

public class APITestActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "APITestActivity";

    private Button _ButtonRegister;
    private Button _ButtonInit3Sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_api);

        initView();
    }

    private void initView() {
        _ButtonRegister = findViewById(R.id._ButtonRegister);
        _ButtonInit3Sdk = findViewById(R.id._ButtonInit3Sdk);

        _ButtonRegister.setOnClickListener(this);
        _ButtonInit3Sdk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id._ButtonRegister) {
            // registered() hands back its Resource directly rather than through a callback, so it
            // runs on a fresh thread; each tap starts another one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Resource<String> resource = Api.getInstance().registered();
                    MyAppException exception = resource.getException();
                    // A non-null exception means failure, and the data is not read in that case;
                    // both outcomes are logged at error level.
                    if (exception != null) {
                        Log.e(TAG, "run exception : " + exception.toString());
                        return;
                    }
                    Log.e(TAG, "run data : " + resource.getData());
                }
            }).start();
        } else if (id == R.id._ButtonInit3Sdk) {
            // Both run synchronously, in this order, on the main thread, and repeated taps call
            // them again.
            MainApplication.getInstance().init3Sdk();
            MainApplication.getInstance().initAliyunDeviceToken();
        }
    }
}
