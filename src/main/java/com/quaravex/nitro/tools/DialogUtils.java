package com.quaravex.nitro.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.quaravex.nitro.LifecycleReportingDialog;
import com.quaravex.nitro.R;
import com.quaravex.nitro.event.DialogListButtonClickedEvent;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.UserManager;

/**
 * Builds and shows the app's standard dialogs: alerts with translated texts, loading dialogs and
 * the dialog that hosts a web flow.
 */
public final class DialogUtils {

    public static final int DIALOG_STYLE = R.style.AppTheme_AlertDialog_Custom;

    /**
     * Title (none when the id is not positive), message and one button, all translated. The
     * button closes the dialog after calling the listener, if any.
     */
    public static AlertDialog getAlertDialog(Context context, int titleResId, int messageResId, int buttonResId) {
        return getAlertDialog(context, titleResId, messageResId, buttonResId, true, null);
    }

    public static void showAlertDialog(Activity activity, int titleResId, int messageResId) {
        showAlertDialog(activity, titleResId, messageResId, true, null);
    }

    public static void showAlertDialog(Activity activity, int titleResId, int messageResId, boolean cancelable,
                                       DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) return;
        getAlertDialog(activity, titleResId, messageResId, R.string.positive_button_text, cancelable, listener).show();
    }

    private static AlertDialog getAlertDialog(Context context, int titleResId, int messageResId, int buttonResId,
                                              boolean cancelable, DialogInterface.OnClickListener listener) {
        LocalizationManager localization = LocalizationManager.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, DIALOG_STYLE))
                .setMessage(localization.getTranslatedStringById(messageResId))
                .setPositiveButton(localization.getTranslatedStringById(buttonResId), listener)
                .setCancelable(cancelable);
        if (titleResId > 0) {
            builder.setTitle(localization.getTranslatedStringById(titleResId));
        }
        return builder.create();
    }

    /**
     * An indeterminate progress dialog with the given message; not shown yet.
     */
    public static Dialog getLoadingDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    public static Dialog showLoadingDialog(Context context, String message, boolean cancelable) {
        Dialog dialog = getLoadingDialog(context, message, cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Shows the dialog unless the activity is gone or finishing. With fullSize the window then
     * fills the screen (web content); otherwise it keeps the size the caller gave it.
     */
    public static void showDialog(Dialog dialog, Activity activity, boolean fullSize) {
        if (dialog == null || activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        dialog.show();
        Window window = dialog.getWindow();
        if (fullSize && window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The dialog that hosts a RenderableWebView; the caller sets its content.
     */
    public static Dialog createWebViewDialog(Context context) {
        return new LifecycleReportingDialog(context, R.style.WebDialog);
    }

    /**
     * As createWebViewDialog(context); cancelling the dialog reports a cancelled login.
     */
    public static Dialog createWebViewDialog(Context context, UserManager.LoginCallback callback) {
        Dialog dialog = createWebViewDialog(context);
        if (callback != null) {
            dialog.setOnCancelListener(d -> callback.onLoginFailed(UserManager.LoginCallback.LOGIN_CANCELED));
        }
        return dialog;
    }

    /**
     * Button type of a DialogInterface button id; NONE for links and other clicks.
     */
    public static DialogListButtonClickedEvent.ButtonType getButtonType(int button) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                return DialogListButtonClickedEvent.ButtonType.POSITIVE;
            case DialogInterface.BUTTON_NEGATIVE:
                return DialogListButtonClickedEvent.ButtonType.NEGATIVE;
            case DialogInterface.BUTTON_NEUTRAL:
                return DialogListButtonClickedEvent.ButtonType.NEUTRAL;
            default:
                return DialogListButtonClickedEvent.ButtonType.NONE;
        }
    }

    /**
     * The activity the dialog was built on, found through its context wrappers; null if none.
     */
    public static Activity getAssociatedActivity(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
