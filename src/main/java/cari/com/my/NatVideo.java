/*
 * Empty support-library Fragment with no views or behaviour of its own.
 */
package cari.com.my;

import android.support.v4.app.Fragment;

public class NatVideo extends Fragment {
}
