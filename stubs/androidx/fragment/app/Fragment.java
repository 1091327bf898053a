/*
 * Stand-in for androidx.fragment's Fragment (served only as an AAR): only what LoginManager needs
 * to start the sign-in screen from a fragment. With no FragmentManager here, the host calls
 * onAttach itself; the result then reaches the host Activity's onActivityResult.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** A part of an Activity's screen, tied to the Activity it is attached to. */
public class Fragment {
    private Activity host;

    public void onAttach(Context context) {
        host = context instanceof Activity ? (Activity) context : null;
    }

    /** The Activity this fragment is attached to, or null. */
    public final Activity getActivity() {
        return host;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        host.startActivityForResult(intent, requestCode);
    }
}
