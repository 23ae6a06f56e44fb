package com.garsadex.ssl.service.line;

import android.os.Handler;

import com.garsadex.ssl.common.ErrorCode;

/**
 * Stand-in for the VPN SDK's line selector. No VPN gateway can be reached, so every selection
 * reports failure (on the given handler, if any) and there is nothing to cancel.
 */
public class LineSelectManager {

    private static final LineSelectManager INSTANCE = new LineSelectManager();

    public static LineSelectManager getInstance() {
        return INSTANCE;
    }

    public void doCancelLineTask(LineSelectionTask.TaskType type) {
    }

    public void doLineSelectTask(String url, LineSelectionTask.TaskType type,
                                 final SelectLineCallback callback, Handler handler) {
        Runnable fail = new Runnable() {
            @Override
            public void run() {
                callback.onSelectLineFailed(ErrorCode.SF_ERROR_SELECT_LINE_FAILED.value());
            }
        };
        if (handler != null) {
            handler.post(fail);
        } else {
            fail.run();
        }
    }
}
