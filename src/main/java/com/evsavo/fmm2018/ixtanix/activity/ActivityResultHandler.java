/*
 * Callback that ActivityBaseAndroid offers activity results; returning true stops its search among
 * general handlers.
 */
package com.evsavo.fmm2018.ixtanix.activity;

import android.content.Intent;

public interface ActivityResultHandler {
    public boolean handleResult(int request_code, int result, Intent data);
}
