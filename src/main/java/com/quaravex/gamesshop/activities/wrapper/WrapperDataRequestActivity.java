/*
 * Guards a data request from another app. It shows a signing-in dialog and accepts the caller only
 * when one of its signing certificates matches this app's certificate or a fingerprint in
 * SignatureHashes.ALLOWED_SHA256. An accepted caller triggers the subscription API call. A
 * rejected or unresolvable caller is finished at once with RESULT_CANCELED. finishWithResult is
 * the exit that dismisses the dialog and returns the result, and it relies on onCreate having
 * created loadingDialog.
 */
package com.quaravex.gamesshop.activities.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.infomedia.humley.orangejuegos.R;

import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.gamesshop.managers.GamesUserManager;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.Utils;

import app.api.callbacks.AutoLoginRetryCallback;
import player.SignatureHashes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class WrapperDataRequestActivity extends AppCompatActivity {

    /**
     * Equals Activity.RESULT_CANCELED, so the default outcome reads as a cancellation to the
     * caller.
     */
    public static final int DEFAULT_REQUEST_CODE = Activity.RESULT_CANCELED;
    public Dialog loadingDialog;

    /**
     * Extras are filled only for RESULT_OK with a non-null result: the access token stored in
     * GamesSettingsManager goes under "result" and result.toString() under "extraData". Any other
     * case returns an Intent with no extras.
     */
    public final void finishWithResult(int resultCode, Object result) {
        // Return access token if we could get it
        Intent returnIntent = new Intent();
        if(resultCode == Activity.RESULT_OK && result != null) {
            returnIntent.putExtra("result", GamesSettingsManager.getInstance().accessToken.value());
            returnIntent.putExtra("extraData", result.toString());
        }

        // loadingDialog is assigned in onCreate, so this method must not run before onCreate.
        loadingDialog.dismiss();
        setResult(resultCode, returnIntent);
        finish();
    }

    /**
     * Asks the "lcm" API for the method and content types that GamesUserManager reports, in the
     * current app locale. The AutoLoginRetryCallback receives this activity and the retried flag,
     * and the call from onCreate passes false.
     */
    public final void requestSubscriptionCall(boolean retried) {
        String subscriptionCallMethodName = GamesUserManager.getInstance().getSubscriptionCallMethodName();
        List<String> subscriptionCallContentTypes = GamesUserManager.getInstance().getSubscriptionCallContentTypes();
        APIManager.getInstance().performCall("lcm",
                subscriptionCallMethodName,
                new AutoLoginRetryCallback(this, retried),
                subscriptionCallContentTypes,
                NitroApplication.getInstance().getSettingsManager().getLocale().toString());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = DialogUtils.getLoadingDialog(this,
                LocalizationManager.getInstance().getTranslatedStringById(R.string.signing_in_dialog_message),
                false);

        loadingDialog.show();

        // getCallingPackage is only set when this activity was started for a result, so the check
        // below runs only for such launches.
        if(getCallingPackage() != null) {
            try {
                String caller = getCallingPackage();
                // An empty caller name yields null signatures, which skips the loop and falls
                // through to the cancelled result.
                Signature[] signatures =
                        (TextUtils.isEmpty(caller))
                                ? null
                                : getPackageManager().getPackageInfo(caller,
                                        PackageManager.GET_SIGNATURES).signatures;
                if(signatures != null && signatures.length != 0) {
                    HashSet<String> allowedSignatures = new HashSet<>(Arrays.asList(SignatureHashes.ALLOWED_SHA256));

                    for (Signature signature : signatures) {
                        String sha256 = Utils.getCertificateSHA256Fingerprint(signature);
                        String currentAppSha = Utils.getCertificateSHA256Fingerprint(this);

                        // the caller is accepted when its certificate matches this app's or one of the allowed SHA-256 fingerprints
                        if (Objects.equals(currentAppSha, sha256)
                                || allowedSignatures.contains(sha256)){

                            this.requestSubscriptionCall(false);

                            // Returning here leaves the activity open with the dialog showing
                            // while the subscription call runs; only a matching caller gets here.
                            return;  // no need to continue
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A caller package that cannot be found is logged and then treated as rejected by
                // the finish below.
                e.printStackTrace();
            }

            // Return cancelled result if what we got didn't fit the criteria
            finishWithResult(DEFAULT_REQUEST_CODE, null);

        }
    }
}
