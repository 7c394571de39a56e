/*
 * Declares an activity that adds nothing to what ActionBarActivity provides.
 */
package cari.com.my;

import android.support.v7.app.ActionBarActivity;

public class TopicActivity extends ActionBarActivity {

}
