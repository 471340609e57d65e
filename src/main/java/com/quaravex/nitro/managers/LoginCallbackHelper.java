/*
 * Static bodies for login failure and success; the LoginCallback argument is accepted but not
 * used. Success stores the tokens, shows a snack bar and writes a log entry, while failure shows a
 * warning in one case only.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

/**
 * Static bodies for UserManager.LoginCallback's handling of a failed and a
 * successful login.
 */
public final class LoginCallbackHelper {

    public static void onLoginFailed(UserManager.LoginCallback callback, String result) {
        // Falls back to AUTO when the client config has no authMode.
        String authMode = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("authMode", "AUTO");
        // The warning appears only when auth is SILENT, the result is USER_NOT_RECOGNIZED and a
        // current activity exists; every other failure passes silently.
        if("SILENT".equals(authMode) && "USER_NOT_RECOGNIZED".equals(result)
                && NitroApplication.getCurrentActivity() != null) {
            Utils.showSnackBarMessage(NitroApplication.getCurrentActivity().findViewById(android.R.id.content),
                    LocalizationManager.getInstance().getTranslatedStringById(R.string.login_failed_user_not_recognized),
                    R.color.top_snack_bar_warning);
        }
    }

    public static void onLoginSucceeded(UserManager.LoginCallback callback, String userToken, String refreshToken) {
        // The tokens are stored before any UI work, so they are saved even when no activity is
        // available for the snack bar.
        NitroApplication.getInstance().getSettingsManager().updateAuthorizationTokens(userToken, refreshToken);

        if (NitroApplication.getCurrentActivity() != null){
            Utils.showSnackBarMessage(NitroApplication.getCurrentActivity().findViewById(android.R.id.content),
                    LocalizationManager.getInstance().getTranslatedStringById(R.string.login_success),
                    R.color.top_snack_bar_success);
        }
        // The tokens themselves are not written to the log.
        Object[] logDataArray = new Object[]{};
        LoggerManager.debug("Login Succeeded", logDataArray);
    }
}
