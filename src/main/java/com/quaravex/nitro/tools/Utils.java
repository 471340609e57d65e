package com.quaravex.nitro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.ConfigurationCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.event.DialogListButtonClickedEvent;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Static helpers shared by the framework: JSON and map access by key path, resources by name,
 * dp/px, structure and click URLs, dates and prices, snackbars, EventBus and reflection.
 */
public final class Utils {

    private static final String KEY_PATH_SEPARATOR = ".";
    /**
     * getClickUrlCustomScheme compares a URI's scheme against this value to pick the
     * structure-rendering handler; the match is case-sensitive.
     */
    private static final String STRUCTURE_SCHEME = "structureref";
    /**
     * Joins root, type and name in getUniqueStructureUrl; getStructureById keeps only the text
     * after the last occurrence.
     */
    private static final String FRAGMENT_PATH_SEPARATOR = "/";
    /**
     * Key of the list of {"key": .., "value": ..} maps that the attribute helpers read and
     * flatten.
     */
    private static final String KEY_ATTRIBUTES = "attributes";
    private static final String KEY_ATTRIBUTE_KEY = "key";
    private static final String KEY_ATTRIBUTE_VALUE = "value";
    /**
     * parseServerDate tries these in order and keeps the first that parses.
     * SimpleDateFormat.parse(String) accepts a match on the leading part of the text and ignores
     * the rest. So the longer patterns with fractions and zones must come first: placed earlier,
     * the date-only pattern would accept a full timestamp and drop its time. XXX accepts "Z" or
     * "+02:00", Z accepts "+0200".
     */
    private static final String[] SERVER_DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    };

    /**
     * Gson instances are thread-safe, so this one is shared by getGson, toJsonObject, mapToJson
     * and the map-to-text conversions.
     */
    private static final Gson GSON = new Gson();

    /**
     * The private constructor keeps the class from being instantiated; it has only static members.
     */
    private Utils() {
    }

    // region context and screen

    public static Context getApplicationContext() {
        // Every resource lookup below goes through this application context. It works without an
        // activity, but it carries the application's theme and configuration rather than an
        // activity's.
        return NitroApplication.getInstance();
    }

    /**
     * Unwraps ContextWrappers until an Activity is found; null when the context has none.
     */
    public static Activity getActivity(Context context) {
        // An Activity is itself a ContextWrapper, so the check must sit inside the loop.
        // getBaseContext peels off wrappers such as a ContextThemeWrapper around an activity. The
        // loop ends at the first context that is not a wrapper, and a null context fails
        // instanceof at once, so both give null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Application display metrics: density is the dp-to-pixel factor, for example 2.0 at 320 dpi.
     */
    private static DisplayMetrics getDisplayMetrics() {
        return getApplicationContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(int dp) {
        // Multiplies and rounds to the nearest pixel: 16 dp at density 2.625 gives 42.0, so 42 px.
        return Math.round(dp * getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // The inverse of dpToPx: 42 px at density 2.625 gives 16 dp. Rounding means a round trip
        // can be off by one for some values.
        return Math.round(px / getDisplayMetrics().density);
    }

    /**
     * Screen diagonal in inches.
     */
    public static double getDisplaySize() {
        // xdpi and ydpi are the physical pixel densities, so each side comes out in inches.
        DisplayMetrics metrics = getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        // Pythagoras on the two sides: 1080 x 2340 pixels at 400 dpi gives 2.7 and 5.85 inches,
        // and sqrt(7.29 + 34.22) is about 6.44 inches.
        return Math.sqrt(width * width + height * height);
    }

    public static float getScreenHeightInDP() {
        DisplayMetrics metrics = getDisplayMetrics();
        // Divides the pixel height by the density without rounding, so the result can be
        // fractional: 2340 px at 2.625 gives about 891.4 dp.
        return metrics.heightPixels / metrics.density;
    }

    public static int getScreenOrientation() {
        // Returns one of the Configuration.ORIENTATION_* constants of the application
        // configuration.
        return getApplicationContext().getResources().getConfiguration().orientation;
    }

    public static boolean isTablet() {
        // smallestScreenWidthDp is the shorter side in dp, so the answer does not change when the
        // device rotates; 600 dp is the threshold used here.
        return getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Width in pixels of one card when cardsPerPage cards share the screen width.
     */
    public static int resizeCardViewWidth(double cardsPerPage) {
        // The cast truncates toward zero. A fractional count lets a neighbouring card show at the
        // edge: 1080 px / 2.5 gives 432 px per card.
        return (int) (getDisplayMetrics().widthPixels / cardsPerPage);
    }

    public static int resizeCardViewWidth() {
        return resizeCardViewWidth(1);
    }

    public static int getActionBarSize(Context context) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs true follows references to the final dimension. When the theme does not
        // define the attribute, resolveAttribute returns false and 0 is used as the height.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            // complexToDimensionPixelSize turns the packed dimension into pixels, with the given
            // display metrics.
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static Locale getDeviceLocale(Context context) {
        // Reads the first locale of the system configuration from Resources.getSystem(), which
        // holds the device setting rather than any locale an app context overrides.
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }

    public static void hideKeyboard(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        // getCurrentFocus is null when nothing holds focus. The decor view's window token still
        // names the same window, so the keyboard can be hidden either way.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Flags 0 hides the soft input whether it was opened explicitly or implicitly.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs right away, before this method returns. From any
        // other thread it is posted and runs later, so callers must not expect it to be done on
        // return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // endregion

    // region resources by name

    private static int getIdentifier(String name, String type) {
        // Resource id 0 is never valid. Every by-name lookup below treats it as "not found", and
        // an empty or null name returns it without a lookup.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        Context context = getApplicationContext();
        // Searches the app's own package for a resource of that type and name, such as
        // ("loading_indicator", "layout").
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutIdByName(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getIdByName(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableResByName(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getDimenResourceByName(String name) {
        return getIdentifier(name, "dimen");
    }

    public static int getStyleIdByName(String name) {
        return getIdentifier(name, "style");
    }

    /**
     * The color of the named color resource, or null when there is none.
     */
    public static Integer getColorByName(@Nullable String name) {
        int id = getIdentifier(name, "color");
        // A name with no color resource gives null rather than a default color, so callers can
        // fall back themselves.
        return id == 0 ? null : ContextCompat.getColor(getApplicationContext(), id);
    }

    public static String getStringResourceByName(String name) {
        return getStringResourceByName(name, null);
    }

    public static String getStringResourceByName(String name, String defaultValue) {
        int id = getIdentifier(name, "string");
        // Falls back to defaultValue, which is null for the one-argument form, when no string
        // resource has that name.
        return id == 0 ? defaultValue : getApplicationContext().getString(id);
    }

    public static boolean getBooleanResourceByName(String name, boolean defaultValue) {
        int id = getIdentifier(name, "bool");
        // The default is used only when no bool resource has the name; a resource that exists
        // returns its own value.
        return id == 0 ? defaultValue : getApplicationContext().getResources().getBoolean(id);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(getApplicationContext(), drawableRes);
    }

    public static Drawable getDrawableByName(String name) {
        return getDrawableByName(name, null);
    }

    /**
     * A "#RRGGBB" value, a drawable resource name or a color resource name; defaultDrawable when
     * none of them matches.
     */
    public static Drawable getDrawableByName(String name, Drawable defaultDrawable) {
        // The order of the checks matters: a "#" value never reaches the resource lookups, and a
        // drawable with the same name as a color wins over the color.
        if (TextUtils.isEmpty(name)) {
            return defaultDrawable;
        }
        if (name.startsWith("#")) {
            // Color.parseColor throws IllegalArgumentException for a malformed value such as
            // "#12"; that exception is not caught here.
            return new ColorDrawable(Color.parseColor(name));
        }
        int drawableRes = getDrawableResByName(name);
        if (drawableRes != 0) {
            return getDrawable(drawableRes);
        }
        Integer color = getColorByName(name);
        // Example: "colorAccent" has no drawable, but a color resource is found, so a
        // ColorDrawable of that color is returned.
        return color != null ? new ColorDrawable(color) : defaultDrawable;
    }

    public static float getFloatResource(Context context, int resId) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true a reference is followed to its value; getFloat reads the value as
        // a float, so the resource should hold one.
        context.getResources().getValue(resId, typedValue, true);
        return typedValue.getFloat();
    }

    public static String getHexColor(Context context, int colorRes) {
        // The mask drops the alpha byte, so 0xFF2196F3 becomes "#2196F3"; a color with alpha loses
        // its transparency in the text.
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, colorRes));
    }

    public static ColorFilter getDrawableFilter(int colorRes) {
        // SRC_ATOP paints the color only where the drawable has pixels and keeps its alpha, so the
        // shape stays and only its color changes.
        return new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), colorRes), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * A "#RRGGBB" value or a color resource name.
     */
    public static ColorFilter getDrawableFilter(String color) {
        // A null name skips parseColor and reaches getColorByName, whose empty-name check returns
        // null without a lookup.
        Integer colorValue = color != null && color.startsWith("#") ? Integer.valueOf(Color.parseColor(color)) : getColorByName(color);
        // When the name resolves to nothing, the filter uses TRANSPARENT. Under SRC_ATOP a fully
        // transparent source leaves the destination unchanged, so the drawable shows untinted.
        return new PorterDuffColorFilter(colorValue != null ? colorValue : Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Text in selectedColor while selected, otherwise in the unselected indicator color.
     */
    public static ColorStateList createColorSelector(String selectedColor) {
        Context context = getApplicationContext();
        // A null selectedColor falls back to the colorAccent resource; any other value must be a
        // parseColor format such as "#RRGGBB".
        int selected = selectedColor != null ? Color.parseColor(selectedColor) : ContextCompat.getColor(context, R.color.colorAccent);
        // ColorStateList picks the first state set that matches. The empty set matches every
        // state, so it must come last as the default, after the selected entry.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selected, ContextCompat.getColor(context, R.color.indicatorUnselected)});
    }

    // endregion

    // region views

    public static int getVisibilityValue(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
        return visible ? View.VISIBLE : View.GONE;
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static View loadView(Context context, ViewGroup parent, int layoutRes) {
        // With attachToRoot false the parent only supplies layout params for the root; the caller
        // adds the view itself.
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    public static void executeOnViewTree(Consumer<View> action, View view) {
        if (view == null) {
            return;
        }
        // Pre-order, depth-first: the action runs on a group before its children. The recursion
        // goes as deep as the view tree.
        action.accept(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                executeOnViewTree(action, group.getChildAt(index));
            }
        }
    }

    /**
     * Sets the asset font at fontPath on every TextView in the view's tree (toolbar title, tabs).
     */
    public static void applyFont(View view, String fontPath) {
        if (view == null || TextUtils.isEmpty(fontPath)) {
            return;
        }
        final Typeface typeface;
        // createFromAsset throws a RuntimeException when the asset is missing; catching it leaves
        // every view with its current font.
        try {
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), fontPath);
        } catch (RuntimeException e) {
            LoggerManager.warn("Font %s not found", fontPath);
            return;
        }
        // One Typeface is created per call and shared by all TextViews in the tree, including
        // those nested inside groups.
        executeOnViewTree(child -> {
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }, view);
    }

    public static void setBackground(View view, String background) {
        if (view != null) {
            // An empty or unknown name gives a null drawable here, so setBackground(null) clears
            // any current background.
            view.setBackground(getDrawableByName(background));
        }
    }

    /**
     * Tints a Drawable, the icon of a MenuItem or an ImageView with the color resource.
     */
    public static void setColorFilter(Object target, int colorRes) {
        // The filter is built before the type checks. A target of any other type is left as it is,
        // without an error.
        ColorFilter filter = getDrawableFilter(colorRes);
        if (target instanceof Drawable) {
            ((Drawable) target).setColorFilter(filter);
        } else if (target instanceof MenuItem) {
            // Menu items without an icon return null from getIcon, so those are skipped.
            Drawable icon = ((MenuItem) target).getIcon();
            if (icon != null) {
                icon.setColorFilter(filter);
            }
        } else if (target instanceof ImageView) {
            ((ImageView) target).setColorFilter(filter);
        }
    }

    public static void setIndeterminateProgressTint(ProgressBar progressBar, int colorRes) {
        if (progressBar != null) {
            // Only the indeterminate drawable is tinted; a determinate progress drawable keeps its
            // colors.
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(progressBar.getContext(), colorRes)));
        }
    }

    /**
     * Greys the image out while the article is not available, and clears that again otherwise.
     */
    public static void disableViewColorIfNotAvailable(ImageView imageView, HashMap data) {
        if (imageView == null || data == null) {
            return;
        }
        // ArticleState.isAvailable decides this from the item data. Clearing the filter in this
        // branch returns a view greyed earlier to its own colors.
        if (ArticleState.isAvailable(data)) {
            imageView.clearColorFilter();
        } else {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns the matrix into a greyscale conversion, keeping brightness and
            // alpha.
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    public static boolean areDrawablesIdentical(Drawable first, Drawable second) {
        if (first == null || second == null) {
            // Two nulls count as identical; one null against a drawable does not.
            return first == second;
        }
        Drawable.ConstantState firstState = first.getConstantState();
        // Drawables loaded from the same resource usually share one ConstantState, which makes
        // this a cheap first check before any drawing.
        if (firstState != null && firstState.equals(second.getConstantState())) {
            return true;
        }
        // Otherwise both are drawn into bitmaps; sameAs compares size, config and every pixel, so
        // drawables of different sizes are never equal here.
        return toBitmap(first).sameAs(toBitmap(second));
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // getIntrinsicWidth is -1 for drawables without a size, such as ColorDrawable. The floor
        // of 1 turns those into 1 x 1 bitmaps, so two colors are compared by one pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the passed drawable's own bounds, and they stay changed after this
        // comparison.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Replaces the link spans of the text with ones that draw no underline.
     */
    public static void removeUrlUnderlines(TextView textView) {
        CharSequence text = textView.getText();
        // A Spanned text that is not Spannable is copied into a SpannableString, which keeps its
        // spans. A plain String has no URLSpans, so the loop does nothing.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            // Start and end must be read before removeSpan, because afterwards the span is no
            // longer attached and has no position.
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // Flags 0 are used for the new span; the URL is carried over from the old one.
            spannable.setSpan(new URLNoUnderlineSpan(span.getURL()), start, end, 0);
        }
        // A text that was already Spannable was changed in place and needs no setText; only a copy
        // has to be set on the view.
        if (spannable != text) {
            textView.setText(spannable);
        }
    }

    public static Spanned fromHtml(String html) {
        // A null input becomes empty text. Legacy mode separates block elements such as paragraphs
        // with blank lines.
        return HtmlCompat.fromHtml(html != null ? html : "", HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static MenuItem getCheckedMenuItem(NavigationView navigationView) {
        return getCheckedMenuItem(navigationView.getMenu());
    }

    /**
     * Depth-first in menu order: an item is checked before its submenu, and the first checked item
     * found ends the search.
     */
    private static MenuItem getCheckedMenuItem(Menu menu) {
        for (int index = 0; index < menu.size(); index++) {
            MenuItem item = menu.getItem(index);
            if (item.isChecked()) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem checked = getCheckedMenuItem(item.getSubMenu());
                if (checked != null) {
                    return checked;
                }
            }
        }
        return null;
    }

    /**
     * "horizontal" or "vertical" as a LinearLayout orientation; a number is taken as is.
     */
    public static int getOrientationValue(String value, int defaultValue) {
        // The words match case-insensitively. Any other text goes through isInteger, which trims,
        // so " 1 " gives 1; a null or non-numeric value gives defaultValue.
        if ("horizontal".equalsIgnoreCase(value)) {
            return LinearLayout.HORIZONTAL;
        }
        if ("vertical".equalsIgnoreCase(value)) {
            return LinearLayout.VERTICAL;
        }
        return isInteger(value) ? Integer.parseInt(value.trim()) : defaultValue;
    }

    /**
     * "match_parent", "wrap_content" or a size in dp, as a LayoutParams value; null otherwise.
     */
    public static Integer getLayoutParamValue(String value) {
        // Unlike getOrientationValue, these words match case-sensitively. "fill_parent" is the
        // older name of match_parent.
        if ("match_parent".equals(value) || "fill_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if ("wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Numbers are taken as dp: "48" becomes dpToPx(48) pixels. A null or non-integer value
        // gives null, so callers can keep their own size.
        return isInteger(value) ? Integer.valueOf(dpToPx(Integer.parseInt(value.trim()))) : null;
    }

    public static void setMarginBottom(View view, int value) {
        setMarginBottom(view, value, false);
    }

    /**
     * With inDp the value is converted from dp to pixels first.
     */
    public static void setMarginBottom(View view, int value, boolean inDp) {
        // Only views whose layout params support margins are changed, and that depends on the
        // parent type; others are left as they are.
        ViewGroup.MarginLayoutParams params = getMarginLayoutParams(view);
        if (params != null) {
            params.bottomMargin = inDp ? dpToPx(value) : value;
            // Setting the params again is needed so the view requests a new layout; editing the
            // object in place alone does not re-measure.
            view.setLayoutParams(params);
        }
    }

    /**
     * The value is in pixels; unlike setMarginBottom there is no dp option.
     */
    public static void setMarginTop(View view, int value) {
        ViewGroup.MarginLayoutParams params = getMarginLayoutParams(view);
        if (params != null) {
            params.topMargin = value;
            view.setLayoutParams(params);
        }
    }

    /**
     * Left and right margins are absolute, not start and end, so they do not swap in right-to-left
     * layouts.
     */
    public static void setMarginLeft(View view, int value) {
        ViewGroup.MarginLayoutParams params = getMarginLayoutParams(view);
        if (params != null) {
            params.leftMargin = value;
            view.setLayoutParams(params);
        }
    }

    public static void setMarginRight(View view, int value) {
        ViewGroup.MarginLayoutParams params = getMarginLayoutParams(view);
        if (params != null) {
            params.rightMargin = value;
            view.setLayoutParams(params);
        }
    }

    private static ViewGroup.MarginLayoutParams getMarginLayoutParams(View view) {
        // getLayoutParams is null before the view has been added to a parent with params, and then
        // nothing is returned.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        }
        return null;
    }

    public static void setPaddingTop(View view, int value) {
        // The view must not be null. The other three paddings are read back first so only the top
        // changes.
        view.setPadding(view.getPaddingLeft(), value, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingBottom(View view, int value) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), value);
    }

    public static void setPaddingStart(View view, int value) {
        // The relative form, so start is the left side in left-to-right layouts and the right side
        // in right-to-left ones.
        view.setPaddingRelative(value, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingEnd(View view, int value) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), value, view.getPaddingBottom());
    }

    public static LoadingIndicator getLoadingIndicator(@Nullable ViewGroup parent) {
        // Without a parent, the current activity is preferred so the layout inflates with its
        // theme; the application context is the last fallback.
        Context context = parent != null ? parent.getContext() : getCurrentContext();
        // The cast assumes the root of the loading_indicator layout is a LoadingIndicator; any
        // other root throws ClassCastException here.
        return (LoadingIndicator) LayoutInflater.from(context).inflate(R.layout.loading_indicator, parent, false);
    }

    /**
     * The failed view for parent; its refresh button runs retryHandler.
     */
    public static View getFailedRefreshView(ViewGroup parent, Runnable retryHandler) {
        Context context = parent != null ? parent.getContext() : getCurrentContext();
        // attachToRoot false: the caller decides where the view goes.
        View failedView = LayoutInflater.from(context).inflate(R.layout.renderable_refresh_failed, parent, false);
        View refreshButton = failedView.findViewById(R.id.refresh_button);
        if (refreshButton != null) {
            // The listener captures parent and retryHandler, so a tap later removes the view from
            // that same parent.
            refreshButton.setOnClickListener(v -> onRefreshFailedClicked(parent, retryHandler, v));
        }
        return failedView;
    }

    /**
     * Takes the failed view out of parent and runs the retry.
     */
    public static void onRefreshFailedClicked(ViewGroup parent, Runnable retryHandler, View view) {
        if (parent != null) {
            // The failed view is found by id inside parent, so the layout's root must carry
            // refresh_failed_view to be removed. If it is not found, the retry still runs.
            View failedView = parent.findViewById(R.id.refresh_failed_view);
            if (failedView != null) {
                // The view is removed before the retry, so a retry that fails again can add a
                // fresh failed view without leaving two in the parent.
                parent.removeView(failedView);
            }
        }
        if (retryHandler != null) {
            retryHandler.run();
        }
    }

    private static Context getCurrentContext() {
        // The current activity is preferred over the application context so views inflate with the
        // activity's theme.
        Activity activity = NitroApplication.getCurrentAppcompatActivity();
        return activity != null ? activity : getApplicationContext();
    }

    // endregion

    // region snackbars and popups

    private static View getCurrentContentView() {
        Activity activity = NitroApplication.getCurrentAppcompatActivity();
        // android.R.id.content is the activity's content frame. With no current activity this is
        // null, and every snackbar helper using it then shows nothing.
        return activity != null ? activity.findViewById(android.R.id.content) : null;
    }

    public static void showSnackBarMessage(String message) {
        showSnackBarMessage(getCurrentContentView(), message);
    }

    public static void showSnackBarMessage(View view, String message) {
        if (view != null) {
            // LENGTH_LONG; a null view is ignored without an error.
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    public static void showSnackBarMessage(View view, String message, int colorRes) {
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            // The color resource is resolved against the view's context before the tint is
            // applied.
            snackbar.setBackgroundTint(ContextCompat.getColor(view.getContext(), colorRes));
            snackbar.show();
        }
    }

    public static void showSnackBarWithCloseAction(String message, int colorRes) {
        showSnackBarWithCloseAction(getCurrentContentView(), message, colorRes);
    }

    public static void showSnackBarWithCloseAction(View view, String message, int colorRes) {
        if (view != null) {
            // The close action comes from createSnackBarWithCloseAction; only the tint is added
            // here.
            Snackbar snackbar = createSnackBarWithCloseAction(view, message, Snackbar.LENGTH_LONG);
            snackbar.setBackgroundTint(ContextCompat.getColor(view.getContext(), colorRes));
            snackbar.show();
        }
    }

    /**
     * Stays until its close action is pressed.
     */
    public static void showNonDismissibleSnackBarWithCloseAction(String message) {
        View view = getCurrentContentView();
        if (view != null) {
            // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed, here through its
            // close action.
            createSnackBarWithCloseAction(view, message, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    private static Snackbar createSnackBarWithCloseAction(View view, String message, int duration) {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        // The label is the translated dialog_close text. The lambda captures the snackbar, so the
        // button dismisses the very snackbar it sits on.
        snackbar.setAction(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close),
                v -> dismissSnackbar(snackbar, v));
        return snackbar;
    }

    public static void dismissSnackbar(Snackbar snackbar, View view) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Asks the open popup with this key (or any popup, for an empty key) to close.
     */
    public static void dismissPopup(String popupKey) {
        dismissPopup(popupKey, DialogListButtonClickedEvent.ButtonType.NONE);
    }

    public static void dismissPopup(String popupKey, DialogListButtonClickedEvent.ButtonType buttonType) {
        // Each call posts a new DISMISS event with the key and button type; popups subscribed to
        // this event type decide from the key whether to close.
        EventBus.getDefault().post(new DialogListButtonClickedEvent(DialogListButtonClickedEvent.Action.DISMISS, buttonType, popupKey));
    }

    // endregion

    // region EventBus and callbacks

    public static void registerForEventBus(Object subscriber) {
        // EventBus throws when a subscriber registers twice, so the check makes repeated calls
        // harmless.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unRegisterForEventBus(Object subscriber) {
        // The check likewise makes unregistering an object that is not registered do nothing.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * Posts the event to every subscriber except the sender, which is re-registered afterwards.
     */
    public static void postToEventBus(Object event, Object sender) {
        EventBus bus = EventBus.getDefault();
        // A null sender or one that is not registered is posted to like any other event, with no
        // unregister step.
        boolean senderRegistered = sender != null && bus.isRegistered(sender);
        if (senderRegistered) {
            bus.unregister(sender);
        }
        try {
            // While the sender is unregistered, the post skips it, so it does not receive its own
            // event.
            bus.post(event);
        } finally {
            // finally re-registers the sender even when a subscriber throws during the post.
            if (senderRegistered) {
                bus.register(sender);
            }
        }
    }

    public static void notifyClickCallback(Library.ClickCallback callback) {
        if (callback != null) {
            // A null callback is ignored, so click handlers can pass one whether or not they were
            // given it.
            callback.isFinished();
        }
    }

    // endregion

    // region connectivity and device

    public static boolean isOnline() {
        // No network info counts as offline; otherwise the connected state of the info from
        // NetworkUtils decides.
        NetworkInfo info = NetworkUtils.getNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnMobileNetwork() {
        NetworkInfo info = NetworkUtils.getNetworkInfo();
        // Only TYPE_MOBILE counts; a connected Wi-Fi or other network type gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isInstalledFromPlayStore(Context context) {
        // getInstallerPackageName returns null for apps installed by other means. Calling equals
        // on the constant handles that null without an exception.
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /**
     * Starts the launcher activity of the package; false when it has none.
     */
    public static boolean launchApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Null when the package is not installed or declares no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity, such as the
        // application context, and it opens the app in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void openAppPageInGooglePlay(Activity activity, String appId) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (android.content.ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * The package of a "package:<name>" intent, as sent with package broadcasts.
     */
    public static String getPackageNameFromIntentData(Intent intent) {
        Uri data = intent.getData();
        // For "package:com.example.app" getSchemeSpecificPart gives "com.example.app"; an intent
        // without data gives null.
        return data != null ? data.getSchemeSpecificPart() : null;
    }

    /**
     * SHA-256 of the certificate, as colon-separated upper-case hex pairs.
     */
    public static String getCertificateSHA256Fingerprint(Signature signature) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte value : digest) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // %02X writes a byte as an unsigned value, so -1 becomes "FF". A 32-byte digest
                // gives 64 hex digits and 31 colons, 95 characters in all.
                builder.append(String.format("%02X", value));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on Java platforms, so this branch is a formality; it returns
            // null.
            LoggerManager.error(e, "SHA-256 not available");
            return null;
        }
    }

    /**
     * The fingerprint of this app's own signing certificate.
     */
    public static String getCertificateSHA256Fingerprint(Context context) {
        try {
            // The lookup is for the app's own package, so NameNotFoundException is not expected;
            // it still maps to null.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first certificate is fingerprinted; an app signed with several gives only
            // that one.
            return info.signatures != null && info.signatures.length > 0 ? getCertificateSHA256Fingerprint(info.signatures[0]) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Content URI of the file through the FileProvider with this authority.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // inside its configured paths; otherwise IllegalArgumentException is thrown.
        return FileProvider.getUriForFile(context, authority, file);
    }

    // endregion

    // region assets and streams

    /**
     * The asset's text, parsed into a JsonElement when asJson is set; null for a missing or
     * empty asset.
     */
    public static Object readAssetFile(String fileName, boolean asJson) {
        // FileUtils reads the asset as text; a missing or empty asset gives empty content and so
        // null.
        String content = FileUtils.readFileFromAssets(fileName);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // JsonParser.parseString throws JsonSyntaxException for malformed JSON, which is not
        // caught here and reaches the caller.
        return asJson ? JsonParser.parseString(content) : content;
    }

    /**
     * Encrypted configuration is not read: this path stays off, so nothing is decoded and null is
     * returned.
     */
    public static Object readEncryptedAssetFile(String fileName, String key, String iv, boolean asJson) {
        LoggerManager.warn("Encrypted asset %s is not read", fileName);
        return null;
    }

    public static String convertStreamToString(InputStream inputStream) throws IOException {
        // The whole stream is buffered in memory and decoded once at the end, so a multibyte UTF-8
        // character split across two 4096-byte reads still decodes correctly.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // read returns -1 only at the end of the stream. The stream is not closed here; the caller
        // keeps that duty.
        while ((read = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    // endregion

    // region JSON

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Follows the dot-separated path through objects, and through arrays by numeric segments
     * ("substructure.0.data"). Null when any step is missing or the value is JSON null.
     */
    public static JsonElement getObjectForKeyPath(JsonObject json, String keyPath) {
        if (json == null || keyPath == null) {
            return null;
        }
        JsonElement current = json;
        // The regex "\\." splits on a literal dot, so keys that contain dots cannot be addressed.
        for (String segment : keyPath.split("\\.")) {
            if (current instanceof JsonObject) {
                current = ((JsonObject) current).get(segment);
            } else if (current instanceof JsonArray && isInteger(segment)) {
                JsonArray array = (JsonArray) current;
                int index = Integer.parseInt(segment);
                // Indexes outside the array, including negative ones, give null instead of
                // throwing.
                current = index >= 0 && index < array.size() ? array.get(index) : null;
            } else {
                return null;
            }
            // JSON null is treated like a missing key, so a present but null value never reaches
            // the caller as a JsonNull.
            if (current == null || current.isJsonNull()) {
                return null;
            }
        }
        return current;
    }

    /**
     * The same path walk over maps and lists.
     */
    public static Object getObjectForKeyPath(Map map, String keyPath) {
        if (map == null || keyPath == null) {
            return null;
        }
        Object current = map;
        for (String segment : keyPath.split("\\.")) {
            if (current instanceof Map) {
                // A Map value of null ends the walk just like a missing key, since Map.get cannot
                // tell the two apart.
                current = ((Map) current).get(segment);
            } else if (current instanceof List && isInteger(segment)) {
                List list = (List) current;
                int index = Integer.parseInt(segment);
                // Negative or too-large list indexes give null rather than an
                // IndexOutOfBoundsException.
                current = index >= 0 && index < list.size() ? list.get(index) : null;
            } else {
                return null;
            }
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /**
     * Stores value at the dot-separated path, creating the objects on the way.
     */
    public static void setObjectForKeyPath(JsonObject json, JsonElement value, String keyPath) {
        // json and keyPath must not be null. Every segment but the last names a container object,
        // and the last one is the key that is set.
        String[] segments = keyPath.split("\\.");
        JsonObject current = json;
        for (int index = 0; index < segments.length - 1; index++) {
            JsonElement next = current.get(segments[index]);
            // A primitive or array in the way is replaced by a new object: setting "a.b" on {"a":
            // 5} gives {"a": {"b": value}}.
            if (!(next instanceof JsonObject)) {
                next = new JsonObject();
                current.add(segments[index], next);
            }
            current = (JsonObject) next;
        }
        // JsonObject.add overwrites an existing key; a null value is stored as JsonNull.
        current.add(segments[segments.length - 1], value);
    }

    public static boolean containsKey(JsonObject json, String key) {
        return json != null && json.has(key);
    }

    /**
     * Whether data.customProperties.<name> of the structure is true.
     */
    public static boolean checkObjectForBooleanCustomProperty(JsonObject json, String name) {
        // The value may be a JSON boolean or "true"/"false" text; a missing property or anything
        // else gives false.
        return getBooleanValue(getObjectForKeyPath(json, "data.customProperties." + name), false);
    }

    /**
     * Null, JSON null, an empty object, array or string.
     */
    public static boolean objectIsEmpty(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return true;
        }
        if (element.isJsonObject()) {
            return element.getAsJsonObject().size() == 0;
        }
        if (element.isJsonArray()) {
            return element.getAsJsonArray().size() == 0;
        }
        // Only string primitives can be empty here: a number such as 0 gives "0" and a boolean
        // "false", neither of which is empty.
        return element.getAsString().isEmpty();
    }

    public static JsonObject getJsonObjectFromJsonElement(String key, JsonElement element) {
        JsonObject json = new JsonObject();
        // Wraps any element, even a primitive or null, as the single member of a new object.
        json.add(key, element);
        return json;
    }

    /**
     * Walks down the last element of each non-empty key array and returns the deepest object.
     */
    public static JsonObject getLastFilledObjectForKey(JsonObject json, String key) {
        JsonObject current = json;
        // Example: {"items": [{..}, {"items": [{"id": 2}]}]} with key "items" returns {"id": 2}. A
        // null json returns null, and a missing or empty array ends the walk at the current
        // object.
        while (current != null && current.get(key) instanceof JsonArray && current.getAsJsonArray(key).size() > 0) {
            JsonElement last = current.getAsJsonArray(key).get(current.getAsJsonArray(key).size() - 1);
            // When the last element is not an object, the walk stops and the current object is
            // returned.
            if (!last.isJsonObject()) {
                break;
            }
            current = last.getAsJsonObject();
        }
        return current;
    }

    public static JsonArray reverseJsonArray(JsonArray array) {
        JsonArray reversed = new JsonArray();
        // A new array is built in reverse order. The same element instances are added, so a nested
        // object changed through one array changes in the other too.
        for (int index = array.size() - 1; index >= 0; index--) {
            reversed.add(array.get(index));
        }
        return reversed;
    }

    /**
     * The integer counts in the structure's data, such as "total".
     */
    public static HashMap<String, Integer> getResultCount(JsonObject json) {
        HashMap<String, Integer> counts = new HashMap<>();
        JsonElement data = getObjectForKeyPath(json, "data");
        if (data instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) data).entrySet()) {
                JsonElement value = entry.getValue();
                // Strings, booleans, objects and arrays under data are skipped; only number
                // primitives are counted.
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    counts.put(entry.getKey(), value.getAsInt());
                }
            }
        }
        return counts;
    }

    /**
     * The substructure in the stored structure whose name contains the last segment of path.
     */
    public static JsonObject getStructureById(JsonObject structure, String path) {
        if (structure == null || path == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no "/", so +1 makes the whole path the name segment:
        // "root/fragment/name" gives "name", "name" gives "name".
        return ExtensionsKt.findSubstructureByNameSegment(structure, path.substring(path.lastIndexOf(FRAGMENT_PATH_SEPARATOR) + 1));
    }

    /**
     * A JsonObject, JSON text or a map as a JsonObject; null when it is none of these.
     */
    public static JsonObject toJsonObject(Object value) {
        if (value instanceof JsonObject) {
            return (JsonObject) value;
        }
        if (value instanceof Map) {
            // A map is checked before the text path and turned into a tree through Gson, so its
            // values keep their JSON types.
            return GSON.toJsonTree(value).getAsJsonObject();
        }
        // Null or a value whose text is empty ends here, before any parsing.
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(value.toString());
            // Valid JSON that is not an object, such as "[1]" or "5", also gives null.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JsonArray toJsonArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // Parses and keeps only arrays; an object or primitive gives null, as does malformed
            // text caught below.
            return element.isJsonArray() ? element.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String mapToJson(Object map) {
        // Gson writes null as the text "null" rather than returning null.
        return GSON.toJson(map);
    }

    /**
     * Objects become HashMaps, arrays ArrayLists, whole numbers Integer (or Long), other numbers
     * Double, strings and booleans stay.
     */
    public static HashMap<String, Object> toMap(JsonObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // Each value goes through fromJson, so nested objects and arrays become nested
            // HashMaps and ArrayLists.
            map.put(entry.getKey(), fromJson(entry.getValue()));
        }
        return map;
    }

    /**
     * With typed false every value is kept as text: primitives as their string, objects and
     * arrays as their JSON, so the map can feed String setters.
     */
    public static HashMap<String, Object> toMap(JsonObject json, boolean typed) {
        // typed true, or a null json, falls back to the typed conversion, so only the untyped
        // branch flattens values to text.
        if (typed || json == null) {
            return toMap(json);
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // A nested object becomes its JSON text, so {"a": {"b": 1}} maps "a" to "{\"b\":1}".
            map.put(entry.getKey(), toText(entry.getValue()));
        }
        return map;
    }

    public static HashMap<String, Object> toMap(String json) {
        // Text that is not a JSON object goes through toJsonObject to null, and toMap(null) then
        // returns null.
        return toMap(toJsonObject(json));
    }

    public static List toList(JsonArray array) {
        return toArrayList(array);
    }

    public static ArrayList toArrayList(JsonArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<Object> list = new ArrayList<>();
        // Elements keep their order; JSON nulls become null entries.
        for (JsonElement element : array) {
            list.add(fromJson(element));
        }
        return list;
    }

    public static ArrayList<String> toStringsArrayList(JsonArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (JsonElement element : array) {
            // Number 5 becomes "5", a string keeps its text without quotes, an object its JSON
            // text, and JSON null a null entry.
            list.add(toText(element));
        }
        return list;
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return toArrayList(element.getAsJsonArray());
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // BigDecimal keeps the exact written value, so the narrowest fitting type is picked: 5
            // and 5.0 give Integer 5, 3000000000 gives Long, and 2.5 gives Double.
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.intValueExact();
            } catch (ArithmeticException notInt) {
                try {
                    return number.longValueExact();
                } catch (ArithmeticException notLong) {
                    return number.doubleValue();
                }
            }
        }
        // Only strings reach this line, since booleans and numbers returned above.
        return primitive.getAsString();
    }

    private static String toText(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // Primitives lose their JSON quoting through getAsString; objects and arrays keep their
        // JSON form.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    // endregion

    // region maps and values

    /**
     * Searches the map, its nested maps and the maps in its lists for the key (also as a
     * {"key": .., "value": ..} pair) and returns the value as text; maps and lists as JSON.
     */
    public static String getValueByKey(Map map, String key) {
        if (map == null) {
            return null;
        }
        // ExtensionsKt performs the search; this method only turns what it finds into text.
        Object value = ExtensionsKt.getValueByKey(map, key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        // Other values go through String.valueOf, so Integer 3 gives "3" and a Boolean gives
        // "true" or "false".
        return value instanceof Map || value instanceof Collection ? GSON.toJson(value) : String.valueOf(value);
    }

    /**
     * The same search, descending only into nested values that are instances of containerType;
     * the value is returned as it is.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValueByKey(Map map, String key, Class<?> containerType) {
        if (map == null) {
            return null;
        }
        // key must not be null. The attribute pair is checked first: {"key": "color", "value":
        // "red"} asked for "color" gives "red", even when the value is null.
        if (key.equals(map.get(KEY_ATTRIBUTE_KEY)) && map.containsKey(KEY_ATTRIBUTE_VALUE)) {
            return (T) map.get(KEY_ATTRIBUTE_VALUE);
        }
        for (Object entryObject : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            Object value = entry.getValue();
            // A direct hit wins only with a non-null value; a key stored with null does not match,
            // and the search goes on to the other entries.
            if (key.equals(entry.getKey()) && value != null) {
                return (T) value;
            }
            // Only containers that are instances of containerType are searched: with Map.class
            // lists are skipped, while Object.class descends into both maps and lists.
            if (value != null && containerType.isInstance(value)) {
                Object found = null;
                if (value instanceof Map) {
                    found = getValueByKey((Map) value, key, containerType);
                } else if (value instanceof List) {
                    for (Object element : (List) value) {
                        // Inside a list only map elements are searched, and the first element that
                        // yields a value ends the loop.
                        if (element instanceof Map && (found = getValueByKey((Map) element, key, containerType)) != null) {
                            break;
                        }
                    }
                }
                // Entries are visited in the map's iteration order, which a HashMap does not fix,
                // so with several matches the one returned can vary.
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    /**
     * The value under key, or defaultValue when it is missing or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Map map, String key, T defaultValue) {
        Object value = map != null ? map.get(key) : null;
        // The cast is unchecked: a value of another type passes through here and fails with
        // ClassCastException where the caller uses it.
        return value != null ? (T) value : defaultValue;
    }

    public static String getValueFromClientConfig(String key, String defaultValue) {
        // Delegates to the settings manager, which supplies defaultValue when the client
        // configuration lacks the key.
        return NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(key, defaultValue);
    }

    /**
     * Boolean values, "true"/"false" text (any case) and JSON booleans; defaultValue for anything
     * else.
     */
    public static boolean getBooleanValue(Object value, boolean defaultValue) {
        if (value instanceof JsonPrimitive) {
            JsonPrimitive primitive = (JsonPrimitive) value;
            // JSON booleans become Boolean and any other primitive becomes text, so a JSON string
            // "true" also counts while a number such as 1 gives the default.
            value = primitive.isBoolean() ? Boolean.valueOf(primitive.getAsBoolean()) : primitive.getAsString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Trimmed and case-insensitive: "  TRUE " gives true; any other text gives
            // defaultValue.
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defaultValue;
    }

    public static boolean getBooleanValue(Map map, String key, boolean defaultValue) {
        // A null map, a missing key and a value that is not boolean-like all give defaultValue.
        return map != null ? getBooleanValue(map.get(key), defaultValue) : defaultValue;
    }

    public static boolean isTrue(Object value) {
        return getBooleanValue(value, false);
    }

    public static boolean isInteger(Object value) {
        if (value == null) {
            return false;
        }
        try {
            // The value's trimmed text must fit an int: "+5" and " 7 " pass, while "1.0" and
            // "3000000000" do not.
            Integer.parseInt(String.valueOf(value).trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isEmptyContent(Object content) {
        // Only empty text counts; " " is not empty, and any non-null object whose toString is
        // non-empty is not either.
        return content == null || TextUtils.isEmpty(String.valueOf(content));
    }

    public static boolean isNullOrEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * A null iterable gives null, and a null item that matches cannot be told apart from no match.
     */
    public static <T> T findFirst(Iterable<T> items, Predicate<? super T> predicate) {
        if (items != null) {
            for (T item : items) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Stops at the first match; a null iterable gives false.
     */
    public static <T> boolean contains(Iterable<T> items, Predicate<? super T> predicate) {
        if (items != null) {
            for (T item : items) {
                if (predicate.test(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int keyOfValue(SparseArray<String> array, String value) {
        // A linear scan by index. TextUtils.equals treats two nulls as equal, so a null value
        // finds a null entry; -1 means no entry holds the value.
        for (int index = 0; index < array.size(); index++) {
            if (TextUtils.equals(array.valueAt(index), value)) {
                return array.keyAt(index);
            }
        }
        return -1;
    }

    /**
     * Copies each {"key": .., "value": ..} entry of the map's "attributes" list into the map.
     */
    public static void attributesArrayToHashMap(Map map) {
        Object attributes = map != null ? map.get(KEY_ATTRIBUTES) : null;
        if (attributes instanceof List) {
            for (Object attribute : (List) attributes) {
                // Entries without a key are skipped, and keys are turned into text. An attribute
                // overwrites an existing map key of the same name, later attributes overwrite
                // earlier ones, and the attributes list itself stays in the map.
                if (attribute instanceof Map && ((Map) attribute).get(KEY_ATTRIBUTE_KEY) != null) {
                    map.put(String.valueOf(((Map) attribute).get(KEY_ATTRIBUTE_KEY)), ((Map) attribute).get(KEY_ATTRIBUTE_VALUE));
                }
            }
        }
    }

    /**
     * The value, as text, of the attribute whose "key" is name.
     */
    public static String getAttributeValueByName(List attributes, String name) {
        if (attributes != null) {
            for (Object attribute : attributes) {
                // name must not be null. The first matching entry decides, so a match with a null
                // value gives null even if a later entry has a value.
                if (attribute instanceof Map && name.equals(((Map) attribute).get(KEY_ATTRIBUTE_KEY))) {
                    Object value = ((Map) attribute).get(KEY_ATTRIBUTE_VALUE);
                    return value != null ? String.valueOf(value) : null;
                }
            }
        }
        return null;
    }

    /**
     * Whether the map's "attributes" list has an entry with this key.
     */
    public static boolean hasAttributeKey(String key, HashMap map) {
        Object attributes = map != null ? map.get(KEY_ATTRIBUTES) : null;
        // The unchecked cast lets the predicate run over any list; non-map entries simply do not
        // match.
        return attributes instanceof List && contains((List<Object>) attributes,
                attribute -> attribute instanceof Map && key.equals(((Map) attribute).get(KEY_ATTRIBUTE_KEY)));
    }

    public static boolean isEditorialElement(HashMap data) {
        // A missing contentType becomes the text "null" and so does not match; the comparison
        // ignores case.
        return data != null && "EDITORIAL".equalsIgnoreCase(String.valueOf(data.get("contentType")));
    }

    public static boolean hasBackButton(HashMap params) {
        // isTrue accepts a Boolean, a JSON boolean or "true" text under hasBack.
        return params != null && isTrue(params.get("hasBack"));
    }

    /**
     * The "data" map the activity was started with.
     */
    public static HashMap<String, Object> getExtrasData(Context context) {
        Activity activity = getActivity(context);
        if (activity == null || activity.getIntent() == null) {
            return null;
        }
        // A missing extra, or one that is not a HashMap, gives null.
        Object data = activity.getIntent().getSerializableExtra("data");
        return data instanceof HashMap ? (HashMap<String, Object>) data : null;
    }

    /**
     * Sets imageUrl, as a full URL at the default icon size, under key.
     */
    public static HashMap<String, Object> replaceImageUrl(String key, HashMap<String, Object> data) {
        // data must not be null. The map is changed in place and the same instance is returned;
        // without imageUrl it stays as it was.
        Object imageUrl = data.get("imageUrl");
        if (imageUrl != null) {
            // The scheme is fixed first, then the template is filled with the square default icon
            // size and the configured image format.
            data.put(key, generateImageUrlFromTemplate(ensureHttpScheme(String.valueOf(imageUrl))));
        }
        return data;
    }

    // endregion

    // region localization and text

    /**
     * A map of texts by language gives the text for the current language; anything else is
     * translated by its text through LocalizationManager.
     */
    public static String getLocalizedString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            // Looks up the current language's entry; a map without that language gives null, with
            // no fallback to another language.
            Object text = ((Map) value).get(NitroApplication.getInstance().getSettingsManager().getLanguage());
            return text != null ? String.valueOf(text) : null;
        }
        // Any other value goes through String.valueOf and is used as the name of the text to
        // translate.
        return LocalizationManager.getInstance().getTranslatedStringByName(String.valueOf(value));
    }

    public static boolean validateEmail(String email) {
        // Empty or null text fails before the pattern; otherwise the whole string must match the
        // platform's email pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * "RenderableCellCard" gives "renderable_cell_card".
     */
    public static String camelCaseToSnakeCase(String text) {
        // A lowercase letter or digit followed by a capital gets an underscore: "Item2View" gives
        // "item2_view". Runs of capitals are not split, so "HTMLView" gives "htmlview".
        return text == null ? null : text.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ENGLISH);
    }

    /**
     * "ONLINE_GAME" with "_" gives "onlineGame".
     */
    public static String convertToCamelCase(String text, String separator) {
        StringBuilder builder = new StringBuilder();
        // The separator is quoted, so "." or "|" split literally. text must not be null, and empty
        // parts from repeated separators are skipped: "__A__B" gives "aB".
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            if (part.isEmpty()) {
                continue;
            }
            String lower = part.toLowerCase(Locale.ENGLISH);
            builder.append(builder.length() == 0 ? lower : capitalizeFirstLetter(lower));
        }
        return builder.toString();
    }

    public static String capitalizeFirstLetter(String text) {
        // Locale.ENGLISH keeps the upper-case mapping the same on every device, including locales
        // with their own case rules.
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase(Locale.ENGLISH) + text.substring(1);
    }

    /**
     * Each part padded to five digits, at least three parts ("1.2" gives "000010000200000"), so
     * versions compare as strings.
     */
    public static String semanticVersionToString(String version) {
        // A null version counts as no parts and gives fifteen zeros.
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < Math.max(3, parts.length); index++) {
            // Non-digits are removed from each part: "2.10.3-beta" gives "000020001000003", and
            // versions with more than three parts get more five-digit groups.
            String digits = index < parts.length ? parts[index].replaceAll("\\D", "") : "";
            builder.append(String.format(Locale.ENGLISH, "%05d", digits.isEmpty() ? 0L : Long.parseLong(digits)));
        }
        return builder.toString();
    }

    /**
     * Human-readable size, in units of 1000 (si) or 1024, e.g. "1.5 MB" or "1.4 MiB".
     */
    public static String binarySizeToByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // The exponent is the whole number of unit steps: 1,500,000 with si gives
        // log(1.5e6)/log(1000) of about 2.06, so 2 and "M".
        int exponent = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exponent - 1) + (si ? "" : "i");
        // 1,500,000 / 1000^2 gives "1.5 MB"; binary gives 1,500,000 / 1024^2, which is about 1.43,
        // so "1.4 MiB". Decimal units use a lowercase "k", binary ones "Ki".
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exponent), prefix);
    }

    /**
     * The amount in the currency, formatted for the settings locale; without a currency just the
     * amount with two decimals.
     */
    public static String composePriceText(BigDecimal amount, Currency currency) {
        Locale locale = NitroApplication.getInstance().getSettingsManager().getLocale();
        // A settings manager without a locale falls back to the JVM default locale.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        NumberFormat format;
        if (currency != null) {
            format = NumberFormat.getCurrencyInstance(locale);
            // currency.name() is used as an ISO 4217 code; java.util.Currency.getInstance throws
            // IllegalArgumentException for a name that is not one.
            format.setCurrency(java.util.Currency.getInstance(currency.name()));
        } else {
            format = NumberFormat.getNumberInstance(locale);
            // Exactly two decimals with the locale's grouping: 1234.5 in US English gives
            // "1,234.50".
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
        }
        return format.format(amount);
    }

    // endregion

    // region dates and times

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The wall-clock time delay milliseconds from now.
     */
    public static long getTime(long delay) {
        // Based on wall-clock time, so the result moves if the device clock is changed.
        return System.currentTimeMillis() + delay;
    }

    /**
     * A server date (ISO 8601, with or without time and zone); a value without zone is local
     * time. Null when it does not parse.
     */
    public static Date formatDate(String date) {
        return parseServerDate(date, TimeZone.getDefault());
    }

    /**
     * As formatDate, but a value without zone is UTC.
     */
    public static Date formatUtcDate(String date) {
        return parseServerDate(date, TimeZone.getTimeZone("UTC"));
    }

    private static Date parseServerDate(String date, TimeZone timeZone) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        for (String pattern : SERVER_DATE_PATTERNS) {
            // A new SimpleDateFormat per pattern and call, since instances are not thread-safe and
            // this may run on any thread.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setTimeZone(timeZone);
            // Non-lenient parsing rejects impossible fields such as month 13 instead of rolling
            // them over into the next year.
            format.setLenient(false);
            try {
                // The first pattern that parses wins; since a parse may match only the leading
                // part, trailing text after a match is ignored.
                return format.parse(date);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /**
     * The date in the simple_date_output_format resource format.
     */
    public static String parseDate(Date date) {
        // The output pattern comes from a string resource, so it can differ per resource
        // configuration.
        return parseDate(date, getApplicationContext().getString(R.string.simple_date_output_format));
    }

    public static String parseDate(Date date, String pattern) {
        // The caller's pattern is used with the settings locale for month and day names; an
        // invalid pattern throws IllegalArgumentException.
        return date == null ? null : new SimpleDateFormat(pattern, getSettingsLocale()).format(date);
    }

    /**
     * The date in the long date style of the settings locale.
     */
    public static String parseLocalizedDate(Date date) {
        // DateFormat.LONG spells the month out, in the order the locale uses.
        return date == null ? null : DateFormat.getDateInstance(DateFormat.LONG, getSettingsLocale()).format(date);
    }

    private static Locale getSettingsLocale() {
        Locale locale = NitroApplication.getInstance().getSettingsManager().getLocale();
        // Falls back to the JVM default when settings hold no locale.
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Whole days from start to end.
     */
    public static int daysBetweenDates(Date start, Date end) {
        // Counts whole 24-hour blocks, truncating: 47 hours give 1 day, a 23-hour day gives 0, and
        // an end before start gives a negative count. Neither date may be null.
        return (int) TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
    }

    /**
     * The current time as ISO 8601 in UTC, e.g. "2024-05-01T10:15:30.000Z".
     */
    public static String getStandardCurrentDate(Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", locale);
        // In UTC the XXX pattern writes "Z" instead of an offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(Long seconds) {
        // A null count is shown as "0:00".
        long total = seconds != null ? seconds : 0;
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long secs = total % 60;
        // 3725 seconds give 1 hour, 2 minutes and 5 seconds, "1:02:05"; 125 seconds give "2:05".
        // Minutes are not padded in the short form.
        return hours > 0 ? String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.ENGLISH, "%d:%02d", minutes, secs);
    }

    // endregion

    // region URLs and structures

    /**
     * The structure id with the default structure root swapped for the current one.
     */
    public static String getStructureUrl(String structureId) {
        String defaultRoot = getApplicationContext().getString(R.string.structure_default_root);
        // Only an id that starts with the default root is rewritten: "<default root>/home" becomes
        // "<current root>/home". Other ids and null pass through unchanged.
        if (structureId != null && structureId.startsWith(defaultRoot)) {
            return SettingsManager.getInstance().getStructureRoot() + structureId.substring(defaultRoot.length());
        }
        return structureId;
    }

    public static String getStructureUrl(String scheme, String structureId) {
        return scheme + "://" + getStructureUrl(structureId);
    }

    public static String getStructureId(int structureIdRes) {
        // The id comes from a string resource and then goes through the same root swap.
        return getStructureUrl(getApplicationContext().getString(structureIdRes));
    }

    /**
     * "root/fragment/name": the path of a sub-structure below root.
     */
    public static String getUniqueStructureUrl(String root, String type, String name) {
        // Plain concatenation: no parts are escaped, and null parts appear as "null".
        return root + FRAGMENT_PATH_SEPARATOR + type + FRAGMENT_PATH_SEPARATOR + name;
    }

    public static String getUniqueStructureUrl(String scheme, String root, String type, String name) {
        return scheme + "://" + getUniqueStructureUrl(root, type, name);
    }

    public static String getUrlHost(String url) {
        // Relative or opaque URLs have no host and give null.
        return url == null ? null : Uri.parse(url).getHost();
    }

    /**
     * The URL's query parameters, decoded.
     */
    public static HashMap<String, Object> getUrlParams(String url) {
        HashMap<String, Object> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "mailto:x" throw UnsupportedOperationException from
        // getQueryParameterNames, so they end with an empty map.
        if (uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter returns only the first value of a repeated name, and decodes it.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * A protocol-relative URL ("//host/..") gets the default scheme, a URL without scheme
     * "http://".
     */
    public static String ensureHttpScheme(String url) {
        if (url == null) {
            return null;
        }
        // The default scheme comes from settings, so "//host/path" gets that scheme plus ":" in
        // front of it.
        if (url.startsWith("//")) {
            return NitroApplication.getInstance().getSettingsManager().getDefaultHttpScheme() + ":" + url;
        }
        return url.contains("://") ? url : "http://" + url;
    }

    /**
     * The click handler name for a click URL: structureref renders a structure, popup shows a
     * popup, app performs a function, nav navigates, navback goes up, action:// names the handler
     * in its host and web links open.
     */
    public static String getClickUrlCustomScheme(String clickUrl) {
        // String.valueOf turns null into "null", which has no scheme and so gives null.
        Uri uri = Uri.parse(String.valueOf(clickUrl));
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        // Schemes are matched case-sensitively as Uri reports them.
        switch (scheme) {
            case STRUCTURE_SCHEME:
                return Library.CLICK_RENDER_NEW_STRUCTURE;
            case "popup":
                return Library.CLICK_SHOW_POPUP;
            case "app":
                return Library.CLICK_PERFORM_FUNCTION;
            case "nav":
                return "clickNavigation";
            case "navback":
                return Library.CLICK_NAVIGATE_UP;
            case "action":
                return uri.getHost();
            case "http":
            case "https":
                return Library.CLICK_OPEN_LINK;
            default:
                // An unknown scheme is returned as it is, so "mailto" names its own handler.
                return scheme;
        }
    }

    /**
     * Puts the query parameters of the URL under clickAction into data (and, for popup://, the
     * host as "popupKey"), and returns data.
     */
    public static HashMap<String, Object> appendQueryParamsOnData(HashMap<String, Object> data, String clickAction) {
        Object clickUrl = data.get(clickAction);
        if (clickUrl instanceof String) {
            // Query parameters overwrite existing data keys of the same name.
            data.putAll(getUrlParams((String) clickUrl));
            Uri uri = Uri.parse((String) clickUrl);
            // The host fills popupKey only when it is still missing. A query parameter named
            // popupKey was merged just above, so it takes priority over the host.
            if ("popup".equals(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost()) && !data.containsKey("popupKey")) {
                data.put("popupKey", uri.getHost());
            }
        }
        return data;
    }

    /**
     * Fills "{width}", "{height}" and "{suffix}" (the image format) of an image URL template.
     */
    public static String generateImageUrlFromTemplate(@Nullable String templateUrl, int width, int height, String format) {
        if (templateUrl == null) {
            return null;
        }
        // Every occurrence of each placeholder is replaced; a template without placeholders comes
        // back unchanged.
        return templateUrl.replace("{width}", String.valueOf(width))
                .replace("{height}", String.valueOf(height))
                .replace("{suffix}", format);
    }

    public static String generateImageUrlFromTemplate(@Nullable String templateUrl, int width, int height) {
        // The format comes from the client configuration's imageFileFormat, "jpeg" when that key
        // is absent.
        return generateImageUrlFromTemplate(templateUrl, width, height, getValueFromClientConfig("imageFileFormat", "jpeg"));
    }

    /**
     * At the default icon size.
     */
    public static String generateImageUrlFromTemplate(@Nullable String templateUrl) {
        // getDimensionPixelSize converts the dimension to whole pixels, and that size is used for
        // both width and height.
        int size = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.default_icon_size);
        return generateImageUrlFromTemplate(templateUrl, size, size);
    }

    /**
     * Grid lists (more than one column) use the grid page size rounded up to full rows, others
     * the list page size.
     */
    public static int getPageSize(int columnCount) {
        SettingsManager settings = NitroApplication.getInstance().getSettingsManager();
        if (columnCount > 1) {
            // A grid page size of 20 with 3 columns gives (20 + 2) / 3 = 7 rows, so 21 items and
            // no half-filled last row.
            int gridPageSize = settings.getPaginationGridPageSize();
            return (gridPageSize + columnCount - 1) / columnCount * columnCount;
        }
        // One column, or a count of 0 or less, uses the list page size.
        return settings.getPaginationPageSize();
    }

    // endregion

    // region settings and properties

    public static boolean isUserToken() {
        String token = NitroApplication.getInstance().getSettingsManager().accessToken.value();
        // A missing token gives false; otherwise only the first character of the token is checked.
        return token != null && token.startsWith("U");
    }

    /**
     * Remembers a setting change that still has to be sent to the user's data.
     */
    public static void addPendingChanges(String key, Boolean value) {
        Property<Map<String, Boolean>> pendingChanges = NitroApplication.getInstance().getSettingsManager().pendingChanges;
        // Changes go into a fresh HashMap, so the map held by the property is never changed in
        // place; a new map is handed to setValue.
        Map<String, Boolean> changes = pendingChanges.value() != null ? new HashMap<>(pendingChanges.value()) : new HashMap<>();
        // A repeated key replaces the earlier pending value.
        changes.put(key, value);
        pendingChanges.setValue(changes);
    }

    /**
     * The Property held in the public field of that name.
     */
    @SuppressWarnings("unchecked")
    public static <T> Property<T> getPropertyFromObject(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
        // getField finds only public fields, inherited ones too. The cast checks only for
        // Property, so a field of another type throws ClassCastException here.
        return (Property<T>) object.getClass().getField(name).get(object);
    }

    public static Property getDependsOnProperty(String name) {
        try {
            return getPropertyFromObject(NitroApplication.getInstance().getSettingsManager(), name);
        } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
            LoggerManager.warn("No property %s", name);
            return null;
        }
    }

    /**
     * For {"dependsOn": <property>, "<value>": url, ..}: the entry for the property's current
     * value.
     */
    public static String getDependsOnPropertyValue(HashMap map) {
        if (map == null) {
            return null;
        }
        // A missing dependsOn becomes the name "null", which no field has, so property is null.
        Property property = getDependsOnProperty(String.valueOf(map.get("dependsOn")));
        // The property's value as text is the key: {"dependsOn": "flag", "true": "a", "false":
        // "b"} with flag true gives "a". Without a property the key "null" is looked up.
        Object url = map.get(String.valueOf(property != null ? property.value() : null));
        return url != null ? String.valueOf(url) : null;
    }

    public static Object getPropertyValue(Property property, Object defaultValue) {
        // A null property and a property whose value is null both give defaultValue.
        return property != null && property.value() != null ? property.value() : defaultValue;
    }

    // endregion

    // region reflection

    public static Object getClassStaticFieldValue(Class<?> type, String name) {
        try {
            // get(null) throws NullPointerException for an instance field, so only static fields
            // give a value; the other failures give null too.
            return type.getField(name).get(null);
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            return null;
        }
    }

    public static Object createInstanceOfClassNamed(String packageName, String className, Class<?>[] parameterTypes, Object[] arguments) {
        // A name with a dot counts as fully qualified; otherwise the package is prefixed.
        String name = className.contains(".") ? className : packageName + "." + className;
        try {
            // getConstructor needs a public constructor whose parameter types match exactly; a
            // missing class or constructor, or one that throws, is logged and gives null.
            return Class.forName(name).getConstructor(parameterTypes).newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            LoggerManager.error(e, "Cannot create %s", name);
            return null;
        }
    }

    /**
     * The argument types for a service method: maps as HashMap, lists as ArrayList, others by
     * their class (String for null). The array has numberOfParameters places.
     */
    public static Class[] getParamsTypes(int numberOfParameters, Object[] objects) {
        // The array has numberOfParameters slots: extra objects are ignored and missing ones leave
        // null slots.
        Class[] types = new Class[numberOfParameters];
        for (int index = 0; index < objects.length && index < numberOfParameters; index++) {
            Object object = objects[index];
            // [map, null, 3] gives HashMap, String and Integer. Boxed classes are used, so a
            // method declared with an int parameter does not match these types.
            types[index] = object == null ? String.class : object instanceof Map ? HashMap.class
                    : object instanceof List ? ArrayList.class : object.getClass();
        }
        return types;
    }

    /**
     * Calls set<Key>(String) on the target for every property, with the value as text.
     */
    public static void setPropertiesWithReflection(Object target, JsonObject properties) {
        if (target == null || properties == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : properties.entrySet()) {
            // Values go through toText, so JSON null arrives at the setter as a null argument.
            setPropertyWithReflection(target, entry.getKey(), toText(entry.getValue()), String.class);
        }
    }

    public static void setPropertiesWithReflection(Object target, Map<String, Object> properties) {
        if (target == null || properties == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            Object value = entry.getValue();
            // Same text rules as getValueByKey: maps and collections as JSON, other values through
            // String.valueOf.
            String text = value == null || value instanceof String ? (String) value
                    : value instanceof Map || value instanceof Collection ? GSON.toJson(value) : String.valueOf(value);
            setPropertyWithReflection(target, entry.getKey(), text, String.class);
        }
    }

    /**
     * Calls the public set<Name>(type) of the target; nothing when there is none.
     */
    public static void setPropertyWithReflection(Object target, String name, Object value, Class<?> type) {
        if (target == null || TextUtils.isEmpty(name)) {
            return;
        }
        Method setter;
        try {
            // getMethod finds public methods, inherited ones too, with exactly that parameter
            // type: "text" looks for setText(String).
            setter = target.getClass().getMethod("set" + capitalizeFirstLetter(name), type);
        } catch (NoSuchMethodException e) {
            LoggerManager.debug("%s has no setter for %s", target.getClass().getSimpleName(), name);
            return;
        }
        try {
            // An exception thrown inside the setter arrives as InvocationTargetException and is
            // logged, not rethrown.
            setter.invoke(target, value);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            LoggerManager.error(e, "Setting %s on %s failed", name, target.getClass().getSimpleName());
        }
    }

    /**
     * Runs the function named by the host of an app:// URL on the class packageName names, or
     * else on the settings, user or application manager: with the checked state as its Boolean
     * argument for check boxes, without arguments otherwise.
     */
    public static void invokeAppProtocolClickMethod(String appUrl, String packageName, Library.ClickCallback callback) {
        invokeAppProtocolMethod(appUrl, packageName, null);
        // The callback is told the click finished whether or not a method was found or succeeded.
        notifyClickCallback(callback);
    }

    public static void invokeAppProtocolClickMethod(String appUrl, String packageName, Library.ClickCallback callback, boolean isChecked) {
        invokeAppProtocolMethod(appUrl, packageName, isChecked);
        notifyClickCallback(callback);
    }

    private static void invokeAppProtocolMethod(String appUrl, String packageName, Boolean isChecked) {
        // The method name is the URL's host; a URL without a host does nothing and logs nothing.
        String methodName = appUrl != null ? Uri.parse(appUrl).getHost() : null;
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        NitroApplication application = NitroApplication.getInstance();
        List<Object> targets = new ArrayList<>();
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // A class named by packageName is searched first; for it only static methods
                // qualify, since there is no receiver.
                targets.add(Class.forName(packageName));
            } catch (ClassNotFoundException e) {
                LoggerManager.debug("No class %s", packageName);
            }
        }
        // The settings, user and application managers are searched after that class, in this
        // order.
        Collections.addAll(targets, application.getSettingsManager(), application.getUserManager(), application.getApplicationManager());
        for (Object target : targets) {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Object receiver = target instanceof Class ? null : target;
            for (Method method : type.getMethods()) {
                // getMethods lists public methods, inherited ones too. Methods with other names,
                // and instance methods on the class target, are skipped.
                if (!method.getName().equals(methodName) || (receiver == null && !Modifier.isStatic(method.getModifiers()))) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                // With no checked state only zero-argument methods fit; with one only a single
                // Boolean or boolean parameter fits, and invoke unboxes for the primitive.
                boolean fits = isChecked == null ? parameterTypes.length == 0
                        : parameterTypes.length == 1 && (parameterTypes[0] == Boolean.class || parameterTypes[0] == boolean.class);
                if (!fits) {
                    continue;
                }
                try {
                    method.invoke(receiver, isChecked == null ? new Object[0] : new Object[]{isChecked});
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    LoggerManager.error(e, "Calling %s failed", methodName);
                }
                // The first fitting method ends the search even if its call failed, so later
                // targets are not tried.
                return;
            }
        }
        // Reached only when no target had a method with this name and a fitting signature.
        LoggerManager.warn("No function %s for %s", methodName, appUrl);
    }

    // endregion
}
