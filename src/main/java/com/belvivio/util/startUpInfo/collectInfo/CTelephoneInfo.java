package com.belvivio.util.startUpInfo.collectInfo;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * 描述：读取双卡手机两个卡槽的IMEI、运营商编号（MCC+MNC）和SIM卡状态
 */
public class CTelephoneInfo {
    private static CTelephoneInfo instance;
    private final Context context;
    private int slotCount;
    private final String[] imei = new String[2];
    /**
     * IMEIs start null and operators empty. The getters return these before loadSimInfo and for a
     * missing slot.
     */
    private final String[] operator = {"", ""};
    private final boolean[] ready = new boolean[2];

    private CTelephoneInfo(Context context) {
        // Keeps the application context so the singleton does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is used, and later contexts are ignored.
     */
    public static synchronized CTelephoneInfo getInstance(Context context) {
        if (instance == null) {
            instance = new CTelephoneInfo(context);
        }
        return instance;
    }

    public void loadSimInfo() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        slotCount = tm.getPhoneCount();
        // At most two slots are read, even if the phone reports more.
        for (int slot = 0; slot < 2 && slot < slotCount; slot++) {
            ready[slot] = tm.getSimState(slot) == TelephonyManager.SIM_STATE_READY;
            try {
                // Without the needed permission, this slot's IMEI is left null.
                imei[slot] = tm.getImei(slot);
            } catch (SecurityException e) {
                imei[slot] = null;
            }
            try {
                SubscriptionInfo info = sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
                // The MCC+MNC of the slot's active subscription, or empty when the slot has none.
                operator[slot] = info == null ? "" : tm.createForSubscriptionId(info.getSubscriptionId()).getSimOperator();
            } catch (SecurityException e) {
                operator[slot] = "";
            }
        }
    }

    /**
     * False until loadSimInfo has run.
     */
    public boolean isDualSim() { return slotCount > 1; }

    public String getImeiSim1() { return imei[0]; }

    public String getImeiSim2() { return imei[1]; }

    public String getOperatorSim1() { return operator[0]; }

    public String getOperatorSim2() { return operator[1]; }

    public boolean isSim1Ready() { return ready[0]; }

    public boolean isSim2Ready() { return ready[1]; }
}
