/*
 * Stand-in for the on-device IDE's logcat bridge (adrt.ADRTLogCatReader), which no package
 * registry serves. Both activities call onContext at their start; the bridge would forward the
 * app's log to the IDE package named. Here there is no such IDE, so the call does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String idePackage) {
    }
}
