/*
 * Shows a configurable alert dialog whose title, image, HTML sections, buttons, voucher input and
 * footer rows are filled by setters after setView binds the inflated layout. Button taps, web view
 * link clicks and list-popup events all end in the NitroDialogDelegate, usually with the footer
 * actions gathered by handleClick. Footer rows are HashMap entries in mFooters, shown by
 * FooterRecycleViewAdapter, and checkbox or switch changes write back into those same maps, so a
 * later click reads the current state. EventBus delivers can-execute and list-button events only
 * between onStart and onStop, and cancel, dismiss or list actions report the outcome to the
 * ActionCallback and ApplicationManager.
 */
package com.quaravex.nitro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.event.DialogListButtonClickedEvent;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicSwitch;
import com.quaravex.nitro.templates.DynamicViewContainer;
import com.quaravex.nitro.templates.RenderableRecyclerView;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NitroDialog extends LifecycleReportingAlertDialog implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Extra button codes for web view clicks; they sit below DialogInterface's own -1, -2 and -3
     * so the delegate can tell them apart.
     */
    public static final int BUTTON_LINK = -100;
    public static final int BUTTON_UNKNOWN = -101;

    /**
     * Keys read from, and in some cases written back to, each footer map in mFooters.
     */
    private static final String FOOTER_CLICK_URL = "clickUrl";
    private static final String HORIZONTAL_ORIENTATION = "horizontal";
    private static final String FOOTER_WARNING = "warning";
    public static final String FOOTER_WARNING_SHOWN = "warningShown";
    public static final String FOOTER_SHOW_WARNING = "showWarning";
    private static final String FOOTER_SHOW_TOGGLE_SWITCH = "showToggleSwitch";
    private static final String FOOTER_SHOW_CHECKBOX = "showCheckbox";

    public static final String FOOTER_CONTENT_TYPE = "type";
    public static final String FOOTER_TEXT = "text";
    public static final String FOOTER_IS_CHECKED = "isChecked";
    public static final String FOOTER_PROPERTY = "settingKey";
    public static final String FOOTER_PACKAGE_NAME = "packageName";

    private AppCompatButton mButtonNegative;
    private AppCompatButton mButtonNeutral;
    private AppCompatButton mButtonPositive;

    /**
     * Read only when web views are set up, in setView and when a footer row holder is built, so it
     * must be set before those happen to have any effect.
     */
    private Boolean mJavaScriptEnabled = Boolean.FALSE;
    /**
     * When true, setImageURL runs the URL through the size template with mImageWidth and
     * mImageHeight before loading.
     */
    private boolean mShouldChangeImageSizeInUrl;
    /**
     * Each element is cast to HashMap<String, Object> wherever it is read, so a caller must pass
     * only such maps.
     */
    private List<Object> mFooters;

    private View mDialogContainerView;
    private RecyclerView mFootersList;
    private DialogWebView mWebViewHeader;
    private TextView mTextViewTitle;
    private SimpleDraweeView mImageView;
    private TextView mInputDescription;

    private DialogWebView mBodyWebView;
    private DialogWebView mWebViewMessage;
    private DialogWebView mWebViewDialogFooter;

    private LinearLayout mHeaderSection;
    private LinearLayout mButtonSection;
    private LinearLayout mMessageSection;
    private FooterRecycleViewAdapter mFootersAdapter;

    /**
     * Gate for JavaScript clicks: set to false by onWebViewClick and back to true one second after
     * the delegate runs its click callback.
     */
    private boolean mPerformClick = true;
    private Library.ActionCallback mActionCallback;
    private NitroDialogDelegate mDelegate;
    /**
     * Holds the map passed to setData and is later cast back to a HashMap for
     * ApplicationManager.onDialogDismiss.
     */
    private Object mData = null;
    /**
     * Sizes in pixels; 0 means no custom size, so updateImageViewSize falls back to the image's
     * own dimensions.
     */
    private int mImageHeight;
    private int mImageWidth;

    /**
     * NONE until a list button event or a tagged button tap sets it; onDismiss reports it to
     * ApplicationManager.
     */
    private DialogListButtonClickedEvent.ButtonType buttonType = DialogListButtonClickedEvent.ButtonType.NONE;
    private ButtonOrientation mButtonOrientation = ButtonOrientation.HORIZONTAL;
    private ViewGroup mView = null;
    private DynamicImageView mImageViewTitleIcon;
    private TextInputLayout textInputLayout;
    /**
     * Compared with an event's popup key to decide whether a DISMISS event is meant for this
     * dialog.
     */
    private String mPopupKey;

    /**
     * Stored only when a text input layout exists in the bound view.
     */
    private boolean isVoucher = false;

    public NitroDialog(Context context) {
        super(context, R.style.NitroAlertDialog);
    }

    /**
     * A true flag picks the platform full-screen theme in place of the app's dialog style.
     */
    public NitroDialog(Context context, boolean fullscreen) {
        super(context, fullscreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : R.style.NitroAlertDialog);
    }

    public NitroDialog(Context context, int theme) {
        super(context, theme);
    }

    public NitroDialog(Context context, boolean cancel, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancel, cancelListener);
    }

    /**
     * Asks the flavor delegate for a background; a null result leaves the window background as it
     * is.
     */
    public void applyDefaultBackground() {
        Drawable background = NitroApplication.getInstance().getFlavorDelegate().getDialogBackground(this);
        if (background != null) {
            getWindow().setBackgroundDrawable(background);
        }
    }

    public Library.ActionCallback getActionCallback() {
        return mActionCallback;
    }

    public ButtonOrientation getButtonOrientation() {
        return mButtonOrientation;
    }

    public NitroDialogDelegate getDialogDelegate() {
        return mDelegate;
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    /**
     * Invoked by EventBus when an action could not be executed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanExecuteActionEvent(NitroEvent nitroEvent) {
        // Only this event type matters here; the footers that have a warning but are still
        // unchecked are re-bound, with the same test handleClick uses before it blocks a positive
        // click.
        if("could_not_execute_action".equals(nitroEvent.getEventType())) {
            if (mFooters != null && !mFooters.isEmpty()) {
                for (int i = 0; i < mFooters.size(); i++) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> footer = (HashMap<String, Object>) mFooters.get(i);
                    if (footer.containsKey(FOOTER_WARNING) && !Utils.isTrue(footer.get(FOOTER_IS_CHECKED))) {
                        //show warning if any of the footers is not checked
                        //the warning will be shown when the item is rebound with this payload
                        mFootersAdapter.notifyItemChanged(i, FooterRecycleViewAdapter.PAYLOAD_WARNING_VISIBILITY);
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The delegate sees a cancel as a negative click with no footer data, and the callback
        // gets a failed result.
        super.onCancel(dialog);

        NitroDialogDelegate delegate = getDialogDelegate();
        if (delegate != null) {
            delegate.onClick(this, BUTTON_NEGATIVE, null, null);
        }

        if (mActionCallback != null) {
            mActionCallback.onActionFinished(false);
            // Cleared so the dismiss that follows a cancel does not report a second result.
            mActionCallback = null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handleClick(which);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after every close, including one that follows a cancel or a list action; the
        // delegate and callback steps below depend on what those earlier paths already cleared or
        // recorded.
        super.onDismiss(dialog);

        NitroDialogDelegate delegate = getDialogDelegate();
        // Notify the delegate when the negative button was clicked and not yet reported
        if (delegate != null && buttonClicked == BUTTON_NEGATIVE && !mNegativeClickReported) {
            delegate.onClick(this, BUTTON_NEGATIVE, null, null);
        }

        // Still set only if no earlier path cleared it, so a plain dismiss reports failure.
        if (mActionCallback != null) {
            mActionCallback.onActionFinished(false);
        }

        // buttonClicked is 0 unless a tagged button view was tapped, in which case its code
        // decides the reported button type.
        if (buttonClicked != 0) {
            buttonType = DialogUtils.getButtonType(buttonClicked);
        }

        if (buttonType != null) {
            // Both overloads are called; the second also receives the data map from setData, which
            // may be null.
            NitroApplication.getInstance().getApplicationManager().onDialogDismiss(mPopupKey, buttonType);
            NitroApplication.getInstance().getApplicationManager().onDialogDismiss(mPopupKey, buttonType, (HashMap<String, Object>) mData);
        }
    }

    /**
     * Handles a click on a button of a list popup.
     * 1. DISMISS closes the popup unless both popup keys are set and differ.
     * 2. CHECK_FOOTER_AND_DISMISS stores the footer actions under the event's popup key, then closes the popup.
     * 3. ACTION_SUCCESS reports success to the action callback, then closes the popup.
     * 4. CANCEL cancels the popup.
     *
     * @param dialogListButtonClickedEvent button action model
     */
    @Subscribe
    public void onListButtonClickedEvent(DialogListButtonClickedEvent dialogListButtonClickedEvent) {
        // Uses EventBus's default posting thread mode, so it runs on whichever thread posted the
        // event.
        if (dialogListButtonClickedEvent != null && dialogListButtonClickedEvent.getAction() != null) {
            // Stored before the switch so onDismiss, triggered by the dismiss calls below, reports
            // this button type.
            buttonType = dialogListButtonClickedEvent.getButtonType();

            switch (dialogListButtonClickedEvent.getAction()) {
                case ACTION_SUCCESS:
                    if (mActionCallback != null) {
                        mActionCallback.onActionFinished(true);
                        mActionCallback = null;
                    }
                    dismiss();
                    break;
                case DISMISS:
                    if (TextUtils.isEmpty(dialogListButtonClickedEvent.getPopupKey()) || TextUtils.isEmpty(mPopupKey) || dialogListButtonClickedEvent.getPopupKey().equals(mPopupKey)) {
                        dismiss();
                    }
                    break;
                case CANCEL:
                    cancel();
                    break;
                case CHECK_FOOTER_AND_DISMISS:
                    // Unlike handleClick, no checked-state validation happens here; every footer
                    // with a click URL is recorded regardless of its warning state.
                    ArrayList<HashMap<String, Object>> footerActions = new ArrayList<>();
                    if (mFooters != null) {
                        for (int j = 0; j < mFooters.size(); j++) {
                            HashMap<String, Object> footer = (HashMap<String, Object>) mFooters.get(j);
                            addFooterActions(footerActions, footer);
                        }
                    }

                    // The stored list may be empty when no footer has a click URL.
                    ApplicationManager.getDialogsActions().put(dialogListButtonClickedEvent.getPopupKey(), footerActions);
                    dismiss();
                    break;
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);

        // Replacing the AlertDialog button's own listener after show means a positive tap no
        // longer closes the dialog by itself; it goes through handleClick, which can hold it back
        // while footers are unchecked.
        Button btnPositive = getButton(BUTTON_POSITIVE);

        if (btnPositive != null) {
            btnPositive.setOnClickListener(this::handlePositiveButtonClick);
        }

        // A resource flag chooses whether all three standard buttons use the custom bold font
        // asset.
        if (getContext().getResources().getBoolean(R.bool.bold_typeface_for_popup_buttons_text)) {
            //set typeface to buttons
            getButton(BUTTON_POSITIVE)
                    .setTypeface(
                            Typeface.createFromAsset(NitroApplication.getInstance().getAssets(),
                                    NitroApplication.getInstance().getString(R.string.CUSTOM_FONT_BOLD)));

            getButton(BUTTON_NEGATIVE)
                    .setTypeface(
                            Typeface.createFromAsset(NitroApplication.getInstance().getAssets(),
                                    NitroApplication.getInstance().getString(R.string.CUSTOM_FONT_BOLD)));

            getButton(BUTTON_NEUTRAL)
                    .setTypeface(
                            Typeface.createFromAsset(NitroApplication.getInstance().getAssets(),
                                    NitroApplication.getInstance().getString(R.string.CUSTOM_FONT_BOLD)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Event subscriptions exist only while the dialog is started, so events posted while it is
        // stopped are not delivered to it.
        Utils.registerForEventBus(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.unRegisterForEventBus(this);
    }

    /**
     * Called from _JsObject when page script reports a click; the type string picks the button
     * code passed to the delegate.
     */
    public void onWebViewClick(String type, String url) {
        NitroDialogDelegate delegate = getDialogDelegate();
        if (delegate != null) {
            int whichButton;

            // Maps script click types to button codes; for example "link" gives BUTTON_LINK
            // (-100), and a type missing from this map gives -5.
            Map<String, Integer> map = new HashMap<>();
            map.put("button_positive", BUTTON_POSITIVE);
            map.put("button_negative", BUTTON_NEGATIVE);
            map.put("button_neutral", BUTTON_NEUTRAL);
            map.put("link", BUTTON_LINK);
            map.put("unknown", BUTTON_UNKNOWN);
            if (map.containsKey(type)) {
                whichButton = map.get(type);
            } else {
                whichButton = -5;
            }
            // Blocks further script clicks until the delegate runs the callback below, which
            // re-enables them after one second; if the delegate never runs it, clicks stay
            // blocked.
            mPerformClick = false;

            delegate.onClick(this, whichButton, url, this::postDelayedWebViewClick);
        }
    }

    public void setActionCallback(Library.ActionCallback actionCallback) {
        mActionCallback = actionCallback;
    }

    /**
     * A value starting with "#" is parsed as a color, e.g. "#FF0000"; any other value is a
     * drawable resource name, and then the window is made transparent so only the container's
     * drawable shows. A null value or an unbound container uses the default background.
     */
    public void setBackground(String value) {
        if (mDialogContainerView != null && value != null) {
            if (value.startsWith("#")) {
                mDialogContainerView.setBackgroundColor(Color.parseColor(value));
            } else {
                mDialogContainerView.setBackgroundResource(Utils.getDrawableResByName(value));

                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } else {
            // Set the default popup background
            applyDefaultBackground();
        }
    }

    public void setBodyHTML(String html) {
        if (mBodyWebView != null && html != null) {
            mBodyWebView.setVisibility(View.VISIBLE);
            // The MIME type carries the lower-case charset, "text/html; charset=utf-8", while the
            // encoding argument is "UTF-8".
            mBodyWebView.loadDataWithBaseURL(null, html, "text/html; charset=" + StandardCharsets.UTF_8.name().toLowerCase(), StandardCharsets.UTF_8.name(), null);
        }
    }

    @Override
    public void setButton(int which, CharSequence text, OnClickListener listener) {

        // Horizontal buttons are the AlertDialog's own; vertical ones are the layout's three
        // buttons, so setButtonOrientation must be called before setButton.
        if (mButtonOrientation == ButtonOrientation.HORIZONTAL) {
            super.setButton(which, text, listener);
        } else {
            Button button = null;
            switch (which) {
                case BUTTON_POSITIVE:
                    button = mButtonPositive;
                    break;

                case BUTTON_NEGATIVE:
                    button = mButtonNegative;
                    break;

                case BUTTON_NEUTRAL:
                    button = mButtonNeutral;
                    break;

                default:
                    break;
            }

            // Reached for an unknown button code, or when the bound layout has no view for that
            // button, in which case nothing changes.
            if (button == null) {
                return;
            }

            mButtonSection.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            // In vertical mode the listener is used as a View.OnClickListener on the layout
            // button, so the caller must pass an object that implements both interfaces.
            button.setOnClickListener((View.OnClickListener) listener);
        }
    }

    public void setButtonOrientation(ButtonOrientation buttonOrientation) {
        mButtonOrientation = buttonOrientation;
    }

    public void setContentBackground(String value) {
        if (mDialogContainerView != null && value != null) {
            mDialogContainerView.setBackgroundResource(Utils.getDrawableResByName(value));
        }
    }

    /**
     * Needs setView to have run, since the header and list are found by tag inside mView; a null
     * map is stored and nothing else changes.
     */
    public void setData(HashMap<String, Object> data) {
        mData = data;
        if (data == null) {
            return;
        }

        DynamicViewContainer header = (DynamicViewContainer) mView.findViewWithTag("list_header");
        HashMap<String, Object> headerMap;
        // The header map is applied only when the layout has a "list_header" view and the data has
        // a "header" map.
        if (header != null && (headerMap = (HashMap<String, Object>) Utils.getValueByKey(data, "header", HashMap.class)) != null) {
            header.setData(headerMap);
        }

        RenderableRecyclerView list = (RenderableRecyclerView) mView.findViewWithTag("list");
        if (list != null) {
            // The list always renders with this one cell type; rows come from the "list" key when
            // present.
            list.setCellType("renderable_cell_action_button_right");
            ArrayList<HashMap<String, Object>> listArray = (ArrayList<HashMap<String, Object>>) Utils.getValueByKey(data, "list", ArrayList.class);
            if (listArray != null) {
                list.setData(listArray);
            }
        }
    }

    public void setDialogDelegate(NitroDialogDelegate delegate) {
        mDelegate = delegate;
    }

    public void setDialogFooter(String html) {
        if (mWebViewDialogFooter != null) {
            // A null html hides the footer web view; the load below still runs either way.
            mWebViewDialogFooter.setVisibility(Utils.getVisibilityValue(html != null));
            mWebViewDialogFooter.loadDataWithBaseURL(null, html, "text/html; charset=" + StandardCharsets.UTF_8.name().toLowerCase(), StandardCharsets.UTF_8.name(), null);
        }
    }

    /**
     * An empty or null list hides the footer list and drops its adapter; a non-empty one gets a
     * fresh adapter bound to mFooters.
     */
    public void setFooters(List<Object> value) {
        if (mFootersList == null) {
            return;
        } else if (value == null || value.isEmpty()) {
            mFootersList.setVisibility(View.GONE);
            mFootersList.setAdapter(null);
            return;
        }

        mFooters = value;
        mFootersList.setVisibility(View.VISIBLE);

        mFootersAdapter = new NitroDialog.FooterRecycleViewAdapter();
        mFootersList.setAdapter(mFootersAdapter);
        mFootersList.setLayoutManager(new LinearLayoutManager(getContext()));
        mFootersList.setNestedScrollingEnabled(false);
    }

    public void setHTML(String html) {
        // One visibility value, based on whether html is empty, is applied to the title, header,
        // image, footer list and footer web view together; none of these views is null-checked, so
        // setView must come first.
        int visibility = Utils.getVisibilityValue(TextUtils.isEmpty(html));

        mTextViewTitle.setVisibility(visibility);
        mHeaderSection.setVisibility(visibility);
        mImageView.setVisibility(visibility);
        mFootersList.setVisibility(visibility);
        mWebViewDialogFooter.setVisibility(visibility);

        mWebViewMessage.loadDataWithBaseURL(null, html, "text/html", StandardCharsets.UTF_8.name(), null);
    }

    public void setHeader(String html) {
        // An empty html leaves the header section untouched; otherwise it is shown and loaded.
        if (mHeaderSection != null && !TextUtils.isEmpty(html)) {
            mHeaderSection.setVisibility(View.VISIBLE);
            mWebViewHeader.loadDataWithBaseURL(null, html, "text/html; charset=" + StandardCharsets.UTF_8.name().toLowerCase(), StandardCharsets.UTF_8.name(), null);
        }
    }

    public void setImageAlias(final String imageAlias) {
        // The alias is resolved to a URL template, filled with the current width and height in
        // pixels, then loaded through setImageURL, so setImageWidth and setImageHeight must come
        // first to take effect.
        final String imageUrl = NitroApplication.getInstance().getSettingsManager().getImageByAlias(imageAlias);
        setImageURL(Utils.generateImageUrlFromTemplate(imageUrl, mImageWidth, mImageHeight));
    }

    /**
     * The string is a size in dp and is stored in pixels; a value that is not an integer leaves
     * the previous size in place.
     */
    public void setImageHeight(String imageHeight) {
        if (Utils.isInteger(imageHeight)) {
            mImageHeight = Utils.dpToPx(Integer.parseInt(imageHeight));
        }
    }

    public void setImageScaleType(String imageScaleType) {
        GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) mImageView.getHierarchy();
        if (hierarchy != null && !TextUtils.isEmpty(imageScaleType)) {
            // Looks up a ScaleType constant by upper-cased name, so "center_crop" selects
            // CENTER_CROP; an unknown name leaves the scale type unchanged.
            ScalingUtils.ScaleType staticFieldValue = (ScalingUtils.ScaleType) Utils.getClassStaticFieldValue(ScalingUtils.ScaleType.class, imageScaleType.toUpperCase(Locale.ROOT));
            if (staticFieldValue == null) {
                return;
            }
            hierarchy.setActualImageScaleType(staticFieldValue);
        }
    }

    /**
     * An empty URL or an unbound image view leaves the image as it is.
     */
    public void setImageURL(String imageURL) {
        if (mImageView != null && !TextUtils.isEmpty(imageURL)) {
            if (mShouldChangeImageSizeInUrl) {
                imageURL = Utils.generateImageUrlFromTemplate(imageURL, mImageWidth, mImageHeight);
            }

            LoggerManager.debug("imageURL " + imageURL);
            mImageView.setVisibility(View.VISIBLE);

            // Passing the old controller lets Fresco reuse it, and mControllerListener resizes the
            // view as intermediate and final images arrive.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(imageURL))
                    .setControllerListener(mControllerListener)
                    .setOldController(mImageView.getController())
                    .build();
            mImageView.setController(controller);
        }
    }

    public void setImageWidth(String imageWidth) {
        if (Utils.isInteger(imageWidth)) {
            mImageWidth = Utils.dpToPx(Integer.parseInt(imageWidth));
        }
    }

    public void setInputDescription(String inputDescription) {
        if (mInputDescription != null) {
            // Hidden for an empty or null description, shown otherwise.
            mInputDescription.setVisibility(Utils.getVisibilityValue(!TextUtils.isEmpty(inputDescription)));
            mInputDescription.setText(inputDescription);
        }
    }

    public void setIsVoucher(boolean isVoucher) {
        // Without a text input layout the call does nothing, so isVoucher keeps its previous
        // value.
        if (textInputLayout == null) {
            return;
        } else {
            textInputLayout.setVisibility(Utils.getVisibilityValue(isVoucher));
        }

        this.isVoucher = isVoucher;
    }

    public void setJavaScriptEnabled(Boolean value) {
        mJavaScriptEnabled = value;
    }

    public void setMessage(String html) {
        if (mWebViewMessage != null) {
            mWebViewMessage.loadDataWithBaseURL(null, html, "text/html; charset=" + StandardCharsets.UTF_8.name().toLowerCase(), StandardCharsets.UTF_8.name(), null);
        }
    }

    public void setMessageBackgroundEnabled(Boolean value) {
        if (mWebViewMessage != null) {
            // A null value counts as enabled and gives a white background; only an explicit false
            // makes it transparent.
            mWebViewMessage.setBackgroundColor(value == null || value ? Color.WHITE : Color.TRANSPARENT);
        }
    }

    public void setMessageMarginEnd(String value) {
        if (mMessageSection != null && !TextUtils.isEmpty(value)) {
            // The value must parse as an integer; Integer.parseInt throws NumberFormatException
            // otherwise.
            Utils.setMarginRight(mMessageSection, Integer.parseInt(value));
        }
    }

    public void setMessageMarginStart(String value) {
        if (mMessageSection != null && !TextUtils.isEmpty(value)) {
            Utils.setMarginLeft(mMessageSection, Integer.parseInt(value));
        }
    }

    public void setPaddingBottom(String value) {
        if (mDialogContainerView != null && value != null) {
            // Each padding setter parses its value with Integer.parseInt, so a non-numeric string
            // throws NumberFormatException; a null value is ignored.
            Utils.setPaddingBottom(mDialogContainerView, Integer.parseInt(value));
        }
    }

    public void setPaddingLeft(String value) {
        if (mDialogContainerView != null && value != null) {
            // Left and right map to start and end padding here.
            Utils.setPaddingStart(mDialogContainerView, Integer.parseInt(value));
        }
    }

    public void setPaddingRight(String value) {
        if (mDialogContainerView != null && value != null) {
            Utils.setPaddingEnd(mDialogContainerView, Integer.parseInt(value));
        }
    }

    public void setPaddingTop(String value) {
        if (mDialogContainerView != null && value != null) {
            Utils.setPaddingTop(mDialogContainerView, Integer.parseInt(value));
        }
    }

    public void setPopupKey(String popupKey) {
        mPopupKey = popupKey;
    }

    public void setPositiveButtonBackground(String value) {
        // An empty name leaves the positive button's background unchanged.
        if (mButtonPositive != null && !TextUtils.isEmpty(value)) {
            mButtonPositive.setBackgroundResource(Utils.getDrawableResByName(value));
        }
    }

    public void setPositiveButtonTextColor(String value) {
        if (mButtonPositive != null && !TextUtils.isEmpty(value)) {
            // Expects a color string that Color.parseColor accepts, such as "#00AA00"; an invalid
            // string throws IllegalArgumentException.
            mButtonPositive.setTextColor(Color.parseColor(value));
        }
    }

    public void setShouldChangeImageSizeInUrl(boolean shouldChangeImageSizeInUrl) {
        mShouldChangeImageSizeInUrl = shouldChangeImageSizeInUrl;
    }

    public void setTextInputLayoutInputType(int inputType) {
        // An input type of 0 is treated as no request and leaves the field as configured in
        // setView.
        if (textInputLayout == null || inputType == 0) {
            return;
        } else {
            // Also moves focus into the field so it is ready for typing.
            textInputLayout.getEditText().setInputType(inputType);
            textInputLayout.getEditText().requestFocus();
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        if (mTextViewTitle != null) {
            // The title view is hidden for empty or null text and shown otherwise.
            mTextViewTitle.setVisibility(Utils.getVisibilityValue(!TextUtils.isEmpty(text)));
            mTextViewTitle.setText(text);

            // The client config key defaults to "false", so the bold font is applied only when the
            // config turns it on.
            boolean isToUseBoldTypeface = Utils.isTrue(NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("popupsTitleBoldTypeface", "false"));
            if (isToUseBoldTypeface) {
                mTextViewTitle.setTypeface(Typeface.createFromAsset(NitroApplication.getInstance().getAssets(),
                        NitroApplication.getInstance().getString(R.string.CUSTOM_FONT_BOLD)));
            }
        }
    }

    public void setTitleGravity(String gravity) {
        if (gravity == null) {
            return;
        }
        // Matching ignores case, so "center" and "CENTER" give the same result; any other value
        // only logs an error and keeps the current gravity.
        switch (gravity.toUpperCase(Locale.ROOT)) {
            case "CENTER_VERTICAL":
                mTextViewTitle.setGravity(Gravity.CENTER_VERTICAL);
                break;

            case "CENTER_HORIZONTAL":
                mTextViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                break;

            case "CENTER":
                mTextViewTitle.setGravity(Gravity.CENTER);
                break;

            default:
                LoggerManager.error(gravity + "is unsupported nitro dialog title gravity value");
        }
    }

    public void setTitleIcon(String icon) {
        if (mImageViewTitleIcon != null) {
            mImageViewTitleIcon.setContent(icon);
        }
    }

    public void setTitleSize(String size) {
        if (mTextViewTitle != null && size != null) {
            // Interprets the value as whole sp units; it must parse as an integer.
            mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(size));
        }
    }

    @Override
    public void setView(View view) {
        // Binds every view used by the setters, so it must run before them; views missing from the
        // layout stay null, and most setters then do nothing.
        super.setView(view);

        mView = (ViewGroup) view;
        mDialogContainerView = view.findViewById(R.id.dialog_container);
        mTextViewTitle = (TextView) view.findViewById(R.id.text_view_title);
        mImageViewTitleIcon = (DynamicImageView) view.findViewById(R.id.title_icon_image_view);
        mHeaderSection = (LinearLayout) view.findViewById(R.id.header_section);
        mWebViewHeader = (DialogWebView) view.findViewById(R.id.web_view_header);
        mImageView = (SimpleDraweeView) view.findViewById(R.id.image_view);
        mMessageSection = (LinearLayout) view.findViewById(R.id.message_section);
        mWebViewMessage = (DialogWebView) view.findViewById(R.id.web_view_message);
        mInputDescription = (TextView) view.findViewById(R.id.input_description);
        mBodyWebView = (DialogWebView) view.findViewById(R.id.web_view_body);
        mWebViewDialogFooter = (DialogWebView) view.findViewById(R.id.web_view_dialog_footer);
        mFootersList = (RecyclerView) view.findViewById(R.id.footer_section);
        mButtonSection = (LinearLayout) view.findViewById(R.id.button_section);
        mButtonPositive = (AppCompatButton) view.findViewById(R.id.button_positive);
        mButtonNegative = (AppCompatButton) view.findViewById(R.id.button_negative);
        mButtonNeutral = (AppCompatButton) view.findViewById(R.id.button_neutral);
        textInputLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout);
        etVoucherInput = (EditText) view.findViewById(R.id.et_voucher_input);

        if (textInputLayout != null) {
            EditText editText = textInputLayout.getEditText();
            if (editText != null) {
                // Focusing the input clears any error shown on the layout.
                textInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        onVoucherFocusChange(v, hasFocus);
                    }
                });
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            // Typing in the voucher field also clears the layout's error state.
            etVoucherInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    textInputLayout.setErrorEnabled(false);

                }
            });

        }

        // Uses mJavaScriptEnabled as it is now, so setJavaScriptEnabled must be called before
        // setView to affect these four web views.
        enableJavaScript(mWebViewHeader);
        enableJavaScript(mBodyWebView);
        enableJavaScript(mWebViewMessage);
        enableJavaScript(mWebViewDialogFooter);

        if (mWebViewDialogFooter != null) {
            // The footer web view gets no scrolling or focus, and renders in a software layer.
            mWebViewDialogFooter.setScrollContainer(false);
            mWebViewDialogFooter.setVerticalScrollBarEnabled(false);
            mWebViewDialogFooter.setHorizontalScrollBarEnabled(false);
            mWebViewDialogFooter.setFocusable(false);
            mWebViewDialogFooter.setFocusableInTouchMode(false);
            mWebViewDialogFooter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

         // The footer list starts hidden; setFooters shows it once non-empty footers are given.
         if (mFootersList != null) {
             mFootersList.setVisibility(View.GONE);
         }
    }

    public void setVoucherTextInputHint(String hintText) {
        if (textInputLayout == null || TextUtils.isEmpty(hintText)) {
            return;
        } else {
            textInputLayout.setHint(hintText);
        }
    }

    /**
     * Same color-or-drawable-name rule as setBackground, but applied to the window; null uses the
     * default background.
     */
    public void setWindowBackground(String value) {
        if (value == null) {
            applyDefaultBackground();
        } else {
            if (value.startsWith("#")) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(value)));
            } else {
                getWindow().setBackgroundDrawableResource(Utils.getDrawableResByName(value));
            }
        }
    }

    /**
     * Listener for tagged button views; each tag must be a string holding an integer button code,
     * such as "-2", or Integer.valueOf throws NumberFormatException.
     */
    @Override
    public void onClick(View v) {
        // Keep button that was clicked
        buttonClicked = Integer.valueOf((String) v.getTag());

        handleClick(buttonClicked);
    }

    /**
     * Only footers with a click URL produce an action, holding the URL, package name and checked
     * state as a string. For example, a footer with clickUrl set and isChecked true gives an
     * action with isChecked "true", and one without isChecked gives "false".
     */
    private void addFooterActions(List<HashMap<String, Object>> actions, HashMap<String, Object> footer) {
        if (footer.containsKey(FOOTER_CLICK_URL)) {
            HashMap<String, Object> footerAction = new HashMap<>();
            footerAction.put(FOOTER_CLICK_URL, footer.get(FOOTER_CLICK_URL));
            footerAction.put(FOOTER_PACKAGE_NAME, footer.get(FOOTER_PACKAGE_NAME));
            footerAction.put(FOOTER_IS_CHECKED, footer.containsKey(FOOTER_IS_CHECKED) ? String.valueOf(footer.get(FOOTER_IS_CHECKED)) : Boolean.FALSE.toString());
            actions.add(footerAction);
        }
    }

    /**
     * Exposes a _JsObject bound to this dialog under the script name "mDelegate", so page script
     * can report clicks through onAnyClick.
     */
    private void enableJavaScript(WebView webView) {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(mJavaScriptEnabled);
            webView.addJavascriptInterface(new _JsObject(this), "mDelegate");
        }
    }

    /**
     * Collects footer actions from every footer and marks unchecked warning footers for display;
     * without a delegate nothing is collected.
     */
    private void handleClick(int which) {
        NitroDialogDelegate delegate = getDialogDelegate();
        if (delegate == null){
            return;
        }

        // Stays null when there are no footers, so the delegate then receives null data.
        ArrayList<HashMap<String, Object>> footerActions = null;
        boolean isFooterCheckedValid = true;

        if (mFooters != null && !mFooters.isEmpty()) {
            footerActions = new ArrayList<>();

            for (int i = 0; i < mFooters.size(); i++) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> footer = (HashMap<String, Object>) mFooters.get(i);
                if (footer.containsKey(FOOTER_WARNING) && !Utils.isTrue(footer.get(FOOTER_IS_CHECKED))) {
                    //show warning if any of the footers is not checked
                    //the warning will be shown when the item is rebound with this payload
                    mFootersAdapter.notifyItemChanged(i, FooterRecycleViewAdapter.PAYLOAD_WARNING_VISIBILITY);
                    // One unchecked warning footer is enough to hold back the positive click; the
                    // loop keeps going so every such footer shows its warning.
                    isFooterCheckedValid = false;
                }

                addFooterActions(footerActions, footer);
            }
        }

        // Negative, neutral and other codes always reach the delegate; positive reaches it only
        // when every warning footer is checked. For example, two warning footers with one
        // unchecked block a positive tap but not a negative one.
        if (which != DialogInterface.BUTTON_POSITIVE || isFooterCheckedValid) {
            // Recorded so onDismiss knows a negative tap was already passed to the delegate.
            mNegativeClickReported = which == BUTTON_NEGATIVE;
            delegate.onClick(this, which, footerActions, null);
        }
    }

    /**
     * Set as the positive button's view listener in onShow, and routes through the same path as a
     * DialogInterface click.
     */
    private void handlePositiveButtonClick (View v) {
        onClick(this, DialogInterface.BUTTON_POSITIVE);
    }

    private void onVoucherFocusChange(View v, boolean hasFocus) {
        textInputLayout.setErrorEnabled(false);
    }

    private void resetPerformClick() {
        mPerformClick = true;
    }

    /**
     * The Handler is bound to the calling thread's Looper, and after 1000 ms it lets script clicks
     * through again.
     */
    private void postDelayedWebViewClick () {
        Handler handler = new Handler();
        handler.postDelayed(this::resetPerformClick, 1000);
    }

    /**
     * Sets the view's width and height from the custom sizes or the image, then scales the height
     * by the view's current width. For example, with no custom size and a 200 by 100 image, the
     * height starts at 100 dp in pixels and becomes 100dp times viewWidth divided by 200dp, half
     * the view width, and the aspect ratio is set to 2.0.
     */
    private void updateImageViewSize(ImageInfo imageinfo) {
        if (imageinfo != null) {
            if (mImageWidth > 0 ){
                mImageView.getLayoutParams().width = mImageWidth;
            } else {
                mImageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // adjust image height based on custom or image dimensions
            if (mImageHeight > 0) {
                mImageView.getLayoutParams().height = mImageHeight;
            } else {
                mImageView.getLayoutParams().height =  Utils.dpToPx(imageinfo.getHeight());
            }

            // Only a square image is left unscaled here; any other shape is rescaled.
            if (imageinfo.getWidth() != imageinfo.getHeight()) {
                // save width-to-height ratio
                if (mImageWidth > 0) {
                    // With a custom width, the height is multiplied by the laid-out width divided
                    // by that custom width.
                    mImageView.getLayoutParams().height = (int) ((float) mImageView.getLayoutParams().height * ((float) mImageView.getWidth() / (float) mImageWidth));
                } else {
                    mImageView.getLayoutParams().height = (int) ((float) mImageView.getLayoutParams().height * ((float) mImageView.getWidth() / (float) Utils.dpToPx(imageinfo.getWidth())));
                }
            }

            // keep the ratio regardless of size of the view
            mImageView.setAspectRatio((float) imageinfo.getWidth() / (float) imageinfo.getHeight());
        }
    }

    /**
     * Intermediate and final images both resize the view, so a progressive load adjusts its size
     * each time a new version arrives.
     */
    private ControllerListener mControllerListener = new BaseControllerListener() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            updateImageViewSize((ImageInfo) imageInfo);
        }

        @Override
        public void onIntermediateImageSet(String id, Object imageInfo) {
            updateImageViewSize((ImageInfo) imageInfo);
        }
    };

    public enum ButtonOrientation {
        HORIZONTAL,
        VERTICAL;

        public static ButtonOrientation getOrientation(String value) {
            // Only the exact lowercase "horizontal" gives HORIZONTAL; any other string, including
            // "Horizontal", gives VERTICAL.
            return value.equals(HORIZONTAL_ORIENTATION) ? HORIZONTAL : VERTICAL;
        }
    }

    /**
     * Object exposed to page script; its public field and the mPerformClick gate decide whether
     * script clicks reach the dialog.
     */
    public class _JsObject {

        public NitroDialog mDelegate;

        public _JsObject(NitroDialog delegate) {
            mDelegate = delegate;
        }

        @JavascriptInterface
        public void onAnyClick(String type, String url) {
            if (mPerformClick) {
                mDelegate.onWebViewClick(type, url);
            }
        }
    }

    /**
     * data is the footer action list, or null, for button clicks, and the URL for script clicks;
     * clickCallback is passed only by onWebViewClick.
     */
    public interface NitroDialogDelegate {
        void onClick(NitroDialog dialog, int button, Object data, Library.ClickCallback clickCallback);
    }

    public class FooterCellHolder extends RecyclerView.ViewHolder {

        private CheckBox mFooterCheckbox;
        private DynamicSwitch mFooterSwitch;
        private DialogWebView mWebViewFooter;
        private LinearLayout mWarningLayout;
        private AppCompatImageView mWarningImageView;
        private TextView mWarningTextView;

        /**
         * Each footer row's web view gets the same script bridge and settings as the dialog's own
         * web views, using mJavaScriptEnabled at the time the holder is created.
         */
        public FooterCellHolder(View v) {
            super(v);

            mWebViewFooter = (DialogWebView) v.findViewById(R.id.web_view_footer);

            mFooterCheckbox = (CheckBox) v.findViewById(R.id.checkbox);
            mFooterSwitch = (DynamicSwitch) v.findViewById(R.id.toggle);

            mWarningLayout = (LinearLayout) v.findViewById(R.id.warning_layout);
            mWarningImageView = (AppCompatImageView) v.findViewById(R.id.warning_image);
            mWarningTextView = (TextView) v.findViewById(R.id.warning_text_view);

            mWebViewFooter.getSettings().setJavaScriptEnabled(mJavaScriptEnabled);
            mWebViewFooter.addJavascriptInterface(new _JsObject(NitroDialog.this), "mDelegate");

            mWebViewFooter.setScrollContainer(false);
            mWebViewFooter.setVerticalScrollBarEnabled(false);
            mWebViewFooter.setHorizontalScrollBarEnabled(false);
            mWebViewFooter.setFocusable(false);
            mWebViewFooter.setFocusableInTouchMode(false);
            mWebViewFooter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }
    }

    public class FooterRecycleViewAdapter extends RecyclerView.Adapter<NitroDialog.FooterCellHolder> {

        /**
         * Payload used by notifyItemChanged to animate only the warning of a row instead of
         * rebinding it fully.
         */
        public static final String PAYLOAD_WARNING_VISIBILITY = "warning_visibility";

        private FooterRecycleViewAdapter() {
        }

        @Override
        public NitroDialog.FooterCellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.dialog_footer_item, parent, false);
            return new NitroDialog.FooterCellHolder(v);
        }

        @Override
        public void onBindViewHolder(final NitroDialog.FooterCellHolder holder, int position, List<Object> payloads) {
            // With no payload the row is fully bound; otherwise only the first payload is checked,
            // and only the warning payload does anything.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                if (PAYLOAD_WARNING_VISIBILITY.equals(payloads.get(0))) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> footer = (HashMap<String, Object>) mFooters.get(position);
                    showWarning(holder, footer);
                }
            }
        }

        @Override
        public void onBindViewHolder(final NitroDialog.FooterCellHolder holder, final int position) {
            @SuppressWarnings("unchecked") final HashMap<String, Object> footer = (HashMap<String, Object>) mFooters.get(position);

            // Checkbox and switch are each shown when their own flag is true; both read and write
            // the same isChecked key, so a footer showing both keeps one shared state.
            if (Utils.isTrue(String.valueOf(footer.get(FOOTER_SHOW_CHECKBOX)))) {
                holder.mFooterCheckbox.setVisibility(View.VISIBLE);
                boolean isChecked = Utils.isTrue(footer.get(FOOTER_IS_CHECKED));
                holder.mFooterCheckbox.setChecked(isChecked);
                holder.mFooterCheckbox.setOnCheckedChangeListener(getCheckedChangeListener(holder, footer));
            } else {
                holder.mFooterCheckbox.setVisibility(View.GONE);
            }

            if (Utils.isTrue(String.valueOf(footer.get(FOOTER_SHOW_TOGGLE_SWITCH)))) {
                holder.mFooterSwitch.setVisibility(View.VISIBLE);
                boolean isChecked = Utils.isTrue(footer.get(FOOTER_IS_CHECKED));
                holder.mFooterSwitch.setChecked(isChecked);
                holder.mFooterSwitch.setOnCheckedChangeListener(getCheckedChangeListener(holder, footer));
            } else {
                holder.mFooterSwitch.setVisibility(View.GONE);
            }

            // The footer text is cast to String and loaded as UTF-8 HTML; a text that is not a
            // String throws ClassCastException.
            holder.mWebViewFooter.loadDataWithBaseURL(null, (String) footer.get(FOOTER_TEXT), "text/html; charset=" + StandardCharsets.UTF_8.name().toLowerCase(), StandardCharsets.UTF_8.name(), null);

            setupWarning(holder, footer);
        }

        private CompoundButton.OnCheckedChangeListener getCheckedChangeListener(final NitroDialog.FooterCellHolder holder, final HashMap<String, Object> footer) {
            //same listener for Checkbox and SwitchCompat
            return new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Writes into the same map that mFooters holds, so handleClick and
                    // onCanExecuteActionEvent see the new state.
                    footer.put(FOOTER_IS_CHECKED, isChecked);

                    if (footer.containsKey(FOOTER_WARNING)) {
                        if (isChecked) {
                            //hide warning if the checkbox was clicked
                            hideWarning(holder, footer);
                        }
                        // Only footers with a warning post this event, carrying the new checked
                        // state.
                        EventBus.getDefault().post(new NitroEvent("can_execute_action", Boolean.valueOf(isChecked)));
                    }
                }
            };
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no footers are set.
            return mFooters == null ? 0 : mFooters.size();
        }

        /**
         * Skips rows whose warning is already marked shown; otherwise it slides the warning layout
         * down by its own height, fades it in, and marks it shown when the 300 ms animation ends.
         */
        public void showWarning(final NitroDialog.FooterCellHolder holder, final HashMap<String, Object> footer) {
            if (!Utils.isTrue(footer.get(FOOTER_WARNING_SHOWN))) {
                holder.mWarningLayout.setTranslationY(0);
                holder.mWarningLayout.animate().translationY(holder.mWarningLayout.getHeight()).alpha(1f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                holder.mWarningImageView.setVisibility(View.VISIBLE);
                                holder.mWarningTextView.setVisibility(View.VISIBLE);
                                footer.put(FOOTER_WARNING_SHOWN, true);
                            }
                        });
            }
        }

        /**
         * Hides the icon and text but leaves the layout in place, and clears the shown flag so
         * showWarning can animate it again.
         */
        private void hideWarning(NitroDialog.FooterCellHolder holder, HashMap<String, Object> footer) {
            holder.mWarningImageView.setVisibility(View.GONE);
            holder.mWarningTextView.setVisibility(View.GONE);
            footer.put(FOOTER_WARNING_SHOWN, false);
        }

        /**
         * The showWarning key sets the initial icon and text visibility on every full bind,
         * replacing any earlier shown state.
         */
        private void setupWarning(NitroDialog.FooterCellHolder holder, HashMap<String, Object> footer) {
            holder.mWarningTextView.setText(Utils.getLocalizedString(footer.get(FOOTER_WARNING)));
            boolean visibility = Utils.isTrue(footer.get(FOOTER_SHOW_WARNING));
            //set visibility to warning icon and text
            ExtensionsKt.setVisibleOrGone(holder.mWarningImageView, visibility);
            ExtensionsKt.setVisibleOrGone(holder.mWarningTextView, visibility);
            //set flag to know current state of warning
            footer.put(FOOTER_WARNING_SHOWN, visibility);
        }
    }



    /**
     * Stays 0 until a tagged button view is tapped; onDismiss treats 0 as no button.
     */
    private int buttonClicked;
    /**
     * True only when the last handleClick call carried the negative code.
     */
    private boolean mNegativeClickReported;
    private EditText etVoucherInput;
}
