/*
 * Holds two fixed string constants, registrationComplete and sentTokenToServer, as shared names.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
