// Stand-in for ByteDance RangersAppLog's com.bytedance.applog.game.GameReportHelper (not served by any registry here).
// Sends nothing; records each event's arguments in public static lists for tests and prints them.
package com.bytedance.applog.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameReportHelper {
    /** {method, isSuccess} per onEventRegister call. */
    public static final List<Object[]> REGISTER_EVENTS = Collections.synchronizedList(new ArrayList<Object[]>());
    /** {type, name, id, num, channel, currency, isSuccess, amount} per onEventPurchase call. */
    public static final List<Object[]> PURCHASE_EVENTS = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void onEventRegister(String method, boolean isSuccess) {
        REGISTER_EVENTS.add(new Object[]{method, isSuccess});
        System.out.println("AppLog register " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        PURCHASE_EVENTS.add(new Object[]{type, name, id, num, channel, currency, isSuccess, amount});
        System.out.println("AppLog purchase " + type + " " + name + " " + id + " x" + num + " " + channel + " " + amount + " " + currency + " " + isSuccess);
    }
}
