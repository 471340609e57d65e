/*
 * A Toolbar whose content comes from a DynamicRenderer delegate and which, when hosted in an
 * AppCompatActivity, installs itself as the support action bar and applies styling from the JSON
 * it was given. The delegate is created in onFinishInflate or by an explicit initDynamicRenderer
 * call; until then getRenderDelegate returns null and setJson throws NullPointerException. setJson
 * first hands the object to the delegate, then stretches the title child, sets its start padding,
 * optionally shows the activity's back button and finally applies a height. Most Renderable
 * members forward to the interface's default implementations.
 */
package com.quaravex.nitro.templates;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatTextView;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

@SuppressWarnings({"rawtypes"})
public class RenderableToolbar extends Toolbar implements Renderable, Refreshable {

    public DynamicRenderer mRenderDelegate = null;

    public RenderableToolbar(Context context) {
        super(context);
        _init();
    }


  // Runs once the view's children are inflated from XML, so the renderer is created only after the
  // toolbar's XML content exists.
  @Override
  public void onFinishInflate() {
      super.onFinishInflate();
     initDynamicRenderer();

  }

    public void initDynamicRenderer()
    {
        mRenderDelegate = new DynamicRenderer(this, this.getContext());
    }

    public RenderableToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    private void _init() {

    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    // A missing key returns early so getAsString is never called on null, and an empty string is
    // skipped; only a non-empty value reaches setHeight.
    private void setToolbarHeight(JsonObject rootJsonObject){

        JsonElement heightJson = Utils.getObjectForKeyPath(rootJsonObject, "data.customProperties.height");

        if (heightJson == null)
            return;

        // A JSON number such as 56 comes back from Gson as the string "56".
        String height = heightJson.getAsString();

        if (!TextUtils.isEmpty(height))
           setHeight(height);

    }

    @Override
    public void setJson(Object obj)
    {
        getRenderDelegate().setJson(obj);
        // Everything after the delegate call runs only when the context is an AppCompatActivity,
        // so in any other host the toolbar keeps what the delegate rendered. The following lines
        // require child 1 to exist, to carry Toolbar.LayoutParams and to be an AppCompatTextView,
        // or they throw.
        if (getContext() instanceof androidx.appcompat.app.AppCompatActivity)
        {
            ((androidx.appcompat.app.AppCompatActivity)getContext()).setSupportActionBar(this);

            // Let the second child fill the toolbar and center its content vertically
           ((Toolbar.LayoutParams) getChildAt(1).getLayoutParams()).height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            ((Toolbar.LayoutParams) getChildAt(1).getLayoutParams()).width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            ((AppCompatTextView) getChildAt(1)).setGravity(Gravity.CENTER_VERTICAL);


            // From here obj must be an JsonObject, or the cast throws ClassCastException.
            JsonObject rootJsonObject = (JsonObject) obj;

            // Uses data.customProperties.textPaddingStart as a dp value converted by Utils.dpToPx,
            // so a value of 16 becomes 16 dp in pixels. When the key is absent, the
            // default_toolbar_text_padding_start dimension is used, with its float pixel size
            // truncated to int.
            int paddingStart = Utils.getObjectForKeyPath(rootJsonObject, "data.customProperties.textPaddingStart") != null
                    ? Utils.dpToPx(Utils.getObjectForKeyPath(rootJsonObject, "data.customProperties.textPaddingStart").getAsInt()) :
                    (int)NitroApplication.getInstance().getResources().getDimension(R.dimen.default_toolbar_text_padding_start);

            // Relative padding applies on the start side, so it follows right-to-left layouts; the
            // other three sides are set to zero.
            getChildAt(1).setPaddingRelative(paddingStart,0,0,0);

            // A missing hasBack key falls back to false, so the back button appears only when it
            // is explicitly true.
            boolean hasBack = Utils.getBooleanValue(Utils.getObjectForKeyPath(rootJsonObject, "data.customProperties.hasBack"),false);

            // The host must also be a RenderableActivity here; an AppCompatActivity of another
            // type would throw ClassCastException.
            if (hasBack)
                ((RenderableActivity)getContext()).showBackButton();

            // The height is applied only within the AppCompatActivity branch, so toolbars in other
            // hosts keep their inflated height.
            setToolbarHeight(rootJsonObject);
        }
    }

    // This lifecycle override and the structure accessors below forward to Renderable's default
    // methods, so their behavior is defined by the interface.
    @Override
    public void onStartActivity() {
        Renderable.super.onStartActivity();
    }

    @Override
    public void onStopActivity() {
        Renderable.super.onStopActivity();
    }

    @Override
    public void onPauseActivity() {
        Renderable.super.onPauseActivity();
    }

    @Override
    public void onResumeActivity() {
        Renderable.super.onResumeActivity();
    }

    @Override
    public void onDestroyActivity() {
        Renderable.super.onDestroyActivity();
    }

    @Override
    public APIManager getAPIManager() {
        return Renderable.super.getAPIManager();
    }

    @Override
    public boolean isActivityFinished() {
        return Renderable.super.isActivityFinished();
    }

    @Override
    public Activity getActivity(View v) {
        return Renderable.super.getActivity(v);
    }

    @Override
    public void setViewTag(String viewTag) {
        Renderable.super.setViewTag(viewTag);
    }

    @Override
    public String getViewTag() {
        return Renderable.super.getViewTag();
    }

    @Override
    public String getStructureName() {
        return Renderable.super.getStructureName();
    }

    @Override
    public void setStructureName(String structureName) {
        Renderable.super.setStructureName(structureName);
    }

    @Override
    public String getStructureId() {
        return Renderable.super.getStructureId();
    }

    @Override
    public void setStructureId(String structureId) {
        Renderable.super.setStructureId(structureId);
    }

    @Override
    public String getRootStructureName() {
        return Renderable.super.getRootStructureName();
    }

    @Override
    public void setRootStructureName(String rootStructureName) {
        Renderable.super.setRootStructureName(rootStructureName);
    }

    @Override
    public String getStructureCustomScheme() {
        return Renderable.super.getStructureCustomScheme();
    }

    @Override
    public void setStructureCustomScheme(String structureCustomScheme) {
        Renderable.super.setStructureCustomScheme(structureCustomScheme);
    }

    @Override
    public HashMap getQueryParameters() {
        return Renderable.super.getQueryParameters();
    }

    @Override
    public void setQueryParameters(HashMap params) {
        Renderable.super.setQueryParameters(params);
    }

    @Override
    public HashMap getStructureQueryParams() {
        return Renderable.super.getStructureQueryParams();
    }

    @Override
    public void setStructureQueryParams(String structureQueryParams) {
        Renderable.super.setStructureQueryParams(structureQueryParams);
    }

    @Override
    public void setStructureQueryParams(Object structureQueryParams) {
        Renderable.super.setStructureQueryParams(structureQueryParams);
    }

    @Override
    public String getLocalProvider() {
        return Renderable.super.getLocalProvider();
    }

    @Override
    public void setLocalProvider(String localProvider) {
        Renderable.super.setLocalProvider(localProvider);
    }

    // The toolbar itself serves as the refresh view, and showRefreshView does nothing, so a
    // refresh request shows no indicator on it.
    @Override
    public View getRefreshView() {
        return this;
    }

    @Override
    public void showRefreshView(boolean show) {
    }

    @Override
    public boolean canViewSetNavigation() {
        return Renderable.super.canViewSetNavigation();
    }

    @Override
    public void setNavigation(String path) {
        Renderable.super.setNavigation(path);
    }

    @Override
    public boolean isFocusHandlingEnabled() {
        return Renderable.super.isFocusHandlingEnabled();
    }

    // Searches this view's descendants for the platform id android.R.id.empty and returns null
    // when none has it.
    @Override
    public View getEmptyView() {
     return findViewById(android.R.id.empty);
    }


}
