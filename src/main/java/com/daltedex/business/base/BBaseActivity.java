package com.daltedex.business.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the SDK's and the host's activities.
 */
public class BBaseActivity extends AppCompatActivity {
}
