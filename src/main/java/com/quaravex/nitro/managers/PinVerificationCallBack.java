package com.quaravex.nitro.managers;

/**
 * Result of a PIN (one-time code) verification.
 */
public interface PinVerificationCallBack {

    void verifySuccess(String userToken, String refreshToken);

    void verifyFailed(String message);
}
