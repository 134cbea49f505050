/*
 * Bottom panel that recolors the effect colors of one canvas element. A grid palette or a custom
 * picker supplies the colors, and a horizontal list chooses which of the element's color slots
 * receives them. setEditor must be called before the view is created, because onViewCreated reads
 * the element's current colors from the editor and keeps a second list as the restore point. Every
 * palette tap and every picker callback goes through applyColor, which writes the color into the
 * editor for the slot at selectedIndex. Confirm keeps the edits, while the dismiss button and a
 * back-key or outside-tap cancel write the saved colors back.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.AppPaths;
import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.ui.popupWindow.ColorPickerPopup;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public final class PhotoEffectSelectColorDialogFragment
        extends DialogFragment
        implements ColorPickerPopup.ColorPickerCallback, View.OnClickListener
{
    /**
     * Stays null until setupColorList runs from the task posted in onViewCreated.
     */
    private ColorListAdapter colorListAdapter;
    private final ColorSelectedListAdapter selectedAdapter = new ColorSelectedListAdapter();
    
    private CanvasEditManager effectEditor;
    
    private CanvasElement layerInfo;

    /**
     * Position in the selected-colors list that applyColor targets. It starts at 0, so the first
     * slot is active when the panel opens.
     */
    private int selectedIndex;

    /**
     * Colors read when the panel opened. On dismiss or cancel, only entries with color type 0 are
     * written back.
     */
    private ArrayList<EditColorInfoModel> originalColors = new ArrayList<>();
    private ArrayList<EditColorInfoModel> selectedColors = new ArrayList<>();

    private View.OnClickListener confirmClickListener;
    private View.OnClickListener closeClickListener;

    @Override
    public int getTheme()
    {
        return R.style.dialog;
    }
    
    /**
     * The preview, confirm and revert callbacks all apply their color at once, so the canvas
     * follows every color the picker reports.
     */
    @Override
    public void onColorPreview(final String color)
    {
        applyColor(ColorUtils.parseColor(color));
    }

    @Override
    public void onColorConfirmed(@NonNull final String color)
    {
        applyColor(ColorUtils.parseColor(color));
    }

    @Override
    public void onColorReverted(@NonNull final String color)
    {
        applyColor(ColorUtils.parseColor(color));
    }

    /**
     * Asks the adapter for the active slot's effect color with the new value; a null result
     * changes nothing. The color is formatted to a hex string and parsed back before being marked
     * in the palette. It is then written to the editor with the slot's layer index, type and
     * index.
     */
    private void applyColor(int color)
    {
        CanvasEffectColor effectColor = selectedAdapter.getEffectColor(selectedIndex, color);
        if (effectColor != null)
        {
            String hexColor = ColorUtils.toColorString(color, true);
            colorListAdapter.setSelectedColor(ColorUtils.parseColor(hexColor));
            effectEditor.applyEffectColor(layerInfo, effectColor.layerIndex, effectColor.type, effectColor.index, effectColor.color);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Confirm leaves the applied colors in the editor, calls the listener before dismissing,
        // and does no restore.
        if (v == findCachedView(R.id.ivConfirm))
        {
            if(confirmClickListener != null) {
                confirmClickListener.onClick(v);
            }
            dismiss();
        }
        if (v == findCachedView(R.id.ivDismiss))
        {
            // Restores the opening colors before calling the close listener, so the listener runs
            // after the editor is back to its opening state.
            for (EditColorInfoModel editColorInfoModel : originalColors)
            {
                if(editColorInfoModel.getColorType() == 0) {
                    effectEditor.applyEffectColor(layerInfo, editColorInfoModel.layerIndex, editColorInfoModel.type, editColorInfoModel.index, editColorInfoModel.color);
                }
            }
            if(closeClickListener != null) {
                closeClickListener.onClick(v);
            }
            dismiss();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Back key or outside tap restores the opening snapshot the same way as ivDismiss.
        for (EditColorInfoModel editColorInfoModel : originalColors)
        {
            if(editColorInfoModel.getColorType() == 0) {
                effectEditor.applyEffectColor(layerInfo, editColorInfoModel.layerIndex, editColorInfoModel.type, editColorInfoModel.index, editColorInfoModel.color);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Dialog dialog = getDialog();
        assert dialog != null;
        Window window = dialog.getWindow();
        assert window != null;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Fixed 286 dp height. A dimAmount of 0 keeps the canvas behind the panel undimmed.
        params.height = DensityUtil.dp2px(286);
        params.gravity = Gravity.BOTTOM;
        params.alpha = 1f;
        params.dimAmount = 0;
        // 进场 显示退场动画
        params.windowAnimations = R.style.BottomDialogStyleNoneDim;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());

        return inflater.inflate(R.layout.fragment_photo_effect_select_color, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // colorGridList
        RecyclerView rvColorList = (RecyclerView) findCachedView(R.id.rvColorList);
        rvColorList.addOnItemTouchListener(new OnColorListItemClickListener(rvColorList));
        rvColorList.post(() -> setupColorList());
        // colorSelectedList
        RecyclerView rvColorListSelected = (RecyclerView) findCachedView(R.id.rvColorListSelected);
        rvColorListSelected.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvColorListSelected.setAdapter(selectedAdapter);
        rvColorListSelected.addOnItemTouchListener(new EffectColorListItemClickListener(rvColorListSelected));
        int padding = DensityUtil.dp2px(17);
        int span = DensityUtil.dp2px(33);
        // Spreads nine 33 dp items plus 17 dp of padding on each side across the screen width,
        // with eight gaps. For example, if dp2px gives 51 and 99 on a 1080 px screen: (1080 - 102
        // - 891) / 8 = 87 / 8 = 10 by integer division.
        int horizontalSpacing = (DensityUtil.getScreenWidth(getContext()) - padding * 2 - span * 9) / 8;
        RecyclerViewItemDecoration recyclerViewItemDecoration = new RecyclerViewItemDecoration();
        recyclerViewItemDecoration.setSpace(horizontalSpacing);
        rvColorListSelected.addItemDecoration(recyclerViewItemDecoration);
        // Reads effectEditor and layerInfo. If setEditor was not called first, the editor call
        // throws a NullPointerException.
        initSelectedColors();
        findCachedView(R.id.ivConfirm).setOnClickListener(this);
        findCachedView(R.id.ivDismiss).setOnClickListener(this);

    }

    /**
     * Call this before the fragment's view is created. Both values are read in onViewCreated and
     * on every color change.
     */
    public void setEditor(CanvasEditManager editor, CanvasElement element) {
        effectEditor = editor;
        layerInfo = element;
    }

    public void setOnCloseClickListener(View.OnClickListener onClickListener) {
        closeClickListener = onClickListener;
    }

    public void setOnConfirmClickListener(View.OnClickListener onClickListener) {
        confirmClickListener = onClickListener;
    }

    /**
     * Fills the live list from the editor's current effect colors. It stores a separate list from
     * EditColorInfoModel.copy as the restore point, then selects the entry at selectedIndex in the
     * adapter.
     */
    private void initSelectedColors(){
        selectedColors.clear();
        selectedColors.addAll(EditColorInfoModel.convert(effectEditor.getEffectStyleColors(layerInfo)));
        originalColors.clear();
        originalColors.addAll(EditColorInfoModel.copy(selectedColors));
        selectedAdapter.setData(selectedColors);
        EditColorInfoModel editColorInfoModel = selectedAdapter.getData(selectedIndex);
        selectedAdapter.selectItem(editColorInfoModel);
    }

    private void setupColorList()
    {
        // Eight columns. The item click listener treats palette position 0 as the custom picker
        // entry.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 8, RecyclerView.VERTICAL, false);
        RecyclerView rvColorList = (RecyclerView) findCachedView(R.id.rvColorList);
        rvColorList.setLayoutManager(layoutManager);

        colorListAdapter = new ColorListAdapter(getContext(), AppPaths.paletteColorsA);
        rvColorList.setAdapter(colorListAdapter);
    }

    public final class OnColorListItemClickListener extends OnRecyclerViewItemClickListener
    {
        public OnColorListItemClickListener(RecyclerView recyclerView)
        {
            super(recyclerView);
        }

        @Override
        public void onItemClick(@NonNull RecyclerView.ViewHolder vh)
        {
            int position = vh.getAdapterPosition();
            // Position 0 opens the picker, seeded with the active slot's color. Positions 1 to
            // paletteColorsA.length map to palette colors. For example, with 40 palette colors,
            // positions 1 to 40 apply a color and anything beyond is ignored.
            if (position == 0)
            {
                int currentColor = selectedAdapter.getData(selectedIndex).color;
                String currentColorString = ColorUtils.toColorString(currentColor, false);
                ColorPickerPopup colorPickerPopup = new ColorPickerPopup(requireContext());
                colorPickerPopup.setOriginalColor(currentColorString);
                colorPickerPopup.show(findCachedView(R.id.rvColorList));
                colorPickerPopup.setOnColorConfirmListener(PhotoEffectSelectColorDialogFragment.this);
                if (colorListAdapter != null) {
                    colorListAdapter.setSelectedColor(-2);
                }
            }
            else if (position < AppPaths.paletteColorsA.length + 1)
            {
                int color = colorListAdapter.getColor(position);
                applyColor(color);
            }
        }
    }

    public final class EffectColorListItemClickListener extends OnRecyclerViewItemClickListener{

        public EffectColorListItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(@NonNull RecyclerView.ViewHolder vh) {
            // Changing selectedIndex redirects every later applyColor call to the tapped slot, and
            // the palette highlight moves to that slot's color.
            selectedIndex = vh.getAdapterPosition();
            EditColorInfoModel editColorInfoModel = selectedAdapter.getData(selectedIndex);
            selectedAdapter.selectItem(editColorInfoModel);
            if(colorListAdapter != null) {
                colorListAdapter.setSelectedColor(editColorInfoModel.color);
            }
        }
    }

    /**
     * Map from view id to found view. A lookup that finds nothing stores null, and the next call
     * looks it up again.
     */
    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns null before the view exists or after it is destroyed, without caching that result.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<Integer, View>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the cache stops views from a destroyed layout being returned after the view is
        // recreated.
        super.onDestroyView();
        clearViewCache();
    }

}
