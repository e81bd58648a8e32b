package com.cyririo.CyririoMobile;

/**
 * View IDs that LockScreenActivity looks up in incomingcall_activity.
 */
public abstract class R$id {
    public static int accept_call_btn = 2131361808;
    public static int caller_avatar = 2131361914;
    public static int caller_name = 2131361915;
    public static int reject_call_btn = 2131362221;
    public static int status_text = 2131362294;
}
