package com.cyririo.CyririoMobile;

/**
 * Layout resource ID that LockScreenActivity passes to setContentView.
 */
public abstract class R$layout {
    public static int incomingcall_activity = 2131558463;
}
