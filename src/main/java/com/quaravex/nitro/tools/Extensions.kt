/*
 * Extension and top-level helpers that the app's screens share. JSON trees arrive as Gson
 * JsonObject or nested Map/List values and are searched recursively: by name segment, by key, or
 * by dotted key path through Utils. Text goes through LocalizationManager before it is shown.
 * Network calls are wrapped around APIManager.performCall, either with a callback or as a suspend
 * function that returns Result. View helpers build GradientDrawable backgrounds from explicit
 * arguments or from a property map, switch the system bars, and set visibility, text and
 * listeners.
 */
package com.quaravex.nitro.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.api.Result
import com.quaravex.nitro.api.HttpStatusUtils
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicView
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Hides keyboard
 */
fun Activity.hideKeyboard() {
    Utils.hideKeyboard(this)
}

fun Fragment.hideKeyboard() {
    Utils.hideKeyboard(activity)
}

/**
 * A fresh Gson is built on each call. The reified TypeToken keeps the element type, so Gson builds
 * ListType objects rather than generic maps.
 */
inline fun <reified ListType> String.asJsonArrayToList(): List<ListType> {
    val jsonMapper = Gson()
    return jsonMapper.fromJson(this, object : TypeToken<List<ListType>>() {}.type)
}

/**
 * Searches depth first and returns this node first when its "name" contains the segment. The lazy
 * sequence stops at the first match among the "substructure" children. For example, "main_header"
 * matches the segment "header" before any child is visited. A null segment gives null.
 */
fun JsonObject.findSubstructureByNameSegment(nameId: String?): JsonObject? {
    if (nameId == null) return null
    val name = get("name")?.asString
    if (name != null && name.contains(nameId)) return this
    val substructures = get("substructure")?.asJsonArray
    return substructures?.asSequence()?.map {
        it.asJsonObject.findSubstructureByNameSegment(nameId)
    }?.filterNotNull()?.firstOrNull()
}

/**
 * Each node is searched in two ways. First the node itself is tried as a {key, value} pair. Then
 * each entry is checked: a matching key with a non-null value, a nested map, or a list whose map
 * elements are searched.
 */
fun <T> Map<*, *>.getValueByKey(searchKey: String): T? {
    // Check for a standard key-value pair
    if (containsKey("key") && containsKey("value") && get("key") == searchKey) {
        // T is erased at runtime, so this cast never fails here. A wrong type only fails where the
        // caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return get("value") as T
    }

    // Check for nested structures
    for ((key, value) in this) {
        @Suppress("UNCHECKED_CAST")
        when {
            // A matching key whose value is null does not end the search. The loop goes on to
            // later entries.
            key == searchKey -> (value as T?)?.let { return it }
            value is Map<*, *> -> value.getValueByKey<T>(searchKey)
                ?.let { return it }

            value is List<*> -> value.filterIsInstance<Map<*, *>>().getValueByKey<T>(searchKey)
                ?.let { return it }
        }
    }
    return null // Key not found
}

/**
 * Every map is searched, then the first non-null result in list order is returned.
 */
fun <T> List<Map<*, *>>.getValueByKey(key: String): T? {
    return map { it.getValueByKey<T>(key) }.firstOrNull { it != null }
}

// Shared instance, cleared on every access
val emptyHashMap: HashMap<*, *> = HashMap<Any?, Any?>()
    get() = field.apply { clear() }

/**
 * The segments are joined into one dotted path, so ("a", "b") becomes "a.b". When the result is
 * not a T, as? yields null.
 */
inline fun <reified T> JsonObject.getObjectForKeyPath(vararg keyPath: String): T? {
    val mKeyPath = keyPath.joinToString(".")
    return Utils.getObjectForKeyPath(this, mKeyPath) as? T
}

/**
 * converts a [String] input to [String] with only the otp
 * @return [String] with the otp contained in the [String] input
 */
fun String.getOtpFromMessage(): String {
    val regexMatcher = Pattern.compile("(|^)\\d{4,6}").matcher(this)
    return if (regexMatcher.find()) regexMatcher.group(0) else ""
}

/**
 * Text that is not an integer is taken as a dimen resource name and read from resources. An
 * integer such as "16" is passed to Utils.dpToPx.
 */
fun String.convertToPxValue(context: Context, default: Int = 0): Int {
    val px: Int
    if (toIntOrNull() == null) { // Not a number, so it is a dimen resource name
        // Convert into resource and get the dimen value
        val resourceId = Utils.getDimenResourceByName(this)
        px = context.resources.getDimension(resourceId).toInt()
    } else {
        // Plain number in dp
        px = this.toIntOrNull()?.let { Utils.dpToPx(it) } ?: default
    }
    return px
}

/**
 * The resource text is then looked up again through Any.localize, so it is translated by its
 * string value.
 */
fun Int.localize(): String = NitroApplication.getInstance().applicationContext.resources.getString(this)
    .localize()

/**
 * Int receivers go to the resource-based overload. Any other value is translated by its toString()
 * name.
 */
fun Any.localize(): String = if (this is Int) this.localize()
else LocalizationManager.getInstance().getTranslatedStringByName(this.toString())

fun getString(@StringRes stringRes: Int, vararg objects: Any?): String =
    NitroApplication.getInstance().getString(stringRes, *objects)

/**
 * A single leading "+" is dropped before the digit check. The length check still uses the original
 * text, so "+12345" with minimumLength 6 returns true.
 */
fun String.isValidPhone(minimumLength: Int): Boolean {
    val myPhone = if (this.startsWith("+")) {
        this.substring("+".length)
    } else {
        this
    }
    val isPhoneNumber = TextUtils.isDigitsOnly(myPhone)
    return isPhoneNumber && this.length >= minimumLength
}

/**
 * HTTP 403 Forbidden is how a rejected one-time code is reported.
 */
fun isOTPWrong(statusCode: Int) = statusCode == 403

/**
 * HTTP 409 Conflict is how an email that is already registered is reported.
 */
fun isEmailAlreadyExist(statusCode: Int) = statusCode == 409

fun Context.showToast(message: String, length: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, message, length).show()
}

fun Context.showToast(@StringRes message: Int, length: Int = Toast.LENGTH_LONG) {
    showToast(message.localize(), length)
}

/**
 * Gives value when the receiver is true and null otherwise, as in isVip.then(badge).
 */
fun <T> Boolean.then(value: T?) = if (this) value else null

/**
 * Overloading then to accept lambda
 */
fun Boolean.then(action: (() -> Unit)?): Unit? = if (this) action?.invoke() else null

/**
 * Compares with ==, that is equals(). An empty vararg gives false.
 */
fun <T> T.isOneOf(vararg values: T): Boolean = values.firstOrNull { it == this } != null

/**
 * Puts the [key] with [value] only if it does not exist
 * returns the result of put if the [key] was not present
 * else returns null
 */
fun <K, V> MutableMap<K, V>.putOnlyIfAbsent(key: K, value: V): V? {
    return if (containsKey(key)) {
        null
    } else {
        this.put(key, value)
    }
}

/**
 * With attach false, LayoutInflater returns the inflated view itself rather than the parent. The
 * parent's layout params are still used to inflate it.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int, attach: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attach)

/**
 * Service and method are both "structure". Parameters are first passed through
 * APIManager.getCustomParamsForService.
 */
fun APIManager.performStructureCall(
    structureUrl: String, forceRefresh: Boolean, params: HashMap<String, String> = hashMapOf(),
    resultCallback: (JsonObject?) -> Unit
) {
    val parameters = APIManager.getCustomParamsForService("structure", params)
    // The callback is always invoked. Data that is not a JsonObject reaches it as null, because
    // let is used without a safe call.
    performCall(
        "structure", "structure", APIManager.ApiManagerCallback { _, _, data, _, _ ->
            (data as? JsonObject).let(resultCallback)
        }, structureUrl, forceRefresh, parameters
    )
}

fun setVisibleOrGone(view: View?, visible: Boolean) {
    view?.visibility = if (visible) View.VISIBLE else View.GONE
}

fun DynamicImageView.setupBlurredImage(imageUrl: String) {
    // The blur radius is 25. The post-processor runs on the decoded image inside Fresco's
    // pipeline.
    val blurredPostProcessor = BlurPostProcessor(25, context)
    val request =
        ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
            .setPostprocessor(blurredPostProcessor)
            .build()
    // Passing the current controller lets Fresco reuse it rather than build a new hierarchy.
    val controller = Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setOldController(this.controller)
        .build()
    setController(controller as PipelineDraweeController)
}

fun setVisibleOrInvisible(view: View?, visible: Boolean) {
    view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun JsonObject.replaceSubscriptionTypesWithEntries(path: String) {
    replaceIncompatibleKeyWithEntries("subscriptionTypes", path)
}

/**
 * Moves the value under keyToReplace to "entries" in the object at path. If the key is absent,
 * "entries" is set to JSON null. If path does not resolve to a JsonObject, nothing happens.
 */
fun JsonObject.replaceIncompatibleKeyWithEntries(keyToReplace: String, path: String) {
    getObjectForKeyPath<JsonObject>(path)?.let { jsonObject ->
        jsonObject.remove(keyToReplace)?.let {
            jsonObject.add("entries", it)
        } ?: run {
            jsonObject.add("entries", JsonNull.INSTANCE)
        }
    }
}

fun Map<*, *>.setDynamicViewContent(key: String, view: DynamicView) {
    // A missing or null value leaves the view unchanged.
    this[key]?.let {
        view.setContent(it)
    }
}

/**
 * The insert uses toIndex in the already shortened list, so [A,B,C,D] with slideItem(0, 2) gives
 * [B,C,A,D]. Out-of-range indexes throw.
 */
fun <T> MutableList<T>.slideItem(fromIndex: Int, toIndex: Int) {
    val item = this[fromIndex]
    this.removeAt(fromIndex)
    this.add(toIndex, item)
}

fun Context.startActivityWithoutBackStack(destinationActivity: Class<*>) {
    val intent = Intent(this, destinationActivity)
    // CLEAR_TASK needs NEW_TASK and finishes the existing task, so Back cannot return to earlier
    // screens. NEW_TASK also allows starting from a non-Activity context.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)
}

fun EditText.onDonePressed(doOnKeyPressed: () -> Unit) {
    // Replaces any earlier editor action listener. Returning true consumes Done, and false leaves
    // other actions to default handling.
    setOnEditorActionListener { _, actionId, _ ->
        return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
            doOnKeyPressed()
            true
        } else {
            false
        }
    }
}

/**
 * Every value is stored through toString(), so readers must use getString whatever the original
 * type was.
 */
fun HashMap<String, Any>.toBundle(): Bundle {
    val bundle = Bundle()
    forEach {
        bundle.putString(it.key, it.value.toString())
    }
    return bundle
}

fun JsonArray?.toArrayList(): ArrayList<*>? = this?.let { Utils.toArrayList(it) }

fun JsonArray?.toList(): List<*>? = this?.let { Utils.toList(it) }

fun JsonObject?.toMap(): HashMap<*, *>? = this?.let { Utils.toMap(it) }

fun RecyclerView.clearItemDecoration() {
    // Remove from the end so the remaining indexes stay valid
    for (i in itemDecorationCount - 1 downTo 0) {
        removeItemDecorationAt(i)
    }
}

suspend fun APIManager.performCallSuspended(
    service: String, method: String,
    vararg params: Any
): Result<Any> {
    // The coroutine stays suspended until APIManager invokes the callback.
    // HttpStatusUtils.isSuccessStatus decides whether the result is Success with data or Failure
    // with the error.
    return suspendCoroutine {
        performCall(service, method, APIManager.ApiManagerCallback { _, _, data, error, statusCode ->
            if (HttpStatusUtils.isSuccessStatus(statusCode)) {
                it.resume(Result.Success(data, statusCode))
            } else {
                it.resume(Result.Failure(error, statusCode))
            }
        }, *params)
    }
}

/**
 * Makes the view background gradient, shaped and with stroke with the parameters passed
 * The corner radius is applied taking into account the rtl/rtr layout direction
 * this can be also used for programmatically setting the gradient
 */
fun View.setGradientBackground(
    shape: Int = GradientDrawable.RECTANGLE,
    cornerRadius: Float? = null,
    topStartCornerRadius: Float = 0F,
    topEndCornerRadius: Float = 0F,
    bottomStartCornerRadius: Float = 0F,
    bottomEndCornerRadius: Float = 0F,
    gradientStartColor: String? = null,
    gradientCenterColor: String? = null,
    gradientEndColor: String? = null,
    orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT,
    @ColorInt strokeColor: Int? = null,
    strokeWidth: Int? = null
) {
    // The colors are kept in a lambda and built only when the drawable is configured.
    // Color.parseColor throws IllegalArgumentException on text it cannot parse. With no colors the
    // result is null.
    val colors = {
        arrayListOf<Int>().apply {
            gradientStartColor?.let { this.add(Color.parseColor(it)) }
            gradientCenterColor?.let { this.add(Color.parseColor(it)) }
            gradientEndColor?.let { this.add(Color.parseColor(it)) }
            if (this.size == 1) {
                // A gradient needs two colors, so the only one is repeated
                add(this[0])
            }
        }.takeIf { it.isNotEmpty() }?.toIntArray()
    }
    // setCornerRadii takes eight values, as x/y pairs for top-left, top-right, bottom-right and
    // bottom-left. In right-to-left layouts, start is the right side, so the start and end corners
    // are swapped.
    val radii = {
        val radiusArray = FloatArray(8)
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            radiusArray[0] = topStartCornerRadius
            radiusArray[1] = topStartCornerRadius

            radiusArray[2] = topEndCornerRadius
            radiusArray[3] = topEndCornerRadius

            radiusArray[4] = bottomEndCornerRadius
            radiusArray[5] = bottomEndCornerRadius

            radiusArray[6] = bottomStartCornerRadius
            radiusArray[7] = bottomStartCornerRadius
        } else {
            radiusArray[0] = topEndCornerRadius
            radiusArray[1] = topEndCornerRadius

            radiusArray[2] = topStartCornerRadius
            radiusArray[3] = topStartCornerRadius

            radiusArray[4] = bottomStartCornerRadius
            radiusArray[5] = bottomStartCornerRadius

            radiusArray[6] = bottomEndCornerRadius
            radiusArray[7] = bottomEndCornerRadius
        }
        radiusArray
    }

    background = GradientDrawable().apply {
        setShape(shape)
        setColors(colors())
        // Without a width or color the stroke is 0 wide and transparent.
        setStroke(strokeWidth ?: 0, strokeColor ?: 0)
        setOrientation(orientation)
        // A uniform positive radius overrides the per-corner radii. A null or zero radius falls
        // back to the four corners.
        if (cornerRadius != null && cornerRadius > 0) {
            setCornerRadius(cornerRadius)
        } else {
            setCornerRadii(radii())
        }
    }
}

// This function is used to set the view background gradient according to the layer properties
// passed as Map.
// Null values are allowed
fun View.setGradientBackground(layerPropertyMap: Map<*, *>?) {
    // A null map leaves the background unchanged.
    layerPropertyMap?.let {
        // Converts an integer dp value given as String to px, anything else to 0
        val dpConverter = { value: Any? ->
            (value as? String)?.toIntOrNull()?.let { dp -> Utils.dpToPx(dp).toFloat() } ?: 0F
        }

        // A missing cornerRadius becomes 0. That makes the call below use the four per-corner
        // radii.
        val cornerRadius = dpConverter(it["cornerRadius"])

        val topStartRadius = dpConverter(it["topStartRadius"])
        val topEndRadius = dpConverter(it["topEndRadius"])
        val bottomEndRadius = dpConverter(it["bottomEndRadius"])
        val bottomStartRadius = dpConverter(it["bottomStartRadius"])

        val startColor = it["startColor"]?.toString()
        val centerColor = it["centerColor"]?.toString()
        val endColor = it["endColor"]?.toString()
        // A missing or unparsable strokeColor ends up as 0, which is transparent. Catching
        // Throwable also covers a null value.
        val strokeColor = try {
            Color.parseColor(it["strokeColor"]?.toString())
        } catch (e: Throwable) {
            0 // To avoid Illegal argument throwing way
        }

        setGradientBackground(
            cornerRadius = cornerRadius,
            topStartCornerRadius = topStartRadius,
            topEndCornerRadius = topEndRadius,
            bottomStartCornerRadius = bottomStartRadius,
            bottomEndCornerRadius = bottomEndRadius,
            gradientStartColor = startColor,
            gradientCenterColor = centerColor,
            gradientEndColor = endColor,
            strokeColor = strokeColor,
            strokeWidth = dpConverter(it["strokeWidth"]).toInt()
        )
    }
}

/**
 * Negative ARGB colors print as eight unsigned hex digits, so 0xFFFF0000 gives "#ffff0000".
 * Leading zeros are not padded: 255 gives "#ff".
 */
fun Int.hexString() = "#" + Integer.toHexString(this)

fun Activity.hideSystemUI(isAdaptWithNotch: Boolean = true) {
    // Enables sticky immersive mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isAdaptWithNotch) {
        // SHORT_EDGES lets content extend into the display cutout area while the bars are hidden.
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    // IMMERSIVE_STICKY makes bars that are swiped in hide again on their own.
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Set the content to appear under the system bars so that the
        // content doesn't resize when the system bars hide and show.
        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Hide the nav bar and status bar
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_FULLSCREEN)
}

fun Activity.showSystemUI(isAdaptWithNotch: Boolean = true) {
    // Shows the system bars by removing all the flags
    // except for the ones that make the content appear under the system bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isAdaptWithNotch) {
        // Restores the default cutout handling that hideSystemUI changed.
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
    }
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
}

fun Int.dpToPx(): Int = Utils.dpToPx(this)

/**
 * Reads the dimension from the application context, not an Activity. The value is in pixels.
 */
fun dimenValue(@DimenRes resId: Int): Float {
    return NitroApplication.getInstance().applicationContext.resources.getDimension(resId)
}

fun TextView.showIfNotBlank() {
    // Text that is only whitespace counts as blank and hides the view.
    this.visibility =
        if (this.text.isNullOrBlank()) View.GONE else View.VISIBLE
}

fun TextView.setTextContent(content: Any?) = apply {
    // SpannableStringBuilder is copied into an immutable SpannedString. Other values are localized
    // first, and strings, resource ids and hash maps are then parsed as HTML. A null content
    // clears the text.
    text = when (content) {
        is SpannableStringBuilder -> SpannedString.valueOf(content)
        is SpannedHyperlink -> {
            // LinkMovementMethod makes the link spans clickable, and Utils.removeUrlUnderlines
            // adjusts this TextView's link styling.
            Utils.removeUrlUnderlines(this)
            movementMethod = LinkMovementMethod.getInstance()
            content.spanned
        }

        is String -> Utils.fromHtml(content.localize())
        is Int -> Utils.fromHtml(content.localize())
        is HashMap<*, *> -> Utils.fromHtml(content.localize())
        else -> content?.localize()
    }
}
