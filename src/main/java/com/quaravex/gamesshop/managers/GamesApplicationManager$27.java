/*
 * Drives the newsletter signup popup. On the positive button it checks the typed email and shows
 * an inline error on the text field for an empty or malformed address. Otherwise it shows a
 * loading dialog and sends a sendNewsletter call through the games gateway to the URL taken from
 * client config. The response always closes the loading dialog and notifies the click callback.
 * Success also closes the popup and shows a snackbar with the address, while any other status
 * shows an already-registered error on the field. The negative button only closes the popup.
 */
package com.quaravex.gamesshop.managers;

import android.app.Dialog;
import android.content.Context;
import android.util.Patterns;

import co.uk.infomedia.humley.orangejuegos.R;

import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

class GamesApplicationManager$27 implements UserManager.PopupClickCallback {
    public final Context context;
    public final Library.ClickCallback clickCallback;
    public final GamesApplicationManager manager;

    public GamesApplicationManager$27(GamesApplicationManager gamesApplicationManager, Context context, Library.ClickCallback clickCallback) {
        this.manager = gamesApplicationManager;
        this.context = context;
        this.clickCallback = clickCallback;
    }

    @Override // com.quaravex.nitro.managers.UserManager.PopupClickCallback
    public void onPositiveButtonClick(NitroDialog nitroDialog) {
        TextInputLayout textInputLayout = nitroDialog.getTextInputLayout();
        String obj = textInputLayout.getEditText().getText().toString();
        // The raw text is checked without trimming, so a value made only of spaces is not empty.
        // It falls through to the pattern check, which rejects it.
        if (obj.isEmpty()) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(ExtensionsKt.localize(R.string.newsLetter_empty_mail_warning));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(obj).matches()) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(ExtensionsKt.localize(R.string.newsLetter_wrong_mail_warning));
        } else {
            HashMap hashMap = new HashMap();
            hashMap.put("address", obj);
            hashMap.put("msisdn", "");
            hashMap.put("name", "John Do");
            hashMap.put("consent", "yes");
            HashMap hashMap2 = new HashMap();
            hashMap2.put("sourceDescription", "Games_app");
            // The extra parameters travel as a nested map under the extraParams key.
            hashMap.put("extraParams", hashMap2);
            Dialog loadingDialog = DialogUtils.getLoadingDialog(this.context, ExtensionsKt.localize(R.string.loading), false);
            loadingDialog.show();
            Library.ClickCallback clickCallback = this.clickCallback;
            APIManager.getInstance().performCall("gatewayGames", "sendNewsletter", (call, params, response, error, statusCode) -> {
                loadingDialog.dismiss();
                Utils.notifyClickCallback(clickCallback);
                // Any non-success status, not only a duplicate registration, gets the
                // already-registered message, and the popup stays open for another try.
                if (HttpStatusUtils.isSuccessStatus(statusCode)) {
                    nitroDialog.dismiss();
                    Utils.showNonDismissibleSnackBarWithCloseAction(String.format(ExtensionsKt.localize(R.string.newsLetter_success_message), obj));
                    return;
                }
                textInputLayout.setErrorEnabled(true);
                textInputLayout.setError(ExtensionsKt.localize(R.string.newsLetter_already_registered_warning));
            }, hashMap, SettingsManager.getInstance().getValueFromClientConfig("newsletterUrl"));
        }
    }

    @Override // com.quaravex.nitro.managers.UserManager.PopupClickCallback
    public void onNegativeButtonClick(NitroDialog nitroDialog) {
        nitroDialog.dismiss();
    }
}
