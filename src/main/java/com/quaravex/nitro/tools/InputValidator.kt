/*
 * Checks phone numbers against Android's Patterns.PHONE and checks PINs by length alone, 4 to 6
 * characters inclusive.
 */
package com.quaravex.nitro.tools

import android.util.Patterns

class InputValidator {

    fun isValidPhoneNumberFormat(phoneNumber: String): Boolean {
        return Patterns.PHONE.matcher(phoneNumber).matches()
    }

    fun isValidPinFormant(pin: String): Boolean {
        return pin.length in 4..6
    }
}
