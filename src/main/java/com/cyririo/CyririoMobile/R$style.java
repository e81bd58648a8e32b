package com.cyririo.CyririoMobile;

/**
 * Theme ID that MainActivity applies before calling super.onCreate.
 */
public abstract class R$style {
    public static int AppTheme = 2131886090;
}
