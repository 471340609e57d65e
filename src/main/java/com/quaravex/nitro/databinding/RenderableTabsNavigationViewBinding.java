/*
 * Binds the tabs navigation layout: the root RenderableTabsNavigationView plus a pager, a tab
 * layout and an underline view found by id. bind casts the root before any lookup, so a root of
 * the wrong type fails with ClassCastException even when children are missing. Missing children
 * are reported one at a time, in pager, tab layout, underline order.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.CustomViewPager;
import com.quaravex.nitro.templates.DynamicTabLayout;
import com.quaravex.nitro.templates.RenderableTabsNavigationView;

public final class RenderableTabsNavigationViewBinding {
    @NonNull
    private final RenderableTabsNavigationView rootView;

    /**
     * Holds the same object as rootView.
     */
    @NonNull
    public final RenderableTabsNavigationView container;

    @NonNull
    public final CustomViewPager pager;

    @NonNull
    public final DynamicTabLayout tabLayoutContainer;

    @NonNull
    public final View tabsUnderline;

    private RenderableTabsNavigationViewBinding(@NonNull RenderableTabsNavigationView rootView,
            @NonNull RenderableTabsNavigationView container, @NonNull CustomViewPager pager,
            @NonNull DynamicTabLayout tabLayoutContainer, @NonNull View tabsUnderline) {
        this.rootView = rootView;
        this.container = container;
        this.pager = pager;
        this.tabLayoutContainer = tabLayoutContainer;
        this.tabsUnderline = tabsUnderline;
    }

    @NonNull
    public View getRoot() {
        return getTypedRoot();
    }

    @NonNull
    public static RenderableTabsNavigationViewBinding bind(@NonNull View rootView) {
        // Runs outside the labeled block, so a failed cast is never turned into the missing-view
        // error.
        RenderableTabsNavigationView container = (RenderableTabsNavigationView) rootView;

        int id;
        missingId: {
            id = R.id.pager;
            CustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.tab_layout_container;
            DynamicTabLayout tabLayoutContainer = ViewBindings.findChildViewById(rootView, id);
            if (tabLayoutContainer == null) {
                break missingId;
            }

            // Looked up last, so it is reported only when the pager and tab layout are both
            // present. The field is a plain View, so any view class with this id binds.
            id = R.id.tabs_underline;
            View tabsUnderline = ViewBindings.findChildViewById(rootView, id);
            if (tabsUnderline == null) {
                break missingId;
            }

            return new RenderableTabsNavigationViewBinding((RenderableTabsNavigationView) rootView,
                    container, pager, tabLayoutContainer, tabsUnderline);
        }
        // After a break from the tabs_underline check, for example, the name resolves in
        // package:id/tabs_underline form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RenderableTabsNavigationViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenderableTabsNavigationViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the inflated root rather than parent,
        // which bind needs for its cast.
        View view = inflater.inflate(R.layout.renderable_tabs_navigation_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public RenderableTabsNavigationView getTypedRoot() {
        return rootView;
    }
}
