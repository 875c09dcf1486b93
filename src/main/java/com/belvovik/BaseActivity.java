package com.belvovik;

import android.support.v7.app.AppCompatActivity;

/** The activity that MainActivity and the discover screens extend. */
public class BaseActivity extends AppCompatActivity {
}
