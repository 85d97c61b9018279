/*
 * Shows the splash layout and starts AppActions.performLogin. Its done callback opens MainActivity
 * and finishes the splash, so Back never returns to it, and a failed login moves on just the same.
 */
package com.wellelio.mittkorkort;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import actions.AppActions;

/**
 * The launcher. It logs the user in with the backend (a new install registers first), then
 * opens the main screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppActions.getInstance().performLogin(this, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
