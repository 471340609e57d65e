/*
 * Shows a list of tutorial bubbles in a full-screen dialog, one page at a time. newInstance stores
 * the element list in the fragment arguments, and onCreate reads it back. onCreateDialog then
 * inflates the layout and wires the buttons, and onActivityCreated shows the first page. Each page
 * is a map whose keys xPosition, yPosition, ImageResource, textResource, gravity and an optional
 * extraParam drive an anchor image placed in the content layout and a tooltip attached to it.
 * mCurrentTutorialPagePosition is the shared cursor that previous and next move, and it also
 * decides which navigation buttons are visible.
 */
package com.quaravex.nitro.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.quaravex.nitro.LifecycleReportingDialog;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.managers.LocalizationManager;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Will show a fragment dialog containing the tutorial.
 */
public class TutorialDialogFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the serialized element list and onCreate reads
     * it back.
     */
    public static final String PARAM_TUTORIAL_ELEMENTS = "tutorialElements";

    /**
     * Zero-based index into mTutorialsElements of the page on screen. Only the previous and next
     * handlers change it, and it is not saved in the instance state, so a recreated fragment
     * starts again from page 0.
     */
    private int                               mCurrentTutorialPagePosition  = 0;
    private ImageButton                       mNextButton;
    private ImageButton                       mPreviousButton;
    private ImageButton                       mCloseButton;
    private RelativeLayout                    mTutorialContentView;
    /**
     * Stays null when newInstance was given null; every showTutorial call then returns early
     * without drawing anything.
     */
    private ArrayList<HashMap<String, Object>> mTutorialsElements;
    /**
     * Anchor image of the current page, kept so the next page can remove it before adding its own,
     * and used as the tooltip anchor.
     */
    private View                              mBubbleAnchorView;
    /**
     * Tooltip of the current page; it is dismissed whenever its anchor image is replaced.
     */
    private SimpleTooltip                     mTooltip;

    private void closeTutorial() {
        // Also reached from the dialog's back press, so both close and back end the whole
        // tutorial.
        getDialog().dismiss();
    }

    /**
     * Shows the previous tutorial.
     */
    private void showPreviousTutorial(final View v) {
        // The counter is moved before the lookup because the map overload of showTutorial reads it
        // to set up the arrows. On page 0 the previous button is hidden, so this handler is not
        // reachable from there through the button.
        mCurrentTutorialPagePosition--;
        final HashMap<String, Object> element = mTutorialsElements.get(mCurrentTutorialPagePosition);
        showTutorial(element);

        // Reports the zero-based index of the page that is now on screen.
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getTutorialScreenNumberEvent(mCurrentTutorialPagePosition));

    }

    /**
     * Closes the tutorial dialog.
     */
    private void onCloseClicked(final View v) {
        closeTutorial();
    }

    /**
     * Shows the next tutorial.
     */
    private void showNextTutorial(final View v) {
        // The listener is attached only when a second page exists, and the next button is hidden
        // on the last page, so the index stays within the list through the button.
        mCurrentTutorialPagePosition++;
        final HashMap<String, Object> element = mTutorialsElements.get(mCurrentTutorialPagePosition);
        showTutorial(element);

        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getTutorialScreenNumberEvent(mCurrentTutorialPagePosition));

    }

    /**
     * Creates a new instance for the {@link TutorialDialogFragment}
     */
    public static TutorialDialogFragment newInstance(final ArrayList<HashMap<String, Object>> tutorialElements) {

        // The bundle is set even when the list is null, so getArguments is non-null in onCreate
        // but the element list stays null.
        final TutorialDialogFragment fragment = new TutorialDialogFragment();
        final Bundle args                     = new Bundle();

        if (tutorialElements != null) {
            // Each map's values must also be serializable for the bundle to hold them.
            args.putSerializable(PARAM_TUTORIAL_ELEMENTS, tutorialElements);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the tutorial at the given position and reports the screen number.
     *
     * @param position the position of the tutorial in the tutorial elements list
     */
    private void showTutorial(final int position) {
        if (mTutorialsElements == null) {
            return;
        }
        // The map overload does the drawing; this int overload adds the analytics event and is
        // used for the first page.
        showTutorial(mTutorialsElements.get(position));

        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getTutorialScreenNumberEvent(position));
    }

    /**
     * Sets up the indicators depending on the achored view tutorial page position.
     */
    public void setUpTutorialPageIndicators(final int mCurrentTutorialPagePosition) {
        // The parameter shadows the field of the same name. With three pages, position 0 shows
        // next only, 2 shows previous only and 1 shows both. A single page, or a position past the
        // end, shows no arrows.
        if ((mTutorialsElements.size() > 1) && (mCurrentTutorialPagePosition < mTutorialsElements.size())) {
            if (mCurrentTutorialPagePosition == 0) {
                // show only next indicator
                showTutorialButtonsIndicators(false, true);
            } else if (mCurrentTutorialPagePosition == (mTutorialsElements.size() - 1)) {
                // show only previous indicator
                showTutorialButtonsIndicators(true, false);
            } else {
                // show both indicators
                showTutorialButtonsIndicators(true, true);
            }
        } else {
            // don't show indicators
            showTutorialButtonsIndicators(false, false);
        }
    }

    /**
     * Shows or hides the next and previous buttons.
     *
     * @param showPrevious
     * @param showNext
     */
    private void showTutorialButtonsIndicators(final boolean showPrevious, final boolean showNext) {
        // Close is always visible. Both arrows are reset to GONE first, so the result depends only
        // on the two flags and not on earlier state.
        mCloseButton.setVisibility(View.VISIBLE);
        mPreviousButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);

        if (showPrevious) {
            mPreviousButton.setVisibility(View.VISIBLE);
        }
        if (showNext) {
            mNextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the list of tutorials viewed.
     */
    private void updateTutorialDisplayStatus() {
        // Runs on every page shown and marks every element's viewTag, not just the current one.
        // Once the first page appears, TutorialManager's shown-before check treats all tutorials
        // in this dialog as seen.
        if ((mTutorialsElements != null) && (!mTutorialsElements.isEmpty())) {
            for (final HashMap<String, Object> tutorialElement : mTutorialsElements) {
                // get the identifier tag for this tutorial
                final String tutorialViewTag = (String) tutorialElement.get("viewTag");
                TutorialManager.getInstance().saveTutorialIdIsDisplayed(tutorialViewTag);
            }
        }
    }

    /**
     * Returns the view ancored by the tutorial bubble
     */
    public View getBubbleAnchorView(final int xPosition, final int yPosition, final String imageResourceString) {
        // The name is resolved as a drawable in the app's own package.
        final int drawableResourceId = TutorialManager.getDrawableResourceIdByStringName(
                getActivity(),
                imageResourceString
        );
        final Drawable drawable = ContextCompat.getDrawable(getActivity(), drawableResourceId);
        // remove old bubble ancor view from layout
        if (mBubbleAnchorView != null) {
            // Removing the old anchor and tooltip keeps a single bubble on screen when paging.
            mTutorialContentView.removeView(mBubbleAnchorView);
            // remove also the tooltip
            if (mTooltip != null) {
                mTooltip.dismiss();
            }
        }
        // add just the anchor image on the calculated position
        final ImageView imageView = new ImageView(this.getActivity());
        imageView.setImageDrawable(drawable);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Centres the image on the given point. For example, x = 300 with an 80 px wide drawable
        // gives a start margin of 260, so the image spans 260 to 340. The point comes from
        // UiUtils.getCenterPositionOfView: window coordinates less the status bar height.
        params.setMarginStart(xPosition - (drawable.getIntrinsicWidth() / 2));
        params.topMargin = yPosition - (drawable.getIntrinsicHeight() / 2);
        imageView.setLayoutParams(params);
        // Must be stored before showTutorial builds the tooltip, which anchors to this field.
        mBubbleAnchorView = imageView;
        return imageView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog, so the buttons and the content view already exist when the
        // first page is drawn.
        showTutorial(mCurrentTutorialPagePosition);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast; the arguments hold what newInstance stored under this key.
            mTutorialsElements = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable(PARAM_TUTORIAL_ELEMENTS);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // create the base view
        final Activity parent   = getActivity();
        // Inflated with no parent; the dialog becomes the container through setContentView.
        final View     rootView = LayoutInflater.from(parent).inflate(R.layout.fragment_tutorials, null, false);

        // get the previous, close and next buttons
        mPreviousButton = rootView.findViewById(R.id.tutorial_previous_button);
        mPreviousButton.setOnClickListener(view -> TutorialDialogFragment.this.showPreviousTutorial(view));
        mCloseButton = rootView.findViewById(R.id.tutorial_close_button);
        mCloseButton.setOnClickListener(view -> TutorialDialogFragment.this.onCloseClicked(view));
        mNextButton = rootView.findViewById(R.id.tutorial_next_button);
        // Checked once at creation while the position is still 0, so the next listener exists only
        // when the list has at least two pages.
        if ((mTutorialsElements != null) && ((mCurrentTutorialPagePosition + 1) < mTutorialsElements.size())) {
            mNextButton.setOnClickListener(view -> TutorialDialogFragment.this.showNextTutorial(view));
        }

        // get the content view where the tutorial bubbles should be added
        mTutorialContentView = rootView.findViewById(R.id.tutorial_content);

        // create a dialog with the base view
        final Dialog dialog = new LifecycleReportingDialog(getActivity(), R.style.tutorial_dialog) {
            @Override
            public void onBackPressed() {
                // Back closes the whole tutorial instead of stepping to the previous page.
                closeTutorial();
            }
        };
        rootView.setFocusable(true);
        dialog.setContentView(rootView);

        return dialog;
    }

    /**
     * Will show the given element tutorial.
     *
     * @param tutorialElement a {@link HashMap} that represents the tutorial to be displayed
     */
    public void showTutorial(final HashMap<String, Object> tutorialElement) {
        if (mTutorialsElements == null) {
            return;
        }
        // set up the indicators depending on the tutorial page position
        setUpTutorialPageIndicators(mCurrentTutorialPagePosition);

        // add the bubble over the layout
        mTutorialContentView.addView(
                getBubbleAnchorView(
                            (int) tutorialElement.get("xPosition"),
                            (int) tutorialElement.get("yPosition"),
                            (String) tutorialElement.get("ImageResource")
                            )
                    );

        final String bubbleText;

        // TutorialManager adds extraParam for the infinite carousel, holding its back buffer
        // count. The translated string is used as a format pattern with that value as its
        // argument.
        if (tutorialElement.containsKey("extraParam")) {
            bubbleText = String.format(
                    LocalizationManager.getInstance().getTranslatedStringById(
                            TutorialManager.getStringResourceByName(getActivity(), (String) tutorialElement.get("textResource"))
                    ),
                    tutorialElement.get("extraParam")
            );
        } else {
            bubbleText = LocalizationManager.getInstance().getTranslatedStringById(
                    TutorialManager.getStringResourceByName(getActivity(), (String) tutorialElement.get("textResource"))
            );
        }
        // The anchor image added just above must already be in mBubbleAnchorView. Gravity is
        // parsed from the value's string form, so it accepts an Integer or a string of digits.
        // Touches inside or outside do not dismiss the tooltip; only paging, close or back removes
        // it.
        mTooltip = new SimpleTooltip.Builder(getActivity())
                .anchorView(mBubbleAnchorView)
                .text(bubbleText)
                .gravity(Integer.parseInt(String.valueOf(tutorialElement.get("gravity"))))
                .textColor(ContextCompat.getColor(getActivity(), R.color.tutorial_bubbleTip_textColor))
                .backgroundColor(ContextCompat.getColor(getActivity(), R.color.tutorial_bubbleTip_background))
                .arrowColor(ContextCompat.getColor(getActivity(), R.color.tutorial_bubbleTip_background))
                .arrowWidth((int) SimpleTooltipUtils.pxFromDp(10))
                .arrowHeight((int) SimpleTooltipUtils.pxFromDp(5))
                .dismissOnOutsideTouch(false)
                .dismissOnInsideTouch(false).maxWidth(
                        getActivity().getResources().getDimension(R.dimen.tutorial_bubbleTip_maxWidth)
                )
                .build();

        // show the tooltip
        mTooltip.show();
        // update the status of displayed tutorials
        updateTutorialDisplayStatus();
    }
}
