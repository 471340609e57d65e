/*
 * A settings cell that lets the user pick the app language from a spinner. setLanguagesData parses
 * a JSON object that holds parallel languages and languageCodes arrays, builds the adapter and
 * preselects the current language. Choosing an item saves its code as the app locale, sets the
 * default Locale and restarts the app. onFinishInflate must run before setLanguagesData, because
 * it finds the spinner.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.Utils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

public class RenderableCellLanguageDropdownList extends RenderableCellConstraintLayout {

  public static final String LANGUAGES = "languages";
  public static final String LANGUAGE_CODES = "languageCodes";

  private Spinner spinner;
  private RenderableCellLanguageDropdownListAdapter dropDownMenuAdapter;
  private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // The adapter must learn the position before its row view is read. The adapter records that
      // view only while drawing the dropdown row at the selected position, so when no dropdown has
      // been drawn yet the view is null and no locale change happens. This is the case for the
      // preselection made by setLanguagesData.
      dropDownMenuAdapter.setSelectedItemPosition(position);
      View selectedItemView = dropDownMenuAdapter.getSelectedItemView();
      if (selectedItemView != null) {
        RenderableCellLanguageDropdownListAdapter.ViewHolder holder = (RenderableCellLanguageDropdownListAdapter.ViewHolder) selectedItemView.getTag();
        holder.checkIcon.setVisibility(GONE);
        String sellectedLanguageCode = (String) dropDownMenuAdapter.getItem(position);
        setupLocaleLanguage(sellectedLanguageCode);
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
  };

  public RenderableCellLanguageDropdownList(Context context) {
    super(context);
  }

  public RenderableCellLanguageDropdownList(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RenderableCellLanguageDropdownList(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The code is stored in settings and set as the default Locale before restartApp is called.
   */
  private void setupLocaleLanguage(String languageCode) {
    NitroApplication.getInstance().getSettingsManager().appLocale.setValue(languageCode);
    Locale.setDefault(new Locale(languageCode));
    NitroApplication.getInstance().restartApp();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    spinner = findViewById(R.id.spinner);
    spinner.setOnItemSelectedListener(itemSelectedListener);
    // The popup background is cast to GradientDrawable, so it must be a shape drawable or a
    // ClassCastException is thrown; it is then tinted and rounded from the common card resources.
    GradientDrawable shape = (GradientDrawable) spinner.getPopupBackground();
    shape.setColor(getResources().getColor(R.color.commonCard_solidColor));
    shape.setCornerRadius(getResources().getDimension(R.dimen.commonCard_cornerRadius));
  }

  public void setLanguagesData(String data) {
    JsonObject jsonDataObject = Utils.toJsonObject(data);
    // Both arrays must be in the same order, because the adapter shows languages[i] and returns
    // languageCodes[i] for the same position.
    ArrayList<String> languages = Utils.toStringsArrayList(jsonDataObject.getAsJsonArray(LANGUAGES));
    ArrayList<String> languageCodes = Utils.toStringsArrayList(jsonDataObject.getAsJsonArray(LANGUAGE_CODES));
    String currentLanguage = NitroApplication.getInstance().getSettingsManager().getLanguage();
    // The selection falls back to position 0 when the current code is not listed; for example,
    // codes [en, fr] with current de select 0.
    int currentSelection = 0;
    if (languageCodes.contains(currentLanguage)) {
      currentSelection = languageCodes.indexOf(currentLanguage);
    }
    dropDownMenuAdapter = new RenderableCellLanguageDropdownListAdapter(languages, languageCodes);
    spinner.setAdapter(dropDownMenuAdapter);
    spinner.setSelection(currentSelection);
  }

}
