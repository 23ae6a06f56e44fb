package com.garsadex.ssl.service.line;

/**
 * Stand-in for the VPN SDK's line-selection callback.
 */
public interface SelectLineCallback {
    void onSelectLineFailed(int failedCode);

    void onSelectLineSuccess(LineResult lineResult, boolean lineChanged);
}
