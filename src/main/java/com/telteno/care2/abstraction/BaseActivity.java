package com.telteno.care2.abstraction;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the activities that host no page fragments.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
