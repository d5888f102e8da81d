package com.thread.TURBO.login

import android.telephony.PhoneNumberUtils
import java.util.Locale

/**
 * A phone number as the country of its ISO name (e.g. "US") writes it, through the phone number
 * rules Android carries.
 */
class PhoneNumberFormatter {
    companion object {
        /** The number formatted for the country; digits that make no number there stay as they are. */
        fun format(digits: String, iso: String): String =
            PhoneNumberUtils.formatNumber(digits, iso.uppercase(Locale.ROOT)) ?: digits

        /** Whether the number is a valid one in the country. */
        fun isValid(number: String, iso: String): Boolean =
            PhoneNumberUtils.formatNumberToE164(number, iso.uppercase(Locale.ROOT)) != null
    }
}
