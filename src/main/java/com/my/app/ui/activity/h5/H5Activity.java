/*
 * Shows a web page in an activity. The title text and the URL both come from string extras on the
 * launching intent, and both are read once in onCreate.
 */
package com.my.app.ui.activity.h5;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.my.app.R;

/**
 * 网页: 标题取 "_title", 地址取 "_url"
 */
public class H5Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);

        TextView _TextViewTitle = findViewById(R.id._TextViewTitle);
        _TextViewTitle.setText(getIntent().getStringExtra("_title"));

        WebView _WebView = findViewById(R.id._WebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        _WebView.setWebViewClient(new WebViewClient());
        _WebView.loadUrl(getIntent().getStringExtra("_url"));
    }
}
