/*
 * Shows a server-described JSON structure in a fragment by handing it to a DynamicRenderer that
 * draws into a single RenderableFrameLayout. The factory methods write the root JSON to a cache
 * file and put only that file's path, plus names, id and query maps, into the arguments; onCreate
 * reads them back and registers for the event bus. onCreateView inflates the layout once and
 * reuses it later; onViewCreated then builds the renderer and either renders the cached JSON or
 * fetches the structure over the network. Lifecycle calls are passed on to direct Renderable
 * children, and bus events can trigger a forced reload or a refetch.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import validation.Preconditions;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.FileUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import bundles.BundleFactory;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RenderableFragment extends Fragment implements Renderable, Refreshable {
    /**
     * Argument keys; the JSON key holds a cache file path, not JSON text (see saveJsonToFile).
     */
    private static final String JSON = "json";
    private static final String RENDER_REQUEST_QUERY_PARAM = "renderRequestQueryParam";
    private static final String PROPERTY_QUERY_PARAM = "propertyQueryParams";
    private static final String ROOT_NAME = "root_name";
    private static final String STRUCTURE_NAME = "structure_name";
    private static final String STRUCTURE_ID = "structure_id";
     /**
      * When true, onViewCreated builds a new renderer and fetches from the network even if a
      * renderer already exists. Set from isAlwaysReload in onCreateView or by a matching reload
      * event, and cleared at the end of onViewCreated.
      */
     public boolean mForceRender;
    /**
     * JSON text read from the cache file in onCreate; refreshCurrentTab replaces it with the text
     * of the refreshed result.
     */
    private String mJson;
     private String mJsonFilePath;
    public DynamicRenderer mRenderDelegate = null;
    private String mRootName;
    private String mStructureName;
    private String mStructureId;
    /**
     * Parameters sent with structure requests. refreshWithURL and onReloadEvent only add to this
     * map, so a key such as omitCache stays for later requests once it is set.
     */
    private HashMap<String, String> mQueryParams = new HashMap<>();
    /**
     * Taken from the arguments, or created lazily when omitCache or includeTabData must be added.
     */
    private HashMap<String, String> mRenderRequestQueryParam;
    /**
     * Maps a settings-manager property name to the query parameter name its value is sent under.
     */
    private HashMap<String, String> mPropertyQueryParam;
    public TextView mTextView;
    public boolean isRootViewInitialized = false;
    /**
     * Inflated once and kept across view re-creation, so rendered content survives when the
     * fragment's view is rebuilt.
     */
    private RenderableFrameLayout mRenderableFrameLayout;
    private OnFragmentInteractionListener mListener;
    private FragmentRenderedCallback fragmentRenderedCallback;

    /**
     * Same object as getContentView; null until the layout is inflated.
     */
    public View getContainer() {
        return mRenderableFrameLayout;
    }

    public ViewGroup getContentView() {
        return mRenderableFrameLayout;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RenderableFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param rootJson root JSONObject from where the fragment's own JSONObject will be retrieved.
     * @param rootName name of the root Json.
     * @return A new instance of fragment RenderableFragment.
     */
    public static RenderableFragment newInstance(String rootName, JsonElement rootJson) {
        // rootJson must be a JSON object, since getAsJsonObject fails otherwise. The structure
        // name is its "name" member, or null when that member is absent.
        String structureName = null;
        JsonObject data = rootJson.getAsJsonObject();
        if (data.get("name") != null) {
            structureName = data.get("name").getAsString();
        }
        return newInstance(rootName, structureName, rootJson);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param rootJson      root JSONObject from where the fragment's own JSONObject will be retrieved.
     * @param rootName      name of the root Json.
     * @param structureName name of the structure for the new fragment.
     * @return A new instance of fragment RenderableFragment.
     */
    public static RenderableFragment newInstance(String rootName, String structureName, JsonElement rootJson) {
        return newInstance(rootName, structureName, rootJson, null);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param rootJson     root JSONObject from where the fragment's own JSONObject will be retrieved.
     * @param rootName     name of the root Json.
     * @param structureName name of the structure for the new fragment.
     * @param queryParams  Key-value structured Map that will be added to the query parameters when the structure is fetched.
     * @return A new instance of fragment RenderableFragment.
     */
    public static RenderableFragment newInstance(String rootName, String structureName, JsonElement rootJson, HashMap<String, String> queryParams) {
        // Uses the "id" member as a string, or "" when rootJson is null or has no id; for example
        // {"id":"42"} gives "42".
        String structureId = rootJson != null && rootJson.getAsJsonObject().has("id") && rootJson.getAsJsonObject().get("id") != null ? rootJson.getAsJsonObject().get("id").getAsString() : "";
        return newInstance(rootName, structureName, structureId, rootJson, queryParams, null);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param rootJson             root JSONObject from where the fragment's own JSONObject will be retrieved.
     * @param rootName             name of the root Json.
     * @param structureName        name of the structure for the new fragment.
     * @param structureId          unique identifier of the structure for the new fragment.
     * @param queryParams          Key-value structured Map that will be added to the query parameters when the structure is fetched.
     * @param propertyReplaceParam Key-value structured Map whose keys name properties of the settings manager; each property value is sent under the mapped query parameter name.
     */
    public static RenderableFragment newInstance(String rootName, String structureName, String structureId, JsonElement rootJson, HashMap<String, String> queryParams, HashMap<String, String> propertyReplaceParam) {
        // Keys whose value is null are left out, so the matching getString in onCreate returns
        // null. The empty id "" from the overload above is still stored.
        RenderableFragment renderableFragment = new RenderableFragment();
        Bundle args = BundleFactory.createBundle(ROOT_NAME, rootName);

        if (rootJson != null) {
            // Only the path returned by the cache write goes into the Bundle; onCreate reads the
            // text back from that file.
            args.putString(JSON, saveJsonToFile(rootJson));
        }

        if (structureName != null) {
            args.putString(STRUCTURE_NAME, structureName);
        }

        if (structureId != null) {
            args.putString(STRUCTURE_ID, structureId);
        }

        if (queryParams != null) {
            args.putSerializable(RENDER_REQUEST_QUERY_PARAM, queryParams);
        }

        if (propertyReplaceParam != null) {
            args.putSerializable(PROPERTY_QUERY_PARAM, propertyReplaceParam);
        }

        renderableFragment.setArguments(args);
        return renderableFragment;
    }

    /**
     * Builds the parameter map fresh on each call by reading every named property from the
     * settings manager through reflection. Missing or empty values are skipped. For example, a
     * mapping {"locale":"lang"} with a setting value "en" gives {"lang":"en"}. Only
     * NoSuchFieldException and IllegalAccessException are caught; the value is cast to String.
     */
    private HashMap<String, String> getPropertyQueryParams() {
        HashMap<String, String> propertyQueryParams = new HashMap<>();
        if (mPropertyQueryParam == null) return propertyQueryParams;
        for (String propertyName : mPropertyQueryParam.keySet()) {
            String value = null;
            try {
                value = (String) Utils.getPropertyFromObject(NitroApplication.getInstance().getSettingsManager(), propertyName).value();
            } catch (NoSuchFieldException | IllegalAccessException e) {
                LoggerManager.debug("property with name %s not found", propertyName);
            }
            if (!TextUtils.isEmpty(value)) {
                propertyQueryParams.put(mPropertyQueryParam.get(propertyName), value);
            }
        }
        return propertyQueryParams;
    }

    /**
     * The file is named after the JSON "id" when there is one, else a random UUID, so two
     * fragments with the same id write to the same file name in "fragment_bundles". The argument
     * must be a JsonObject because of the cast.
     */
    private static String saveJsonToFile(JsonElement rootJson) {
        String fileName = UUID.randomUUID().toString();
        JsonObject jsonObject = (JsonObject) rootJson;
        if (jsonObject.has("id")) {
            fileName = jsonObject.get("id").getAsString();
        }
        return FileUtils.saveToCache(fileName, Utils.getGson().toJson(rootJson), "fragment_bundles");
    }

    /**
     * Render callback for the local render in onViewCreated.
     */
    private void onViewCreatedRendered(Object rootView) {
        notifyFragmentRendered(rootView);
    }

    private void onRefreshCurrentTabRendered(Object rootView) {
        // Only this path stores the result, so a later refreshCurrentTab checks the substructure
        // of the refreshed JSON; JsonObject.toString gives its JSON text.
        mJson = rootView.toString();
        notifyFragmentRendered(rootView);
    }

    private void onRefreshWithUrlRendered(Object rootView) {
        notifyFragmentRendered(rootView);
    }

    /**
     * Set a callback to be invoked after the fragment has finished rendering all it's native children.
     */
    public void setFragmentRenderedCallback(FragmentRenderedCallback callback) {
        this.fragmentRenderedCallback = callback;
    }

    /**
     * Rendered results whose "name" equals mStructureName finish the fragment render; results for
     * other structures skip that step. A JsonObject without a name returns at once and gets no
     * focus handling. A non-JSON result still reaches the focus step.
     */
    private void notifyFragmentRendered(Object rootView) {
        if (rootView instanceof JsonObject) {
            JsonObject json = (JsonObject) rootView;
            JsonElement name = Utils.getObjectForKeyPath(json, "name");
            if (name == null) {
                return;
            }
            if (Objects.equals(name.getAsString(), mStructureName)) {
                onFinishFragmentRendering(json);
            }
        }
        if (isInFocus()) {
            deliverFocusToChildren(mRenderableFrameLayout);
        }
    }

    /**
     * Applies data.customProperties, for example {"data":{"customProperties":{...}}}, by
     * reflection to both this fragment and its layout, then tells the registered callback.
     */
    private void onFinishFragmentRendering(JsonObject json) {
        JsonElement customProperties = Utils.getObjectForKeyPath(json, String.format("%s.%s", "data", "customProperties"));
        if (customProperties != null) {
            JsonObject properties = customProperties.getAsJsonObject();
            Utils.setPropertiesWithReflection(this, properties);
            Utils.setPropertiesWithReflection(mRenderableFrameLayout, properties);
        }

        if (fragmentRenderedCallback != null) {
            fragmentRenderedCallback.onRenderingFinished(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface, and it is cleared
        // again in onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCapturedFocus() {
        // The focus flag is always set; focus is handed to the layout only when the layout exists
        // and has focus handling enabled.
        setInFocus(true);
        if (mRenderableFrameLayout != null && mRenderableFrameLayout.isFocusHandlingEnabled()) {
            onNewFocusCaptured(mRenderableFrameLayout);
        }
    }

    @Override
    public View getEmptyView() {
        // Needs the fragment's view to exist; looks up the platform empty-view id inside it.
        return getView().findViewById(android.R.id.empty);
    }

    @Override
    public View getRefreshView() {
        return Utils.getLoadingIndicator(null);
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    public void initDynamicRenderer() {
        // The renderer draws into the fragment's view, so that view must be Refreshable; the
        // inflated RenderableFrameLayout plays that role.
        Preconditions.require("Content view of RenderableFragment needs to be a Refreshable", getView() instanceof Refreshable);

        JsonObject cache = null;

        // When a renderer already exists, its JSON, structure name and id move to the new
        // renderer, so a forced rebuild keeps the current data. Otherwise the values from the
        // arguments are used.
        if (mRenderDelegate != null) {
            cache = mRenderDelegate.getJson();
            // initialise structure name, so that
            // the DynamicRenderer also knows about it.
            mStructureName = mRenderDelegate.getStructureName();
            mStructureId = mRenderDelegate.getStructureId();
        }

        mRenderDelegate = new DynamicRenderer((Refreshable) getView(), getActivity());

        if (cache != null) {
            mRenderDelegate.setJson(cache);
        }

        if (mStructureName != null) {
            mRenderDelegate.setStructureName(mStructureName);
        }

        if (mStructureId != null) {
            mRenderDelegate.setStructureId(mStructureId);
        }
    }

    /**
     * False until the layout has been inflated.
     */
    public boolean isAlwaysReload() {
        if (mRenderableFrameLayout == null) {
            return false;
        }
        return mRenderableFrameLayout.isAlwaysReload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All fields stay null when there are no arguments. The two query maps come back from the
        // Bundle as Serializable and are cast unchecked.
        if (getArguments() != null) {
            mJsonFilePath = getArguments().getString(JSON);
            mJson = FileUtils.readFile(mJsonFilePath);
            mRootName = getArguments().getString(ROOT_NAME);
            mStructureName = getArguments().getString(STRUCTURE_NAME);
            mStructureId = getArguments().getString(STRUCTURE_ID);
            if (getArguments().containsKey(RENDER_REQUEST_QUERY_PARAM)) {
                mRenderRequestQueryParam = (HashMap<String, String>) getArguments().get(RENDER_REQUEST_QUERY_PARAM);

            }
            if (getArguments().containsKey(PROPERTY_QUERY_PARAM)) {
                mPropertyQueryParam = (HashMap<String, String>) getArguments().get(PROPERTY_QUERY_PARAM);

            }
        }
        // Paired with unRegisterForEventBus in onDestroy; onNitroEventReceived only gets events in
        // between.
        Utils.registerForEventBus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is re-created, the kept layout is reused and its always-reload flag
        // decides whether onViewCreated renders again.
        if (mRenderableFrameLayout != null) {
            mForceRender = mRenderableFrameLayout.isAlwaysReload();
        }
        if (mRenderableFrameLayout == null) {
            // attachToRoot is false because the fragment manager adds the returned view itself.
            mRenderableFrameLayout = (RenderableFrameLayout) inflater.inflate(R.layout.renderable_fragment, container, false);
        }

        return mRenderableFrameLayout;
    }

    /**
     * Inflates on first use like onCreateView, but detaches an already inflated layout from its
     * old parent so it can be added to a new one.
     */
    public View getPersistentView(LayoutInflater inflater, ViewGroup container) {

        // if already inflated root view then detach it and return
        if (mRenderableFrameLayout == null) {
            return mRenderableFrameLayout = (RenderableFrameLayout) inflater.inflate(R.layout.renderable_fragment, container, false);
        } else {
            ViewGroup parent = (ViewGroup) mRenderableFrameLayout.getParent();
            if (parent != null) {
                parent.removeView(mRenderableFrameLayout);
            }
            return mRenderableFrameLayout;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With a renderer and no forced render, the content already in the reused layout is kept
        // as it is.
        if (mRenderDelegate != null && !mForceRender) {
            return;
        }

        initDynamicRenderer();

        mRenderDelegate.setRootStructureName(mRootName);

        JsonObject jsonObject = Utils.toJsonObject(mJson);
        JsonElement substructure = Utils.getObjectForKeyPath(jsonObject, "substructure");
        // Three cases take the network path: a forced render, no JSON either locally or in the
        // renderer, or a structure whose substructure is empty by Utils.objectIsEmpty. Otherwise
        // the local JSON is rendered.
        boolean hasOnlyTabRendered = Utils.objectIsEmpty(substructure);

        // Skip if we have the structure already ready.
        if (mForceRender || (TextUtils.isEmpty(mJson) && mRenderDelegate.getJson() == null) || hasOnlyTabRendered) {
            // The fetch uses the name and id from the arguments or the carried-over renderer,
            // since no local JSON is trusted in this branch.
            mRenderDelegate.setStructureName(mStructureName);
            mRenderDelegate.setStructureId(mStructureId);

            // we have to do a network call
            refreshWithURL();

        } else {
            if (mJson != null && !TextUtils.isEmpty(mJson)) {
                // Name and id are re-read from the JSON itself, replacing earlier values, or set
                // to null when the members are missing.
                mRenderDelegate.setJson(jsonObject);

                mRenderDelegate.setStructureName(mRenderDelegate.getJson().has("name") ? mRenderDelegate.getJson().get("name").getAsString() : null);
                mRenderDelegate.setStructureId(mRenderDelegate.getJson().has("id") ? mRenderDelegate.getJson().get("id").getAsString() : null);
            }
            mRenderDelegate.render(mRootName, rootView -> onViewCreatedRendered(rootView));
        }

        // The layout gets the renderer's final names so later reads from the view match what was
        // rendered.
        mRenderableFrameLayout.setRootStructureName(mRootName);
        mRenderableFrameLayout.setStructureName(mRenderDelegate.getStructureName());
        mRenderableFrameLayout.setStructureId(mRenderDelegate.getStructureId());

        // Reset, so the next view creation re-renders only when isAlwaysReload sets the flag
        // again.
        mForceRender = false;
        mRenderableFrameLayout.setUseReloadDelegate(false);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Callback invoked once the fragment's own structure has been rendered.
     */
    public interface FragmentRenderedCallback {
        void onRenderingFinished(RenderableFragment fragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNitroEventReceived(final NitroEvent event) {
        // Runs on the main thread; each event goes to both handlers, which filter by event type.
        onReloadEvent(event);
        onConnectivityChanged(event);
    }

    private void onReloadEvent(NitroEvent event) {
        // Acts only when the event carries a DynamicRenderer whose structure name equals this
        // renderer's. It sets mForceRender so the next view creation rebuilds, adds
        // omitCache=true, pushes the parameters to a RenderableActivity host, and refetches. The
        // result callback is empty, so notifyFragmentRendered is not called for this fetch.
        if (event.getEventType().equals("reload_fragment")) {
            if (event.getExtraData() == null || !(event.getExtraData() instanceof DynamicRenderer)) return;
            DynamicRenderer dispatcher = (DynamicRenderer) event.getExtraData();
            if (mRenderDelegate == null || mRenderDelegate.getStructureName() == null) return;
            if (mRenderDelegate.getStructureName().equals(dispatcher.getStructureName())) {
                mStructureName = mRenderDelegate.getStructureName();
                mForceRender = true;

                if (mRenderRequestQueryParam == null)
                    mRenderRequestQueryParam = new HashMap<>();
                mRenderRequestQueryParam.put("omitCache", "true");

                mQueryParams.putAll(mRenderRequestQueryParam);
                mQueryParams.putAll(getPropertyQueryParams());

                if (getActivity() instanceof RenderableActivity)
                    ((Renderable) getActivity()).setQueryParameters(mQueryParams);

                mRenderDelegate.refreshWithURL(Utils.getUniqueStructureUrl("structureref", mRootName, "fragment", mStructureName),
                        Boolean.TRUE, true, rootView -> {
                        }, APIManager.getCustomParamsForService("structure", mQueryParams));
            }
        }
    }

    public void onConnectivityChanged(NitroEvent event) {
        // Refetches only in offline-mode builds, and only when the event's extra data is a true
        // boolean; it defaults to false.
        if (NitroApplication.getInstance().getFlavorDelegate().isOfflineModeEnabled() && "connectivity_change".equals(event.getEventType())) {
            if (Utils.getBooleanValue(event.getExtraData(),false))
                refreshWithURL();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ViewGroup root = getContentView();

        // Only direct children are notified; Renderable views nested deeper are not reached by
        // this loop.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Renderable) {
                Renderable renderable = (Renderable) child;
                renderable.onResumeActivity();
            }
        }
        // Always-reload layouts refetch on every resume.
        if (mRenderableFrameLayout != null && mRenderableFrameLayout.isAlwaysReload()) {
            refreshWithURL();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        ViewGroup root = getContentView();

        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Renderable) {
                Renderable renderable = (Renderable) child;
                renderable.onPauseActivity();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        ViewGroup root = getContentView();

        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Renderable) {
                Renderable renderable = (Renderable) child;
                renderable.onStartActivity();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        ViewGroup root = getContentView();

        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Renderable) {
                Renderable renderable = (Renderable) child;
                renderable.onStopActivity();
            }
        }
    }

    @Override
    public void showRefreshView(boolean show) {

    }

    public void refreshWithURL() {
        // Does nothing without a structure name. Otherwise mRenderDelegate must already exist,
        // which onViewCreated ensures through initDynamicRenderer.
        if (TextUtils.isEmpty(mStructureName)) {
            return;
        }

        if (mRenderRequestQueryParam != null)
            mQueryParams.putAll(mRenderRequestQueryParam);
        mQueryParams.putAll(getPropertyQueryParams());
        // The URL is built from the root name and structure name; results go through
        // notifyFragmentRendered.
        mRenderDelegate.refreshWithURL(Utils.getUniqueStructureUrl("structureref", mRootName, "fragment", mStructureName),
                Boolean.TRUE, true, rootView -> onRefreshWithUrlRendered(rootView), APIManager.getCustomParamsForService("structure", mQueryParams));
    }

    public void refreshCurrentTab() {
        // Runs only when mJson has a "substructure" that is an empty array, meaning only the tab
        // itself was rendered. It adds includeTabData=true and refetches by structure id rather
        // than name. Only mRenderRequestQueryParam is sent, without the property or accumulated
        // parameters.
        JsonObject element = new Gson().fromJson(mJson, JsonObject.class);
        if (element == null || !element.has("substructure")) return;
        JsonArray substructures = element.getAsJsonArray("substructure");
        if (substructures.size() != 0) return;
        if (mRenderRequestQueryParam == null)
            mRenderRequestQueryParam = new HashMap<>();
        mRenderRequestQueryParam.put("includeTabData", "true");
        mRenderDelegate.refreshWithURL(Utils.getUniqueStructureUrl("structureref", getRootStructureName(), "fragment", getStructureId()),
                Boolean.TRUE, true, false, true, rootView -> onRefreshCurrentTabRendered(rootView), APIManager.getCustomParamsForService("structure", mRenderRequestQueryParam));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus is unregistered before children are torn down, so no event can start a reload
        // during destruction.
        Utils.unRegisterForEventBus(this);
        ViewGroup root = getContentView();

        // Unlike the other lifecycle methods, this one checks for a missing layout before looping
        // over the children.
        if (root == null) return;

        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Renderable) {
                Renderable renderable = (Renderable) child;
                renderable.onDestroyActivity();
            }
        }
    }

    public TextView titleTextView() {
        // Null unless some other code assigns the public field.
        return mTextView;
    }
}
