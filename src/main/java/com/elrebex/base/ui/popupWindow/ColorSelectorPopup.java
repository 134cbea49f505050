/*
 * Lets the user recolour one entry of a list of color models from a bottom sheet with two lists: a
 * horizontal row showing every entry of the list, and an eight-column grid whose position 0 opens
 * ColorPickerPopup and whose later positions are fixed palette swatches. setColors must run first.
 * It keeps the caller's list as the live list, a copy of it for cancel, and the index being
 * edited. Row taps move that index. A swatch tap or any picker callback writes the color into the
 * row adapter at that index and hands the live list to the listener. Cancel reports the copy,
 * confirm reports the live list, and both then dismiss.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.AppPaths;
import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;

import java.util.List;

public class ColorSelectorPopup extends PopupWindow implements View.OnClickListener, ColorPickerPopup.ColorPickerCallback
{
    /**
     * Host activity. It supplies the resources and the layout managers' context, and it is the
     * owner and decor view for the picker popup.
     */
    private Activity activity = null;
    private RecyclerView selectedColorList;
    private ColorSelectedListAdapter selectedColorAdapter = null;
    private RecyclerView colorList;
    private ColorListAdapter colorListAdapter = null;

    /**
     * Copy made in setColors. Only cancel reports it, in place of the live list.
     */
    private List<EditColorInfoModel> selectedColors = null;
    /**
     * The caller's own list, also handed to the row adapter. Every change notification and confirm
     * report this same instance.
     */
    private List<EditColorInfoModel> colors = null;
    /**
     * Entry of colors currently being edited. Swatch and picker colors go to this position, and
     * cancel and confirm clear its selected flag.
     */
    private int selectedIndex = 0;

    private OnColorSelectListener listener = null;

    /**
     * Receives the live list after every color change and on confirm, and the copy on cancel.
     */
    public interface OnColorSelectListener
    {
        void onColorsChanged(List<EditColorInfoModel> colors);
    }

    public ColorSelectorPopup(Context context, Activity activity)
    {
        super(context);

        this.activity = activity;
        View view = View.inflate(context, R.layout.view_color_selector, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is fixed at 275dp whatever the content.
        setHeight(DensityUtil.dp2px(275));
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyleNoneDim);

        selectedColorList = view.findViewById(R.id.recyv_selected_color_list);
        colorList = view.findViewById(R.id.recyv_total_color_list);

        view.findViewById(R.id.imgv_cancel).setOnClickListener(this);
        view.findViewById(R.id.imgv_confirm).setOnClickListener(this);

        // The row has no data until setColors passes the list, while the grid is filled from the
        // palette at once.
        initSelectedColorList();
        initColorList();
    }

    private void initSelectedColorList()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedColorList.setLayoutManager(layoutManager);
        selectedColorAdapter = new ColorSelectedListAdapter();
        selectedColorList.setAdapter(selectedColorAdapter);
        selectedColorList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Gap after each row item: the screen width minus a 17dp margin on each side minus
                // nine 33dp items, shared among eight gaps. For example, with a 360 px screen and
                // dp2px giving 17 and 33, (360 − 34 − 297) / 8 = 3.625, which is cast to 3 px.
                outRect.set(0, 0, (int) ((DensityUtil.getScreenWidth(activity) - (2.0f * DensityUtil.dp2px(17))
                        - DensityUtil.dp2px(33) * 9) / 8.0f), 0);
            }
        });
        // Row taps go through SelectedColorItemClickListener, which moves selectedIndex.
        selectedColorList.addOnItemTouchListener(new SelectedColorItemClickListener());
    }

    private void initColorList()
    {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 8, GridLayoutManager.VERTICAL, false);
        colorList.setLayoutManager(gridLayoutManager);
        // ColorListItemClickListener treats position 0 of this adapter as the picker entry and
        // positions 1 to paletteColorsA.length as swatches.
        colorListAdapter = new ColorListAdapter(activity, AppPaths.paletteColorsA);
        colorList.setAdapter(colorListAdapter);
        colorList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int gap = DensityUtil.dp2px(1.5f);
                // Each cell gets 1.5dp on both sides, so neighbours sit 3dp apart, plus 3dp below.
                outRect.set(gap, 0, gap, gap * 2);
            }
        });
        colorList.addOnItemTouchListener(new ColorListItemClickListener());
    }

    /**
     * Updates only the row item at selectedIndex, then reports the live list. The grid highlight
     * is set by the callers.
     */
    private void notifyColorChanged(int color)
    {
        if(selectedColorAdapter != null)
        {
            selectedColorAdapter.updateColor(selectedIndex, color);
        }

        if(listener != null) listener.onColorsChanged(colors);
    }

    @Override
    public void onColorReverted(String color) {
        // Revert, confirm and preview from the picker all take this same path, so each one
        // repaints the row and notifies the listener at once.
        notifyColorChanged(ColorUtils.parseColor(color));
    }

    @Override
    public void onColorConfirmed(String color) {
        notifyColorChanged(ColorUtils.parseColor(color));
    }

    @Override
    public void onColorPreview(String color) {
        notifyColorChanged(ColorUtils.parseColor(color));
    }

    public void setColors(List<EditColorInfoModel> colors, int selectedIndex)
    {
        // A null list or an index at or past its end returns before any field changes. For a list
        // of three, index 3 is ignored and index 2 is accepted.
        if(colors == null || selectedIndex >= colors.size())
        {
            return;
        }

        // The copy is taken before the live list is stored, and it is what cancel reports.
        this.selectedColors = EditColorInfoModel.copy(colors);
        this.colors = colors;
        this.selectedIndex = selectedIndex;

        final EditColorInfoModel colorInfoModel = colors.get(selectedIndex);
        // A null entry returns after the fields are set but before either adapter is updated.
        if(colorInfoModel == null)
        {
            return;
        }

        if(selectedColorAdapter != null)
        {
            // The row adapter gets the live list itself, not the copy.
            selectedColorAdapter.setData(colors);
            selectedColorAdapter.selectItem(colorInfoModel);
        }
        if(colorListAdapter != null)
        {
            colorListAdapter.setSelectedColor(colorInfoModel.color);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(R.id.imgv_cancel == viewId)
        {
            // Cancel clears the selected flag on the copy's entry and reports the copy, while
            // confirm does the same on the live list. Both read the lists without a null check, so
            // setColors must have succeeded first.
            selectedColors.get(selectedIndex).setSelected(false);
            if(listener != null) listener.onColorsChanged(selectedColors);
            dismiss();
        }
        else if(R.id.imgv_confirm == viewId)
        {
            colors.get(selectedIndex).setSelected(false);
            if(listener != null) listener.onColorsChanged(colors);
            dismiss();
        }
    }

    public void setOnColorSelectListener(OnColorSelectListener listener)
    {
        this.listener = listener;
    }

    /**
     * Tapping a row item switches which entry is edited and syncs both highlights, without
     * notifying the listener.
     */
    class SelectedColorItemClickListener extends OnRecyclerViewItemClickListener
    {
        public SelectedColorItemClickListener() {
            super(selectedColorList);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int index = vh.getAdapterPosition();
            // A missing list or a position past its end is ignored.
            if(colors == null || index >= colors.size())
                return;

            selectedIndex = index;
            final EditColorInfoModel colorInfoModel = colors.get(index);
            if(selectedColorAdapter != null)
            {
                selectedColorAdapter.selectItem(colorInfoModel);
            }
            if(colorListAdapter != null)
            {
                colorListAdapter.setSelectedColor(colorInfoModel.color);
            }
        }
    }

    class ColorListItemClickListener extends OnRecyclerViewItemClickListener
    {
        public ColorListItemClickListener() {
            super(colorList);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int index = vh.getAdapterPosition();

            if(index == 0)
            {
                // Position 0 opens the picker seeded with the edited entry's color as a string.
                // The callback is registered right after show, so this popup receives revert,
                // confirm and preview.
                EditColorInfoModel colorInfoModel = colors.get(selectedIndex);
                ColorPickerPopup colorPickerPopup = new ColorPickerPopup(activity);
                colorPickerPopup.setOriginalColor(ColorUtils.toColorString(colorInfoModel.color, false));
                colorPickerPopup.show(activity.getWindow().getDecorView());
                colorPickerPopup.setOnColorConfirmListener(ColorSelectorPopup.this);
                if(colorListAdapter != null)
                {
                    colorListAdapter.setSelectedColor(-2);
                }
            }
            else if(index < AppPaths.paletteColorsA.length + 1)
            {
                // Positions 1 to paletteColorsA.length are swatches. For a palette of 40 colors
                // that means positions 1 to 40, and any later position is ignored.
                if(colorListAdapter != null)
                {
                    // The color is read back from the adapter by position, written into the row at
                    // selectedIndex, and then highlighted in the grid.
                    int color = colorListAdapter.getColor(index);
                    // 更新Selected列表
                    notifyColorChanged(color);
                    colorListAdapter.setSelectedColor(color);
                }
            }
        }
    }

}
