/*
 * Normalises a purchase history record in place before the base cell renders it. It derives a
 * release date, a display price and a zebra background, and nests a copy of the map, with the
 * article state added, under the data key. super.setData runs last so it sees all the added keys.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.Currency;
import com.quaravex.nitro.tools.Utils;

import java.math.BigDecimal;
import java.util.HashMap;

public class RenderableCellPurchaseItem extends RenderableCellConstraintLayout {

  public RenderableCellPurchaseItem(Context context) {
    super(context);
  }

  public RenderableCellPurchaseItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RenderableCellPurchaseItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
  }

  @Override
  public void setData(final HashMap<String, Object> data) {
    // An existing purchaseReleaseDate is kept; otherwise creationDate is preferred over
    // releaseDate, and each is passed through formatDate and then parseDate.
    if (!data.containsKey("purchaseReleaseDate")) {
      if (data.containsKey("creationDate")) {
        data.put("purchaseReleaseDate", Utils.parseDate(Utils.formatDate((String) data.get("creationDate"))));
      } else if (data.containsKey("releaseDate")) {
        data.put("purchaseReleaseDate", Utils.parseDate(Utils.formatDate((String) data.get("releaseDate"))));
      }
    }

    // formattedWalletPrice always overrides purchasePrice. Otherwise a price is composed only when
    // none exists and both amount and currency are non-empty; amount "4.99" becomes BigDecimal
    // 4.99, while text that is not a decimal number makes BigDecimal throw.
    if (data.containsKey("formattedWalletPrice")) {
      data.put("purchasePrice", data.get("formattedWalletPrice"));
    } else if (!data.containsKey("purchasePrice")) {
      String amount = Utils.getValueByKey(data, "amount");
      String currency = Utils.getValueByKey(data, "currency");
      if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(currency)) {
        data.put("purchasePrice",
                Utils.composePriceText(new BigDecimal(amount), Currency.valueOfSafe(currency)));
      }
    }

    if (data.containsKey("zebraStyle") && !data.containsKey("isHeader")) {
      // Rows with an odd position, such as 1 or 3, get the dark background, and even ones are
      // transparent; position must be stored as an Integer, or the cast throws.
      if ((data.containsKey("position") && (int) data.get("position") % 2 != 0) || Utils.isTrue(data.containsKey("isHeader"))) {
        setBackgroundColor(getResources().getColor(R.color.purchaseHistory_dark_cell_background));
      } else {
        setBackgroundColor(getResources().getColor(R.color.transparent));
      }
    }

    // The anonymous map puts articleState first and then copies every entry, so an articleState
    // already in data replaces the computed one. The copy is shallow and is taken before it is
    // itself stored under data.
    data.put("data", new HashMap<String, Object>() {{
      put("articleState", Library.getStateManager().getArticleState(data));
      putAll(data);
    }});

    super.setData(data);
  }

}
