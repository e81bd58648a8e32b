package com.cyririo.CyririoMobile;

/**
 * Drawable resource IDs. bg_circle is the avatar error image on the call screen.
 */
public abstract class R$drawable {
    public static int bg_circle = 2131231240;
    public static int ic_notification = 2131231371;
}
