package com.comscore.instrumentation;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for comScore's instrumented activity: a plain FragmentActivity that measures nothing.
 */
public class InstrumentedFragmentActivity extends FragmentActivity {
}
