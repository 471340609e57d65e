package com.quaravex.nitro.tutorial;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.templates.RenderableActivity;

/**
 * Class containing UI utility methods used for displaying the tutorial.
 */
class UiUtils {
    /**
     * Starts false, so no dialog is shown until an EnableTutorialEvent turns it on.
     */
    private static boolean enableTutorial = false;

    /**
     * The tag for the tutorials fragment.
     */
    private static final String FRAGMENT_TAG_TUTORIALS_DIALOG = "tutorialDialog";

    public UiUtils() {
    }


    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }

        // A missing status bar dimension yields a height of 0.
        int           id     = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        final boolean exists = id > 0;
        return exists ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Set whether tutorial is enabled to this class.
     * @param enableTutorial
     */
    public static void setEnableTutorial(final boolean enableTutorial) {
        UiUtils.enableTutorial = enableTutorial;
    }

    /**
     * Utility method. Will dismiss any previous tutorial dialog and show a new one.
     *
     * @param tutorialEvent
     */
    public static void showTutorialDialog(final TutorialEvent tutorialEvent) {
        // Without a current activity there is nothing to attach the dialog to.
        final RenderableActivity currentActivity = NitroApplication.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        // dismiss any previously visible tutorial
        ensureTutorialDialogDismissed();


        final TutorialDialogFragment tutorials = TutorialDialogFragment.newInstance(tutorialEvent.getTutorialsToShow());

        //show dialog only if the activity has a tutorial overlay, the scroll view status is 0 and tutorials are enabled
        if (currentActivity.hasTutorialOverlay() && ((currentActivity.getCurrentScrollViewStatus() == 0) && enableTutorial)) {
            // The previous dialog is already dismissed at this point, even when the checks above
            // keep the new one from showing.
            final FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(
                    tutorials,
                    FRAGMENT_TAG_TUTORIALS_DIALOG
            );
            // Added under a fixed tag so getTutorialDialog can find and dismiss it later.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Utility method. Will dismiss the tutorial dialog if it is visible.
     */
    private static void ensureTutorialDialogDismissed() {
        final TutorialDialogFragment previousDialog = getTutorialDialog();
        if (previousDialog != null) {
            // This allows dismissal even after the activity has saved its state.
            previousDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Utility method. Will return current tutorial dialog's instance.
     *
     * @return the tutorial dialog
     */
    private static TutorialDialogFragment getTutorialDialog() {
        final FragmentActivity activity = NitroApplication.getCurrentActivity();
        if (activity == null)
            return null;

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();

        return (TutorialDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_TUTORIALS_DIALOG);
    }

    /**
     * Will provide the center position of the given view in window coordinates, minus the status bar height.
     *
     * @param view    given param.
     * @param context the context of that view. Might be null.
     * @return the center point of a view
     */
    public static Point getCenterPositionOfView(final View view, final Context context) {
        final int[] location = new int[2];
        view.getLocationInWindow(location);

        // Measured sizes are 0 before layout, in which case the point is the view's top-left
        // corner.
        final int xPosition = location[0] + (view.getMeasuredWidth() / 2);
        // The result is measured from below the status bar, e.g. location (100, 300), size 80x40,
        // status bar 24 gives (140, 296).
        final int yPosition = location[1] + (view.getMeasuredHeight() / 2) - getStatusBarHeight(context);

        return new Point(xPosition, yPosition);
    }
}
