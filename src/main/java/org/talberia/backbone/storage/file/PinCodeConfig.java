/*
 * PIN settings that PinCodeActivity and StorageAccess read: the Type gives the keyboard class, the
 * show or hide variation and a pattern of allowed characters, the length caps the entry and starts
 * the check once reached, and the auto-lock time in milliseconds is compared with the elapsed real
 * time since the last pause.
 */
package org.talberia.backbone.storage.file;

import android.text.InputFilter;
import android.text.InputType;

/** How the PIN looks (type and length) and after how long without use the data locks again. */
public class PinCodeConfig {

    public enum Type {
        Numeric(InputType.TYPE_CLASS_NUMBER, InputType.TYPE_NUMBER_VARIATION_NORMAL,
                InputType.TYPE_NUMBER_VARIATION_PASSWORD, "[0-9]*"),
        AlphaNumeric(InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_PASSWORD, "[a-zA-Z0-9]*");

        private final int inputType;
        private final int visibleVariation;
        private final int hiddenVariation;
        private final String allowed;

        Type(int inputType, int visibleVariation, int hiddenVariation, String allowed) {
            this.inputType = inputType;
            this.visibleVariation = visibleVariation;
            this.hiddenVariation = hiddenVariation;
            this.allowed = allowed;
        }

        public int getInputType() {
            return inputType;
        }

        /**
         * true gives the variation that shows the characters, false the one that masks them;
         * PinCodeActivity ORs the result with getInputType and passes false.
         */
        public int getVisibleVariationType(boolean visible) {
            return visible ? visibleVariation : hiddenVariation;
        }

        /** Drops typed characters that the type does not allow. */
        public InputFilter getInputFilter() {
            // Only the inserted text is matched: returning null keeps it and "" drops it whole, so
            // pasting "4a" into a Numeric field inserts nothing, while a deletion inserts an empty
            // string, which the "*" patterns accept.
            return (source, start, end, dest, dstart, dend) ->
                    source.subSequence(start, end).toString().matches(allowed) ? null : "";
        }
    }

    private final Type pinType;
    private final int pinLength;
    /**
     * Not final, as setPinAutoLockTime can change it; StorageAccess starts with 5 * 60 * 1000 =
     * 300000 ms.
     */
    private long pinAutoLockTime;

    public PinCodeConfig(Type pinType, int pinLength, long pinAutoLockTime) {
        this.pinType = pinType;
        this.pinLength = pinLength;
        this.pinAutoLockTime = pinAutoLockTime;
    }

    public Type getPinType() {
        return pinType;
    }

    public int getPinLength() {
        return pinLength;
    }

    public long getPinAutoLockTime() {
        return pinAutoLockTime;
    }

    public void setPinAutoLockTime(long pinAutoLockTime) {
        this.pinAutoLockTime = pinAutoLockTime;
    }
}
