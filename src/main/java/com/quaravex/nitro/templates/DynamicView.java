package com.quaravex.nitro.templates;

import com.quaravex.nitro.interfaces.ConfigurableView;

/**
 * A leaf widget filled from server data.
 */
public interface DynamicView extends ConfigurableView {

    void setContent(Object content);

    default String getTranslatedStringById(int id) {
        return LocalizationHelper.getLocalizedString(this, id);
    }
}
