/*
 * Activity built in code, with no layout resource: one line of text and two buttons with the
 * framework ids button1 and button2. The first passes answer 1 to
 * TelvaToUnityWrapper.UserAgreementAgree, starts the package's launch intent and finishes. The
 * second passes 0 and only finishes. The tests check that isUserAgreement reads true after 1 and
 * false after 0.
 */
package com.telvato.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvato.wrapper.TelvaToUnityWrapper;

/**
 * 用户协议: 同意后重新启动游戏, 不同意则关闭
 */
public class UserAgreement extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户协议");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("请阅读并同意用户协议和隐私政策后开始游戏。");
        layout.addView(text);
        layout.addView(button(android.R.id.button1, "同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelvaToUnityWrapper.UserAgreementAgree(UserAgreement.this, 1);
                // getLaunchIntentForPackage resolves the package's MAIN/LAUNCHER activity. The
                // test registers such a filter for GameActivity so that this call resolves.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
                finish();
            }
        }));
        layout.addView(button(android.R.id.button2, "不同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelvaToUnityWrapper.UserAgreementAgree(UserAgreement.this, 0);
                finish();
            }
        }));
        setContentView(layout);
    }

    /**
     * Fixed ids let callers and tests find each button with findViewById.
     */
    private Button button(int id, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
