// Stand-in for com.ace.gshell.AceApplication (the outside protection shell's Application; not available here).
// A plain Application.
package com.ace.gshell;

import android.app.Application;

public class AceApplication extends Application {
}
