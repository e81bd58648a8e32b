package com.cyririo.CyririoMobile;

/**
 * String resource IDs. The fields are mutable statics, so treat them as constants.
 */
public abstract class R$string {
    public static int answer = 2131820579;
    public static int decline = 2131820639;
}
