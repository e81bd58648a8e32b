/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.cyririo.CyririoMobile;

public abstract class IncomingCallActivity$$ExternalSyntheticApiModelOutline0 {}
