/*
 * Caches ticket login data in memory and in the "ticketInfo" preferences: the VPN address, the
 * ticket code and an enable flag, with the code stored encrypted through VpnCommon. saveTicketInfo
 * pulls fresh values from GarsadexAuthForward and the global_url setting. init loads the stored
 * values back, and ticketAuthAvailable runs init lazily before it decides whether ticket login can
 * be tried. clearTicketInfo wipes memory and preferences. mInited controls when preferences are
 * read: after a save in memory they are not read again until a clear.
 */
package com.garsadex.ssl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.service.setting.SettingManager;

public class TicketAuthManager {

    public static final String TAG = "TicketAuthManager";

    public static final String TICKET_SP_NAME = "ticketInfo";
    public static final String TICKET_VPN_ADDRESS = "ticketVpnAddress";
    public static final String TICKET_CODE = "ticketCode";
    public static final String CIPHER_SUITE = "sslCipherSuite";
    public static final String GM_VERSION = "gmVersion";
    public static final String SSL_ALGOR = "sslALgor";
    public static final String TICKET_ENABLE = "ticketEnable";

    /**
     * init and ticketAuthAvailable store the application context, and saveTicketInfo may fall back
     * to GarsadexAuthForward's context.
     */
    public Context mContext = null;
    /**
     * Set by init or saveTicketInfo; ticketAuthAvailable reads preferences only while this is
     * false.
     */
    public boolean mInited = false;
    public String mVpnAddress = null;
    public String mTicketCode = null;
    public boolean mTicketEnable = false;

    private TicketAuthManager() {
    }

    public static TicketAuthManager getInstance() {
        return SingletonHodler.INSTANCE;
    }

    public void clearTicketInfo() {
        mInited = false;
        mTicketEnable = false;
        mVpnAddress = null;
        mTicketCode = null;

        // Without a context only memory is reset; commit writes synchronously, unlike the apply
        // used when saving.
        if (mContext != null) {
            mContext.getSharedPreferences(TICKET_SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    public String getmTicketCode() {
        return mTicketCode;
    }

    public String getmVpnAddress() {
        return mVpnAddress;
    }

    public void init(Context context) {
        mInited = true;
        mContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TICKET_SP_NAME, Context.MODE_PRIVATE);
        // Missing keys give "" and false, so with nothing stored ticketAuthAvailable returns
        // false.
        mVpnAddress = sharedPreferences.getString(TICKET_VPN_ADDRESS, "");
        mTicketEnable = sharedPreferences.getBoolean(TICKET_ENABLE, false);

        String encryptedCode = sharedPreferences.getString(TICKET_CODE, "");
        // With no stored code, mTicketCode keeps its current value, which is null after a clear.
        if (!TextUtils.isEmpty(encryptedCode)) {
            mTicketCode = VpnCommon.decryptInfo(encryptedCode, mContext);
        }
    }

    public boolean ismTicketEnable() {
        return mTicketEnable;
    }

    /**
     * Memory is always updated. Preferences are written only when persistent is true and a context
     * can be found, either the saved one or GarsadexAuthForward's. apply writes asynchronously.
     */
    public void saveTicketInfo(boolean persistent) {
        Log.info(TAG, "save ticket info");

        mTicketCode = GarsadexAuthForward.getInstance().getTicketInfo("auth.ticket.key");
        String enableString = GarsadexAuthForward.getInstance().getTicketInfo("auth.ticketEnable.key");

        SettingManager manager = SettingManager.getInstance();
        // The address saved is the user's input URL from global_url, not the selected line's
        // address.
        mVpnAddress = (String) manager.getGlobalValue("global_url");
        // Only the exact string "1" enables ticket auth; null or any other value leaves it
        // disabled.
        mTicketEnable = "1".equals(enableString);
        mInited = true;

        if (persistent) {
            if (mContext == null) {
                mContext = GarsadexAuthForward.getInstance().getContext();
            }

            if (mContext != null) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(TICKET_SP_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // The code is stored in the encrypted form that init passes to decryptInfo.
                String encryptInfo = VpnCommon.encryptInfo(mTicketCode, mContext);
                editor.putString(TICKET_VPN_ADDRESS, mVpnAddress);
                editor.putBoolean(TICKET_ENABLE, mTicketEnable);
                editor.putString(TICKET_CODE, encryptInfo);
                editor.apply();
            }
        }
    }

    /**
     * Loads from preferences on the first call unless ticket info was already saved in memory.
     * Returns true only when an address and a ticket
     * code are present and the enable flag is set.
     */
    public boolean ticketAuthAvailable(Context context) {
        // On the first call, preferences are loaded. After a save made without a context, the
        // caller's application context is adopted instead.
        if (!mInited) {
            init(context);
        } else if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        if (TextUtils.isEmpty(mVpnAddress)) {
            Log.error(TAG, "VpnAddress is empty");
            return false;
        }

        if (TextUtils.isEmpty(mTicketCode)) {
            Log.error(TAG, "mTicketCode is empty");
            return false;
        }

        // For example, an address and code both present with the enable flag false still returns
        // false.
        return mTicketEnable;
    }

    public static class SingletonHodler {

        public static final TicketAuthManager INSTANCE = new TicketAuthManager();
    }

}
