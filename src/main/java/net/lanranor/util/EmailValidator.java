package net.lanranor.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    /**
     * True only for a malformed address. An empty one is not invalid: whether it may be empty is
     * the required-field rule's matter.
     */
    public static boolean isInvalid(String email) {
        return !TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
