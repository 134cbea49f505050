/*
 * Hosts an EditEffectColorSelectorView in a bottom dialog so the colors of one SvgElement on the
 * canvas editor can be edited. The base class supplies the layout id hook and calls setupSelector
 * and bindListeners. setupSelector opens the editor for the given selector type, stage and
 * element. Close, confirm, and the cancel and crop-confirm views all just dismiss; color changes
 * are handled inside the selector view. setColorList converts raw color integers into
 * EditColorInfoModel entries for the selector.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.SvgElement;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.ui.dialog.EditColorSelectorPopup;
import com.elrebex.base.ui.widget.EditEffectColorSelectorView;

import java.util.List;
import java.util.Objects;

public final class StickyColorSelectorPopup extends EditColorSelectorPopup implements View.OnClickListener {
   private List<? extends EditColorInfoModel> colorList;
   /**
    * Passed unchanged to showColorEditor to choose which color editor the selector view opens.
    */
   private final int selectorType;
   private final CanvasEditManager stage;
   private final SvgElement svgElement;

   public StickyColorSelectorPopup(Context context, int selectorType, CanvasEditManager stage, SvgElement svgElement) {
      super(context, R.style.BottomDialogStyleNoneDim);
      this.selectorType = selectorType;
      this.stage = stage;
      this.svgElement = svgElement;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.popupwindow_sticky_color_selector;
   }

   @Override
   protected void setupSelector() {
      View selectorView = this.findViewById(R.id.selectorView);
      ((EditEffectColorSelectorView)selectorView).showColorEditor(this.selectorType, this.stage, (CanvasElement) this.svgElement);
   }

   @Override
   protected void bindListeners() {
      // The selector is looked up by id each time it is needed rather than kept in a field.
      View selectorView = this.findViewById(R.id.selectorView);
      ((EditEffectColorSelectorView)selectorView).setOnCloseClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            StickyColorSelectorPopup.this.dismiss();
         }
      });
      selectorView = this.findViewById(R.id.selectorView);
      ((EditEffectColorSelectorView)selectorView).setOnConfirmClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            StickyColorSelectorPopup.this.dismiss();
         }
      });
   }

   @Override
   public void onClick(View v) {
      View selectorView = this.findViewById(R.id.selectorView);
      // Objects.equals on views compares identity, so only the exact cancel or crop-confirm view
      // inside the selector dismisses the dialog.
      if (Objects.equals(v, selectorView.findViewById(R.id.tvCancel))) {
         this.dismiss();
      }

      selectorView = this.findViewById(R.id.selectorView);
      if (Objects.equals(v, selectorView.findViewById(R.id.tvConfirmCrop))) {
         this.dismiss();
      }

   }

   public final void setColorList(List<Integer> colorList) {
      // The parsed list is kept in colorList and passed raw to the selector view, since that
      // view's setter takes an untyped List.
      this.colorList = EditColorInfoModel.parse(colorList);
      View selectorView = this.findViewById(R.id.selectorView);
      ((EditEffectColorSelectorView)selectorView).setChangeColorList((List) this.colorList);
   }

   @Override
   public void show() {
      // show is routed to the base class's showDialog.
      super.showDialog();
   }
}
