/*
 * Binds the tabs header layout, whose root is a RenderableTabsHeaderView exposed both privately
 * and as the public container field. bind looks up five descendants in a fixed order (two image
 * buttons, a guideline, a pager and a tab layout) and stops at the first missing one with a
 * NullPointerException naming its id. Both inflate overloads funnel into bind, so every binding
 * instance holds all six views.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.CustomViewPager;
import com.quaravex.nitro.templates.DynamicImageButton;
import com.quaravex.nitro.templates.DynamicTabLayout;
import com.quaravex.nitro.templates.RenderableTabsHeaderView;

public final class RenderableTabsHeaderViewBinding {
    @NonNull
    private final RenderableTabsHeaderView rootView;

    @NonNull
    public final DynamicImageButton buttonActionLeft;

    @NonNull
    public final DynamicImageButton buttonActionRight;

    /**
     * The same object as rootView, set from the one cast in bind.
     */
    @NonNull
    public final RenderableTabsHeaderView container;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final CustomViewPager pager;

    @NonNull
    public final DynamicTabLayout tabLayoutContainer;

    private RenderableTabsHeaderViewBinding(@NonNull RenderableTabsHeaderView rootView,
            @NonNull DynamicImageButton buttonActionLeft,
            @NonNull DynamicImageButton buttonActionRight,
            @NonNull RenderableTabsHeaderView container, @NonNull Guideline guideline,
            @NonNull CustomViewPager pager, @NonNull DynamicTabLayout tabLayoutContainer) {
        this.rootView = rootView;
        this.buttonActionLeft = buttonActionLeft;
        this.buttonActionRight = buttonActionRight;
        this.container = container;
        this.guideline = guideline;
        this.pager = pager;
        this.tabLayoutContainer = tabLayoutContainer;
    }

    @NonNull
    public View getRoot() {
        return getTypedRoot();
    }

    @NonNull
    public static RenderableTabsHeaderViewBinding bind(@NonNull View rootView) {
        // The first missing view breaks out to the error below.
        int id;
        // id keeps the last id tried, so after a break it names exactly the view that failed. For
        // example, with both buttons present and no guideline, it equals R.id.guideline.
        missingId: {
            id = R.id.button_action_left;
            DynamicImageButton buttonActionLeft = ViewBindings.findChildViewById(rootView, id);
            if (buttonActionLeft == null) {
                break missingId;
            }

            id = R.id.button_action_right;
            DynamicImageButton buttonActionRight = ViewBindings.findChildViewById(rootView, id);
            if (buttonActionRight == null) {
                break missingId;
            }

            // The cast sits between the button lookups and the guideline lookup. A wrong root type
            // with a missing button reports the button's id, while a wrong type with both buttons
            // present throws ClassCastException before the guideline is searched.
            RenderableTabsHeaderView container = (RenderableTabsHeaderView) rootView;

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.pager;
            // A null result here means no descendant carries R.id.pager, and it becomes the
            // missing-view error naming that id.
            CustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.tab_layout_container;
            DynamicTabLayout tabLayoutContainer = ViewBindings.findChildViewById(rootView, id);
            if (tabLayoutContainer == null) {
                break missingId;
            }

            return new RenderableTabsHeaderViewBinding((RenderableTabsHeaderView) rootView,
                    buttonActionLeft, buttonActionRight, container, guideline, pager,
                    tabLayoutContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RenderableTabsHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenderableTabsHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only for layout params here. Attaching is left to the explicit
        // addView so that bind always receives the inflated root itself; with attachToRoot true,
        // inflate would return parent instead.
        View view = inflater.inflate(R.layout.renderable_tabs_header_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public RenderableTabsHeaderView getTypedRoot() {
        return rootView;
    }
}
