package com.quaravex.nitro.tutorial;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.carousel.RenderableCarousel;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * Class that handles the showing and storing the status of the tutorials.
 * Call init() to make sure the singleton is created and registered on the event bus.
 * RecyclerViewIdleEvent triggers the search for tutorials to show,
 * and TutorialEvent is sent when a tutorial is to be shown.
 */
public class TutorialManager {

    //this is the view tag of the button inside a carousel that has "clickUrl" param
    private static final String VIEW_TAG_CATEGORY_BUTTON_CAROUSEL = "categoryButtonCarousel";

    /**
     * Created eagerly when the class loads, so the constructor's config read and event-bus
     * registration happen on first access.
     */
    private static TutorialManager sInstance = new TutorialManager();

    /**
     * The body is empty; calling it only forces class loading, which creates and registers the
     * singleton.
     */
    public static void init() {
    }

    /**
     * mConfig holds the tutorial entries as maps; each entry is handed to the dialog as-is once
     * positions are added.
     */
    private TutorialManager() {
        // read json config
        mConfig = Utils.toList((JsonArray) Utils.readAssetFile(NitroApplication.getInstance().getSettingsManager().getTutorialConfigFile(), true));
        Utils.registerForEventBus(this);
    }


    public static Context getApplicationContext() {
        return NitroApplication.getInstance();
    }


    /**
     * Returns the resource id for a given drawable string name.
     */
    public static int getDrawableResourceIdByStringName(final Context context, String name) {
        return getResourceIdByName(context, name, "drawable");
    }

    /**
     * Returns the resource id for a given string name
     */
    public static int getStringResourceByName(final Context context, String resourceString) {
        return getResourceIdByName(context, resourceString, "string");
    }

    /**
     * Returns resource id by name.
     */
    public static int getResourceIdByName(final Context context, String resourceName, String resourceType) {
        // Returns 0 when no resource of that name and type exists in the app package.
        return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    /**
     * List of tutorials read from the tutorial config file.
     **/
    private List<Object> mConfig;

    /**
     * Returns the singleton instance for the tutorial manager.
     */
    public static TutorialManager getInstance() {
        return sInstance;
    }

    /**
     * True if a given screen has shown tutorials.
     */
    private boolean isTutorialShownBefore(final String viewTag) {
        // A null tag, such as a renderable with no category button, counts as not shown.
        if (viewTag == null) {
            return false;
        }
        // A stored flag that is absent counts as not shown.
        Boolean tutorialShown = (Boolean) SettingsManager.fetchValue(viewTag);
        if (tutorialShown == null) {
            tutorialShown = false;
        }
        return tutorialShown;
    }

    /**
     * Saves the tutorial id has been displayed to avoid multiple display.
     *
     * @param viewTag the key of the tutorial view id that has been displayed
     */
    public void saveTutorialIdIsDisplayed(String viewTag) {
        // mark tutorial as shown
        SettingsManager.storeValue(viewTag, true);
    }

    /**
     * This method will just get the needed params about the tutorial that has to be shown
     * and add them to the given collections.
     *
     * @param view        the view that should be ancored
     * @param viewTag     the view tag that identifies the tutorial to be shown
     * @param configForId the config for a given view id extracted from {@link TutorialManager#mConfig}
     * @param allTagIds   a map with all the view tags that have been previously anchored
     */
    private void setViewPositionForTutorial(final View view, final String viewTag, final HashMap<String, Object> configForId, final HashMap<String, HashMap<String, Object>> allTagIds, final List<HashMap<String, Object>> tutorialElements) {
        // add the view x and y positions if any
        configForId.put("xPosition", UiUtils.getCenterPositionOfView(view, view.getContext()).x);
        // The config entry itself is modified and added to the list, so its positions are
        // overwritten the next time the same entry matches.
        configForId.put("yPosition", UiUtils.getCenterPositionOfView(view, view.getContext()).y);
        //in this case we need a param for the backbuffer
        if ((view instanceof RenderableCarousel) && ("infiniteViewCarousel".equals(viewTag))) {
            // Supplies the format argument for this tutorial's text.
            configForId.put("extraParam", ((RenderableCarousel) view).getBackBufferCount());
        }
        // Recording the tag stops later renderables in the same event from adding the same
        // tutorial again.
        allTagIds.put(viewTag, configForId);
        tutorialElements.add(configForId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableTutorialEventReceived(final EnableTutorialEvent enableTutorialEvent) {
        // let ui utils handle tutorial state
        UiUtils.setEnableTutorial(enableTutorialEvent.isEnabled());
    }

    /**
     * This event is received when a tutorial needs to be shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTutorialEventReceived(final TutorialEvent tutorialEvent) {
        // let ui utils handle displaying the tutorial
        UiUtils.showTutorialDialog(tutorialEvent);
    }

    @Override
    public void finalize() throws Throwable {
        Utils.unRegisterForEventBus(this);
        super.finalize();
    }

    /**
     * Runs on the main thread because it reads view positions and posts the event that opens the
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showTutorial(final RecyclerViewIdleEvent idleEvent) {
        //first check whether tutorial is enabled:
        if (NitroApplication.getInstance().getSettingsManager().isTutorialEnabled()) {
            //check whether all intents are set
            if (idleEvent != null && idleEvent.getRenderables() != null && !idleEvent.getRenderables().isEmpty()) {
                //if the app must not display tutorial, than ignore rvi event
                if (!NitroApplication.getInstance().getApplicationManager().shouldShowTutorial()) {
                    // Tutorials are skipped entirely when the application manager refuses them,
                    // even if the setting is enabled.
                    return;
                }
                // the layout should not contain the elements ids that have been shown before
                // the ones that were shown before should be filtered  and not added in the layout
                // this map is used for keeping track of the ones that have been already added.
                final HashMap<String, HashMap<String, Object>> viewTags                 = new HashMap<>();
                // Order follows renderable order and then config order; this becomes the page
                // order in the dialog.
                final ArrayList<HashMap<String, Object>>       tutorialElementsToAdd = new ArrayList<>();

                // search for all tutorial items
                for (final Renderable renderable : idleEvent.getRenderables()) {

                    final String viewTag = renderable.getViewTag();
                    String menuIdentification = null;
                    // A carousel with a click URL and a view tag also looks up the category-button
                    // tutorial under a fixed tag.
                    if (renderable instanceof RenderableCarousel) {
                        if ((((RenderableCarousel) renderable).getButtonClickUrl() != null) && (renderable.getViewTag() != null)) {
                            menuIdentification = VIEW_TAG_CATEGORY_BUTTON_CAROUSEL;
                        }
                    }

                    // skip renderables without tags, whose tutorials were shown before or were already added
                    if (((viewTag == null) && (menuIdentification == null))
                            || (isTutorialShownBefore(viewTag) && isTutorialShownBefore(menuIdentification))
                            || ((viewTags.get(viewTag) != null) && (viewTags.get(menuIdentification) != null))) {
                        // A renderable is skipped only when both its own tag and its button tag
                        // are handled; the config loop below rechecks each tag separately.
                        continue;
                    }

                    //check if there is any tutorial in json config
                    for (final HashMap<String, Object> configForId : (List<HashMap<String, Object>>) (List) mConfig) {
                        // tutorial not shown before for given view, not added yet and config entry matches the view
                        if (!isTutorialShownBefore(viewTag)
                                && (viewTags.get(viewTag) == null)
                                && configForId.get("viewTag").equals(viewTag)) {
                            // Renderables are cast to View here, so every renderable with a
                            // matching config entry must be a View.
                            setViewPositionForTutorial((View) renderable, viewTag, configForId, viewTags, tutorialElementsToAdd);
                            // a carousel with a category button keeps searching for the button tutorial
                            if (menuIdentification == null) {
                                // Without a button tag only one config entry can match, so the
                                // search stops.
                                break;
                            }
                            // The loop continues so a later entry for the category button can
                            // still match.
                            continue;
                        }
                        // tutorial for an inner view found by its view tag path
                        if (!isTutorialShownBefore(menuIdentification)
                                && (viewTags.get(menuIdentification) == null)
                                && String.valueOf(configForId.get("viewTag")).equals(menuIdentification)
                                && configForId.get("viewTagPath") != null) {
                            // The button tutorial anchors to the inner view at the configured
                            // path.
                            View anchorView = renderable.getViewByViewTagPath((String) configForId.get("viewTagPath"));
                            // When the path finds nothing, the whole carousel is used as the
                            // anchor.
                            if (anchorView == null) {
                                anchorView = (View) renderable;
                            }
                            setViewPositionForTutorial(anchorView, menuIdentification, configForId, viewTags, tutorialElementsToAdd);
                        }
                    }
                }
                // if there are any tutorials to be displayed send an event with these tutorials
                if (tutorialElementsToAdd.size() != 0) {
                    // The posted TutorialEvent comes back to onShowTutorialEventReceived, which
                    // opens the dialog.
                    LoggerManager.debug("tutorialElements size:%s", new Object[]{tutorialElementsToAdd.size()});
                    // send the event with the tutorials to show
                    EventBus.getDefault().post(new TutorialEvent(tutorialElementsToAdd));
                }
            }
        }
    }

}
