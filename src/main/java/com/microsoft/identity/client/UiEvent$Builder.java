/*
 * Builds a telemetry Event named msal.ui_event whose msal.user_cancel property is the string false
 * unless setUserDidCancel was called before build.
 */
package com.microsoft.identity.client;

/**
 * Builder for the "msal.ui_event" telemetry event.
 */
class UiEvent$Builder extends Event.Builder {

    private String mUserDidCancel = "false";

    UiEvent$Builder() {
        super("msal.ui_event");
    }


    UiEvent$Builder setUserDidCancel() {
        this.mUserDidCancel = "true";
        return this;
    }

    @Override
    Event build() {
        Event event = new Event(this);
        event.setProperty("msal.user_cancel", mUserDidCancel);
        return event;
    }
}
