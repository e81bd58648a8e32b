package com.cyririo.CyririoMobile;

/**
 * Mipmap resource ID. The field is a mutable static, so treat it as a constant.
 */
public abstract class R$mipmap {
    public static int ic_launcher = 2131623936;
}
