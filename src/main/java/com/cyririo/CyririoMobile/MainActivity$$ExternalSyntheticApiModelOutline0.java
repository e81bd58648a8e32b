/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.cyririo.CyririoMobile;

public abstract class MainActivity$$ExternalSyntheticApiModelOutline0 {}
