// Stand-in for the Pushe push-notification SDK (co.ronash.pushe), which no registry serves.
// The push service is not rebuilt: initialize does nothing, so the screens that call it can run.
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    public static void initialize(Context context, boolean showGooglePlayDialog) {
    }
}
