// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine view; not available here).
// Only the members the project calls. UnitySendMessage prints each call and keeps it in MESSAGES for tests.
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Every UnitySendMessage call as {obj, method, arg}, in call order. */
    public static final List<String[]> MESSAGES = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    /**
     * Unity would call the named GameObject's method; this stub only records and prints.
     */
    public static void UnitySendMessage(String obj, String method, String arg) {
        MESSAGES.add(new String[]{obj, method, arg});
        System.out.println("UnitySendMessage " + obj + " " + method + " " + arg);
    }
}
