/*
 * Helper code for a canvas editor. It adds text, image, SVG and grouped elements through the edit
 * manager, then scales each one to a share of the visible content area and centers it. It also
 * reads and writes small integer flags (is_vip, need_matting, canvas_purpose) in the JSON
 * custom-data strings of elements, and shows or hides tiled overlay views based on the vip flag.
 * Before a local image is added, saveProcessedImage may re-encode it to a temporary file that is
 * corrected for EXIF rotation, downsampling and size, and the callers delete that file after the
 * element loads it. LayoutAdjuster, once bound to an element and a layout, raises the edit
 * layout's bottom edge after a post so the element stays visible above a bottom panel.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.CanvasSvgElement;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.util.BitmapDecoder;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.CropContent;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.ui.TiledBitmapView;
import com.elrebex.base.ui.dialog.DesignRemoveWatermarkDialog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WatermarkHelper {
    /**
     * Remove-watermark button currently attached by addRemoveWatermarkButton. It is kept so
     * removeWatermarkView can detach it, and it is set back to null after removal.
     */
    private static ImageView watermarkView;
    /**
     * Tiled background view that getWatermarkView builds once and reuses for every canvas. Because
     * of this, the exact instance that setBackgroundWatermark adds is also the one it removes.
     */
    private static View watermarkBgView;
    /**
     * Lifts the edit layout so a selected element is not covered by a bottom panel. bind must be
     * called first; until then element and layout are null and every adjust method returns without
     * effect.
     */
    public static class LayoutAdjuster{
        private CanvasEditElementGroup group;
        private CanvasElement element;
        private CanvasEditLayout layout;

        /**
         * Stores the targets for later adjustments. When group is not null, updateBottomMargin
         * reads the crop box from the group instead of from the element.
         */
        public void bind(CanvasEditManager editManager, CanvasElement element, CanvasEditElementGroup group, CanvasEditLayout layout) {
            this.element = element;
            this.group = group;
            this.layout = layout;
        }

        public void resetLayout() {
            resetLayoutMargin(null);
        }

        /**
         * Restores the default constraints. Height 0 with the top constrained below the title bar
         * gives a match-constraint height, plus a fixed 60dp bottom margin. This undoes
         * updateBottomMargin, which pins a fixed height and unsets the top constraint.
         */
        public void resetLayoutMargin(CanvasElement element) {
            if (layout == null) {
                return;
            }

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
            lp.height = 0;
            lp.topToBottom = R.id.editTitleBar;
            lp.bottomMargin = DensityUtil.dp2px(60f);
            layout.setLayoutParams(lp);
        }

        public void adjustLayoutForElement() {
            if (element != null && layout != null) {
                int bottomMargin = 0;
                // The reserved panel height depends on the element kind. Any other kind keeps 0.
                // The posted update then caps the margin at 0, so the layout does not change.
                if (element instanceof CanvasBitmapElement) {
                    bottomMargin = DensityUtil.dp2px(276f);
                } else if (element instanceof CanvasEditTextElement) {
                    bottomMargin = DensityUtil.dp2px(286f);  // 文字元素边框偏宽
                }

                // On screens wider than 375dp the reserved space grows in proportion. For example,
                // a 450dp-wide screen gives a factor of 1.2, so 276dp becomes about 331dp. The
                // compound multiply truncates the result back to an int.
                int screenWidth = DensityUtil.getScreenWidth(BaseApplication.getInstance());
                if (screenWidth > DensityUtil.dp2px(375f)) {
                    float diff = (screenWidth * 1.f / DensityUtil.dp2px(375f));
                    bottomMargin *= diff;
                }
                adjustLayoutBy(bottomMargin);
            }
        }

        public void adjustLayoutBy(int numPx) {
            postAdjustLayout(numPx, 0);
        }

        /**
         * numPx is the space reserved at the bottom for the panel, and bottomOffset is extra space
         * below it. The work is posted so that the layout's height and content metrics are read
         * after pending layout passes.
         */
        public void postAdjustLayout(int numPx, int bottomOffset) {
            if (element == null || layout == null) {
                return;
            }

            layout.post(() -> {
                // 更新高度
                updateBottomMargin(bottomOffset, numPx);
            });
        }

        /**
         * Measures how far the bottom of the crop box, in screen pixels, reaches below the line at
         * screenHeight - numPx - bottomOffset. If it reaches past that line, the bottom margin is
         * set to the overlap plus 30dp, capped at numPx + bottomOffset.
         */
        private void updateBottomMargin(int bottomOffset, int numPx) {
            if (element == null) {
                return;
            }

            CropContent crop = group != null ? group.getEditView() : element.getEditView();
            float scale = layout.getContentScale();
            float cbY = crop.getContentPosY();
            // offsetY applies when the scaled content is taller than the layout: it is the part
            // scrolled off above the top, in content units. gapY applies when the content fits: it
            // is the empty band above the centered content.
            float offsetY = layout.getContentHeight() * scale > layout.getHeight() ? (layout.getContentHeight() * (scale - 1f) / 2f - layout.getContentPositionY()) / scale : 0;
            float gapY = layout.getHeight() - layout.getContentHeight() * scale > 0 ? (layout.getHeight() - layout.getContentHeight() * scale) / 2f : 0;
            float cbH = crop.getContentHeight() * scale;

            float[] padding = crop.getContentAuxPadding();
            // Only a four-value padding is used. Its last entry is added to the crop box height as
            // extra space at the bottom.
            if (null != padding && padding.length == 4) {
                cbH += crop.getContentAuxPadding()[3];
            }
            // clientY is the top of the crop box on screen. It adds the status bar, the title bar,
            // the centering gap, and the box's scaled position inside the content.
            float clientY = DensityUtil.getStatusBarHeight(BaseApplication.getInstance()) + BaseApplication.getInstance().getResources().getDimension(R.dimen.edit_title_bar_height) + gapY + (cbY - offsetY) * scale;
            int screenHeight = DensityUtil.getScreenHeight(BaseApplication.getInstance());

            float dm = cbH + clientY;
            Activity activity = (Activity) layout.getContext();
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // When the visible frame is known and there is no extra offset, the usable height is
            // the visible window frame plus the status bar. This leaves out areas covered by
            // system windows, which the full screen height would include.
            if (!rect.isEmpty() && bottomOffset == 0) {
                screenHeight = rect.height() + DensityUtil.getStatusBarHeight(BaseApplication.getInstance());
            }

            int bottomSpace = numPx;
            // Worked example: the box bottom is at 1800px, the screen height is 2000, numPx is 600
            // and the offset is 0. Then dm = 1800 - 1400 = 400. If 30dp is 90px, dm becomes 490,
            // which is under the 600 cap, so the margin is 490. If dm starts out negative, the box
            // already clears the panel and nothing changes.
            dm -= screenHeight - bottomSpace - bottomOffset;
            if (dm < 0) {
                return;
            }
            dm += DensityUtil.dp2px(30f);
            int maxValue = numPx + bottomOffset;
            if (dm > maxValue) {
                dm = maxValue;
            }

            if (dm > 0) {
                // Fixes the height at its current value and drops the top constraint, so the new
                // bottom margin does not change the layout's size.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
                lp.height = layout.getHeight();
                lp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                lp.bottomMargin = (int) dm;
                layout.setLayoutParams(lp);
            }
        }
    }

    /**
     * Writes vipFlag into the background's custom data. Any nonzero flag shows the shared tiled
     * view, and 0 removes it. The method returns silently when the model or its background is
     * missing.
     */
    public static void setBackgroundWatermark(CanvasEditManager editManager, int vipFlag) {
        if (null == editManager || editManager.getCanvasModel() == null || editManager.getCanvasModel().data == null || editManager.getCanvasModel().data.background == null)
            return;
        // If the existing custom data is not valid JSON, putVipFlag returns an empty string, and
        // that empty string replaces the background's data.
        editManager.getCanvasModel().data.background.customData = putVipFlag(editManager.getCanvasModel().data.background.customData, vipFlag);
        if (vipFlag != 0) {
            editManager.addCustomView(getWatermarkView());
        } else {
            editManager.removeCustomView(getWatermarkView());
        }
    }

    /**
     * The re-encoded temporary file is deleted as soon as setImagePath returns. When no processing
     * was needed, the source path is used as is and left in place.
     */
    public static void setProcessedImage(CanvasBitmapElement canvasBitmapElement, String pathname) {
        if (canvasBitmapElement == null || TextUtils.isEmpty(pathname) || !FileUtils.exists(pathname))
            return;
        String outPath = WatermarkHelper.saveProcessedImage(pathname);
        if (!TextUtils.isEmpty(outPath)) {
            canvasBitmapElement.setImagePath(outPath);
            FileUtils.deleteFile(outPath);
        } else {
            canvasBitmapElement.setImagePath(pathname);
        }
    }

    /**
     * Shared path for building groups. The manager creates the group, then rotation, fitting and
     * centering are applied. Fitting must come before centering because the centering math reads
     * the element's transform scale.
     */
    public static CanvasEditElementGroup addElementGroup(CanvasEditManager editManager, CanvasEditLayout canvasEditLayout, String elementsJson, String customData, String groupMode, float scale, float spacing, float crisscross, float rotation, boolean memberSelectivity, int maxHeight) {
        CanvasEditElementGroup group = editManager.addGroup(elementsJson, customData, groupMode, scale, spacing, crisscross, memberSelectivity);
        if (group == null)
            return null;
        group.setRotation(rotation);
        scaleElementToFit(canvasEditLayout, group, maxHeight);
        centerElementInLayout(editManager, canvasEditLayout, group, maxHeight);
        return group;
    }

    /**
     * Returns null when the file is missing. The group's custom data carries the minimum and
     * maximum content counts, both 0 here.
     */
    public static CanvasEditElementGroup addWatermarkElement(CanvasEditManager editManager, CanvasEditLayout canvasEditLayout, String imagePath, String groupMode, float scale, float spacing, float crisscross, float rotation, int maxHeight) {
        if (TextUtils.isEmpty(imagePath) || !FileUtils.exists(imagePath))
            return null;
        return addGroupWithData(editManager, canvasEditLayout, imagePath, "wmk.image_1", String.format("{\"wmk_min_content_num\": %d, \"wmk_max_content_num\": %d}", 0, 0), groupMode, scale, spacing, crisscross, rotation, false, maxHeight);
    }

    /**
     * Same as addElementGroup, with the minimum and maximum content counts written as JSON into
     * the group's custom data. Members are not made individually selectable.
     */
    public static CanvasEditElementGroup addWatermarkGroup(CanvasEditManager editManager, CanvasEditLayout canvasEditLayout, String elementsJson, String groupMode, float scale, float spacing, float crisscross, float rotation, int minContentNum, int maxContentNum, int maxHeight) {
        return addElementGroup(editManager, canvasEditLayout, elementsJson, String.format("{\"wmk_min_content_num\": %d, \"wmk_max_content_num\": %d}", minContentNum, maxContentNum), groupMode, scale, spacing, crisscross, rotation, false, maxHeight);
    }

    /**
     * Image-based counterpart of addElementGroup. The manager builds the group from one image file
     * under the given name, and the same rotate, fit and center sequence follows.
     */
    public static CanvasEditElementGroup addGroupWithData(CanvasEditManager editManager, CanvasEditLayout canvasEditLayout, String imagePath, String groupName, String customData, String groupMode, float scale, float spacing, float crisscross, float rotation, boolean memberSelectivity, int maxHeight) {
        CanvasEditElementGroup group = editManager.addImageGroup(imagePath, groupName, customData, groupMode, scale, spacing, crisscross, memberSelectivity);
        if (group == null)
            return null;
        group.setRotation(rotation);
        scaleElementToFit(canvasEditLayout, group, maxHeight);
        centerElementInLayout(editManager, canvasEditLayout, group, maxHeight);
        return group;
    }

    /**
     * Sets need_matting in a JSON string. Empty input gives a one-key object, and valid JSON keeps
     * its other keys. Unparseable input gives an empty string, which getNeedMatting later reads as
     * 0.
     */
    public static String putNeedMatting(String customData, int needMatting) {
        String result;
        if (TextUtils.isEmpty(customData)) {
            result = String.format("{\"need_matting\": %d}", needMatting);
        } else {
            try {
                JSONObject json = new JSONObject(customData);
                json.put("need_matting", needMatting);
                result = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }


    public static CanvasEditTextElement addTextElement(CanvasEditManager editManager, CanvasEditLayout canvasEditLayout) {
        return addDefaultTextElement(editManager, canvasEditLayout, 0);
    }

    public static CanvasEditTextElement addDefaultTextElement(CanvasEditManager editManager, CanvasEditLayout canvasEditLayout, int maxHeight) {
        // The initial text size is 120 divided by the content scale, for example 60 at scale 2.
        // scaleElementToFit then rescales both the element and its text size.
        CanvasEditTextElement textElement = editManager.addText(canvasEditLayout.getResources().getString(R.string.input_text_content), 60f / canvasEditLayout.getContentScale() * 2, "", "left", "horizontal", false, false, false, 0f, 1.2f, true);
        if (textElement == null)
            return null;
        scaleElementToFit(canvasEditLayout, textElement, maxHeight);
        centerElementInLayout(editManager, canvasEditLayout, textElement, maxHeight);
        return textElement;
    }

    /**
     * Same rules as putNeedMatting, applied to the is_vip key.
     */
    public static String putVipFlag(String customData, int vipFlag) {
        String result;
        if (TextUtils.isEmpty(customData)) {
            result = String.format("{\"is_vip\": %d}", vipFlag);
        } else {
            try {
                JSONObject json = new JSONObject(customData);
                json.put("is_vip", vipFlag);
                result = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    /**
     * Replaces any existing button, then adds a new one pinned to the bottom-right corner. Its
     * width is a fixed fraction of the screen width. Tapping it opens the remove-watermark dialog
     * on the activity's fragment manager.
     */
    public static void addRemoveWatermarkButton(FragmentActivity activity, CanvasEditManager manager) {
        if (activity == null || manager == null) {
            return;
        }
        if (manager.getEditLayout() == null) {
            return;
        }
        removeWatermarkView(manager);
        watermarkView = new ImageView(activity);
        Bitmap bitmapWatermark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_edit_watermark_with_close);
        watermarkView.setImageBitmap(bitmapWatermark);
        float displayWidth = DensityUtil.getScreenWidth(activity) * 0.214f;
        int imageWidth = (int) displayWidth;

        // The height follows the drawable's aspect ratio. For example, a 200x100 drawable shown
        // 231px wide gets a height of 115px.
        int imageHeight = (int) (displayWidth * bitmapWatermark.getHeight() / bitmapWatermark.getWidth());
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(imageWidth, imageHeight);
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightMargin = DensityUtil.dp2px(7f);
        lp.bottomMargin = DensityUtil.dp2px(6f);
        watermarkView.setLayoutParams(lp);
        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DesignRemoveWatermarkDialog.showDialog(activity.getSupportFragmentManager());
            }
        });
        manager.addCustomView(watermarkView);
    }

    public static CanvasSvgElement addStickyColorElement(CanvasEditManager manager, CanvasEditLayout layout, long designGroupId, String canvasElementUrl, int width, int height) {
        // Adds the SVG, then fits it to the whole content area and centers it. Its custom data is
        // set to type 3, with the design group id as the sticky tag.
        CanvasSvgElement svgElement = manager.addSvg(canvasElementUrl, width, height, true);
        if (svgElement == null) {
            return null;
        }

        // 默认的单一灰色改为深灰
        svgElement.getColorListAsync(colorList -> {
            if (svgElement.getColorList().size() == 1 &&
                    svgElement.getColorList().get(0) == ColorUtils.parseColor("#999999")) {
                svgElement.setColorAt(0, ColorUtils.parseColor("#333333"), false);
            }
        });
        scaleElementToFit(layout, svgElement, 0);
        positionElement(manager, layout, svgElement);
        // The sticky info becomes the payload of the custom data, and setCustomData receives the
        // serialized JSON.
        EditElementCustomData.StickyInfo stickyInfo = new EditElementCustomData.StickyInfo();
        EditElementCustomData customData = new EditElementCustomData();
        customData.setCustomType(3);
        stickyInfo.setStickyTagId(designGroupId);
        customData.setData(stickyInfo);
        svgElement.setCustomData(customData.toJson());
        return svgElement;
    }

    /**
     * Marks the element sticky only when isSticky is true; with false, any existing custom data is
     * left alone. The element is then fitted with no height limit and centered.
     */
    public static CanvasBitmapElement applySticky(CanvasEditManager manager, CanvasEditLayout canvasEditLayout, CanvasBitmapElement element, boolean isSticky) {
        if (element == null) {
            return null;
        }


        if (isSticky) {
            EditElementCustomData customData = new EditElementCustomData();
            customData.setSticky(true);
            element.setCustomData(customData.toJson());
        }

        scaleElementToFit(canvasEditLayout, element, 0);
        positionElement(manager, canvasEditLayout, element);
        return element;
    }

    /**
     * Selects the first member whose content name equals elementName. No match, or an empty name,
     * leaves the current selection unchanged.
     */
    public static void selectGroupMember(CanvasEditElementGroup group, String elementName) {
        if (group != null && !TextUtils.isEmpty(elementName) && group.getGroupMemberList() != null) {
            int N = group.getGroupMemberList().size();
            for (int i = 0; i < N; i++) {
                CanvasEditElementGroup.GroupMember member = group.getGroupMemberList().get(i);
                if (TextUtils.equals(member.element.getContentData().name, elementName) ) {
                    group.setGroupMemberSelected(member);
                    break;
                }
            }
        }
    }

    /**
     * Sticky bitmaps get custom type 1 and carry the design group id. Non-sticky bitmaps get no
     * custom data from this method.
     */
    public static CanvasBitmapElement addBitmapElement(CanvasEditManager manager, CanvasEditLayout canvasEditLayout, Bitmap bitmap, boolean isPng, boolean isSticky, long designGroupId) {
        CanvasBitmapElement canvasBitmapElement = manager.addPhotoFromBitmap(bitmap, isPng, null, true);
        if (canvasBitmapElement == null) {
            return null;
        }


        if (isSticky) {
            EditElementCustomData customData = new EditElementCustomData();
            EditElementCustomData.StickyInfo stickyInfo = new EditElementCustomData.PhotoEffectInfo();
            customData.setSticky(true);
            customData.setData(stickyInfo);
            customData.setCustomType(1);
            // The tag id is set after setData on the same object. It is still included because
            // toJson runs afterwards.
            stickyInfo.setStickyTagId(designGroupId);
            canvasBitmapElement.setCustomData(customData.toJson());
        }

        scaleElementToFit(canvasEditLayout, canvasBitmapElement, 0);
        positionElement(manager, canvasEditLayout, canvasBitmapElement);
        return canvasBitmapElement;
    }

    /**
     * Paths starting with "http" go straight to the manager with the given size, and imageWidth
     * and imageHeight are used only here. Local paths first pass through saveProcessedImage, and
     * the temporary file is deleted after loading.
     */
    public static CanvasBitmapElement addImageElement(CanvasEditManager manager, CanvasEditLayout layout, int imageWidth, int imageHeight, String path, boolean isSticky) {
        CanvasBitmapElement canvasBitmapElement;
        if (path.startsWith("http")) {
            canvasBitmapElement = manager.addPhoto(path, imageWidth, imageHeight, null, true);
        } else {
            String outPath = WatermarkHelper.saveProcessedImage(path);
            if (!TextUtils.isEmpty(outPath)) {
                canvasBitmapElement = manager.addPhotoFromPath(outPath, true);
                FileUtils.deleteFile(outPath);
            } else {
                canvasBitmapElement = manager.addPhotoFromPath(path, true);
            }
        }

        if (canvasBitmapElement == null) {
            return null;
        }


        return applySticky(manager, layout, canvasBitmapElement, isSticky);
    }

    /**
     * Writes vipFlag into the element's custom data. A nonzero flag puts a tiled overlay on top of
     * the element, and 0 clears the overlay.
     */
    public static void updateWatermarkView(CanvasElement canvasElement, int vipFlag) {
        if (canvasElement == null)
            return;
        CanvasContent canvasContent = canvasElement.getContentData();
        if (canvasContent == null)
            return;
        canvasElement.setCustomData(putVipFlag(canvasContent.customData, vipFlag));
        if (vipFlag != 0) {
            // Type 10 elements in "repeat" mode get one tiled drawable, and every other element
            // gets the other one. The && stops the cast to group content for any other element
            // type.
            if (10 == canvasElement.getElementType() && TextUtils.equals("repeat", ((CanvasGroupContent) canvasContent).mode)) {
                canvasElement.setCustomTopView(new TiledBitmapView(canvasElement.getEditView().getContext(), R.drawable.bg_watermark));
            } else {
                canvasElement.setCustomTopView(new TiledBitmapView(canvasElement.getEditView().getContext(), R.drawable.bg_watermark2));
            }
        } else {
            canvasElement.setCustomTopView(null);
        }
    }


    /**
     * Changes only need_matting. A null element or null content leaves everything untouched.
     */
    public static void setNeedMatting(CanvasBitmapElement canvasElement, int needMatting) {
        if (canvasElement == null)
            return;
        CanvasContent canvasContent = canvasElement.getContentData();
        if (canvasContent == null)
            return;
        canvasElement.setCustomData(putNeedMatting(canvasContent.customData, needMatting));
    }


    /**
     * Returns a new temporary path only when the image needed downsampling, EXIF rotation or
     * compression. Otherwise it returns null, as it also does for a missing file or a failed save,
     * and callers then use the original path.
     */
    public static String saveProcessedImage(String pathname) {

        String outPath = null;
        if (!FileUtils.exists(pathname)) {
            return null;
        }
        boolean needScale = false;
        Bitmap bitmap = null;
        // A sample size above 1 means the decoded bitmap is smaller than the file, so the result
        // must be saved again to reflect that.
        int sample = BitmapDecoder.getSampleSize(pathname);

        bitmap = BitmapDecoder.decode(pathname, sample);
        if (sample > 1) {
            needScale = true;
        }
        int degrees = BitmapUtils.getExifRotation(pathname);
        if (degrees != 0) {
            // 纠正图片角度
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The rotation matrix produces rotated pixels. For example, 90 degrees turns a
            // 4000x3000 bitmap into 3000x4000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            needScale = true;
        }
        boolean hasTransparentPixels = NativeImageUtils.hasTransparentPixels(bitmap);
        boolean needCompress = false;
        // Images with any transparent pixel are never downscaled or compressed here; they are
        // re-saved only when sampling or rotation changed them.
        if (!hasTransparentPixels && FileUtils.getFileSize(pathname) >= 2 * 1024 * 1024) {
            // 图片大于2MB时压缩成90%,分辨率大于4096时先缩小
            if (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096) {
                // Keeps the aspect ratio. For example, 6000x3000 gives min(0.683, 1.365) = 0.683,
                // which yields about 4096x2048.
                float factor = Math.min(4096.0f / bitmap.getWidth(), 4096.0f / bitmap.getHeight());
                bitmap = BitmapUtils.scaleBitmap(bitmap, factor, factor);
                needScale = true;
            }

            needCompress = true;
        }
        if (needScale || needCompress) {
            String ext = FileExtUtils.getExtension(pathname);
            boolean isPng = TextUtils.equals(ext, "png");
            // A random UUID name keeps separate calls from overwriting each other's temporary
            // files. The extension check is case-sensitive.
            String tmpFilePath = StorageUtils.getImagePath(UUID.randomUUID().toString(), isPng);
            if (hasTransparentPixels) {
                //带透明像素的图片保存为原格式
                if (BitmapUtils.saveBitmap(bitmap,
                        tmpFilePath, true, 100)) {
                    outPath = tmpFilePath;
                }
            } else {
                //不带透明像素的图片统一保存为jpg
                if (BitmapUtils.saveBitmap(bitmap,
                        tmpFilePath, false, needCompress ? 90 : 100)) {
                    // Quality 90 applies only when the file was at least 2MB. Rotated or sampled
                    // images otherwise keep quality 100.
                    outPath = tmpFilePath;
                }
            }

        }
        return outPath;
    }

    /**
     * Built lazily from the application context, so it outlives any single activity and can be
     * added to more than one canvas over time.
     */
    public static View getWatermarkView() {
        if (watermarkBgView == null) {
            watermarkBgView = new TiledBitmapView(BaseApplication.getInstance(), R.drawable.bg_watermark);
        }
        return watermarkBgView;
    }

    /**
     * Returns 0 for empty content, unparseable JSON, or a missing key.
     */
    public static int getNeedMatting(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        } else {
            try {
                JSONObject json = new JSONObject(content);
                return json.optInt("need_matting", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same reading rules as getNeedMatting, applied to the canvas_purpose key.
     */
    public static int getCanvasPurpose(String content) {

        if (TextUtils.isEmpty(content)) {
            return 0;
        } else {
            try {
                JSONObject json = new JSONObject(content);
                return json.optInt("canvas_purpose", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same reading rules as getNeedMatting, applied to the is_vip key.
     */
    public static int getVipFlag(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        } else {
            try {
                JSONObject json = new JSONObject(content);
                return json.optInt("is_vip", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Detaches only the button created by addRemoveWatermarkButton. Clearing the field makes
     * repeated calls do nothing.
     */
    public static void removeWatermarkView(CanvasEditManager editManager) {
        if (editManager != null && watermarkView != null) {
            editManager.removeCustomView(watermarkView);
            watermarkView = null;
        }
    }

    /**
     * Same rules as putNeedMatting, applied to the canvas_purpose key.
     */
    public static String putCanvasPurpose(String customData, int canvasPurpose) {
        String result;
        if (TextUtils.isEmpty(customData)) {
            result = String.format("{\"canvas_purpose\": %d}", canvasPurpose);
        } else {
            try {
                JSONObject json = new JSONObject(customData);
                json.put("canvas_purpose", canvasPurpose);
                result = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    /**
     * Scales the element uniformly to at most half the available width and half the available
     * height. The available width is the visible content width capped by the screen width. The
     * available height is the visible content height capped by the layout height. When maxHeight
     * is above 0, the height is instead the screen minus the title bar, the status bar, maxHeight
     * and the centering gap.
     */
    public static void scaleElementToFit(CanvasEditLayout layout, CanvasElement element, int maxHeight) {
        if (layout == null || element == null) {
            return;
        }
        float width = DensityUtil.getScreenWidth(BaseApplication.getInstance());
        float height = DensityUtil.getScreenHeight(BaseApplication.getInstance());
        float zoom = layout.getZoomFactor();
        float contentScale = layout.getContentScale();
        CanvasTransform transform = element.getContentData().transform;
        // Computes the layer size in screen pixels. A zero or negative size returns before any
        // division.
        float layerWidth = transform.width * transform.scaleX * zoom * contentScale;
        float layerHeight = transform.height * transform.scaleY * zoom * contentScale;
        if (layerWidth <= 0 || layerHeight <= 0) {
            return;
        }

        float contentScaleFactor = Math.min(layout.getContentWidth() * contentScale, width);
        float contentScaleFactorHeight = Math.min(layout.getContentHeight() * contentScale, layout.getHeight());
        if (maxHeight > 0) {
            contentScaleFactorHeight = (height - BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.edit_title_bar_height)) - DensityUtil.getStatusBarHeight(BaseApplication.getInstance()) - maxHeight;
            float contentScaleH = layout.getContentHeight() * contentScale;
            if (!(contentScaleH > layout.getHeight())) {
                contentScaleFactorHeight -= (layout.getHeight() - contentScaleH) / 2;
            }
        }
        // Example: an available width of 1080 and a layer width of 900 give 0.6, while an
        // available height of 1600 and a layer height of 1000 give 0.8. The smaller value, 0.6, is
        // applied to both axes.
        float scale = (contentScaleFactor / 2) / layerWidth;
        // A height that is zero or negative, for example when maxHeight exceeds the space, falls
        // back to the unscaled content height.
        if (contentScaleFactorHeight <= 0) {
            contentScaleFactorHeight = layout.getContentHeight();
        }
        float scaleHeight = (contentScaleFactorHeight / 2) / layerHeight;
        scale = Math.min(scale, scaleHeight);
        element.setScale(scale, scale);

        // For type 3 text elements, the text size is multiplied by the same factor so the glyphs
        // match the new box.
        if (3 == element.getElementType()) {
            CanvasTextContent textContent = (CanvasTextContent) element.getContentData();
            float textSize = textContent.textSize * scale;
            ((CanvasEditTextElement) element).setTextSize(textSize, true, false);
        }
    }

    public static void positionElement(CanvasEditManager canvasEditManager, CanvasEditLayout layout, CanvasElement canvasElement) {
        centerElementInLayout(canvasEditManager, layout, canvasElement, 0);
    }

    /**
     * Places the element's center at the center of the visible part of the content, in content
     * coordinates. It divides half the visible size by the manager's content scale and subtracts
     * half the layer size.
     */
    public static void centerElementInLayout(CanvasEditManager manager, CanvasEditLayout layout, CanvasElement element, int maxHeight) {
        float scale = layout.getContentScale();
        int width = (int) (layout.getContentWidth() * scale);
        int height = (int) (layout.getContentHeight() * scale);

        if (width > DensityUtil.getScreenWidth(BaseApplication.getInstance())) {
            width = DensityUtil.getScreenWidth(BaseApplication.getInstance());
        }
        if (height > layout.getHeight()) {
            height = layout.getHeight();
        }
        float mag = manager.getContentScale();
        float tx = layout.getContentPositionX();
        float ty = layout.getContentPositionY();

        float sy = element.getContentData().transform.scaleY;
        float sx = element.getContentData().transform.scaleX;
        float layerWidth = element.getContentData().transform.width * sx;
        float layerHeight = element.getContentData().transform.height * sy;
        float mx = 0f;
        float my = 0f;
        int iHeight = (int) (height / scale);
        int iWidth = (int) (width / scale);

        float lx = iWidth / 2f / mag - layerWidth / 2;
        float ly = iHeight / 2f / mag - layerHeight / 2;
        if (maxHeight != 0) {
            // 居中 显示的可用区域上移 位置下移
            float wy = (layout.getHeight() - layout.getContentHeight()) / 2f;
            if (wy >= 0) {
            } else {
                wy = 0;
            }
            // h is the visible height left above the bottom panel. ly then centers the element
            // within that share of iHeight. Example: height 1600, maxHeight 800, 60dp = 180px and
            // wy 0 give h = 980, so the center falls at 980/1600 of half of iHeight.
            float h = DensityUtil.dp2px(60f) + wy + height - maxHeight;
            ly = (iHeight * (h / height)) / 2 / mag - layerHeight / 2;
        }

        if (layout.getContentWidth() * scale > layout.getWidth()) {  // 当内容进行缩放并且超过画布时,需要校正位置
            mx = (layout.getContentWidth() * (scale - 1) / 2 - tx) / scale;
        }
        if (layout.getContentHeight() * scale > layout.getHeight()) {
            my = (layout.getContentHeight() * (scale - 1) / 2 - ty) / scale;
        }
        // The scroll corrections are divided by the manager scale so they are in the same units as
        // lx and ly.
        element.setPosition(lx + mx / mag, ly + my / mag);
    }

}
