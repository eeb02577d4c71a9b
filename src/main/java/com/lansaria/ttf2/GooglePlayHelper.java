/*
 * Holds a public key string as one shared constant.
 */
package com.lansaria.ttf2;

public class GooglePlayHelper {
    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

}
