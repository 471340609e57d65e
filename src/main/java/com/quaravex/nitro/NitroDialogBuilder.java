package com.quaravex.nitro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.widget.NestedScrollView;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * NitroDialog factory class, sets the main properties of the dialogView
 * it provides access to the facility of grouping all the information before creating a NitroDialog
 */
public class NitroDialogBuilder {


    /**
     * standard layout, the default dialog type
     */
    public static final String DIALOG_TYPE_STANDARD = "dialog_layout_standard";

    /**
     * layout used to display a variable number of elements, it receives the builder data
     */
    public static final String DIALOG_TYPE_LIST = "dialog_layout_list";

    public static final String DIALOG_TYPE_DYNAMIC_RENDER = "dialog_layout_dynamic_render";

    private HashMap<Integer, String> mButtons;
    private String mContentBackground;
    private String mBackground;
    private String mWindowBackground;
    private String mPositiveButtonBackground;
    private String mPositiveButtonTextColor;
    private String mPopupKey;
    private String mTitle;
    private String mTitleSize;
    private String mTitleGravity;
    private String mTitleIcon;
    private String mInputDescription;
    private String mMessage;
    private String mMessageMarginStart;
    private String mMessageMarginEnd;
    private Boolean mMessageBackgroundEnabled;
    private String mImageURL;
    private ContentType mMessageContentType;
    private Context mContext;
    private NitroDialog.NitroDialogDelegate mDelegate;
    private NitroDialog.ButtonOrientation mButtonOrientation;
    private boolean isVoucher;
    private boolean mJavaScriptEnabled;
    private String voucherTextInputHint;
    private int voucherInputType;
    private String mHtml;
    private String mBodyHtml;
    private String mStructureId;
    private String mHtmlTemplateName;
    private String mHeader;
    private List<Object> mFooters;
    private String mDialogFooter;
    private Library.ActionCallback mActionCallback;
    private String mPaddingLeft;
    private String mPaddingRight;
    private String mPaddingTop;
    private String mPaddingBottom;
    private ContentType mFooterContentType;
    private String mWarningMessage;
    private boolean mShowCheckbox;
    private boolean mCheckboxDefaultValue;
    private boolean mCancelable;
    private boolean mShouldShowProgressDialog;
    private boolean mFullScreen;
    private float mWidthRatio;
    private float mHeightRatio;
    private HashMap<String, Object> mData;
    private String mDialogType;
    private String mLayoutName;
    private Integer mThemeResId;

    // image url building
    private String mImageWidth;
    private String mImageHeight;
    private String mImageAlias;
    private String scaleType;
    private boolean mShouldChangeImageSizeInUrl;
    private String extraDataTemplateUniqueName;

    /**
     * building blocks to obtain a standard NitroDialog
     *
     * @param context the context this Dialog will be bound to
     */
    public NitroDialogBuilder(Context context) {
        mButtons = new HashMap<>();
        mContentBackground = null;
        mBackground = null;
        mWindowBackground = null;
        mPositiveButtonBackground = null;
        mPositiveButtonTextColor = null;
        mPopupKey = null;
        mTitle = null;
        mTitleSize = null;
        mTitleGravity = null;
        mTitleIcon = null;
        mInputDescription = null;
        mMessage = null;
        mMessageMarginStart = null;
        mMessageMarginEnd = null;
        mMessageBackgroundEnabled = null;
        mImageURL = null;
        mMessageContentType = null;
        mContext = context;
        mDelegate = null;
        mButtonOrientation = null;
        isVoucher = false;
        mJavaScriptEnabled = false;
        voucherTextInputHint = null;
        voucherInputType = 0;
        mHtml = null;
        mBodyHtml = null;
        mStructureId = null;
        // This default template is used by every embedHTML call made before setHTMLTemplateName.
        mHtmlTemplateName = "dialog_template.html";
        mHeader = null;
        mFooters = null;
        mDialogFooter = null;
        mPaddingLeft = null;
        mPaddingRight = null;
        mPaddingTop = null;
        mPaddingBottom = null;
        mFooterContentType = null;
        mWarningMessage = null;
        mShowCheckbox = false;
        mCheckboxDefaultValue = false;
        // Dialogs are cancelable unless setCancelable(false) is called.
        mCancelable = true;
        mShouldShowProgressDialog = false;
        mFullScreen = false;
        // Float.MAX_VALUE marks a ratio as unset. show() applies ratios only when both differ from
        // it.
        mWidthRatio = Float.MAX_VALUE;
        mHeightRatio = Float.MAX_VALUE;
        mData = null;
        // The standard type is the default, so the standard template step runs unless another type
        // is set.
        mDialogType = DIALOG_TYPE_STANDARD;
        mLayoutName = null;
        mThemeResId = null;
    }

    /**
     * copies the builder data into the "data.customProperties" of the substructure named by
     * {@link #extraDataTemplateUniqueName}, keys that are already present are kept
     */
    private void addExtraData(JsonObject targetJsonElement){
        // Nothing is added when no substructure matches the name.
        JsonObject structure = ExtensionsKt.findSubstructureByNameSegment(targetJsonElement, extraDataTemplateUniqueName);
        if(structure == null){
            return;
        }
        JsonObject data = structure.get("data").getAsJsonObject();
        // When there are no customProperties yet, the whole map is converted at once. A failed
        // conversion stores the JSON null element instead of leaving the key out.
        if(data.get("customProperties")==null){
            JsonElement jsonElement = Utils.toJsonObject(Utils.mapToJson(mData));
            data.add("customProperties", jsonElement==null? JsonNull.INSTANCE:jsonElement);
            return;
        }
        // This path iterates mData, so it expects setData to have been called with a map.
        for(Map.Entry<String, Object> entry: mData.entrySet()){
            JsonObject customProperties = data.get("customProperties").getAsJsonObject();
            // Existing keys win over builder data. New values are stored as strings via
            // String.valueOf, so 5 becomes "5" and a null value becomes "null".
            if(customProperties.get(entry.getKey())==null){
                customProperties.add(entry.getKey(), new JsonPrimitive(String.valueOf(entry.getValue())));
            }
        }
    }

    /**
     * set the @code HashMap<String, Object>} that is passed to the dialog for the list and dynamic render
     * layouts, it is also used as extra data for the template set by {@link #setExtraDataTemplateName(String)}
     *
     * @param data the @code HashMap<String, Object>} linked with the actual dialog data
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setData(HashMap<String, Object> data) {
        mData = data;
        return this;
    }

    /**
     * sets the delegate that will receive the dialog events
     *
     * @param delegate the {@link NitroDialog.NitroDialogDelegate} for the dialog
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setDelegate(NitroDialog.NitroDialogDelegate delegate) {
        mDelegate = delegate;
        return this;
    }

    /**
     * enables or disables JavaScript on the Dialog's contents
     *
     * @param javaScriptEnabled to enable/disable the use of JavaScript on the templates
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setJavaScriptEnabled(Boolean javaScriptEnabled) {
        // A null Boolean throws NullPointerException on unboxing.
        mJavaScriptEnabled = javaScriptEnabled;
        return this;
    }

    /**
     * set some html that will be embedded into the %content% tag of the html template asset
     *
     * @param body html that will be used as body for the html dialog
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setBodyHTML(String body) {
        mBodyHtml = embedHTML(body);
        return this;
    }

    /**
     * Applying a custom background color to the positive button of the dialog's layout
     *
     * @param background is the color to apply to the button background
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setPositiveButtonBackground(String background) {
        mPositiveButtonBackground = background;
        return this;
    }

    /**
     * Applying a custom text color to the positive button of the dialog's layout
     *
     * @param textColor is the color to apply to the button text
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setPositiveButtonTextColor(String textColor) {
        mPositiveButtonTextColor = textColor;
        return this;
    }

    /**
     * the button's text and position is kept in a @code HashMap<Integer, String>} by its id
     *
     * @param text text to be displayed in the button, a null or empty string means the button is not added
     * @param id identifier of the button
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setButton(String text, int id) {
        // An empty text is ignored, so it does not remove a text already stored for that id. A
        // repeated id replaces the earlier text.
        if (TextUtils.isEmpty(text)) {
            return this;
        }
        mButtons.put(id, text);
        return this;
    }

    /**
     * the dialog window background color
     *
     * @param background the window background to apply
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setWindowBackground(String background) {
        mWindowBackground = background;
        return this;
    }

    /**
     * set a dynamic structure id, the structure will be rendered in the dialog_renderable_view
     *
     * @param id unique dynamic structure id
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setStructureId(String id) {
        mStructureId = id;
        return this;
    }

    /**
     * set a popupKey identification for the current popup
     *
     * @param popupKey the popup identifier
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setPopupKey(String popupKey) {
        mPopupKey = popupKey;
        return this;
    }

    /**
     * set the name of the asset html file that will be used as dialog template, note that the dialog
     * uses this template as base for embedding html contents
     *
     * @param htmlTemplateName the name of the template to be used for the dialog html content,
     *                         it should contain a "%content%" tag that will be replaced
     *                         with the embedded html
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setHTMLTemplateName(String htmlTemplateName) {
        mHtmlTemplateName = htmlTemplateName;
        return this;
    }

    /**
     * set the title for the dialog
     *
     * @param title this is the title text
     * @return the current Builder {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * sets the title size for the dialog
     *
     * @param titleSize the title dimension
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setTitleSize(String titleSize) {
        mTitleSize = titleSize;
        return this;
    }

    /**
     * sets the title gravity for the dialog
     *
     * @param titleGravity any <a href="https://developer.android.com/reference/android/view/Gravity.html">Gravity</a> constant
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setTitleGravity(String titleGravity) {
        mTitleGravity = titleGravity;
        return this;
    }

    /**
     * sets the image of the current nitroDialog, only used by the standard layout
     *
     * @param imgURL the @code URL} from where the image will be retrieved
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setImageURL(String imgURL) {
        mImageURL = imgURL;
        return this;
    }

    /**
     * sets the image width used for the image url
     *
     * @param imageWidth the width of the image
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setImageWidth(String imageWidth) {
        mImageWidth = imageWidth;
        return this;
    }

    /**
     * sets the image height used for the image url
     *
     * @param imageHeight the height of the image
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setImageHeight(String imageHeight) {
        mImageHeight = imageHeight;
        return this;
    }

    /**
     * sets the scale type of the dialog image
     *
     * @param scaleType the scale type of the image
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setImageScaleType(String scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /**
     * sets if the image size should be changed in the image url
     *
     * @param shouldChangeImageSizeInUrl true to change the image size in the url
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setShouldChangeImageSizeInUrl(boolean shouldChangeImageSizeInUrl) {
        mShouldChangeImageSizeInUrl = shouldChangeImageSizeInUrl;
        return this;
    }

    /**
     * sets the alias name for the title icon of the dialog
     *
     * @param titleIcon the alias icon name for the NitroDialog
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setTitleIcon(String titleIcon) {
        mTitleIcon = titleIcon;
        return this;
    }

    /**
     * sets the content background color for the dialog
     *
     * @param contentBackground the background Color that will be used for the content background
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setContentBackground(String contentBackground) {
        mContentBackground = contentBackground;
        return this;
    }
    /**
     * sets the background resource for the whole dialogView
     *
     * @param background the background that will be applied for the nitroDialog
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setBackground(String background) {
        mBackground = background;
        return this;
    }

    /**
     * set the @code hint} of the voucher text input of the nitroDialog
     *
     * @param voucherInputTextHint the @code hint} for the voucher input
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setVoucherTextInputHint(String voucherInputTextHint) {
        voucherTextInputHint = voucherInputTextHint;
        return this;
    }

    /**
     * set the inputType @code int} of the voucher text input of the nitroDialog
     * <p>
     * more info about based on {@link android.text.InputType}
     *
     * @param inputType the required {@link android.text.InputType} written as an int value
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setVoucherInputType(String inputType) {
        // The value must be a decimal integer string. Anything else, including null, throws
        // NumberFormatException.
        voucherInputType = Integer.valueOf(inputType);
        return this;
    }

    /**
     * set the description of the voucher input of the current nitroDialog
     *
     * @param inputDescription the description to be displayed on the nitroDialog
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setInputDescription(String inputDescription) {
        mInputDescription = inputDescription;
        return this;
    }

    /**
     * set the current message to be shown on the body of the current nitroDialog
     *
     * @param message     the @code message} to be displayed on the nitroDialog
     * @param contentType defines the type of the content expected for this message view
     * @return the current Builder, {@link NitroDialogBuilder}
     * <p>
     * using the type
     * <ul>
     * <li>HTML will use the Asset named by the {@link #mHtmlTemplateName}
     * to load the corresponding content using the %content% property for embedding the message</li>
     * <li>STRUCTURE_HTML_URL means the message is a structureId of a dynamic
     * html to obtain from the network</li>
     * <li>PLAIN will just display the message without any changes</li>
     * </ul>
     */
    public NitroDialogBuilder setMessage(String message, ContentType contentType) {
        mMessage = message;
        // Only HTML messages are embedded into the template. STRUCTURE_HTML_URL keeps the raw
        // value, which is used as the structure id, and PLAIN stays as given.
        if (contentType == ContentType.HTML) {
            mMessage = embedHTML(message);
        }
        mMessageContentType = contentType;
        return this;
    }

    /**
     * set the current message as html content
     *
     * @param message the html message to be displayed on the nitroDialog
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setMessage(String message) {
        // The one-argument form always treats the message as HTML.
        return setMessage(message, ContentType.HTML);
    }

    /**
     * to be used if a custom background is to be set to the message
     *
     * @param messageBackgroundEnabled if enabled on not
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setMessageBackgroundEnabled(Boolean messageBackgroundEnabled) {
        mMessageBackgroundEnabled = messageBackgroundEnabled;
        return this;
    }

    /**
     * set the start margin of the message
     *
     * @param marginStart the dimension of the margin start
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setMessageMarginStart(String marginStart) {
        mMessageMarginStart = marginStart;
        return this;
    }

    /**
     * set the end margin of the message
     *
     * @param marginEnd the dimension of the margin end
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setMessageMarginEnd(String marginEnd) {
        mMessageMarginEnd = marginEnd;
        return this;
    }

    /**
     * sets the padding left dimension of the current Dialog
     *
     * @param paddingLeft the padding dimension
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setPaddingLeft(String paddingLeft) {
        mPaddingLeft = paddingLeft;
        return this;
    }

    /**
     * sets the padding right dimension of the current Dialog
     *
     * @param paddingRight the padding dimension
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setPaddingRight(String paddingRight) {
        mPaddingRight = paddingRight;
        return this;
    }

    /**
     * sets the padding top dimension of the current Dialog
     *
     * @param paddingTop the padding dimension
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setPaddingTop(String paddingTop) {
        mPaddingTop = paddingTop;
        return this;
    }

    /**
     * sets the padding bottom dimension of the current Dialog
     *
     * @param paddingBottom the padding dimension
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setPaddingBottom(String paddingBottom) {
        mPaddingBottom = paddingBottom;
        return this;
    }

    /**
     * set some html that will be embedded into the %content% tag of the html template asset
     *
     * @param content html used as the dialog html content
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setHTML(String content) {
        mHtml = embedHTML(content);
        return this;
    }

    /**
     * sets the header of the dialog, empty headers are ignored
     *
     * @param header      the header content
     * @param contentType HTML headers are embedded into the html template
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setHeader(String header, ContentType contentType) {
        // Empty headers leave any earlier header in place. A PLAIN header is stored unchanged.
        if (TextUtils.isEmpty(header)) {
            return this;
        }
        mHeader = header;
        if (contentType == ContentType.HTML) {
            mHeader = embedHTML(header);
        }
        return this;
    }

    /**
     * sets the header of the dialog as html content
     *
     * @param header the html header
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setHeader(String header) {
        return setHeader(header, ContentType.HTML);
    }

    /**
     * sets the footer of the dialog
     *
     * @param dialogFooter the footer content
     * @param contentType  HTML footers are embedded into the html template
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setDialogFooter(String dialogFooter, ContentType contentType) {
        // Unlike the header, a null or empty footer still overwrites an earlier one.
        if (contentType == ContentType.HTML) {
            mDialogFooter = embedHTML(dialogFooter);
        } else {
            mDialogFooter = dialogFooter;
        }
        mFooterContentType = contentType;
        return this;
    }

    /**
     * sets the orientation of the dialog buttons
     *
     * @param orientation type {@link NitroDialog.ButtonOrientation} for the buttons
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setButtonOrientation(NitroDialog.ButtonOrientation orientation) {
        mButtonOrientation = orientation;
        return this;
    }

    /**
     * sets the ratio of the visible display frame that the dialog window will take
     *
     * @param ratio either a single ratio used for both width and height, or a json object
     *              with "width" and "height" ratios
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setWindowRatio(String ratio) {
        // An empty ratio keeps the unset markers, so the dialog falls back to the configured
        // margins.
        if (TextUtils.isEmpty(ratio)) {
            return this;
        }
        // A string that is not a JSON object is read as one number used for both ratios. For
        // example, "0.8" gives 80% of the width and 80% of the height. A non-numeric string throws
        // NumberFormatException.
        JsonObject json = Utils.toJsonObject(ratio);
        if (json == null) {
            mHeightRatio = mWidthRatio = Float.parseFloat(ratio);
            return this;
        }
        mWidthRatio = json.get("width").getAsFloat();
        mHeightRatio = json.get("height").getAsFloat();
        return this;
    }

    /**
     * sets if the dialog is cancelable
     *
     * @param mCancelable to configure this dialog to be cancelable
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setCancelable(boolean mCancelable) {
        this.mCancelable = mCancelable;
        return this;
    }

    /**
     * set the template to be used as basic layout for the NitroDialog, by default it is STANDARD
     *
     * @param type should indicate one of the following static values
     * @return the current Builder, {@link NitroDialogBuilder}
     * <ul>
     * <li>{@link #DIALOG_TYPE_DYNAMIC_RENDER}</li>
     * <li>{@link #DIALOG_TYPE_STANDARD}</li>
     * <li>{@link #DIALOG_TYPE_LIST}</li>
     * </ul>
     */
    public NitroDialogBuilder setDialogType(String type) {
        mDialogType = type;
        return this;
    }
    /**
     * set the name of the layout to be used as dialog layout, it takes precedence over the dialog type
     *
     * @param layoutName the layout name
     * @return the current Builder {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setLayoutName(String layoutName) {
        mLayoutName = layoutName;
        return this;
    }

    /**
     * set the alias name for the image to be used for a dialog image URL
     *
     * @param aliasName the alias name for the image
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setImageAlias(String aliasName) {
        mImageAlias = aliasName;
        return this;
    }

    /**
     * set if this dialog is to be displayed in __fullScreen__, ignored when a theme is set
     *
     * @param fullScreen required for adjusting the fullScreen nitroDialog
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        return this;
    }

    /**
     * the theme resource used to create the dialog
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setTheme(Integer themeID) {
        mThemeResId = themeID;
        return this;
    }

    /**
     * the actionCallback that is passed to the {@link NitroDialog}
     *
     * @param actionCallback is the actionCallback for the NitroDialog
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setActionCallback(Library.ActionCallback actionCallback) {
        mActionCallback = actionCallback;
        return this;
    }

    /**
     * sets the name of the substructure that receives the builder data as extra data
     *
     * @param templateName the template name that will be used as the element bound to extra data
     * found at {@link #mData}, the data is added to the "data.customProperties" of the substructure
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setExtraDataTemplateName(String templateName) {
        this.extraDataTemplateUniqueName = templateName;
        return this;
    }

    /**
     * sets a list of footers for the dialog, HTML footers get their text embedded into the html template
     * and footers with a settingKey get their isChecked value from the settings
     *
     * @param footers list of footers to be set to the dialog
     *
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setFooters(List<Object> footers) {
        // A null or empty list leaves any footers from an earlier call in place.
        if (footers == null || footers.isEmpty()) {
            return this;
        }
        //copy the footers so the source objects are not modified
        mFooters = new ArrayList<>();
        for (int i = 0; i < footers.size(); i++) {
            // Each footer is copied as a shallow HashMap, so nested values are still shared with
            // the caller's maps. Every element must be a Map. This cast sits outside the try, so a
            // non-Map element throws out of setFooters.
            mFooters.add(new HashMap((Map) footers.get(i)));
            HashMap mapFooter = (HashMap) mFooters.get(i);
            // The type is matched case-insensitively, so "html" and "Html" both embed the text.
            if (mapFooter.containsKey("type") && ContentType.HTML.
                    name().equals(String.valueOf(mapFooter.get("type")).toUpperCase())) {
                mapFooter.put("text", embedHTML(Utils.getLocalizedString(mapFooter.get("text"))));
            }
            if (mapFooter.containsKey("settingKey")) {
                try {
                    Object objSettingKey = mapFooter.get("settingKey");
                    // A list of setting keys is combined with AND, so the box is checked only if
                    // every setting is true. An empty list stores a null isChecked.
                    if (objSettingKey instanceof ArrayList) {
                        Boolean value = null;
                        for (String setting : ((ArrayList<String>) objSettingKey)) {
                            Property settingProperty = Utils.getPropertyFromObject(NitroApplication.getInstance().getSettingsManager(), setting);
                            // Each setting must hold a Boolean. A missing property or a
                            // non-Boolean value throws, which is caught below, and then no
                            // isChecked is stored.
                            value = (value != null) ? (value && ((Boolean) settingProperty.value())) : (((Boolean) settingProperty.value()));
                        }
                        mapFooter.put("isChecked", value);
                    } else {
                        // A single key is trimmed, and isChecked is only set when the property and
                        // its value are both non-null.
                        Property property = Utils.getPropertyFromObject(NitroApplication.getInstance().getSettingsManager(), String.valueOf(objSettingKey).trim());
                        if (property != null && property.value() != null) {
                            mapFooter.put("isChecked", property.value());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoggerManager.error(e, "no property %s found for the check box ", mapFooter.get("settingKey"));
                }
            }
        }
        return this;
    }

    /**
     * sets if the dialog shows a voucher input
     *
     * @param isVoucher true for a voucher dialog
     * @return the current Builder, {@link NitroDialogBuilder}
     */
    public NitroDialogBuilder setIsVoucher(boolean isVoucher) {
        this.isVoucher = isVoucher;
        return this;
    }

    /**
     * creates the {@link NitroDialog} with the builder values and shows it unless the activity is finishing
     *
     * @return the created {@link NitroDialog}
     */
    public NitroDialog show() {
        final NitroDialog nitroDialog;
        // A theme wins over the full-screen flag, which is ignored when a theme is given.
        if (mThemeResId != null) {
            nitroDialog = new NitroDialog(mContext, mThemeResId);
        } else {
            nitroDialog = new NitroDialog(mContext, mFullScreen);
        }
        //try to obtain the defined layout by developer
        int layoutId;
        // A non-empty layout name takes precedence over the dialog type when picking the layout
        // resource.
        if (!TextUtils.isEmpty(mLayoutName)) {
            layoutId = Utils.getLayoutIdByName(mLayoutName);
        } else {
            layoutId = Utils.getLayoutIdByName(mDialogType);
        }
        try {
            // The inflated root must be a NestedScrollView. Any failure in this block, including a
            // wrong root type or a failing structure lookup, is only printed. The dialog is then
            // still configured and shown without these steps.
            NestedScrollView layout = (NestedScrollView) LayoutInflater.from(mContext).inflate(layoutId, null, false);
            nitroDialog.setJavaScriptEnabled(mJavaScriptEnabled);
            nitroDialog.setView(layout);
            if(mStructureId != null) {
                RenderableFrameLayout structure = layout.findViewById(R.id.dialog_renderable_view);

                // The structure is taken from the cached config only when offline and a config
                // exists. If the id is not found there, nothing is rendered. In every other case
                // it is requested from the network.
                if (!Utils.isOnline() && SettingsManager.getInstance().configStructure.value() != null) {
                    JsonElement jsonElement = Utils.getStructureById(SettingsManager.getInstance().configStructure.value(), mStructureId);
                    if(jsonElement != null) {
                        structure.setJson(jsonElement);
                        structure.render(Utils.getStructureUrl(mStructureId), renderResult -> { });
                    }
                } else {
                    // Only the network response gets the builder data merged in, through
                    // onStructureLayoutReceived. The offline render above skips addExtraData.
                    APIManager.getInstance().performCall("structure", "structure",
                            (apiResponse, mapResponse, extra, responseTag, responseCode) -> onStructureLayoutReceived(structure, apiResponse, mapResponse, extra, responseTag, responseCode)
                            , mStructureId, false, APIManager.getDefaultParamsForService("structure"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        nitroDialog.setButtonOrientation(mButtonOrientation);
        // HashMap gives no ordering guarantee, so buttons reach the dialog in keySet order, not in
        // the order they were set.
        for (int id : mButtons.keySet()) {
            final String description = mButtons.get(id);
            nitroDialog.setButton(id, description, nitroDialog);
        }
        nitroDialog.setDialogDelegate(mDelegate);
        nitroDialog.setTitle(mTitle);
        nitroDialog.setPopupKey(mPopupKey);
        nitroDialog.setBodyHTML(mBodyHtml);
        nitroDialog.setTitleSize(mTitleSize);
        nitroDialog.setTitleGravity(mTitleGravity);
        nitroDialog.setTitleIcon(mTitleIcon);
        nitroDialog.setContentBackground(mContentBackground);
        nitroDialog.setBackground(mBackground);
        nitroDialog.setWindowBackground(mWindowBackground);
        nitroDialog.setPositiveButtonBackground(mPositiveButtonBackground);
        nitroDialog.setPositiveButtonTextColor(mPositiveButtonTextColor);
        nitroDialog.setHeader(mHeader);
        nitroDialog.setActionCallback(mActionCallback);
        nitroDialog.setMessageMarginStart(mMessageMarginStart);
        nitroDialog.setMessageMarginEnd(mMessageMarginEnd);
        nitroDialog.setPaddingLeft(mPaddingLeft);
        nitroDialog.setPaddingRight(mPaddingRight);
        nitroDialog.setPaddingTop(mPaddingTop);
        nitroDialog.setPaddingBottom(mPaddingBottom);
        nitroDialog.setIsVoucher(isVoucher);
        nitroDialog.setInputDescription(mInputDescription);
        nitroDialog.setVoucherTextInputHint(voucherTextInputHint);
        nitroDialog.setTextInputLayoutInputType(voucherInputType);
        // The loading dialog is created before the template step because the STRUCTURE_HTML_URL
        // path dismisses this same instance in its callback. setStandardTemplate also raises
        // mShouldShowProgressDialog, which is only read further down. Moving this block after the
        // show step means the loading dialog is never shown.
        final Dialog loading = DialogUtils.getLoadingDialog(mContext, LocalizationManager.getInstance().getTranslatedStringById(R.string.loading), false);
        // The dialog type still picks the standard or list handling here even when a layout name
        // has replaced the layout. It must therefore never be null. A layout name paired with the
        // default type still runs the standard template code.
        if (mDialogType.equals(DIALOG_TYPE_STANDARD)) {
            setStandardTemplate(nitroDialog, loading);
        } else if (mDialogType.equals(DIALOG_TYPE_LIST) || mDialogType.equals(DIALOG_TYPE_DYNAMIC_RENDER)) {
            // Only the list and dynamic render types receive the data map. The standard type
            // ignores it, apart from its use as extra data for structures.
            nitroDialog.setData(mData);
        }
        nitroDialog.setFooters(mFooters);
        nitroDialog.setCancelable(mCancelable);
        nitroDialog.setMessageBackgroundEnabled(mMessageBackgroundEnabled);
        // mContext must be an Activity here, or the cast throws ClassCastException. The dialog is
        // not shown while the activity is finishing, but it is still configured and returned.
        if(!((Activity) mContext).isFinishing()) {
            // The resize mode makes the window shrink above the keyboard rather than being covered
            // by it.
            nitroDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            nitroDialog.show();
            // Clearing these two flags lets the shown window take focus and use the soft keyboard,
            // which the voucher input needs.
            nitroDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The loading dialog shows only for a STRUCTURE_HTML_URL message on the standard type,
            // and only when the dialog itself was shown.
            if (mShouldShowProgressDialog && loading != null) {
                loading.show();
            }
        }
        // size the window by the ratios, or else by the configured margins
        final Window dialogWindow = nitroDialog.getWindow();
        final Rect displayRectangle = new Rect();
        if(dialogWindow != null) {
            dialogWindow.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // Float.MAX_VALUE marks a ratio as unset, and both ratios must be set for this branch.
            // For example, a 1080x1920 visible frame with ratio 0.9 gives a 972x1728 window. The
            // cast truncates toward zero.
            if((mWidthRatio != Float.MAX_VALUE && mHeightRatio != Float.MAX_VALUE)) {
                dialogWindow.setLayout((int)(displayRectangle.width() * mWidthRatio), (int) (displayRectangle.height() * mHeightRatio));
            } else {
                // Without ratios, the window only gets a fixed size when the client config holds
                // an integer margin. With "16" at density 3, the margin is 48px, so a 1080px frame
                // gives a width of 1080 - 96 = 984, with the height wrapping the content. With no
                // integer margin the layout is left as it is.
                final String nitroDialogMargins = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("nitroDialogMargins");
                if(Utils.isInteger(nitroDialogMargins)) {
                    final int margins = Utils.dpToPx(Integer.parseInt(nitroDialogMargins));
                    dialogWindow.setLayout(displayRectangle.width() - (margins*2), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
        return nitroDialog;
    }

    /**
     * adds the extra data to the received structure and renders it in the dialog
     *
     * @param mapResponse the response comes packed in a HashMap
     * @param extra       the received structure
     * @param responseTag is the id prepared for the current response
     */
    private void onStructureLayoutReceived(RenderableFrameLayout structure, retrofit2.Call apiResponse,
                                        HashMap mapResponse, Object extra, Object responseTag, int responseCode) {
        // The data is merged before setJson so the rendered structure already contains it.
        addExtraData((JsonObject) extra);
        structure.setJson(extra);
        structure.render(Utils.getStructureUrl(mStructureId), renderResult -> { });
    }

    /**
     * process the NitroDialog response showing the message to the appropriate dialog element,
     * for the current response, or an error message if nothing was received
     *
     * @param mapResponse the response comes packed in a HashMap
     * @param extra       the received structure
     * @param responseTag is the id prepared for the current response
     */
    private void onStructureMessageReceived(Dialog loadingDialog, NitroDialog nitroDialog,
                                            retrofit2.Call apiResponse, HashMap mapResponse, Object extra, Object responseTag, int responseCode) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (extra != null) {
            // The message is read from "data.customProperties.content" of the response and
            // embedded into the current html template.
            mMessage = embedHTML(Utils.getObjectForKeyPath((JsonObject) extra, String.format("%s.%s.content", "data", "customProperties")).getAsString());
        } else {
            // A null response shows the localized network error as a colored paragraph instead of
            // leaving the message empty.
            mMessage = "<p style=\"color: #" + String.format("%06X", mContext.getResources().getColor(R.color.nitroDialog_error_message_color) & 0xFFFFFF)
                    + "\">" + LocalizationManager.getInstance().getTranslatedStringById(R.string.networkErrorActivity_message) + "</p>";
        }
        nitroDialog.setMessage(mMessage);
    }

    /**
     * The message is fetched here only for STRUCTURE_HTML_URL. In that case mMessage holds the
     * structure id, not text. The callback later replaces mMessage with the embedded content or an
     * error paragraph.
     */
    private void setStandardTemplate(final NitroDialog nitroDialog, Dialog loading) {
        /**
         * adjust the image url parameters that will be configured using this builder
         */
        nitroDialog.setImageWidth(mImageWidth);
        nitroDialog.setImageHeight(mImageHeight);
        nitroDialog.setShouldChangeImageSizeInUrl(mShouldChangeImageSizeInUrl);
        nitroDialog.setImageScaleType(scaleType);

        nitroDialog.setImageURL(mImageURL);
        nitroDialog.setImageAlias(mImageAlias);

        nitroDialog.setDialogFooter(mDialogFooter);

        if (mMessageContentType == ContentType.STRUCTURE_HTML_URL) {
            // This must be set before show() reaches its loading.show() check. That is the only
            // place the progress dialog is displayed.
            mShouldShowProgressDialog = true;
            try {
                APIManager.getInstance().performCall("structure", "structure",
                        (apiResponse, mapResponse, extra, responseTag, responseCode) -> onStructureMessageReceived(loading, nitroDialog, apiResponse, mapResponse, extra, responseTag, responseCode)
                        , mMessage, true, APIManager.getDefaultParamsForService("structure"));
            } catch (Exception e) {
                // On a failed request the loading dialog is dismissed and mMessage is set to the
                // generic error text.
                LoggerManager.error(e, "Failed to get structure html for: " + mMessage);
                if(loading != null) {
                    loading.dismiss();
                }
                mMessage = LocalizationManager.getInstance().getTranslatedStringById(R.string.generic_error_message);
                nitroDialog.setMessage(mMessage);
            }
        } else {
            nitroDialog.setMessage(mMessage);
        }
    }

    /**
     * The template asset is read at the time of each call, not at show(). So setHTMLTemplateName
     * must come before setMessage, setHeader, setHTML, setBodyHTML, setDialogFooter and
     * setFooters, or those calls keep the template that was set earlier. String.replace swaps
     * every "%content%" in the template, not only the first.
     */
    private String embedHTML(String html) {
        if (html == null) {
            return null;
        }
        html = Utils.getLocalizedString(html);
        String dialogTemplate = (String) Utils.readAssetFile(mHtmlTemplateName, false);
        return dialogTemplate.replace("%content%", html);
    }

    public enum ContentType {
        HTML, PLAIN, STRUCTURE_HTML_URL
    }
}
