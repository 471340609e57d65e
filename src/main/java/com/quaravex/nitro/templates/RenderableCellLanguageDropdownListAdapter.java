/*
 * A spinner adapter over two parallel lists, the visible language names and their codes, using one
 * row layout for both the closed spinner and the open dropdown. The owner sets the selected
 * position and then reads the selected row view. makeView, while drawing dropdown rows, shows a
 * check mark only at that position and remembers that row's view.
 */
package com.quaravex.nitro.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;

import java.util.ArrayList;

public class RenderableCellLanguageDropdownListAdapter extends BaseAdapter {

  public static class ViewHolder {
    public ConstraintLayout rootLayout;
    public TextView textItem;
    public ImageView checkIcon;
  }

  private LayoutInflater mInflater;
  private ArrayList<String> mLanguagesList, mLanguageCodes;
  private View mSelectedItemView;
  /**
   * Defaults to 0 until setSelectedItemPosition is called; mSelectedItemView stays null until a
   * dropdown row is drawn at that position.
   */
  private int mSelectedItemPosition;

  private static final int TYPE_SHOWN_SELECTION = 0;
  private static final int TYPE_IN_DROPDOWN = 1;

  public RenderableCellLanguageDropdownListAdapter(ArrayList<String> mLanguagesList, ArrayList<String> mLanguageCodes) {
    this.mLanguagesList = mLanguagesList;
    this.mLanguageCodes = mLanguageCodes;
    // The inflater is tied to the activity that is current when the adapter is built.
    this.mInflater = LayoutInflater.from(NitroApplication.getCurrentActivity());
  }

  @Override
  public int getCount() {
    // The count follows the names list, so mLanguageCodes needs at least as many entries, or
    // getItem throws for the extra positions.
    return mLanguagesList.size();
  }

  @Override
  public Object getItem(int position) {
    return mLanguageCodes.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0;
  }

  public void setSelectedItemPosition(int position) {
    this.mSelectedItemPosition = position;
  }

  public View getSelectedItemView() {
    return mSelectedItemView;
  }

  private void setSelectedItemView(View view) {
    this.mSelectedItemView = view;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {

    return makeView(position, convertView, parent, TYPE_IN_DROPDOWN);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return makeView(position, convertView, parent, TYPE_SHOWN_SELECTION);
  }

  private View makeView(int position, View convertView, ViewGroup parent, int type) {
    ViewHolder holder;
    // Recycled rows reuse the ViewHolder stored as the view's tag, so every row view handed back
    // must have been made here.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.dropdown_list_item, parent, false);
      holder = new ViewHolder();
      holder.rootLayout = convertView.findViewById(R.id.rootLayout);
      holder.textItem = (TextView) convertView.findViewById(R.id.item_text);
      holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_icon);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.textItem.setText(mLanguagesList.get(position));
    // Only dropdown rows touch the check icon, and INVISIBLE keeps the row's space. The closed
    // spinner view leaves the icon as the view already had it.
    if (type == TYPE_IN_DROPDOWN) {
      if (mSelectedItemPosition == position) {
        holder.checkIcon.setVisibility(View.VISIBLE);
        setSelectedItemView(convertView);
      } else {
        holder.checkIcon.setVisibility(View.INVISIBLE);
      }
    }
    return convertView;
  }
}
