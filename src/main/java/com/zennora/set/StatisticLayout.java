/*
 * Builds a bordered vertical panel: a themed header line, then four label-value rows for download,
 * upload, total and duration. The value views are public fields so that other code can fill them;
 * this class only creates and styles them. The constructor measures labelWidth before building any
 * row, because each row passes it to createLabelRow for its label column.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;

public class StatisticLayout extends LinearLayout {
   public TextView downloadView;
   public TextView uploadView;
   public TextView totalView;
   public TextView duringView;
   public TextView deviceStatusView;
   /**
    * Static, so each new instance overwrites the width used by all of them. It is measured from a
    * sample label at 15sp in bold.
    */
   public static int labelWidth = 20;
   int textSize = 15;
   LinearLayout contentLayout;

   public StatisticLayout(Context context) {
      super(context);
      Paint paint = new Paint();
      paint.setTypeface(Typeface.DEFAULT_BOLD);
      paint.setTextSize(UiUtils.spToPx(this.getContext(), 15.0F));
      // Rounded to the nearest pixel by adding 0.5 before truncating; for example, 97.6px becomes
      // 98.
      labelWidth = (int)(0.5F + paint.measureText("Download:   "));
      int margin = UiUtils.dpToPx(this.getContext(), 10.0F);
      this.setOrientation(LinearLayout.VERTICAL);
      this.contentLayout = new LinearLayout(this.getContext());
      this.contentLayout.setOrientation(LinearLayout.VERTICAL);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      // Halved, so the content sits 5dp in from each edge. Integer division means 20px at density
      // 2 becomes 10px, and an odd 21px would also become 10px.
      margin /= 2;
      params.setMargins(margin, margin, margin, margin);
      this.contentLayout.setLayoutParams(params);
      ThemeBase.applyBorder(this);
      this.addView(this.contentLayout);
      // The status header is added before the statistic rows, so it sits at the top of the panel.
      this.addDeviceStatusRow();
      this.addStatisticRows();
   }

   private void styleTextView(TextView view) {
      view.setTextColor(Color.BLACK);
      view.setTextSize(this.textSize);
      view.setGravity(Gravity.LEFT);
   }

   /**
    * Each row method follows the same pattern: a 10dp top padding on the row, the label and value
    * restyled, and the value view kept in its public field.
    */
   private void addDownloadRow() {
      ArrayList rowData = CommonDialog.createLabelRow(this.getContext(), labelWidth, ResourceUtils.getString(this.getContext(), R.string.connection_currentdownload), this.textSize);
      LinearLayout rowLayout = (LinearLayout)rowData.get(0);
      rowLayout.setPadding(0, UiUtils.dpToPx(this.getContext(), 10.0F), 0, 0);
      this.styleTextView((TextView)rowData.get(1));
      this.downloadView = (TextView)rowData.get(2);
      this.styleTextView(this.downloadView);
      this.contentLayout.addView(rowLayout);
   }

   private void addUploadRow() {
      ArrayList rowData = CommonDialog.createLabelRow(this.getContext(), labelWidth, ResourceUtils.getString(this.getContext(), R.string.connection_currentupload), this.textSize);
      LinearLayout rowLayout = (LinearLayout)rowData.get(0);
      rowLayout.setPadding(0, UiUtils.dpToPx(this.getContext(), 10.0F), 0, 0);
      this.styleTextView((TextView)rowData.get(1));
      this.uploadView = (TextView)rowData.get(2);
      this.styleTextView(this.uploadView);
      this.contentLayout.addView(rowLayout);
   }

   private void addTotalRow() {
      ArrayList rowData = CommonDialog.createLabelRow(this.getContext(), labelWidth, ResourceUtils.getString(this.getContext(), R.string.connection_currenttotal), this.textSize);
      LinearLayout rowLayout = (LinearLayout)rowData.get(0);
      rowLayout.setPadding(0, UiUtils.dpToPx(this.getContext(), 10.0F), 0, 0);
      this.styleTextView((TextView)rowData.get(1));
      this.totalView = (TextView)rowData.get(2);
      this.styleTextView(this.totalView);
      this.contentLayout.addView(rowLayout);
   }

   private void addDurationRow() {
      ArrayList rowData = CommonDialog.createLabelRow(this.getContext(), labelWidth, ResourceUtils.getString(this.getContext(), R.string.connection_currentduring), this.textSize);
      LinearLayout rowLayout = (LinearLayout)rowData.get(0);
      rowLayout.setPadding(0, UiUtils.dpToPx(this.getContext(), 10.0F), 0, 0);
      this.styleTextView((TextView)rowData.get(1));
      this.duringView = (TextView)rowData.get(2);
      this.styleTextView(this.duringView);
      this.contentLayout.addView(rowLayout);
   }

   /**
    * The call order here sets the on-screen order below the header.
    */
   private void addStatisticRows() {
      this.addDownloadRow();
      this.addUploadRow();
      this.addTotalRow();
      this.addDurationRow();
   }

   private void addDeviceStatusRow() {
      TextView view = new TextView(this.getContext());
      this.deviceStatusView = view;
      this.styleTextView(view);
      // Size and colour are set after styleTextView so they override its 15sp and black. White
      // is drawn on the theme colour.
      view.setTextSize(13.0F);
      UiUtils.applyLinearLayoutParams(view);
      view.setBackgroundColor(ThemeBase.getThemeColor(this.getContext()));
      view.setTextColor(Color.WHITE);
      view.setText("Device Status");
      this.contentLayout.addView(view);
   }
}
