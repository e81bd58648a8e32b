package com.cyririo.CyririoMobile;

/**
 * Raw resource ID. The field is a mutable static, so treat it as a constant.
 */
public abstract class R$raw {
    public static int call_start_short = 2131755010;
}
