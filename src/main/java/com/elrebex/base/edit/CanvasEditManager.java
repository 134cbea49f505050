/*
 * Coordinates an Android canvas design editor. It holds the CanvasModel, a bottom-to-top list of
 * CanvasElement objects whose views sit at the same indexes in editLayout's view container, and
 * undo and redo stacks of EditCommand objects. Add, insert, remove, move and group calls change
 * editLayout's views and the element list, then change the model and push a command when their
 * flags ask for it; any new command clears the redo stack. The class also turns editLayout's
 * callbacks (size changes, box selection, mark drawing, multi-view transforms, group taps) into
 * selection changes, model edits and recorded commands. Model coordinates times contentScale give
 * view pixels, and images are saved under designPath plus images/ with random UUID names.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.edit.command.BatchCommand;
import com.elrebex.base.edit.command.EditCommand;
import com.elrebex.base.edit.command.ElementCommand;
import com.elrebex.base.edit.command.GroupCommand;
import com.elrebex.base.edit.command.PropertyCommand;
import com.elrebex.base.edit.command.ResizeCommand;
import com.elrebex.base.edit.command.TextCommand;
import com.elrebex.base.edit.command.TransformCommand;
import com.elrebex.base.edit.command.ValueCommand;
import com.elrebex.base.edit.command.ZOrderCommand;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasBgView;
import com.elrebex.base.edit.view.CanvasBoxSelectView;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.CanvasLayoutListeners;
import com.elrebex.base.edit.view.CanvasMarkDrawView;
import com.elrebex.base.edit.view.CanvasRepeatGroupContainer;
import com.elrebex.base.edit.view.CropContent;
import com.elrebex.base.edit.view.ImageContentView;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.DownloadHelper;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Acts as the listener for editLayout's callbacks: the constructor hands this object to seven
 * setters on editLayout and adds it as a layout-change listener, and release removes only that
 * layout-change listener again.
 */
public class CanvasEditManager implements View.OnLayoutChangeListener, CanvasEditLayout.BoxedViewsListener, CanvasBgView.BackgroundTouchListener, CanvasLayoutListeners.TransformListener, CanvasLayoutListeners.ContentScaleListener,
        CanvasMarkDrawView.MarkDrawListener, CanvasBoxSelectView.BoxSelectListener, CanvasRepeatGroupContainer.GroupSelectListener {
    private final String TAG = CanvasEditManager.class.getName();
    private Context context = null;
    /**
     * model数据
     */
    private CanvasModel canvasModel = null;
    /**
     * 控制器的View层
     */
    private CanvasEditLayout editLayout = null;

    /**
     * Receives load, selection, boxed-element and undo/redo-state notifications; it may be null,
     * and every notification sent from this class is guarded by a null check.
     */
    private CanvasEditListener editListener = null;
    /**
     * 整个canvas的内容缩放
     * 默认是1f，不缩放
     */
    private float contentScale = 1f;
    /**
     * 工程（content）的根路径
     */
    private String rootPath = null;
    /**
     * 路径: user/%user_id%/design_new/%design_id%/%page_id%/
     */
    private String userDesignPath = null;
    /**
     * 当前工程路径
     */
    private String designPath = null;
    /**
     * 图片地址前缀
     */
    private String imageUrlPrefix = null;

    /**
     * Top-level elements from bottom (index 0) to top; each element's index equals the index of
     * its view in editLayout's view container, which insertElement checks by comparing counts.
     * Members of a group are taken out of this list by layoutGroupMembers and are reached only
     * through the group's member list.
     */
    private List<CanvasElement> elementList = null;
    /**
     * 可撤销操作列表
     */
    private List<EditCommand> undoList = null;
    /**
     * 可重做操作列表
     */
    private List<EditCommand> redoList = null;

    /**
     * Photo element whose image is being erased or restored in mark-draw mode; null means mark
     * drawing applies to the background. Set by enableMarkDraw, cleared by hideMarkDraw, and read
     * by refreshMarkMask, refreshMarkBlend and onMarkDrawn.
     */
    private CanvasBitmapElement markElement = null;

    /**
     * Transforms of the boxed elements, cloned when the box selection changes; onTransformsChanged
     * compares them with the current transforms, records one batch of TransformCommands and clears
     * the map. Created on first use.
     */
    private Map<CanvasElement, CanvasTransform> startTransforms = null;
    /**
     * bitmap缓存
     */
    private Map<String, Bitmap> bitmapCache = null;

    /**
     * Created on the constructing thread, so it posts to that thread's Looper; the save threads in
     * setBackgroundBitmap and setMaskBitmap post their model changes and pushCommand calls back
     * through it.
     */
    private Handler handler = null;

    /**
     * rootPath must be non-empty, since its last character is read. The rest of the setup stores
     * the paths, creates the lists and the handler, and registers this object on editLayout before
     * posting the first load.
     */
    public CanvasEditManager(Context context, CanvasModel canvasModel, long userId, long designId, long pageId, String rootPath, String imageUrlPrefix, CanvasEditLayout editLayout, CanvasEditListener listener) {
        this.context = context;
        this.canvasModel = canvasModel;
        this.editLayout = editLayout;
        this.editListener = listener;

        this.rootPath = rootPath;
        // Appends a slash when the path ends in neither separator, so "/data/files" becomes
        // "/data/files/" and later joins such as rootPath + uri form valid paths.
        if(this.rootPath.charAt(this.rootPath.length() - 1) != '/' && this.rootPath.charAt(this.rootPath.length() - 1) != '\\') {
            this.rootPath += "/";
        }

        // Must come after the normalisation above, because designPath is built as rootPath
        // followed by the user design path.
        initDesignPaths(userId, designId, pageId);

        this.imageUrlPrefix = imageUrlPrefix;

        // The lists exist before any listener is registered or the load is posted, so early
        // callbacks and applyCanvasModel find them non-null.
        elementList = new ArrayList<>();
        undoList = new ArrayList<>();
        redoList = new ArrayList<>();

        handler = new Handler();

        this.editLayout.setImageUrlPrefix(imageUrlPrefix);
        this.editLayout.setOnLayoutContentScaleListener(this);
        this.editLayout.setOnBgViewUpdateListener(this);
        this.editLayout.setOnNoViewFocusListener(this);
        this.editLayout.setOnMutilViewsTransformListener(this);
        this.editLayout.setOnMarkDrawListener(this);
        this.editLayout.setOnBoxSelectListener(this);
        this.editLayout.setOnGroupLayoutSelectedListener(this);
        this.editLayout.addOnLayoutChangeListener(this);
        // Posted rather than called directly so that editLayout has been laid out;
        // applyCanvasModel divides editLayout's width and height by the canvas size to get the
        // first content scale, and both are zero before layout.
        this.editLayout.post(() -> loadCanvasModel(canvasModel));
    }

    /**
     * Sets the editable state of every photo element (type 1, cast to CanvasBitmapElement),
     * top-level or inside a type 10 group; other types and null members are skipped. The snapshot
     * sequence sets it before the capture and resets it afterwards.
     */
    private void setElementsEditable(boolean isEditable) {
        if(null == elementList)
            return;

        for(CanvasElement editElement : elementList) {
            if(1 == editElement.getElementType()) {
                ((CanvasBitmapElement)editElement).setEditable(isEditable);
            } else if(10 == editElement.getElementType()) {
                List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup)editElement).getGroupMemberList();
                if(null == members || members.isEmpty()) {
                    continue;
                }
                for(CanvasEditElementGroup.GroupMember member : members) {
                    if (null == member || null == member.element) {
                        continue;
                    }
                    if (1 == member.element.getElementType()) {
                        ((CanvasBitmapElement) member.element).setEditable(isEditable);
                    }
                }
            }
        }
    }

    /**
     * Walks the elements the same way as setElementsEditable and passes the alpha value unchanged
     * to each photo element; captureSnapshotAsync passes 5000 before the capture and
     * captureSnapshot passes 2000 after it.
     */
    private void setElementsAlpha(int alpha) {
        if(null == elementList)
            return;

        for(CanvasElement editElement : elementList) {
            if(1 == editElement.getElementType()) {
                ((CanvasBitmapElement)editElement).setAlpha(alpha);
            } else if(10 == editElement.getElementType()) {
                List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup)editElement).getGroupMemberList();
                if(null == members || members.isEmpty()) {
                    continue;
                }
                for(CanvasEditElementGroup.GroupMember member : members) {
                    if (null == member || null == member.element) {
                        continue;
                    }
                    if (1 == member.element.getElementType()) {
                        ((CanvasBitmapElement) member.element).setAlpha(alpha);
                    }
                }
            }
        }
    }

    /**
     * Sets text editability on every text element (type 3, cast to CanvasEditTextElement),
     * top-level or inside a group. The snapshot sequence turns it on before the capture, and
     * onSnapshotReady turns it off at the end.
     */
    private void setTextElementsEditable(boolean isEditable) {
        if(null == elementList)
            return;

        for(CanvasElement editElement : elementList) {
            if(3 == editElement.getElementType()) {
                ((CanvasEditTextElement)editElement).setTextEditable(isEditable);
            } else if(10 == editElement.getElementType()) {
                List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup)editElement).getGroupMemberList();
                if(null == members || members.isEmpty()) {
                    continue;
                }
                for(CanvasEditElementGroup.GroupMember member : members) {
                    if (null == member || null == member.element) {
                        continue;
                    }
                    if (3 == member.element.getElementType()) {
                        ((CanvasEditTextElement) member.element).setTextEditable(isEditable);
                    }
                }
            }
        }
    }

    /**
     * Pushes a scale to an element's view and, for a group, to each member's view. Members are not
     * in elementList, so without this step they would keep the old scale. Called on each insert
     * and from onScaleChanged.
     */
    private void applyContentScale(CanvasElement element, float scale) {
        if(element.getEditView() != null) {
            element.getEditView().setContentScale(scale);
        }
        if(10 == element.getElementType()) {
            List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup)element).getGroupMemberList();
            if(null == members || members.isEmpty()) {
                return;
            }
            for(CanvasEditElementGroup.GroupMember member : members) {
                if (null == member || null == member.element) {
                    continue;
                }
                if(member.element.getEditView() != null)
                    member.element.getEditView().setContentScale(scale);
            }
        }
    }

    /**
     * Last step of the snapshot sequence, posted after the layout has been restored: touch is
     * allowed again, text editing is turned off, and only then does the caller get the bitmap.
     */
    private void onSnapshotReady(CanvasEditFactory.CanvasResultCallback<Bitmap> callback, Bitmap bitmap) {
        editLayout.setIsForbidTouch(false);
        setTextElementsEditable(false);
        if(callback != null) {
            callback.onResult(bitmap);
        }
    }

    /**
     * Runs after the layout pass that follows setting editLayout to the canvas size, so
     * onLayoutChange can first refit the content scale to that size (for a 1080 × 1920 canvas,
     * min(1080/1080, 1920/1920) = 1). It draws the layout into a bitmap of the model's width and
     * height, undoes the preparation steps, restores the old layout size and posts the result.
     */
    private void captureSnapshot(ViewGroup.LayoutParams originLp, int oldWidth, int oldHeight, CanvasEditFactory.CanvasResultCallback<Bitmap> callback) {
        Bitmap finalBitmap = Bitmap.createBitmap(canvasModel.data.width, canvasModel.data.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        editLayout.draw(canvas);
        setElementsEditable(false);
        setElementsAlpha(2000);
        // The transparent-background indicator was hidden for the capture and is shown again here.
        if (editLayout.getBackgroundView() != null && editLayout.getBackgroundView().isTransparentBackground()) {
            editLayout.getBackgroundView().setTransparentVisibility(true);
        }
        //恢复画布大小
        originLp.width = oldWidth;
        originLp.height = oldHeight;
        editLayout.setLayoutParams(originLp);
        // Posted so the restored size is laid out before the caller receives the bitmap.
        editLayout.post(() -> onSnapshotReady(callback, finalBitmap));
    }

    /**
     * Applies the model and then tells the listener the canvas is loaded; runs from the
     * constructor's post.
     */
    private void loadCanvasModel(CanvasModel model) {
        applyCanvasModel(model);
        if(editListener != null) {
            editListener.onCanvasLoaded();
        }
    }

    /**
     * Captures the canvas without the photo being marked: its opacity is set to 0 for the capture
     * and put back afterwards, so the blend bitmap shows what lies beneath it. -1 records that
     * there was no element to restore.
     */
    private void refreshMarkBlend() {
        float opacity;
        if(markElement != null) {
            opacity = markElement.getOpacity();
            markElement.setOpacity(0f);
        } else {
            opacity = -1;
        }

        // captureCanvas(true) leaves the transparent-background indicator as it is while drawing.
        editLayout.getMarkDrawView().setMarkBlendBitmap(captureCanvas(true));
        if(markElement != null && opacity != -1) {
            markElement.setOpacity(opacity);
        }
    }

    /**
     * 拷贝视图元素
     */
    private CanvasElement copyElement(CanvasElement element, boolean updateModel, boolean recordOperation) {
        // Copies a photo (1), text (3), SVG (2) or group (10) element by cloning its content,
        // moving the clone 20 dp right and down, and adding it above the current top element;
        // other types return null. elementList must not be empty, because the new z-order is read
        // from its last element. Returns null also when construction or insertion fails.
        CanvasContent content = null;
        if (10 == element.getElementType()) {
            content = ((CanvasGroupContent) element.getContentData()).clone();
            for (int i = 0; i < ((CanvasGroupContent) content).members.size(); i++) {
                CanvasContent c = ((CanvasGroupContent) content).members.get(i);
                // Each member gets its own z-order above the current top, keeping their relative
                // order: with the top at 7, three members get 8, 9 and 10.
                c.zorder = elementList.get(elementList.size() - 1).getZOrder() + i + 1;
                c.transform.left = c.transform.left + DensityUtil.dp2px(20);
                c.transform.top = c.transform.top + DensityUtil.dp2px(20);
            }
        } else {
            if (1 == element.getElementType()) {
                content = ((CanvasPhotoContent) element.getContentData()).clone();
            } else if (3 == element.getElementType()) {
                content = ((CanvasTextContent) element.getContentData()).clone();
            } else if (2 == element.getElementType()) {
                content = ((CanvasSvgContent) element.getContentData()).clone();
            }
            // Other types, such as marks, are not copied.
            if(null == content) {
                return null;
            }
            // A single element sits directly above the current top z-order, e.g. 8 when the top is
            // 7.
            content.zorder = elementList.get(elementList.size() - 1).getZOrder() + 1;
            content.transform.left = content.transform.left + DensityUtil.dp2px(20);
            content.transform.top = content.transform.top + DensityUtil.dp2px(20);
        }
        // addElement appends at the top of the list and the container; the model gets the new
        // content only when updateModel is true.
        CanvasElement copyElement = CanvasElement.constructEditElement(context, this, content);
        if(null == copyElement || !addElement(copyElement, updateModel,  recordOperation)) {
            return null;
        }
        return copyElement;
    }

    /**
     * 移除视图
     */
    private boolean removeElement(CanvasElement element, boolean updateModel, boolean recordOperation) {
        // Removes the view, the list entry, a group's tiled copy and, when updateModel is set, the
        // model content, then records action 2 when asked; it always returns true. List.remove
        // finds the content in the model by equals.
        editLayout.removeEditView(element.getEditView());
        elementList.remove(element);
        if(10 == element.getElementType()) {
            // Group elements also have a tiled copy in the repeat group container, which goes with
            // them.
            editLayout.getRepeatGroupContainer().removeGroup(((CanvasEditElementGroup)element).getGroupLayout());
        }
        if(updateModel) {
            if(canvasModel.data.contents != null) {
                canvasModel.data.contents.remove(element.getContentData());
            }
        }
        if(recordOperation) {
            // Action 2 is the removal kind of ElementCommand, paired with the 1 pushed by
            // insertElement; undo and redo test these values to decide whether to reselect.
            pushCommand(new ElementCommand(context, element, this, 2));
        }
        return true;
    }

    /**
     * Converts background effects from model units to view pixels. The first result layer holds
     * new stroke and shadow objects with width and offsets times contentScale (shadow blur
     * unchanged), followed by clones of every extra layer with dx, dy and any enabled stroke width
     * or shadow offset scaled. With contentScale 0.5 a stroke width of 8 becomes 4. The inputs
     * stay untouched, as only new objects and clones are changed, and the result is null when
     * there is nothing to draw.
     */
    private List<CanvasEffectLayer> scaleEffectLayers(CanvasStroke stroke,  CanvasShadow shadow, List<CanvasEffectLayer> effectLayers) {
        if(stroke == null && shadow == null && (effectLayers == null || effectLayers.isEmpty())) {
            return null;
        }
        List<CanvasEffectLayer> newEffectLayers = new ArrayList<>();
        CanvasEffectLayer effectLayer = new CanvasEffectLayer();
        effectLayer.stroke = stroke == null ? null : new CanvasStroke(stroke.type, stroke.width * contentScale, stroke.color);
        effectLayer.shadow = shadow == null ? null : new CanvasShadow(shadow.dx * contentScale, shadow.dy * contentScale, shadow.blur, shadow.color);
        newEffectLayers.add(effectLayer);
        if(effectLayers != null && !effectLayers.isEmpty()) {
            for(int i = 0; i < effectLayers.size(); i++) {
                CanvasEffectLayer effect = effectLayers.get(i).clone();
                effect.dx *= contentScale;
                effect.dy *= contentScale;
                if (effect.stroke != null && effect.stroke.isEnable()) {
                    effect.stroke.width *= contentScale;
                }
                if (effect.shadow != null && effect.shadow.isEnable()) {
                    effect.shadow.dx *= contentScale;
                    effect.shadow.dy *= contentScale;
                }
                newEffectLayers.add(effect);
            }
        }
        return newEffectLayers;
    }

    /**
     * 构建背景擦除/恢复后的mask bitmap
     */
    private Bitmap buildMaskBitmap(int markType, Bitmap bitmap, float w, float h) {
        // Builds the background mask at view content size. It starts from the current render mask,
        // or solid black when there is none, and stamps the stroke bitmap, scaled by contentScale,
        // at (w, h) times contentScale. Type 7 draws with DST_OUT, which removes mask alpha where
        // the stroke is opaque; type 8 draws with SRC_OVER, which adds the stroke to the mask.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap scaleMarkBitmap = BitmapUtils.scaleBitmap(bitmap, contentScale, contentScale);
        Bitmap finalBitmap = Bitmap.createBitmap((int)editLayout.getContentWidth(), (int)editLayout.getContentHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(finalBitmap);
        if(null == editLayout.getBackgroundView().getRenderMaskBitmap()) {
            c.drawColor(Color.BLACK);
        } else {
            c.drawBitmap(editLayout.getBackgroundView().getRenderMaskBitmap(), 0 , 0, paint);
        }
        if(7 == markType) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else if(8 == markType) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        }
        // Offsets are floored to whole pixels: w = 101.7 at contentScale 0.5 gives 50.
        int offsetX = (int) Math.floor(w * contentScale);
        int offsetY = (int) Math.floor(h * contentScale);
        c.drawBitmap(scaleMarkBitmap, offsetX, offsetY, paint);
        paint.setXfermode(null);
        return finalBitmap;
    }

    /**
     * 构建图片元素擦除/恢复后的mask bitmap
     */
    private Bitmap buildPhotoMaskBitmap(CanvasBitmapElement photoElement, int markType, Bitmap maskBitmap, float w, float h) {
        // Builds the new image for a marked photo. The stroke is painted black at its scaled
        // offset on a canvas-sized bitmap, and the photo's rotated rectangle is cut out of it.
        // When the image view already has a mask, that mask is combined with the stroke: type 7
        // uses SRC_OUT, keeping the mask only where the stroke is absent, and type 8 uses
        // SRC_OVER, adding it. onMarkDrawn passes the result to replaceImage.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap scaleMarkBitmap = BitmapUtils.scaleBitmap(maskBitmap, contentScale, contentScale);
        Bitmap finalBitmap = Bitmap.createBitmap((int)editLayout.getContentWidth(), (int)editLayout.getContentHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(finalBitmap);
        // SRC_IN keeps the stroke's alpha and replaces its colours with black, so only coverage
        // counts.
        ColorFilter colorFilter = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(colorFilter);
        c.drawBitmap(scaleMarkBitmap, (int) Math.floor(w * contentScale), (int) Math.floor(h * contentScale), paint);
        paint.setColorFilter(null);

        CanvasTransform transform = photoElement.getContentData().transform;
        float left = transform.left * contentScale;
        float top = transform.top * contentScale;
        // Element bounds in view pixels: left 100, width 200, scaleX 1.5 and contentScale 0.5 give
        // left 50 and right (100 + 300) × 0.5 = 200.
        float right = (transform.left + transform.width * transform.scaleX) * contentScale;
        float bottom = (transform.top + transform.height * transform.scaleY) * contentScale;
        // rotateCrop takes the contents of that rectangle at the element's rotation, giving the
        // stroke in the photo's own frame.
        Bitmap pbmp = BitmapUtils.rotateCrop(finalBitmap, left, top, right, bottom, transform.rotate);

        ImageContentView imView = null;
        if(photoElement.getEditView() != null) {
            imView = (ImageContentView)photoElement.getEditView().getContentView();
        }
        Bitmap mask = imView == null ? null : imView.getMaskBitmap();
        if(mask != null) {
            // Sized to the photo as displayed in view pixels, e.g. 200 × 1.5 × 0.5 = 150 wide.
            Bitmap maskedBitmap = Bitmap.createBitmap((int) (transform.width * transform.scaleX * contentScale), (int) (transform.height * transform.scaleY * contentScale), Bitmap.Config.ARGB_8888);
            Canvas pc = new Canvas(maskedBitmap);
            pc.drawBitmap(pbmp, 0, 0, paint);
            if(7 == markType) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            } else if(8 == markType) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            }
            // Stretches the stored mask to the image view's content size before compositing it
            // over the stroke.
            Matrix mtx = new Matrix();
            float scaleX = imView.getContentWidth() / mask.getWidth();
            float scaleY = imView.getContentHeight() / mask.getHeight();
            mtx.postScale(scaleX, scaleY);
            pc.drawBitmap(mask, mtx, paint);
            paint.setXfermode(null);
            pbmp = maskedBitmap;
        }
        // Without an existing mask, the cropped black stroke itself is returned.
        return pbmp;
    }

    /**
     * Builds an element for every model content, skipping those constructEditElement rejects,
     * sorts them by ascending z-order and appends them bottom first. The contents already live in
     * the model, so insertion neither updates the model nor records. Collections.sort is stable,
     * so equal z-orders keep their model order.
     */
    private void addElementsFromModel() {
        if(null == canvasModel.data.contents) {
            return;
        }
        List<CanvasElement> list = new ArrayList<>();
        for(CanvasContent content : canvasModel.data.contents) {
            CanvasElement element = CanvasElement.constructEditElement(context, this, content);
            if(null == element) {
                continue;
            }
            list.add(element);
        }
        Collections.sort(list, new Comparator<CanvasElement>() {
            @Override
            public int compare(CanvasElement o1, CanvasElement o2) {
                return o1.getZOrder() - o2.getZOrder();
            }
        });
        for(CanvasElement element : list) {
            addElement(element, false, false);
        }
    }

    /**
     * Linear search for the top-level group whose layout is this exact FrameLayout instance; null
     * when none matches.
     */
    private CanvasEditElementGroup findGroupByLayout(FrameLayout groupLayout) {
        if(null == groupLayout) {
            return null;
        }
        if(null == elementList || elementList.isEmpty()) {
            return null;
        }
        CanvasEditElementGroup groupElement = null;
        for(CanvasElement editElement : elementList) {
            if(10 == editElement.getElementType()) {
                CanvasEditElementGroup tElement = (CanvasEditElementGroup) editElement;
                if(groupLayout == tElement.getGroupLayout()) {
                    groupElement = tElement;
                    break;
                }
            }
        }
        return groupElement;
    }

    /**
     * 插入视图
     */
    private boolean insertElement(CanvasElement element, int index, boolean updateModel, boolean recordOperation) {
        // Inserts at a list index from 0 (bottom) to size (top). The element list and the view
        // container must hold the same number of entries; otherwise the method logs and returns
        // false without any change, because indexes would no longer line up.
        int viewCount = editLayout.getViewContainer().getChildCount();
        if(viewCount != elementList.size()) {
            Log.e(TAG, "view count not equal elem count!!");
            return false;
        }
        if(index < 0 || index > viewCount) {
            return true;
        }

        // The view is rendered before it is added, so it exists and matches the content; groups
        // rebuild their whole view, members included.
        element.setEditListener(editListener);
        if(10 == element.getElementType()) {
            ((CanvasEditElementGroup) element).resetAndRenderGroupView();
        } else {
            element.renderEditView();
        }
        CropContent cropContent = element.getEditView();
        // A view may still have a parent, such as a former group container, and Android throws
        // when a child that has a parent is added to another view.
        if (cropContent.getParent() != null) {
            ((ViewGroup) cropContent.getParent()).removeView(cropContent);
        }
        editLayout.addEditView(cropContent, index);
        // Using the same index in the list and the container keeps the invariant checked on entry.
        elementList.add(index, element);
        // Uses the layout's own current scale, so a new element matches the zoom of those already
        // shown.
        applyContentScale(element, editLayout.getContentScale());
        if (updateModel) {
            if (canvasModel.data.contents == null) {
                canvasModel.data.contents = new ArrayList<>();
            }
            canvasModel.data.contents.add(element.getContentData());
        }
        if(recordOperation) {
            // Action 1 marks an insert; undo does not reselect after undoing it, while redo does.
            pushCommand(new ElementCommand(context, element, this, 1));
        }
        return true;
    }

    /**
     * 添加视图
     */
    public boolean addElement(CanvasElement element, boolean updateModel, boolean recordOperation) {
        // Appending at index size places the element above every existing one.
        return insertElement(element, elementList.size(), updateModel, recordOperation);
    }

    /**
     * Finds the photo element (type 1, long click enabled, top-level or group member) that best
     * overlaps a rectangle rotated by rotate, using the native rotated-rectangle intersection.
     * overlapArea is the starting threshold. A photo is taken when the intersection covers at
     * least 98% of its own bounds or beats the best area so far, and the last photo taken wins;
     * null when none qualifies or rect is null or empty.
     */
    public CanvasBitmapElement findPhotoElementAt(RectF rect, float rotate, float overlapArea) {
        if(null == rect || rect.isEmpty()) {
            return null;
        }
        if(null == elementList || elementList.isEmpty()) {
            return null;
        }
        CanvasBitmapElement srcElement = null;
        for(CanvasElement editElement : elementList) {
            if(1 == editElement.getElementType() && editElement.getLongClickEnable()) {
                RectF bitmapRect = editElement.getContentData().transform.getBoundRect();
                float bitmapRotate = editElement.getContentData().transform.rotate;
                float intersectArea = NativeImageUtils.getRotatedRectIntersectArea(rect.left, rect.top, rect.right, rect.bottom, rotate, bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom, bitmapRotate);
                // Example: a 100 × 100 photo with an intersection of 9,900 is taken even when
                // overlapArea is 20,000, since 9,900 ≥ 9,800; the threshold only rises when an
                // area is larger.
                if(intersectArea >= (bitmapRect.width() * bitmapRect.height() * 0.98f) || intersectArea > overlapArea) {
                    if(intersectArea > overlapArea) {
                        overlapArea = intersectArea;
                    }
                    srcElement = (CanvasBitmapElement)editElement;
                }
            } else if(10 == editElement.getElementType()) {
                List<CanvasEditElementGroup.GroupMember> groupMembers = ((CanvasEditElementGroup)editElement).getGroupMemberList();
                for(CanvasEditElementGroup.GroupMember groupMember : groupMembers) {
                    if(1 != groupMember.element.getElementType()) {
                        continue;
                    }
                    if (!groupMember.element.getLongClickEnable()) {
                        continue;
                    }
                    RectF bitmapRect = groupMember.element.getContentData().transform.getBoundRect();
                    float bitmapRotate = groupMember.element.getContentData().transform.rotate;
                    float intersectArea = NativeImageUtils.getRotatedRectIntersectArea(rect.left, rect.top, rect.right, rect.bottom, rotate, bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom, bitmapRotate);
                    if(intersectArea >= (bitmapRect.width() * bitmapRect.height() * 0.98f) || intersectArea > overlapArea) {
                        if(intersectArea > overlapArea) {
                            overlapArea = intersectArea;
                        }
                        srcElement = (CanvasBitmapElement)groupMember.element;
                    }
                }
            }
        }
        return srcElement;
    }

    /**
     * 设置选中视图
     */
    public void selectElement(CanvasElement canvasElement) {
        if(null == editLayout || null == canvasElement) {
            return;
        }
        editLayout.setSelectedEditView(canvasElement.getEditView());
    }

    /**
     * Saves the bitmap as a PNG under images/ with a random name, then adds a mark element that
     * refers to that relative path; null if the bitmap is null or saving fails.
     */
    public CanvasMarkElement addMarkFromBitmap(Bitmap bitmap, String style, boolean recordOperation) {
        if(null == bitmap) {
            return null;
        }
        String basePath = "images/";
        String photoName = basePath + UUID.randomUUID().toString() + ".png";
        if(!BitmapUtils.saveBitmap(bitmap, designPath + photoName, true)) {
            return null;
        }
        return addMark(photoName, bitmap.getWidth(), bitmap.getHeight(), style, recordOperation);
    }

    /**
     * 加载图片，本地图片与已加载图片会缓存
     */
    public void loadBitmap(String uri, CanvasEditFactory.CanvasResultCallback<Bitmap> callback) {
        // Results are cached by the uri as passed, before resolution, until release clears the
        // cache. Local files are decoded and turned by their EXIF angle synchronously, so the
        // callback runs before this returns; http(s) paths load through Glide and call back later,
        // with null on failure. An empty uri or a null callback returns without calling anything.
        if(TextUtils.isEmpty(uri) || null == callback) {
            return;
        }
        if(null == bitmapCache) {
            bitmapCache = new HashMap<>();
        }
        if(bitmapCache.containsKey(uri)) {
            callback.onResult(bitmapCache.get(uri));
            return;
        }
        String path = resolveImageUri(uri);
        if(TextUtils.isEmpty(path)) {
            callback.onResult(null);
            return;
        }
        if(!path.startsWith("http") && !path.startsWith("https")) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            int rotate = BitmapUtils.getExifRotation(path);
            if(rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                // Re-creates the bitmap turned by the EXIF angle, e.g. 90, so cached local images
                // are upright.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            bitmapCache.put(uri, bitmap);
            callback.onResult(bitmap);
        } else {
            Glide.with(context).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if(resource != null) {
                        bitmapCache.put(uri, resource);
                    }
                    callback.onResult(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // A failed load is not cached, so the next request for the same uri tries
                    // again.
                    callback.onResult(null);
                }

                // The cached bitmap is kept here; only release clears the cache.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /**
     * 移动到指定位置，位置编号从小到大
     */
    public boolean moveElementTo(CanvasElement element, int index, boolean recordOperation) {
        // index must name an existing position (0 = bottom). Returns false when the element is
        // missing or already at that index.
        if(null == editLayout || null == elementList || null == element || index < 0 || index >= elementList.size()) {
            return false;
        }

        int oldIndex = elementList.indexOf(element);
        if(oldIndex < 0 || oldIndex == index) {
            return false;
        }

        // The view is removed and re-added at the same index as the list entry, keeping both
        // orders equal.
        elementList.remove(oldIndex);
        editLayout.removeEditView(element.getEditView());

        elementList.add(index, element);
        editLayout.addEditView(element.getEditView(), index);
        // Z-orders are renumbered from 0 over the flattened order, where each group member gets
        // its own number and the group itself none: for [A, G(m1, m2), B] the result is A 0, m1 1,
        // m2 2, B 3.
        int zorder = 0;
        for(CanvasElement elem : elementList) {
            if(elem.getElementType() == 10) {
                List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup) elem).getGroupMemberList();
                for (CanvasEditElementGroup.GroupMember member : members) {
                    member.element.mContentData.zorder = zorder;
                    zorder++;
                }
            } else {
                elem.mContentData.zorder = zorder;
                zorder++;
            }
        }
        if(recordOperation) {
            // ZOrderCommand keeps the old and new index so the move can be reversed.
            pushCommand(new ZOrderCommand(context, this, element, oldIndex, index));
        }
        return true;
    }

    public CanvasMarkElement addMark(String uri, int imageWidth, int imageHeight, String style, boolean recordOperation) {
        // Needs a model, a layout, a non-empty uri and style, and a positive size; otherwise null.
        // The mark goes above the current top (z-order 0 on an empty canvas) and, unlike photos
        // and text, is not selected.
        if(null == canvasModel
                || null == canvasModel.data
                || null == editLayout
                || TextUtils.isEmpty(uri)
                || imageWidth <= 0 || imageHeight <= 0
                || TextUtils.isEmpty(style)) {
            return null;
        }

        CanvasMarkElement markElement = new CanvasMarkElement(context, this);
        CanvasMarkContent content = new CanvasMarkContent(uri, imageWidth, imageHeight);
        content.style = style;
        if (elementList.isEmpty()) {
            content.zorder = 0;
        } else {
            content.zorder = elementList.get(elementList.size() - 1).getZOrder() + 1;
        }
        markElement.setContentData(content);
        if(!addElement(markElement, true, recordOperation)) {
            return null;
        }
        return markElement;
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * 把选中元素都设为框选状态
     */
    public void setBoxedElements(List<CanvasElement> elements) {
        // Shows a multi-selection box around these elements' views and tells the listener which
        // elements are boxed; a null or empty list is ignored and leaves the current box as it is.
        if(null == editLayout || null == elements || elements.isEmpty()) {
            return;
        }

        List<CropContent> cropContentList = new ArrayList<>();
        for(CanvasElement element : elements) {
            cropContentList.add(element.getEditView());
        }
        editLayout.setBoxedEditViewList(cropContentList);
        if(editListener != null) {
            editListener.onBoxedElementsChanged(elements);
        }
    }

    public void updateRepeatGroup(CanvasEditElementGroup groupElem) {
        // Refreshes the tiled copy of a repeat-mode group, only when the group has a layout and a
        // rendered group bitmap. Missing repeat parameters default to scale 1, spacing 0 and
        // crisscross 0; the rotation comes from the group content.
        if(null == editLayout || null == editLayout.getRepeatGroupContainer() ||
                groupElem == null || groupElem.getGroupLayout() == null || groupElem.getGroupBitmap() == null) {
            return;
        }
        CanvasGroupContent groupContent = (CanvasGroupContent) groupElem.getContentData();
        if(!TextUtils.equals("repeat", groupContent.mode)) {
            return;
        }
        float scale = groupContent.repeatParam == null ? 1.0f : groupContent.repeatParam.scale;
        float spacing = groupContent.repeatParam == null ? 0 : groupContent.repeatParam.spacing;
        float crisscross = groupContent.repeatParam == null ? 0 : groupContent.repeatParam.crisscross;
        float rotate = groupContent.rotate;
        editLayout.getRepeatGroupContainer().setRepeatGroup(groupElem.getGroupLayout(), groupElem.getGroupBitmap(), groupElem.getCustomTopView(), scale, spacing, crisscross, rotate);
    }

    /**
     * Captures all of editLayout's children at its measured size: the layout is measured without
     * constraints and laid out at (0, 0) before drawing. Unless forbidHideBgTransparent is true,
     * the transparent-background indicator is hidden for the draw and shown again afterwards.
     */
    public Bitmap captureCanvasView(boolean forbidHideBgTransparent) {
        if(editLayout == null) {
            return null;
        }

        if(editLayout.getBackgroundView() != null) {
            if (editLayout.getBackgroundView().isTransparentBackground() && !forbidHideBgTransparent) {
                editLayout.getBackgroundView().setTransparentVisibility(false);
            }
        }
        editLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        editLayout.layout(0, 0, editLayout.getMeasuredWidth(), editLayout.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(editLayout.getMeasuredWidth(), editLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        editLayout.draw(canvas);
        if(editLayout.getBackgroundView() != null) {
            if (editLayout.getBackgroundView().isTransparentBackground() && !forbidHideBgTransparent) {
                editLayout.getBackgroundView().setTransparentVisibility(true);
            }
        }
        return bitmap;
    }

    public void setCropMode(int mode) {
        // Forwarded only while the crop mask is visible; otherwise ignored.
        if(null == editLayout || null == editLayout.getCropMaskView()) {
            return;
        }
        if (editLayout.getCropMaskView().getVisibility() == View.VISIBLE) {
            editLayout.getCropMaskView().setCropMode(mode);
        }
    }

    public CanvasBitmapElement addPhotoFromBitmap(Bitmap bitmap, boolean isPng, Bitmap mask, boolean recordOperation) {
        // Writes the bitmap under a .png or .jpg name depending on isPng and, when given, the mask
        // as a PNG. A failed mask write drops the mask but still adds the photo, while a failed
        // image write returns null.
        if(null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        String basePath = "images/";
        String photoName = basePath + UUID.randomUUID().toString() + (isPng ? ".png": ".jpg");
        if(!NativeImageUtils.writeBitmap(bitmap, designPath + photoName)) {
            return null;
        }
        String imageMaskUri = null;
        if(null != mask && mask.getWidth() > 0 && mask.getHeight() > 0) {
            imageMaskUri = basePath + UUID.randomUUID().toString() + ".png";
            boolean success = NativeImageUtils.writeBitmap(mask, designPath + imageMaskUri);
            if(!success) {
                imageMaskUri = null;
            }
        }
        return addPhoto(photoName, bitmap.getWidth(), bitmap.getHeight(), imageMaskUri, recordOperation);
    }

    public int getCanvasHeight() {
        // Height in model units, not view pixels.
        return canvasModel.data.height;
    }

    public CanvasBitmapElement addPhoto(String uri, int imageWidth, int imageHeight, String imageMask, boolean recordOperation) {
        // Adds a photo above the current top element with the given mask uri or none, records it
        // when asked and selects it.
        if(null == canvasModel
                || null == canvasModel.data
                || null == editLayout
                || TextUtils.isEmpty(uri)
                || imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        CanvasBitmapElement bitmapElement = new CanvasBitmapElement(context, this);
        CanvasPhotoContent content = new CanvasPhotoContent(uri, imageWidth, imageHeight);
        if (elementList.isEmpty()) {
            content.zorder = 0;
        } else {
            content.zorder = elementList.get(elementList.size() - 1).getZOrder() + 1;
        }
        content.imageMaskURI = imageMask;
        bitmapElement.setContentData(content);
        if(!addElement(bitmapElement, true, recordOperation)) {
            return null;
        }
        editLayout.setSelectedEditView(bitmapElement.getEditView());

        return bitmapElement;
    }

    public int getCanvasWidth() {
        return canvasModel.data.width;
    }

    public CanvasBitmapElement addPhotoFromPath(String path, boolean recordOperation) {
        // Copies the file into the design's images folder under a random name and adds a photo
        // that refers to the copy; the name ends in .png only when the extension equals "png",
        // otherwise .jpg.
        if(TextUtils.isEmpty(path)) {
            return null;
        }
        if(!FileUtils.exists(path)) {
            Log.e(TAG, "not exist photo to add, path: " + path);
            return null;
        }
        String ext = FileExtUtils.getExtension(path);
        boolean isPng = TextUtils.equals(ext, "png");
        String photoName = "images/" + UUID.randomUUID().toString() + (isPng ? ".png" : ".jpg");
        String destPath = designPath + photoName;
        if(!FileUtils.copyFile(path, destPath)) {
            Log.e(TAG, "copy photo failed, path: " + path);
            return null;
        }
        // Decodes bounds only, reading the size without loading pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(destPath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        int rotate = BitmapUtils.getExifRotation(path);
        // Width and height are swapped for a 90 or 270 degree EXIF rotation, so a 4000 × 3000 file
        // rotated 90 is added as 3000 × 4000, the size loadBitmap produces after turning it.
        if(90 == rotate || 270 == rotate) {
            int temp = imageHeight;
            imageHeight = imageWidth;
            imageWidth = temp;
        }
        return addPhoto(photoName, imageWidth, imageHeight, null, recordOperation);
    }

    /**
     * Draws the background view and then the element container into a bitmap at view scale; other
     * children of editLayout are not drawn. A 1080 × 1920 canvas at contentScale 0.5 gives 540 ×
     * 960. Null without a layout or model data.
     */
    public Bitmap captureCanvas(boolean forbidHideBgTransparent) {
        if(editLayout == null || canvasModel == null || canvasModel.data == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap((int)(canvasModel.data.width * contentScale), (int)(canvasModel.data.height * contentScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if(editLayout.getBackgroundView() != null) {
            if (editLayout.getBackgroundView().isTransparentBackground() && !forbidHideBgTransparent) {
                editLayout.getBackgroundView().setTransparentVisibility(false);
            }
            editLayout.getBackgroundView().draw(canvas);
            if (editLayout.getBackgroundView().isTransparentBackground() && !forbidHideBgTransparent) {
                editLayout.getBackgroundView().setTransparentVisibility(true);
            }
        }
        if(editLayout.getViewContainer() != null) {
            editLayout.getViewContainer().draw(canvas);
        }
        return bitmap;
    }

    public void setCropRatio(float ratio) {
        // Ignores non-positive ratios and applies only while the crop mask is visible.
        if(null == editLayout || null == editLayout.getCropMaskView()) {
            return;
        }
        if (ratio <= 0) {
            return;
        }
        if (editLayout.getCropMaskView().getVisibility() == View.VISIBLE) {
            editLayout.getCropMaskView().setCropRatio(ratio);
        }
    }

    public CanvasSvgElement addSvg(String uri, int imageWidth, int imageHeight, boolean recordOperation) {
        // Same flow as addPhoto for an SVG element: placed above the current top, recorded when
        // asked and selected.
        if(null == canvasModel
                || null == canvasModel.data
                || null == editLayout
                || TextUtils.isEmpty(uri)
                || imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }

        CanvasSvgElement svgElement = new CanvasSvgElement(context, this);
        CanvasSvgContent content = new CanvasSvgContent(uri, imageWidth, imageHeight);
        if (elementList.isEmpty()) {
            content.zorder = 0;
        } else {
            content.zorder = elementList.get(elementList.size() - 1).getZOrder() + 1;
        }
        svgElement.setContentData(content);
        if(!addElement(svgElement, true, recordOperation)) {
            return null;
        }
        editLayout.setSelectedEditView(svgElement.getEditView());
        return svgElement;
    }

    /**
     * 进行截图
     */
    public void captureSnapshotAsync(CanvasEditFactory.CanvasResultCallback<Bitmap> callback) {
        // Starts an asynchronous snapshot at canvas size. It deselects, hides the frame and the
        // transparency indicator, makes text editable, sets photo alpha and editability, blocks
        // touch and resizes editLayout to the model size, then posts captureSnapshot to run after
        // that layout. The callback is reached later through onSnapshotReady, never before this
        // method returns.
        if(null == editLayout || null == canvasModel || null == canvasModel.data || null == callback)
            return;

        //取消当前选中view
        editLayout.setSelectedEditView(null);

        //关闭边框显示
        if(editLayout.getViewContainer() != null)
            editLayout.getViewContainer().setFullFrameVisible(false);

        //背景透明不显示
        if(editLayout.getBackgroundView() != null && editLayout.getBackgroundView().isTransparentBackground())
            editLayout.getBackgroundView().setTransparentVisibility(false);
        setTextElementsEditable(true);
        setElementsAlpha(5000);
        setElementsEditable(true);
        //禁止触摸
        editLayout.setIsForbidTouch(true);

        //按画布实际大小布局
        ViewGroup.LayoutParams originLp = editLayout.getLayoutParams();
        // The old size is kept so captureSnapshot can restore it.
        int oldWidth = originLp.width;
        int oldHeight = originLp.height;
        originLp.width = canvasModel.data.width;
        originLp.height = canvasModel.data.height;
        editLayout.setLayoutParams(originLp);
        editLayout.post(() -> captureSnapshot(originLp, oldWidth, oldHeight, callback));
    }

    /**
     * Adds a text element above the current top and selects it. An empty typeface name uses the
     * default asset font, otherwise the factory's font file when it exists; with no font file the
     * measurement is skipped and the content keeps the size its constructor gave it.
     */
    public CanvasEditTextElement addText(String text, float textSize, String typeface, String fillColor, String align,
                                         boolean bold, boolean italic, boolean underline, float scaleX, float scaleY, boolean recordOperation) {
        if(null == canvasModel
                || null == canvasModel.data
                || null == editLayout) {
            return null;
        }

        CanvasEditTextElement textElement = new CanvasEditTextElement(context, this);
        CanvasTextContent content = new CanvasTextContent(text, textSize, fillColor, align, bold, italic, underline, scaleX, scaleY);
        content.textTypeface = typeface;
        Typeface textTypeface;
        if(TextUtils.isEmpty(typeface)) {
            textTypeface = getDefaultTypeface();
        } else {
            String typefacePath = CanvasEditFactory.getInstance().getTypefacePath(typeface);
            if(FileUtils.exists(typefacePath)) {
                textTypeface = Typeface.createFromFile(typefacePath);
            } else {
                textTypeface = null;
            }
        }
        //按字体测量文字大小
        if(textTypeface != null) {
            TextPaint paint = new TextPaint();
            paint.setTextSize(textSize);
            paint.setTypeface(textTypeface);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Width is the measured advance of the text; height is |ascent| + |descent| +
            // |leading|, e.g. ascent -37, descent 10 and leading 0 give 47.
            content.transform.width = paint.measureText(text);
            content.transform.height = Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.leading);
        }
        if (elementList.isEmpty()) {
            content.zorder = 0;
        } else {
            content.zorder = elementList.get(elementList.size() - 1).getZOrder() + 1;
        }
        textElement.setContentData(content);
        if(!addElement(textElement, true, recordOperation)) {
            return null;
        }
        editLayout.setSelectedEditView(textElement.getEditView());
        return textElement;
    }

    public String getUserDesignPath() {
        return userDesignPath;
    }

    /**
     * Enters box-select mode after clearing the layout's and the manager's selection and leaving
     * mark drawing; returns false when there is no box view.
     */
    public boolean enableBoxSelect() {
        if(null == editLayout || editLayout.getBoxSelectView() == null) {
            return false;
        }
        editLayout.resetSelection();
        clearSelection();
        hideMarkDraw();
        editLayout.getBoxSelectView().setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * 调整画布逻辑大小，并按顶层容器可视窗口大小重新计算缩放
     */
    public boolean resizeCanvas(int width, int height, float deltaScaleX, float deltaScaleY, float rotate, boolean recordOperation) {
        // Sets the canvas size in model units, refits contentScale to editLayout, resizes the
        // content area and lets every element adapt with the given deltas and rotation; a
        // ResizeCommand with old and new sizes is recorded when asked. Example: a 1000 × 1500
        // layout and a 2000 × 2000 canvas give ratios 0.5 and 0.75, so contentScale 0.5 and a 1000
        // × 1000 content area.
        if(null == canvasModel || null == editLayout) {
            return false;
        }
        // The old size is read before it is overwritten, and only when the change is recorded.
        int[] oldSize = null;
        if(recordOperation) {
            oldSize = new int[] {canvasModel.data.width, canvasModel.data.height};
        }
        canvasModel.data.width = width;
        canvasModel.data.height = height;
        float scaleX = editLayout.getWidth() * 1.0f / width;
        float scaleY = editLayout.getHeight() * 1.0f / height;
        contentScale = scaleX < scaleY ? scaleX : scaleY;
        int contentWidth = (int)Math.ceil(canvasModel.data.width * contentScale);
        int contentHeight = (int)Math.ceil(canvasModel.data.height * contentScale);
        editLayout.resizeContent(contentScale, contentWidth, contentHeight);
        if(null != elementList) {
            for(CanvasElement element : elementList) {
                int elemType = element.getElementType();
                if (1 == elemType) {
                    ((CanvasBitmapElement) element).adjustContent(deltaScaleX, deltaScaleY, rotate);
                } else if (3 == elemType) {
                    ((CanvasEditTextElement) element).setBaseScale(1.0f / contentScale);
                    ((CanvasEditTextElement) element).adjustContent(deltaScaleX, deltaScaleY, rotate);
                } else if (2 == elemType) {
                    ((CanvasSvgElement) element).adjustContent(deltaScaleX, deltaScaleY, rotate);
                } else if (4 == elemType) {
                    ((CanvasMarkElement) element).adjustContent(deltaScaleX, deltaScaleY, rotate);
                } else if (10 == elemType) {
                    // Text members of a group get the new base scale before the group adapts its
                    // content, because they are not in elementList.
                    CanvasEditElementGroup elementGroup = (CanvasEditElementGroup)element;
                    List<CanvasEditElementGroup.GroupMember> members = elementGroup.getGroupMemberList();
                    for(CanvasEditElementGroup.GroupMember member : members) {
                        if (null == member || null == member.element || 3 != member.element.getElementType()) {
                            continue;
                        }
                        CanvasEditTextElement editTextElement = (CanvasEditTextElement) member.element;
                        editTextElement.setBaseScale(1.0f / contentScale);
                    }
                    elementGroup.adjustGroupContent(deltaScaleX, deltaScaleY, rotate);
                }
            }
        }
        if(recordOperation) {
            int[] newSize = new int[] {width, height};
            pushCommand(new ResizeCommand(context, this, oldSize, newSize, deltaScaleX, deltaScaleY, rotate));
        }
        return true;
    }

    /**
     * Absolute design folder: rootPath followed by the user design path.
     */
    public String getDesignPath() {
        return designPath;
    }

    public boolean enableCrop(float left, float top, float width, float height, float rotate, Bitmap imageMask,  boolean showCorner, CropContent content) {
        // Shows the crop mask over the given rectangle and rotation with the image's alpha mask,
        // in crop mode 1; false for a non-positive size or a null mask or content.
        if(null == editLayout || editLayout.getCropMaskView() == null ||
                width <= 0 || height <= 0 || null == imageMask || null == content) {
            return false;
        }
        editLayout.getCropMaskView().setVisibility(View.VISIBLE);
        editLayout.getCropMaskView().setCropBounds(left, top, width, height, rotate);
        editLayout.getCropMaskView().setAlphaAreaBitmap(imageMask);
        editLayout.getCropMaskView().setAllAlphaAreaCornerVisible(showCorner);
        editLayout.getCropMaskView().setCropMode(1);
        editLayout.getCropMaskView().setCropContent(content);
        editLayout.refreshView();
        return true;
    }

    /**
     * 按新旧画布尺寸计算变换后调整画布
     */
    public boolean adjustCanvas(int smartAdaptMode, int alignMode, int newWidth, int newHeight, boolean recordOperation) {
        if(null == canvasModel || null == editLayout) {
            return false;
        }
        float[] adjust = canvasModel.getAdjustTransform(smartAdaptMode, alignMode, newWidth, newHeight);
        // getAdjustTransform must return at least three values: scale, offset X and offset Y.
        if(null == adjust || adjust.length < 3) {
            return false;
        }
        // The three values go to resizeCanvas as deltaScaleX, deltaScaleY and rotate, in that
        // order.
        return resizeCanvas(newWidth, newHeight, adjust[0], adjust[1], adjust[2], recordOperation);
    }

    public float getContentScale() {
        return contentScale;
    }

    public boolean enableMarkDraw(int type, float width, String color, CanvasBitmapElement element) {
        // Enters mark-draw mode for the background (element null) or for a photo. markElement is
        // set before refreshMarkMask, which reads it to build the blend bitmap for types 5 to 8.
        // The photo's image view gets display mode 2 for type 8 and 0 otherwise; hideMarkDraw
        // turns mode 2 back to 0.
        if(null == editLayout || editLayout.getMarkDrawView() == null) {
            return false;
        }
        clearSelection();
        hideBoxSelect();
        editLayout.getMarkDrawView().setVisibility(View.VISIBLE);
        editLayout.getMarkDrawView().setMarkType(type);
        editLayout.getMarkDrawView().setMarkWidth(width);
        editLayout.getMarkDrawView().setMarkColor(color);
        markElement = element;
        if (5 == type || 6 == type || 7 == type || 8 == type) {
            refreshMarkMask();
        }
        if(element != null && element.getEditView() != null && element.getEditView().getContentView() != null) {
            ImageContentView imageView = (ImageContentView)element.getEditView().getContentView();
            if (8 == type) {
                imageView.setDisplayMode(2);
            } else {
                imageView.setDisplayMode(0);
            }
        }
        return true;
    }

    public <T> void recordChange(int resVal, T oldValue, T newValue) {
        // Pushes a ValueCommand only for two non-null values that differ by equals, so the value
        // type's equals decides what counts as a change.
        if(null == oldValue || null == newValue ||
                oldValue.equals(newValue)) {
            return;
        }
        pushCommand(new ValueCommand<>(context, this, resVal, oldValue, newValue));
    }

    public void hideBoxSelect() {
        if(null == editLayout || editLayout.getBoxSelectView() == null) {
            return;
        }
        editLayout.getBoxSelectView().setVisibility(View.INVISIBLE);
    }

    /**
     * 交换两个图片元素内容、变换属性
     */
    public void swapPhotos(CanvasBitmapElement b1, CanvasBitmapElement b2) {
        // Swaps the image uris of two photos, resets both crops and records the four property
        // changes as one BatchCommand, so a single undo restores both photos. Each new image
        // transform is cloned after setImageCrop, so it holds the reset state.
        if(null == b1 || null == b2) {
            return;
        }
        CanvasPhotoContent content1 = (CanvasPhotoContent) b1.getContentData();
        CanvasPhotoContent content2 = (CanvasPhotoContent) b2.getContentData();
        String oldImageUri1 = content1.imageURI;
        CanvasTransform oldTransform1 = content1.imageTransform.clone();
        String oldImageUri2 = content2.imageURI;
        CanvasTransform oldTransform2 = content2.imageTransform.clone();
        b1.setImageUri(oldImageUri2, false);
        b1.setImageCrop(0, 0, 0, 1);
        b2.setImageUri(oldImageUri1, false);
        b2.setImageCrop(0, 0, 0, 1);
        List<EditCommand> commands = new ArrayList<>();
        commands.add(new PropertyCommand<>(context, b1, CanvasElement.PROPERTY_IMAGE_URI, oldImageUri1, oldImageUri2));
        commands.add(new PropertyCommand<>(context, b1, CanvasElement.PROPERTY_IMAGE_TRANSFORM, oldTransform1, content1.imageTransform.clone()));
        commands.add(new PropertyCommand<>(context, b2, CanvasElement.PROPERTY_IMAGE_URI, oldImageUri2, oldImageUri1));
        commands.add(new PropertyCommand<>(context, b2, CanvasElement.PROPERTY_IMAGE_TRANSFORM, oldTransform2, content2.imageTransform.clone()));
        pushCommand(new BatchCommand(context, commands));
    }

    /**
     * Appends the command and clears the redo stack, since redo only applies straight after undo,
     * then reports both states to the listener. A null command is ignored.
     */
    public void pushCommand(EditCommand command) {
        if(null == command) {
            return;
        }
        undoList.add(command);
        redoList.clear();
        if(editListener != null) {
            editListener.onUndoStateChanged(!undoList.isEmpty());
            editListener.onRedoStateChanged(!redoList.isEmpty());
        }
    }

    public void hideCropMask() {
        if(null == editLayout || editLayout.getCropMaskView() == null) {
            return;
        }
        editLayout.getCropMaskView().setVisibility(View.INVISIBLE);
        editLayout.refreshView();
    }

    public void undo() {
        // Undoes the newest command and moves it to the redo stack. The affected element is then
        // reselected when it is in mode 0 and has a view, except for an ElementCommand or
        // GroupCommand with action 1, the kind insertElement records.
        if(undoList.isEmpty()) {
            return;
        }
        EditCommand command = undoList.get(undoList.size() - 1);
        command.undo();
        undoList.remove(command);
        redoList.add(command);
        if(editListener != null) {
            editListener.onUndoStateChanged(canUndo());
            editListener.onRedoStateChanged(canRedo());
        }
        if(!ElementCommand.class.isInstance(command) && !GroupCommand.class.isInstance(command) ||
                (ElementCommand.class.isInstance(command) && ((ElementCommand)command).getAction() != 1) ||
                (GroupCommand.class.isInstance(command) && ((GroupCommand)command).getAction() != 1)) {
            CanvasElement canvasElement = command.getElement();
            if(canvasElement != null && canvasElement.getMode() == 0 && canvasElement.getEditView() != null) {
                editLayout.setSelectedEditView(canvasElement.getEditView());
            }
        }
    }

    /**
     * Records text changes for photo (1) and text (3) elements only; equal strings, including two
     * nulls, are not recorded.
     */
    public void recordTextChange(CanvasElement canvasElement, String oldValue, String newValue) {
        if(null == canvasElement) {
            return;
        }
        if(canvasElement.getElementType() != 1 && canvasElement.getElementType() != 3) {
            return;
        }
        if(TextUtils.equals(oldValue, newValue)) {
            return;
        }
        pushCommand(new TextCommand(context, canvasElement, this, oldValue, newValue));
    }

    public void hideMarkDraw() {
        // Leaves mark-draw mode: hides the draw view, returns a photo in display mode 2 to mode 0
        // and forgets markElement. The box-select view, repeat group container and custom
        // container are then brought to the front in that order, so the custom container ends up
        // topmost.
        if(null == editLayout || editLayout.getMarkDrawView() == null) {
            return;
        }
        editLayout.getMarkDrawView().setVisibility(View.INVISIBLE);

        if(markElement != null) {
            if(markElement != null && markElement.getEditView() != null && markElement.getEditView().getContentView() != null) {
                ImageContentView imageView = (ImageContentView)markElement.getEditView().getContentView();
                if (2 == imageView.getDisplayMode()) {
                    imageView.setDisplayMode(0);
                }
            }
            markElement = null;
        }
        editLayout.getBoxSelectView().bringToFront();
        editLayout.getRepeatGroupContainer().bringToFront();
        editLayout.getCustomContainerLayout().bringToFront();
    }

    public <T> void recordPropertyChange(CanvasElement element, int propertyId, T oldValue, T newValue) {
        // Records a property change for an element when both values are non-null and differ by
        // equals.
        if(null == element || null == oldValue || null == newValue ||
                oldValue.equals(newValue)) {
            return;
        }
        pushCommand(new PropertyCommand<>(context, element, propertyId, oldValue, newValue));
    }

    public void refreshMarkMask() {
        // Prepares the blend bitmap the draw view shows for the current mark type. Type 7 posts a
        // capture of the canvas without the marked photo. Type 8 builds a #99FF0000 tint limited
        // by the current mask, inside the photo's rotated rectangle or over the whole canvas for
        // the background. Types 5 and 6 filter the background's render bitmap with pixelation
        // (pixel size 30) or Gaussian blur (5); other types change nothing.
        if(null == editLayout || editLayout.getMarkDrawView() == null) {
            return;
        }
        int type = editLayout.getMarkDrawView().getMarkType();
        if (7 == type) {
            // Posted, so the capture runs after the caller finishes; enableMarkDraw, for example,
            // sets the photo's display mode only after this call.
            editLayout.post(()->refreshMarkBlend());
        } else if (8 == type) {
            Bitmap markTintBitmap = Bitmap.createBitmap((int)editLayout.getContentWidth(), (int)editLayout.getContentHeight(), Bitmap.Config.ARGB_8888);
            Bitmap maskBitmap = null;
            Matrix matrix = new Matrix();
            if(markElement != null) {
                CanvasTransform transform = markElement.getContentData().transform;
                RectF rect = new RectF(transform.left * contentScale, transform.top * contentScale, (transform.left + transform.width * transform.scaleX) * contentScale, (transform.top + transform.height * transform.scaleY) * contentScale);
                markTintBitmap = BitmapUtils.fillRotatedRect(markTintBitmap, rect, transform.rotate, ColorUtils.parseColor("#99FF0000"));
                if(markElement.getEditView() != null && markElement.getEditView().getContentView() != null) {
                    maskBitmap = ((ImageContentView)markElement.getEditView().getContentView()).getMaskBitmap();
                }
                if (maskBitmap != null && maskBitmap.getWidth() > 0 && maskBitmap.getHeight() > 0) {
                    // Maps the photo's mask onto the canvas: scale to the displayed size (a mask
                    // 500 wide shown 100 wide gives 0.2), rotate about the centre of that size,
                    // then move to the photo's position.
                    float scaleX = (transform.width * transform.scaleX * contentScale) / maskBitmap.getWidth();
                    float scaleY = (transform.height * transform.scaleY * contentScale) / maskBitmap.getHeight();
                    matrix.postScale(scaleX, scaleY);
                    matrix.postRotate(transform.rotate, transform.width * transform.scaleX * contentScale / 2, transform.height * transform.scaleY * contentScale / 2);
                    matrix.postTranslate(transform.left * contentScale, transform.top * contentScale);
                }
            } else {
                markTintBitmap.eraseColor(ColorUtils.parseColor("#99FF0000"));
                maskBitmap = editLayout.getBackgroundView().getMaskBitmap();
                if (maskBitmap != null && maskBitmap.getWidth() > 0 && maskBitmap.getHeight() > 0) {
                    // For the background, the mask is stretched over the full content size.
                    float scaleX = editLayout.getContentWidth() / maskBitmap.getWidth();
                    float scaleY = editLayout.getContentHeight() / maskBitmap.getHeight();
                    matrix.postScale(scaleX, scaleY);
                }
            }
            // With no mask the blend bitmap is set to null.
            Bitmap blendBitmap = markTintBitmap != null && maskBitmap != null ? BitmapUtils.applyMask(markTintBitmap, maskBitmap, matrix) : null;
            editLayout.getMarkDrawView().setMarkBlendBitmap(blendBitmap);
        } else if(5 == type || 6 == type) {
            Bitmap originBitmap = editLayout.getBackgroundView() == null ? null : editLayout.getBackgroundView().getRenderBitmap();
            // Types 5 and 6 need a rendered background; without one the blend bitmap is left as it
            // is.
            if (originBitmap == null || originBitmap.getWidth() <= 0 || originBitmap.getHeight() <= 0) {
                return;
            }
            GPUImage gpuImage = new GPUImage(context);
            if (5 == type) {
                jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter mosaicFilter = new jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter();
                mosaicFilter.setPixel(30f);
                gpuImage.setFilter(mosaicFilter);
            } else if (6 == type) {
                gpuImage.setFilter(new jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter(5f));
            }
            gpuImage.setImage(originBitmap);
            editLayout.getMarkDrawView().setMarkBlendBitmap(gpuImage.getBitmapWithFilterApplied());
        }
    }

    /**
     * 移动到最底层
     */
    public boolean moveToBottom(CanvasElement element) {
        // Moves the element to index 0 and records the move; false when it is already at the
        // bottom or missing.
        if(null == editLayout || null == element) {
            return false;
        }
        return moveElementTo(element, 0, true);
    }

    public void initDesignPaths(long userId, long designId, long pageId) {
        // Builds the relative folder from the ids, e.g. user/12/design_new/34/56/, and creates its
        // images subfolder if absent; later image saves and path lookups use the new designPath.
        userDesignPath = String.format("user/%s/design_new/%s/%s/", userId, designId, pageId);
        designPath = rootPath + userDesignPath;
        File imagesDirFile = new File(designPath + "images");
        if(!imagesDirFile.exists()) {
            imagesDirFile.mkdirs();
        }
    }

    /**
     * 移动到最顶层
     */
    public boolean moveToTop(CanvasElement element) {
        // Moves the element to the last index, the top, and records the move; false when it is
        // already there or missing.
        if(null == editLayout || null == elementList || null == element) {
            return false;
        }

        return moveElementTo(element, elementList.size() - 1, true);
    }

    /**
     * Sets contentScale and re-applies everything drawn at view scale: the content size, the
     * background frame and effects with recording off, and every element's view. Text elements,
     * group members included, get base scale 1 / scale. Called by applyCanvasModel and
     * onLayoutChange; false without a model or layout.
     */
    public boolean setContentScale(float scale) {
        if(null == canvasModel || null == editLayout) {
            return false;
        }

        contentScale = scale;
        // Rounded up so the content area is never smaller than the scaled canvas: 1081 × 0.5 =
        // 540.5 gives 541.
        int contentWidth = (int)Math.ceil(canvasModel.data.width * scale);
        int contentHeight = (int)Math.ceil(canvasModel.data.height * contentScale);
        editLayout.resizeContent(contentScale, contentWidth, contentHeight);

        //缩放背景属性
        if(canvasModel.data.background != null) {
            //frame
            if(canvasModel.data.background.frame != null) {
                // setFrame multiplies the stored frame scale by the new contentScale, so passing
                // the model's own values with recording off only rescales the view.
                setFrame(canvasModel.data.background.frame.mode,
                        canvasModel.data.background.frame.uri,
                        canvasModel.data.background.frame.stretchArea,
                        canvasModel.data.background.frame.displayArea,
                        canvasModel.data.background.frame.scaleX,
                        canvasModel.data.background.frame.opacity,
                        false);
            }
            // border shadow effect
            if(canvasModel.data.background.stroke != null && canvasModel.data.background.stroke.isEnable()) {
                // Effects are re-applied when any part is present (an enabled stroke, an enabled
                // shadow or a non-empty layer list), so their widths and offsets follow the new
                // scale.
                setBackgroundEffects(canvasModel.data.background.stroke, canvasModel.data.background.shadow, canvasModel.data.background.effectLayers, false);
            } else if(canvasModel.data.background.shadow != null && canvasModel.data.background.shadow.isEnable()) {
                setBackgroundEffects(canvasModel.data.background.stroke, canvasModel.data.background.shadow, canvasModel.data.background.effectLayers, false);
            } else if(canvasModel.data.background.effectLayers != null && !canvasModel.data.background.effectLayers.isEmpty()) {
                setBackgroundEffects(canvasModel.data.background.stroke, canvasModel.data.background.shadow, canvasModel.data.background.effectLayers, false);
            }
        }
        //重新render每一个元素
        if(elementList != null) {
            for(CanvasElement element : elementList) {
                if(10 == element.getElementType()) {
                    CanvasEditElementGroup elementGroup = (CanvasEditElementGroup)element;
                    for(CanvasEditElementGroup.GroupMember member : elementGroup.getGroupMemberList()) {
                        if (null == member || null == member.element || 3 != member.element.getElementType()) {
                            continue;
                        }
                        ((CanvasEditTextElement) member.element).setBaseScale(1.0f / contentScale);
                    }
                    // Groups rebuild their whole view, members included, after their text members
                    // get the new base scale.
                    elementGroup.resetAndRenderGroupView();
                    continue;
                }
                if(3 == element.getElementType()) {
                    ((CanvasEditTextElement) element).setBaseScale(1.0f / contentScale);
                }
                element.renderEditView();
            }
        }
        return true;
    }

    public boolean canMoveUp(CanvasElement element) {
        // True when the element is in the list and not at index 0, the bottom.
        if(null == elementList || null == element) {
            return false;
        }
        int index = elementList.indexOf(element);
        if(index <= 0 || index >= elementList.size()) {
            return false;
        }
        return true;
    }

    public boolean canMoveDown(CanvasElement element) {
        // True when the element is in the list and not at the last index, the top.
        if(null == elementList || null == element) {
            return false;
        }
        int index = elementList.indexOf(element);
        if(index < 0 || index >= (elementList.size() - 1)) {
            return false;
        }
        return true;
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    /**
     * 取消选中状态
     */
    public void clearSelection() {
        // Clears both single and box selection and tells the listener nothing is selected, using
        // type 0 and a null element.
        if(null == editLayout) {
            return;
        }
        editLayout.setSelectedEditView(null);
        editLayout.setBoxedEditViewList(null);
        if(editListener != null) {
            editListener.onElementSelected(0, null);
        }
    }

    public boolean resetElementStyle(CanvasElement element) {
        // Passing nulls makes applyElementStyle use an empty background or frame and an empty
        // first layer, and clear the extra effect layers.
        return applyElementStyle(element, null, null, null);
    }

    /**
     * Changes one colour in a photo or text element's effect style. layerLevel -1 edits the base
     * layer (effects[0]) or the background through the element's setters; a layerLevel from 0
     * edits effects[layerLevel + 1] in place and re-applies all layers after the first. type picks
     * fill ("solid", "gradient"), "stroke", "shadow" or the background fill, and position indexes
     * the colour list. Returns true whenever a style with effects exists, changed or not.
     */
    public boolean applyEffectColor(CanvasElement element, int layerLevel, String type, int position, int color) {
        CanvasEffectStyle style = getEffectStyle(element);
        if(null == style || null == style.effects) {
            return false;
        }
        boolean changed = false;
        // Colours are compared as strings with the stored ones, so an unchanged colour sets
        // nothing.
        String colorStr = ColorUtils.toColorString(color, true);
        if(-1 == layerLevel) {
            // The -1 branch reads effects[0], so the style needs at least one layer.
            CanvasColour fillColour = style.effects.get(0).colour;
            CanvasStroke stroke = style.effects.get(0).stroke;
            CanvasShadow shadow = style.effects.get(0).shadow;
            CanvasBackground background = style.background;
            if(type.equals("solid") || type.equals("gradient")) {//填充颜色
                if(fillColour != null && fillColour.colors != null && position < fillColour.colors.size() &&
                        !TextUtils.equals(colorStr, fillColour.colors.get(position))) {
                    String fillType = type.equals("gradient") ? "gradient" : "solid";
                    // The colour list is copied before one entry changes, so the style's own list
                    // stays as it was and the element receives a new list.
                    List<String> newColors = new ArrayList<>(fillColour.colors);
                    newColors.set(position, colorStr);
                    if(1 == element.getElementType()) {
                        ((CanvasBitmapElement)element).setFill(fillType, newColors, fillColour.positions, fillColour.direction, false);
                    } else if(3 == element.getElementType()) {
                        ((CanvasEditTextElement)element).setFill(fillType, newColors, fillColour.positions, fillColour.direction, false);
                    }
                }
            } else if(type.equals("stroke")) {//描边
                if(stroke != null && !TextUtils.equals(colorStr, stroke.color)) {
                    if(1 == element.getElementType()) {
                        ((CanvasBitmapElement)element).setStroke(stroke.type, stroke.width, colorStr, false);
                    } else if(3 == element.getElementType()) {
                        ((CanvasEditTextElement)element).setStroke(stroke.type, stroke.width, colorStr, false);
                    }
                }
            } else if(type.equals("shadow")) {//阴影
                if(shadow != null && !TextUtils.equals(colorStr, shadow.color)) {
                    if(1 == element.getElementType()) {
                        ((CanvasBitmapElement)element).setShadow(shadow.dx, shadow.dy, shadow.blur, colorStr, false);
                    } else if(3 == element.getElementType()) {
                        ((CanvasEditTextElement)element).setShadow(shadow.dx, shadow.dy, shadow.blur, colorStr, false);
                    }
                }
            } else if(type.equals("background_solid") || type.equals("background_gradient")) {//背景颜色
                if(background != null && background.colour != null && background.colour.colors != null &&
                        position < background.colour.colors.size() &&
                        !TextUtils.equals(colorStr, background.colour.colors.get(position))) {
                    // The background colour list is changed in place; only text elements re-apply
                    // it.
                    background.colour.colors.set(position, colorStr);
                    if(3 == element.getElementType()) {
                        ((CanvasEditTextElement)element).setBackground(background, false);
                    }
                }
            }
        } else if(layerLevel >= 0 && style.effects.size() > 1 && layerLevel < (style.effects.size() - 1)) {
            // Layers after the first: with three effects, layerLevel 0 and 1 reach effects[1] and
            // effects[2]. subList is a view, so the colour changes below go straight into the
            // style's layers.
            List<CanvasEffectLayer> layers = style.effects.subList(1, style.effects.size());
            CanvasEffectLayer effect = layers.get(layerLevel);
            if(type.equals("solid") || type.equals("gradient")) {//填充颜色
                if(effect.colour != null && effect.colour.colors != null && position < effect.colour.colors.size() &&
                        !TextUtils.equals(colorStr, effect.colour.colors.get(position))) {
                    effect.colour.colors.set(position, colorStr);
                    changed = true;
                }
            } else if(type.equals("stroke")) {//描边
                if(effect.stroke != null && !TextUtils.equals(colorStr, effect.stroke.color)) {
                    effect.stroke.color = colorStr;
                    changed = true;
                }
            } else if(type.equals("shadow")) {//阴影
                if(effect.shadow != null && !TextUtils.equals(colorStr, effect.shadow.color)) {
                    effect.shadow.color = colorStr;
                    changed = true;
                }
            }
            if(changed) {
                if(1 == element.getElementType()) {
                    ((CanvasBitmapElement)element).setEffectLayers(layers);
                } else if(3 == element.getElementType()) {
                    ((CanvasEditTextElement)element).setEffectLayers(layers);
                }
            }
        }
        return true;
    }

    public List<CanvasElement> ungroup(CanvasEditElementGroup groupElement) {
        // Ungroups and records a GroupCommand with action 2.
        return ungroupElements(groupElement, true);
    }

    public void redo() {
        // Redoes the newest undone command and moves it back to the undo stack; the element is
        // reselected except for an ElementCommand or GroupCommand with action 2, the removal kind.
        if(redoList.isEmpty()) {
            return;
        }
        EditCommand command = redoList.get(redoList.size() - 1);
        command.redo();
        redoList.remove(command);
        undoList.add(command);
        if(editListener != null) {
            editListener.onUndoStateChanged(canUndo());
            editListener.onRedoStateChanged(canRedo());
        }
        if(!ElementCommand.class.isInstance(command) && !GroupCommand.class.isInstance(command) ||
                (ElementCommand.class.isInstance(command) && ((ElementCommand)command).getAction() != 2) ||
                (GroupCommand.class.isInstance(command) && ((GroupCommand)command).getAction() != 2)) {
            CanvasElement canvasElement = command.getElement();
            if(canvasElement != null && canvasElement.getMode() == 0 && canvasElement.getEditView() != null) {
                editLayout.setSelectedEditView(canvasElement.getEditView());
            }
        }
    }

    public List<CanvasElement> ungroupElements(CanvasEditElementGroup groupElement, boolean recordOperation) {
        // Dissolves a group whose view is still attached. The group is removed from list and model
        // without recording; then each member loses its parent, has its content view offsets and
        // rotation reset to 0, and is inserted by z-order into the list and model. One
        // GroupCommand with action 2 is recorded when asked; the members are returned in
        // member-list order.
        if(null == groupElement) {
            return null;
        }
        if(groupElement.getEditView().getParent() == null) {
            return null;
        }
        List<CanvasElement> elements = new ArrayList<>();
        removeAndClearElement(groupElement, true, false);
        for (CanvasEditElementGroup.GroupMember member : groupElement.getGroupMemberList()) {
            member.element.setParentGroup(null);
            member.element.getEditView().setHasGroup(false);
            View contentView = member.element.getEditView().getContentView();
            if (contentView != null) {
                contentView.setX(0);
                contentView.setY(0);
                contentView.setRotation(0);
            }
            // insertByZOrder puts each member back at the place its z-order gives among the
            // remaining elements.
            insertByZOrder(member.element, true, false);
            elements.add(member.element);
        }
        if (recordOperation) {
            pushCommand(new GroupCommand(context, groupElement, this, 2));
        }
        return elements;
    }

    public void release() {
        // Unregisters the layout-change listener and empties the bitmap cache; the other listeners
        // set in the constructor stay on editLayout.
        if (null != editLayout) {
            editLayout.removeOnLayoutChangeListener(this);
        }
        if(bitmapCache != null) {
            bitmapCache.clear();
        }
    }

    /**
     * 依次在根路径、工程路径下查找图片，都不存在时拼接图片地址前缀
     */
    public String resolveImageUri(String uri) {
        // Lookup order: http(s) uris and existing paths are returned as given; otherwise rootPath
        // + uri, then designPath + uri, and if neither file exists the uri is appended to
        // imageUrlPrefix. For an "images/…" name saved by this class, the designPath form is
        // found. uri must not be null.
        if(!uri.startsWith("http") && !uri.startsWith("https") && !FileUtils.exists(uri)) {
            String path = rootPath + uri;
            if(!FileUtils.exists(path)) {
                path = designPath + uri;
                if(!FileUtils.exists(path)) {
                    return imageUrlPrefix + uri;
                }
            }
            return path;
        }
        return uri;
    }

    public void removeCustomView(View view) {
        // Removes the view only when it is a direct child of the custom container.
        if(null == view) {
            return;
        }
        if(null == editLayout || null == editLayout.getCustomContainerLayout()) {
            return;
        }
        if(editLayout.getCustomContainerLayout().indexOfChild(view) >= 0) {
            editLayout.getCustomContainerLayout().removeView(view);
        }
    }

    /**
     * 涂抹完成回调
     */
    @Override
    public void onMarkDrawn(int markType, Bitmap bitmap, float w, float h) {
        // Handles a finished stroke. Types 7 and 8 change a mask: the marked photo's image through
        // buildPhotoMaskBitmap and replaceImage, or the background mask through buildMaskBitmap
        // and setMaskBitmap, both recorded; type 8 then rebuilds its tint. Other types save the
        // stroke bitmap as a new mark element with style "mosaic" (5), "blur" (6) or "none",
        // placed at (w, h).
        if(null == bitmap) {
            return;
        }

        // The magnifier shown during the stroke is turned off and its bitmap dropped.
        if(editLayout != null) {
            editLayout.setIsShowMarkMagnifier(false);
            editLayout.setMagnifierBitmap(null);
        }

        if(7 == markType || 8 == markType) {
            if(markElement != null) {
                Bitmap finalBitmap = buildPhotoMaskBitmap(markElement, markType, bitmap, w, h);
                markElement.replaceImage(finalBitmap, true);
            } else {
                Bitmap finalBitmap = buildMaskBitmap(markType, bitmap, w, h);
                setMaskBitmap(finalBitmap, true);
            }
            if(8 == markType) {
                refreshMarkMask();
            }
        } else {
            String markStyle = "none";
            if(5 == markType) {
                markStyle = "mosaic";
            } else if(6 == markType) {
                markStyle = "blur";
            }
            // This local markElement is the new mark, not the field of the same name that tracks
            // the marked photo.
            CanvasMarkElement markElement = addMarkFromBitmap(bitmap, markStyle, true);
            if(markElement != null) {
                markElement.setPosition(w, h);
                if (5 == markType || 6 == markType) {
                    // Mosaic and blur marks are moved to the bottom, index 0, without a separate
                    // record; the add itself was already recorded.
                    moveElementTo(markElement, 0, false);
                }
            }
        }
    }

    public CanvasElement duplicateElement(CanvasElement element) {
        // Copies the element into the model, records the add and selects the copy.
        return copyAndSelectElement(element, true, true);
    }

    public boolean removeAndClear(CanvasElement element) {
        // Removes the element from view, list and model, records the removal and clears the
        // selection.
        return removeAndClearElement(element, true, true);
    }

    @Override
    public void onBackgroundTouched() {
        selectBackground();
    }

    /**
     * Copies an element, sets the copy's custom data to an empty string and selects it; null when
     * the element is null or cannot be copied.
     */
    public CanvasElement copyAndSelectElement(CanvasElement element, boolean updateModel, boolean recordOperation) {
        if(null == element) {
            return null;
        }
        CanvasElement copyElement = copyElement(element, updateModel, recordOperation);
        if(null == copyElement) {
            return null;
        }
        copyElement.setCustomData("");
        selectElement(copyElement);
        return copyElement;
    }

    /**
     * Removes the element; its removal and the last recorded edit (the element put in its place)
     * are undone as one.
     */
    public void removeWithLastCommand(CanvasElement element) {
        // When the undo stack is empty nothing happens, not even the removal. The removal is made
        // without a record of its own and is pushed together with the popped command, which also
        // clears the redo stack.
        if (undoList.isEmpty() || !removeAndClearElement(element, true, false)) {
            return;
        }
        List<EditCommand> commands = new ArrayList<>();
        // The popped command goes first in the batch, ahead of the removal.
        commands.add(undoList.remove(undoList.size() - 1));
        commands.add(new ElementCommand(context, element, this, 2));
        pushCommand(new BatchCommand(context, commands));
    }

    public boolean removeAndClearElement(CanvasElement element, boolean updateModel, boolean recordOperation) {
        // Removes the element and clears the selection; true whenever editLayout and element are
        // non-null.
        if(null == editLayout || null == element) {
            return false;
        }
        removeElement(element, updateModel, recordOperation);
        clearSelection();
        return true;
    }

    @Override
    public void onBoxedViewsChanged(List<CropContent> boxedEditViewList) {
        // Snapshots the transform of each element whose view is among the boxed views, keyed by
        // element, so onTransformsChanged can tell which ones moved. The map is cleared first, so
        // only the latest box counts.
        if(null == boxedEditViewList || boxedEditViewList.isEmpty()) {
            return;
        }
        if(null == elementList || elementList.isEmpty()) {
            return;
        }
        if(null == startTransforms) {
            startTransforms = new HashMap<>();
        }
        startTransforms.clear();
        int viewLen = boxedEditViewList.size();
        int index = 0;
        for(CanvasElement element : elementList) {
            for(CropContent view : boxedEditViewList) {
                if(element.getEditView() == view) {
                    startTransforms.put(element, element.getContentData().transform.clone());
                    index++;
                    // index counts matches; reaching the number of boxed views ends the inner
                    // loop.
                    if(index == viewLen) {
                        break;
                    }
                }
            }
        }
    }

    public List<CanvasElement> copyElements(List<CanvasElement> elements) {
        // Copies the elements with model updates and one recorded batch, then boxes the copies.
        return copyElementList(elements, true, true);
    }

    public boolean removeElements(List<CanvasElement> elements) {
        // Removes the elements with model updates and one recorded batch.
        return removeElementList(elements, true, true);
    }

    @Override
    public void onMarkMagnifier(int markType, float offset, List<PointF> points) {
        // Shows the magnifier only for types 7 and 8 with a positive offset and stroke points;
        // type 8 passes the tint colour and type 7 passes -1.
        if ((7 == markType || 8 == markType) && offset > 0 && points != null && !points.isEmpty()) {
            if(editLayout != null) {
                editLayout.setIsShowMarkMagnifier(true);
                int markColor = 8 == markType ? ColorUtils.parseColor("#99FF0000") : -1;
                editLayout.showMarkMagnifier(offset, markColor, points);
            }
        }
    }

    public List<CanvasElement> copyElementList(List<CanvasElement> elements, boolean updateModel, boolean recordOperation) {
        // Each copy is made without a record of its own; one ElementCommand with action 1 per copy
        // goes into a single BatchCommand, so one undo removes all copies. The copies are then
        // boxed.
        if(null == elements || elements.isEmpty()) {
            return null;
        }
        List<EditCommand> commands = null;
        if(recordOperation) {
            commands = new ArrayList<>();
        }
        List<CanvasElement> copyElements = new ArrayList<>();
        for (CanvasElement element : elements) {
            CanvasElement copyElement = copyElement(element, updateModel, false);
            copyElements.add(copyElement);
            if(recordOperation) {
                commands.add(new ElementCommand(context, copyElement, this, 1));
            }
        }
        if(recordOperation && commands != null && !commands.isEmpty()) {
            pushCommand(new BatchCommand(context, commands));
        }
        setBoxedElements(copyElements);
        return copyElements;
    }

    public boolean removeElementList(List<CanvasElement> elements, boolean updateModel, boolean recordOperation) {
        // Removes each element without a record of its own, records them as one BatchCommand of
        // action 2 commands and clears the selection; false for an empty list or no layout.
        if(null == editLayout || null == elements || elements.isEmpty()) {
            return false;
        }
        List<EditCommand> commands = null;
        if(recordOperation) {
            commands = new ArrayList<>();
        }
        for(CanvasElement element : elements) {
            removeElement(element, updateModel, false);
            if(recordOperation) {
                commands.add(new ElementCommand(context, element, this, 2));
            }
        }
        if(recordOperation && commands != null && !commands.isEmpty()) {
            pushCommand(new BatchCommand(context, commands));
        }
        clearSelection();
        return true;
    }

    @Override
    public void onMarkProgress(int markType, float offset, int progress) {
        // During a stroke of type 7 or 8, each progress call refreshes the magnifier with a new
        // capture of the canvas.
        if (7 == markType || 8 == markType) {
            if(editLayout != null) {
                editLayout.setIsShowMarkMagnifier(true);
                editLayout.setMagnifierBitmap(captureCanvas(true));
            }
        }
    }

    /**
     * 下载字体，成功后刷新使用该字体的文字元素
     */
    public void downloadTypeface(String typeface, String url, CanvasEditFactory.CanvasResultCallback<Boolean> callback) {
        // Downloads the font to the factory's subset-font path. On success every text element
        // whose textMinTypeface equals this name, top-level or inside a group, reloads the font;
        // the callback then gets the success flag. An empty name or url returns at once without a
        // callback.
        if(TextUtils.isEmpty(typeface) || TextUtils.isEmpty(url)) {
            return;
        }
        DownloadHelper.downloadFile(url, CanvasEditFactory.getInstance().getMinTypefacePath(typeface), new DownloadHelper.ProgressCallback() {
            @Override
            public void onComplete(boolean success) {
                if(success && elementList != null) {
                    for(CanvasElement element : elementList) {
                        if(3 == element.getElementType()) {
                            if(TextUtils.equals(((CanvasTextContent)element.getContentData()).textMinTypeface, typeface)) {
                                ((CanvasEditTextElement)element).setTypeface(typeface, true, false);
                            }
                        } else if(10 == element.getElementType()) {
                            List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup)element).getGroupMemberList();
                            for(CanvasEditElementGroup.GroupMember member : members) {
                                if(3 == member.element.getElementType()) {
                                    if(TextUtils.equals(((CanvasTextContent)member.element.getContentData()).textMinTypeface, typeface)) {
                                        ((CanvasEditTextElement)member.element).setTypeface(typeface, true, false);
                                    }
                                }
                            }
                        }
                    }
                }
                if(callback != null) {
                    callback.onResult(success);
                }
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    public void removeRepeatGroup(CanvasEditElementGroup groupElem) {
        // Removes the tiled copy of a group from the repeat container; the group itself stays.
        if(null == editLayout || null == editLayout.getRepeatGroupContainer() || groupElem == null || groupElem.getGroupLayout() == null) {
            return;
        }
        editLayout.getRepeatGroupContainer().removeGroup(groupElem.getGroupLayout());
    }

    /**
     * One content of a watermark group: the members whose names end in the same number, e.g.
     * "wmk.text_1" (the text the user fills in), "wmk.title_1" (its caption) and "wmk.icon_1" (its
     * icon). Any of the three may be missing.
     */
    public static class EditElementEntry {
        /**
         * Each reference is filled only when the member has the expected type: text and title
         * members must be type 3 and icon members type 1; otherwise the reference stays null.
         */
        public CanvasEditElementGroup.GroupMember contentRef;
        public CanvasEditElementGroup.GroupMember watermarkRef;
        public CanvasEditElementGroup.GroupMember iconRef;
    }

    /**
     * Matched against the whole member name: "wmk.title_12" gives kind title and number 12, while
     * "wmk.text_1a" or "x.wmk.icon_2" does not match.
     */
    private static final Pattern WATERMARK_MEMBER = Pattern.compile("wmk\\.(text|title|icon)_(\\d+)");

    public CanvasElement getSelectedElement() {
        // Only top-level elements are compared with the selected view; null when none matches.
        if(null == editLayout || null == editLayout.getSelectedEditView()) {
            return null;
        }
        for(CanvasElement element : elementList) {
            if(element.getEditView() == editLayout.getSelectedEditView()) {
                return element;
            }
        }
        return null;
    }

    /**
     * The group the watermark bar edits: the selected group, else the design's watermark group (the
     * one whose custom data holds the watermark content limits), else null.
     */
    public CanvasEditElementGroup getWatermarkGroup() {
        // A selected group is returned even without watermark custom data; otherwise the first
        // group in list order, bottom first, whose custom data contains the text
        // wmk_max_content_num.
        CanvasElement element = getSelectedElement();
        if(element instanceof CanvasEditElementGroup) {
            return (CanvasEditElementGroup) element;
        }
        for(CanvasElement candidate : elementList) {
            String customData = candidate.getCustomData();
            if(candidate instanceof CanvasEditElementGroup && customData != null && customData.contains("wmk_max_content_num")) {
                return (CanvasEditElementGroup) candidate;
            }
        }
        return null;
    }

    /**
     * The contents of the watermark group in the order of their numbers, or null when there is no
     * such group.
     */
    public List<EditElementEntry> getEntries() {
        // Groups members by the number in their names. The TreeMap orders numbers ascending, so
        // positions follow the numbers and gaps close up: numbers 1 and 3 become positions 0 and
        // 1. Members whose names do not match are skipped, and a number too large for an int makes
        // parseInt throw NumberFormatException.
        CanvasEditElementGroup group = getWatermarkGroup();
        if(null == group) {
            return null;
        }
        Map<Integer, EditElementEntry> entries = new TreeMap<>();
        for(CanvasEditElementGroup.GroupMember member : group.getGroupMemberList()) {
            String name = member.element.getContentData().name;
            Matcher matcher = WATERMARK_MEMBER.matcher(name == null ? "" : name);
            if(!matcher.matches()) {
                continue;
            }
            int number = Integer.parseInt(matcher.group(2));
            EditElementEntry entry = entries.get(number);
            if(null == entry) {
                entry = new EditElementEntry();
                entries.put(number, entry);
            }
            String kind = matcher.group(1);
            if(TextUtils.equals("icon", kind)) {
                if(1 == member.element.getElementType()) {
                    entry.iconRef = member;
                }
            } else if(3 == member.element.getElementType()) {
                if(TextUtils.equals("text", kind)) {
                    entry.contentRef = member;
                } else {
                    entry.watermarkRef = member;
                }
            }
        }
        return new ArrayList<>(entries.values());
    }

    private EditElementEntry getEntry(int position) {
        // Rebuilds the entries on every call; null for a position outside them or when there is no
        // watermark group.
        List<EditElementEntry> entries = getEntries();
        return entries == null || position < 0 || position >= entries.size() ? null : entries.get(position);
    }

    public void updateContentText(int position, String text) {
        // Sets the text of the entry's content member, then re-renders the watermark group;
        // nothing happens without an entry or content member.
        EditElementEntry entry = getEntry(position);
        if(null == entry || null == entry.contentRef) {
            return;
        }
        ((CanvasEditTextElement) entry.contentRef.element).setText(text, true, false);
        getWatermarkGroup().resetAndRenderGroupView();
    }

    /**
     * Replaces the icon of a content, by a bitmap (saved under the design's images folder) or else
     * by an image uri.
     */
    public void updateContentImage(int position, String imgUrl, Bitmap bitmap) {
        // A given bitmap makes imgUrl unused, and a failed save leaves the icon unchanged; an
        // empty uri also changes nothing.
        EditElementEntry entry = getEntry(position);
        if(null == entry || null == entry.iconRef) {
            return;
        }
        String uri = imgUrl;
        if(null != bitmap) {
            uri = "images/" + UUID.randomUUID().toString() + ".png";
            if(!NativeImageUtils.writeBitmap(bitmap, designPath + uri)) {
                return;
            }
        }
        if(TextUtils.isEmpty(uri)) {
            return;
        }
        ((CanvasBitmapElement) entry.iconRef.element).setImageUri(uri, false);
        getWatermarkGroup().resetAndRenderGroupView();
    }

    public void selectContent(int position) {
        // Selects the entry's first present member, in the order content, title, icon.
        EditElementEntry entry = getEntry(position);
        if(null == entry) {
            return;
        }
        CanvasEditElementGroup.GroupMember member = entry.contentRef != null ? entry.contentRef
                : entry.watermarkRef != null ? entry.watermarkRef : entry.iconRef;
        getWatermarkGroup().setGroupMemberSelected(member);
    }

    /**
     * Text colour of every text member of the selected group.
     */
    public void setColor(String color) {
        // Applies to the group from getWatermarkGroup, which may be found by custom data rather
        // than by selection, and re-renders it once after all text members.
        CanvasEditElementGroup group = getWatermarkGroup();
        if(null == group || TextUtils.isEmpty(color)) {
            return;
        }
        for(CanvasEditElementGroup.GroupMember member : group.getGroupMemberList()) {
            if(3 == member.element.getElementType()) {
                ((CanvasEditTextElement) member.element).setTextColor(color, false);
            }
        }
        group.resetAndRenderGroupView();
    }

    /**
     * Font of every text member of the selected group; the member's subset font no longer applies.
     */
    public void setTypeface(String fileName) {
        // Each text member keeps its own textFontName as the second argument.
        CanvasEditElementGroup group = getWatermarkGroup();
        if(null == group || TextUtils.isEmpty(fileName)) {
            return;
        }
        for(CanvasEditElementGroup.GroupMember member : group.getGroupMemberList()) {
            if(3 == member.element.getElementType()) {
                ((CanvasEditTextElement) member.element).setTypeface(fileName, ((CanvasTextContent) member.element.getContentData()).textFontName);
            }
        }
        group.resetAndRenderGroupView();
    }

    /**
     * Switches tiling of the selected group on ("repeat") or off ("normal").
     */
    public void setTileEnabled(boolean enabled) {
        // Switches the group content's mode string; turning tiling on draws it, which needs the
        // group's rendered bitmap, and turning it off removes it. Not recorded.
        CanvasEditElementGroup group = getWatermarkGroup();
        if(null == group) {
            return;
        }
        ((CanvasGroupContent) group.getContentData()).mode = enabled ? "repeat" : "normal";
        if(enabled) {
            updateRepeatGroup(group);
        } else {
            removeRepeatGroup(group);
        }
    }

    /**
     * Repeat parameters of the watermark group, created on first use so the setters below always
     * have an object to change.
     */
    private CanvasGroupContent.CanvasRepeatParam getSelectedRepeatParam() {
        CanvasEditElementGroup group = getWatermarkGroup();
        if(null == group) {
            return null;
        }
        CanvasGroupContent content = (CanvasGroupContent) group.getContentData();
        if(null == content.repeatParam) {
            content.repeatParam = new CanvasGroupContent.CanvasRepeatParam();
        }
        return content.repeatParam;
    }

    /**
     * Changes the tile scale and redraws the tiling; no command is recorded.
     */
    public void setSizeScale(float scale) {
        CanvasGroupContent.CanvasRepeatParam param = getSelectedRepeatParam();
        if(param != null) {
            param.scale = scale;
            updateRepeatGroup(getWatermarkGroup());
        }
    }

    /**
     * Changes the tile spacing and redraws the tiling; no command is recorded.
     */
    public void setSpacing(float spacing) {
        CanvasGroupContent.CanvasRepeatParam param = getSelectedRepeatParam();
        if(param != null) {
            param.spacing = spacing;
            updateRepeatGroup(getWatermarkGroup());
        }
    }

    /**
     * Changes the crisscross value and redraws the tiling; no command is recorded.
     */
    public void setCrisscross(float crisscross) {
        CanvasGroupContent.CanvasRepeatParam param = getSelectedRepeatParam();
        if(param != null) {
            param.crisscross = crisscross;
            updateRepeatGroup(getWatermarkGroup());
        }
    }

    /**
     * Turn of the tiling of the selected group, in degrees.
     */
    public void setRotate(float rotate) {
        // Stores the rotation on the group content, where updateRepeatGroup reads it.
        CanvasEditElementGroup group = getWatermarkGroup();
        if(null == group) {
            return;
        }
        ((CanvasGroupContent) group.getContentData()).rotate = rotate;
        updateRepeatGroup(group);
    }

    @Override
    public void onBackgroundChanged() {
        // Runs when the background changes: mark elements (type 4) refresh their content, and
        // while mark drawing is visible its blend bitmap is rebuilt, since for types 5 and 6 it is
        // made from the background's render bitmap.
        if(editLayout != null && editLayout.getBackgroundView() != null) {
            //更新涂抹元素
            if(elementList != null) {
                for (CanvasElement element : elementList) {
                    if (4 == element.getElementType()) {
                        ((CanvasMarkElement)element).refreshContent();
                    }
                }
            }
            //更新涂抹操作缓存
            if(editLayout.getMarkDrawView() != null && editLayout.getMarkDrawView().getVisibility() == View.VISIBLE) {
                refreshMarkMask();
            }
        }
    }

    public void loadTypefaceForText(CanvasTextContent content) {
        // Fetches the subset font for a text content: a name that is not an http(s) url becomes
        // imageUrlPrefix + name + ".ttf", e.g. "fontA" becomes the prefix followed by fontA.ttf.
        // Empty names are ignored.
        if(null == content || TextUtils.isEmpty(content.textMinTypeface)) {
            return;
        }
        String typeface = content.textMinTypeface;
        String targetPath = typeface;
        if(!content.textMinTypeface.startsWith("https")&& !content.textMinTypeface.startsWith("http")) {
            targetPath = imageUrlPrefix + content.textMinTypeface + ".ttf";
        }
        downloadTypeface(typeface, targetPath, new TypefaceCallback(this, content));
    }

    @Override
    public void onScaleChanged(float scale) {
        // Forwards a layout scale change to every element view and group member view; contentScale
        // itself is not changed here.
        if(elementList != null && !elementList.isEmpty()) {
            for(CanvasElement element : elementList) {
                applyContentScale(element, scale);
            }
        }
    }

    /**
     * Replaces the model and rebuilds the editor: element list, undo and redo stacks and element
     * views are cleared, the content scale is fitted to editLayout, the background is applied
     * without recording and the elements are added from the model. Because the history is cleared,
     * undo cannot reach past a load.
     */
    public void applyCanvasModel(CanvasModel model) {
        if(null == model
                || null == editLayout) {
            return;
        }
        canvasModel = model;

        elementList.clear();
        undoList.clear();
        redoList.clear();
        //清空ViewContainer
        if (editLayout.getViewContainer() != null) {
            if(editLayout.getViewContainer().getSelectedEditView() != null) {
                editLayout.getViewContainer().setSelectedEditView(null);
            }
            editLayout.getViewContainer().removeAllViews();
        }
        //重设缩放比例
        float scaleX = editLayout.getWidth() * 1.0f / canvasModel.data.width;
        float scaleY = editLayout.getHeight() * 1.0f / canvasModel.data.height;
        // Uses the smaller ratio so the canvas fits both ways: a 1080 × 1920 canvas in a 540 ×
        // 1280 layout gives 0.5, not 0.667.
        setContentScale(scaleX < scaleY ? scaleX : scaleY);

        if(null == canvasModel.data) {
            return;
        }
        //构建背景
        if(canvasModel.data.background != null) {
            // The default background colour depends on the model's version field: white for
            // "1.0.0", transparent otherwise; the first colour of the model's colour list
            // overrides it.
            String color = TextUtils.equals(canvasModel.version, "1.0.0") ? "#FFFFFF" : "#00000000";
            String textureMode = canvasModel.data.background.texture == null ? "" : canvasModel.data.background.texture.mode;
            String textureUri = canvasModel.data.background.texture == null ? "" : canvasModel.data.background.texture.uri;
            if(canvasModel.data.background.colour != null && canvasModel.data.background.colour.colors != null && !canvasModel.data.background.colour.colors.isEmpty()) {
                color = canvasModel.data.background.colour.colors.get(0);
            }
            setBackground(textureMode, textureUri, color,
                    canvasModel.data.background.transform,
                    canvasModel.data.background.maskURI,
                    canvasModel.data.background.frame,
                    canvasModel.data.background.stroke,
                    canvasModel.data.background.shadow,
                    canvasModel.data.background.effectLayers,
                    false);
        }
        //构建添加元素
        if(canvasModel.data.contents != null && !canvasModel.data.contents.isEmpty()) {
            addElementsFromModel();
        }
    }

    @Override
    public void onGroupSelected(FrameLayout groupLayout) {
        if(null == groupLayout) {
            return;
        }

        if(null == elementList || elementList.isEmpty()) {
            return;
        }
        CanvasEditElementGroup groupElement = findGroupByLayout(groupLayout);
        if(null == groupElement) {
            return;
        }

        if(editListener != null) {
            editListener.onElementClicked(10, groupElement);
        }
    }

    /**
     * 把子元素绑定到组元素的容器中
     */
    public boolean layoutGroupMembers(CanvasEditElementGroup groupElement) {
        // Makes a group element own its members: the group is inserted by z-order into list and
        // model, then each member is bound to the group, removed from the top level and model
        // without recording, and has its content view placed in the group's coordinates. Returns
        // false only for a null group.
        if (null == groupElement) {
            return false;
        }
        CanvasGroupContent groupContent = (CanvasGroupContent) groupElement.getContentData();
        insertByZOrder(groupElement, true, false);
        //容器坐标系原点左上角坐标
        float[] leftTopPosition = groupElement.getEditView().getContentPadding();
        for (CanvasEditElementGroup.GroupMember member : groupElement.getGroupMemberList()) {
            member.element.setParentGroup(groupElement);
            member.element.getEditView().setHasGroup(true);
            member.element.getEditView().setGroupRotate(groupContent.rotate);
            removeElement(member.element, true, false);
            View contentView = member.element.getEditView().getContentView();
            if (contentView != null) {
                // Position is the member offset times the group scale plus the container padding:
                // offsetX 40, scaleX 1.5 and padding 10 give 70.
                contentView.setX(member.offsetX * groupElement.getContentData().transform.scaleX + leftTopPosition[0]);
                contentView.setY(member.offsetY * groupElement.getContentData().transform.scaleY + leftTopPosition[1]);
                contentView.setRotation(member.rotation);
                // Member opacity is multiplied by the group's, e.g. 0.8 × 0.5 = 0.4.
                contentView.setAlpha(member.opacity * groupElement.getOpacity());
            }
        }
        return true;
    }

    @Override
    public void onNoViewFocus() {
        if(editListener != null) {
            editListener.onElementSelected(0, null);
        }
    }

    public CanvasBgView getBackgroundView() {
        return editLayout == null ? null : editLayout.getBackgroundView();
    }

    /**
     * 设置背景纹理
     */
    public CanvasBackground setBackground(String mode, String uri, String fillColor, CanvasTransform transform, String maskURI, CanvasFrame frame, CanvasStroke stroke, CanvasShadow shadow, List<CanvasEffectLayer> effectLayers, boolean recordOperation) {
        // Applies a background to the view first and returns null, leaving the model untouched,
        // when editLayout rejects the texture. Then the transform (identity when null), frame
        // (none when null), mask (cleared when empty) and scaled effects are set, and the model
        // stores the unresolved uris and unscaled values. A ValueCommand with id 0 records clones
        // of the background before and after when it changed.
        if(canvasModel == null || canvasModel.data == null || editLayout == null) {
            return null;
        }

        String realUri = "";
        if (!TextUtils.isEmpty(uri)) {
            realUri = resolveImageUri(uri);
        }
        if(!editLayout.setBackgroundTexture(mode, realUri, fillColor, canvasModel.data.width, canvasModel.data.height)) {
            return null;
        }

        // 设置图片变换信息
        if (transform != null) {
            editLayout.setBackgroundTransform(transform.left, transform.top, transform.scaleX, transform.scaleY, transform.rotate);
        } else {
            editLayout.setBackgroundTransform(0, 0, 1, 1, 0);
        }

        // 设置边框
        if (frame != null) {
            String frameUri = "";
            if (!TextUtils.isEmpty(frame.uri)) {
                frameUri = resolveImageUri(frame.uri);
            }
            // The view gets the frame scale times contentScale; the model keeps the unscaled
            // value.
            editLayout.setBackgroundFrame(frame.mode, frameUri, frame.stretchArea, frame.displayArea, frame.scaleX * contentScale, frame.opacity);
        } else {
            editLayout.setBackgroundFrame(null, null, null, null, 0, 1);
        }
        String newMaskUri = "";
        if (!TextUtils.isEmpty(maskURI)) {
            newMaskUri = resolveImageUri(maskURI);
        }
        // 无论是否有maskUri都重新设置蒙板
        editLayout.setBackgroundMask(newMaskUri);

        //描边跟投影
        List<CanvasEffectLayer> fixLayers = scaleEffectLayers(stroke, shadow, effectLayers);
        editLayout.setEffectLayers(fixLayers);

        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
        }
        CanvasBackground bkOld = null;
        if(recordOperation) {
            bkOld = canvasModel.data.background.clone();
        }
        if (canvasModel.data.background.colour == null) {
            canvasModel.data.background.colour = new CanvasColour();
        }
        // The model colour becomes a single solid fill colour, replacing any gradient stored
        // before.
        canvasModel.data.background.colour.type = "solid";
        canvasModel.data.background.colour.colors = Arrays.asList(new String[]{fillColor});
        if (canvasModel.data.background.texture == null) {
            canvasModel.data.background.texture = new CanvasTexture();
        }
        canvasModel.data.background.texture.mode = mode;
        // The model keeps the uri as given, not the resolved path, so saved designs keep relative
        // references.
        canvasModel.data.background.texture.uri = uri;
        canvasModel.data.background.transform = transform;
        canvasModel.data.background.maskURI = maskURI;
        canvasModel.data.background.frame = frame;
        canvasModel.data.background.stroke = stroke;
        canvasModel.data.background.shadow = shadow;
        canvasModel.data.background.effectLayers = effectLayers;
        // bkOld is only set when recording, and the comparison and push run only then.
        if(recordOperation && !canvasModel.data.background.equals(bkOld)) {
            pushCommand(new ValueCommand<>(context, this, 0, bkOld, canvasModel.data.background.clone()));
        }
        return canvasModel.data.background;
    }

    @Override
    public void onTransformsChanged() {
        // Runs when a multi-view transform ends: each boxed element whose transform differs from
        // its snapshot gets a TransformCommand, and the commands are pushed as one batch. Nothing
        // is pushed when nothing moved; the snapshots are cleared after the loop.
        if(null == startTransforms || startTransforms.isEmpty()) {
            return;
        }
        if(null == elementList || elementList.isEmpty()) {
            return;
        }
        int transformLen = startTransforms.size();
        int index = 0;
        List<EditCommand> commands = new ArrayList<>();
        for(CanvasElement element : elementList) {
            if(!startTransforms.containsKey(element)) {
                continue;
            }
            CanvasTransform startTransform = startTransforms.get(element);
            if (!element.getContentData().transform.equals(startTransform)) {
                commands.add(new TransformCommand(context, element, startTransform, element.getContentData().transform.clone()));
            }
            index++;
            if(index == transformLen) {
                break;
            }
        }
        if(!commands.isEmpty()) {
            pushCommand(new BatchCommand(context, commands));
        }
        startTransforms.clear();
    }

    /**
     * Describes the background effects as a style: imageAdjustSize holds the canvas width and
     * height as the reference size, the first layer carries the background stroke and shadow, and
     * any extra layers follow. The stroke, shadow and layers are the model's own objects, not
     * copies. Null when there is no background.
     */
    public CanvasEffectStyle buildEffectStyle() {
        CanvasEffectStyle style = null;
        if(canvasModel != null && canvasModel.data != null && canvasModel.data.background != null) {
            style = new CanvasEffectStyle();
            style.imageAdjustSize = new ArrayList<>();
            style.imageAdjustSize.add(canvasModel.data.width * 1f);
            style.imageAdjustSize.add(canvasModel.data.height * 1f);
            style.effects = new ArrayList<>();
            CanvasEffectLayer layer = new CanvasEffectLayer();
            layer.stroke = canvasModel.data.background.stroke;
            layer.shadow = canvasModel.data.background.shadow;
            style.effects.add(layer);
            if(canvasModel.data.background.effectLayers != null && !canvasModel.data.background.effectLayers.isEmpty()) {
                style.effects.addAll(canvasModel.data.background.effectLayers);
            }
        }
        return style;
    }

    /**
     * Wrapper with an empty mask and no frame or effects, so it also clears those on the view and
     * in the model.
     */
    public CanvasBackground setBackgroundWithTransform(String mode, String uri, String fillColor, CanvasTransform transform, boolean recordOperation) {
        return setBackground(mode, uri, fillColor, transform, "", null, null, null, null, recordOperation);
    }

    @Override
    public void onGroupLongClick(FrameLayout groupLayout) {
        if(null == groupLayout) {
            return;
        }
        if(null == elementList || elementList.isEmpty()) {
            return;
        }
        CanvasEditElementGroup groupElement = findGroupByLayout(groupLayout);
        if(null == groupElement) {
            return;
        }
        editLayout.setSelectedEditView(groupElement.getEditView());

        if(editListener != null) {
            editListener.onElementSelected(10, groupElement);
        }
    }

    /**
     * JSON of buildEffectStyle, or an empty string without a background; setBackgroundEffects
     * records these strings as before and after values.
     */
    public String getEffectStyleJson() {
        CanvasEffectStyle style = buildEffectStyle();
        if(null == style) {
            return "";
        }
        return new Gson().toJson(style);
    }

    /**
     * Wrapper with no transform, an empty mask and no frame or effects, so those are cleared as
     * well.
     */
    public CanvasBackground setBackgroundColor(String mode, String uri, String fillColor, boolean recordOperation) {
        return setBackground(mode, uri, fillColor, null, "", null, null, null, null, recordOperation);
    }

    @Override
    public void onBoxSelect(float left, float top, float right, float bottom) {
        // Ends box selection: the box view is hidden and the box, in model units, is scaled to
        // view pixels (left 100 and right 300 at contentScale 0.5 give 50 and 150). Elements whose
        // content frame lies wholly inside are boxed; repeat-mode groups and empty frames are
        // skipped, and when nothing qualifies the current boxing is kept.
        hideBoxSelect();
        RectF rect = new RectF(left * contentScale, top * contentScale, right * contentScale, bottom * contentScale);
        if (rect.isEmpty()) {
            return;
        }
        if (null != elementList) {
            List<CanvasElement> boxedViews = new ArrayList<>();
            for (CanvasElement element : elementList) {
                if (10 == element.getElementType()) {
                    if (TextUtils.equals("repeat", ((CanvasGroupContent) element.getContentData()).mode)) {
                        continue;
                    }
                }
                RectF frame = element.getEditView().getContentViewFrame();
                if (frame.isEmpty()) {
                    continue;
                }
                if (rect.contains(frame)) {
                    boxedViews.add(element);
                }
            }
            if (!boxedViews.isEmpty()) {
                setBoxedElements(boxedViews);
            }
        }
    }

    public Bitmap captureBackground(boolean forbidHideBgTransparent) {
        // Like captureCanvas, but draws only the background view.
        if(editLayout == null || canvasModel == null || canvasModel.data == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap((int)(canvasModel.data.width * contentScale), (int)(canvasModel.data.height * contentScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if(editLayout.getBackgroundView() != null) {
            if (editLayout.getBackgroundView().isTransparentBackground() && !forbidHideBgTransparent) {
                editLayout.getBackgroundView().setTransparentVisibility(false);
            }
            editLayout.getBackgroundView().draw(canvas);
            if (editLayout.getBackgroundView().isTransparentBackground() && !forbidHideBgTransparent) {
                editLayout.getBackgroundView().setTransparentVisibility(true);
            }
        }
        return bitmap;
    }

    /**
     * 在后台线程保存背景图片，保存成功后设置为背景纹理
     */
    public boolean setBackgroundBitmap(String mode, Bitmap bitmap, boolean isPng, String fillColor, CanvasTransform transform, CanvasFrame frame, boolean recordOperation, CanvasEditFactory.CanvasResultCallback<CanvasBackground> callback) {
        // Saves the bitmap on a new thread and then, on the handler's thread, sets it as the
        // background texture with an empty mask and no effects; the callback gets the background,
        // or null when the write or setBackground failed. Returns true as soon as the work has
        // started.
        if(TextUtils.isEmpty(mode) || null == bitmap) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                String name = "images/" + UUID.randomUUID().toString() + (isPng ? ".png" : ".jpg");
                boolean ret = NativeImageUtils.writeBitmap(bitmap, designPath + name);
                handler.post(() -> {
                    CanvasBackground background = ret ? setBackground(mode, name, fillColor, transform, "", frame, null, null, null, recordOperation) : null;
                    if (callback != null) {
                        callback.onResult(background);
                    }
                });
            }
        }.start();
        return true;
    }

    public CanvasModel getCanvasModel() {
        return canvasModel;
    }

    /**
     * Applies a background effect style scaled to this canvas: scaleAdjust = scale × canvas width
     * ÷ the style's reference width, so a style made for 1000 wide on a 2000-wide canvas at scale
     * 1 turns a stroke width of 5 into 10. Only an enabled stroke and shadow are kept, and a null
     * style clears all effects.
     */
    public boolean applyEffectStyle(CanvasEffectStyle style, float scale, boolean recordOperation) {
        if(canvasModel == null || canvasModel.data == null || editLayout == null) {
            return false;
        }

        CanvasStroke newStroke = null;
        CanvasShadow newShadow = null;
        List<CanvasEffectLayer> newEffects = null;
        if(style != null) {
            List<Float> originSize = style.imageAdjustSize;
            float scaleAdjust = scale;
            if(originSize != null && originSize.size() >= 2) {
                scaleAdjust *= canvasModel.data.width / originSize.get(0);
            }
            //描边阴影部分
            CanvasEffectLayer layer = style.effects != null && !style.effects.isEmpty() ? style.effects.get(0) : null;
            if(layer != null && layer.stroke != null && layer.stroke.isEnable()) {
                newStroke = layer.stroke.clone();
                newStroke.width *= scaleAdjust;
            }
            if(layer != null && layer.shadow != null && layer.shadow.isEnable()) {
                newShadow = layer.shadow.clone();
                newShadow.dx *= scaleAdjust;
                newShadow.dy *= scaleAdjust;
            }

            if(style.effects != null && style.effects.size() > 1) {
                newEffects = new ArrayList<>();
                for (int i = 1; i < style.effects.size(); i++) {
                    CanvasEffectLayer newLayer = style.effects.get(i).clone();
                    newLayer.dx *= scaleAdjust;
                    newLayer.dy *= scaleAdjust;
                    if (newLayer.stroke != null && newLayer.stroke.isEnable()) {
                        newLayer.stroke.width *= scaleAdjust;
                    }
                    if (newLayer.shadow != null && newLayer.shadow.isEnable()) {
                        newLayer.shadow.dx *= scaleAdjust;
                        newLayer.shadow.dy *= scaleAdjust;
                    }
                    newEffects.add(newLayer);
                }
            }
        }
        return setBackgroundEffects(newStroke, newShadow, newEffects, recordOperation);
    }

    public Bitmap captureElements() {
        // Draws only the element container at view scale, without the background.
        if(editLayout == null || canvasModel == null || canvasModel.data == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap((int)(canvasModel.data.width * contentScale), (int)(canvasModel.data.height * contentScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if(editLayout.getViewContainer() != null) {
            editLayout.getViewContainer().draw(canvas);
        }
        return bitmap;
    }

    public boolean setBackgroundEffects(CanvasStroke stroke, CanvasShadow shadow, List<CanvasEffectLayer> effectLayers, boolean recordOperation) {
        // Shows the effects scaled to view pixels, then stores the unscaled stroke, shadow and
        // layers in the model. A rejected update returns false before the model is touched. When
        // recording, the style JSON before and after is compared and a ValueCommand with id 4 is
        // pushed if it changed.
        if (canvasModel == null || canvasModel.data == null || null == editLayout) {
            return false;
        }

        List<CanvasEffectLayer> newEffectLayers = scaleEffectLayers(stroke, shadow, effectLayers);
        if(!editLayout.setEffectLayers(newEffectLayers)) {
            return false;
        }

        String oldEffectName = "";
        if(recordOperation) {
            oldEffectName = getEffectStyleJson();
        }

        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
        }

        canvasModel.data.background.stroke = stroke;
        canvasModel.data.background.shadow = shadow;

        if(effectLayers != null) {
            if (canvasModel.data.background.effectLayers == null) {
                canvasModel.data.background.effectLayers = new ArrayList<>();
            }
            // A copy first, as setContentScale passes the model's own list.
            effectLayers = new ArrayList<>(effectLayers);
            canvasModel.data.background.effectLayers.clear();
            canvasModel.data.background.effectLayers.addAll(effectLayers);
        } else {
            // A null list removes all extra layers from the model.
            canvasModel.data.background.effectLayers = null;
        }

        if(recordOperation) {
            String newEffect = getEffectStyleJson();
            if(!TextUtils.equals(newEffect, oldEffectName)) {
                pushCommand(new ValueCommand<>(context, this, 4, oldEffectName, newEffect));
            }
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Refits contentScale when editLayout changes size, e.g. a 720 × 1280 layout for a 1080 ×
        // 1920 canvas gives 0.667. Other views, zero sizes and unchanged sizes are ignored.
        if (v != editLayout) {
            return;
        }
        int oldWidth = oldRight - oldLeft;
        int oldHeight = oldBottom - oldTop;
        int newWidth = right - left;
        int newHeight = bottom - top;
        if (null == canvasModel || canvasModel.data == null || newWidth == 0 || newHeight == 0) {
            return;
        }
        if (newWidth != oldWidth || newHeight != oldHeight) {
            float scaleX = newWidth * 1.0f / canvasModel.data.width;
            float scaleY = newHeight * 1.0f / canvasModel.data.height;
            setContentScale(scaleX < scaleY ? scaleX : scaleY);
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean applyEffectStyleJson(String jsonStyle, float scale, boolean recordOperation) {
        // Malformed JSON is logged and leaves the style null, which applyEffectStyle treats as no
        // effects and clears them.
        if(canvasModel == null || canvasModel.data == null || editLayout == null) {
            return false;
        }

        CanvasEffectStyle style = null;
        try{
            style = new Gson().fromJson(jsonStyle, CanvasEffectStyle.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applyEffectStyle(style, scale, recordOperation);
    }

    /**
     * Loads a new Typeface from the app's assets on each call; nothing is cached.
     */
    public Typeface getDefaultTypeface() {
        // The default font asset depends on DeviceUtils.isOverseas().
        if(DeviceUtils.isOverseas()) {
            return Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        } else {
            return Typeface.createFromAsset(context.getAssets(), "font/SourceHanSansSC-Regular.ttf");
        }
    }

    /**
     * Applies a style's frame to the background, multiplying its frame scale by canvas width ÷ the
     * style's reference width (2000 ÷ 1000 = 2). A null style or frame clears the frame through
     * setFrame with empty values.
     */
    public boolean setBackgroundFrame(CanvasEffectStyle style, boolean recordOperation) {
        if(canvasModel == null || canvasModel.data == null || editLayout == null) {
            return false;
        }

        if(null == style || null == style.frame) {
            return setFrame("", "", null, null, 0, 0, recordOperation);
        }

        List<Float> originSize = style.imageAdjustSize;
        float scaleAdjust = 1;
        if(originSize != null && originSize.size() >= 2) {
            scaleAdjust = canvasModel.data.width / originSize.get(0);
        }
        CanvasFrame frame = style.frame;
        return setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX * scaleAdjust, frame.opacity, recordOperation);
    }

    /**
     * 获取所有图片的本地路径
     */
    public List<String> getImagePaths() {
        // Null without a model; otherwise the absolute path of every image uri the model lists
        // under images, or an empty list.
        if(canvasModel == null) {
            return null;
        }
        List<String> imageUris = canvasModel.getImageList(new String[]{"images"});
        List<String> imagePaths = new ArrayList<>();
        if(imageUris == null || imageUris.isEmpty()) {
            return imagePaths;
        }

        for(int i = 0; i < imageUris.size(); i++) {
            imagePaths.add(designPath + imageUris.get(i));
        }
        return imagePaths;
    }

    /**
     * The view gets scaleX × contentScale, while the model stores the unscaled scaleX as both
     * scaleX and scaleY so setContentScale can re-apply it. A ValueCommand with id 2 records the
     * frame before and after when it changed.
     */
    public boolean setFrame(String mode, String uri, List<Float> stretchArea, List<Float> displayArea, float scaleX, float opacity, boolean recordOperation) {
        if (canvasModel == null || canvasModel.data == null || null == editLayout) {
            return false;
        }
        String frame = "";
        if (!TextUtils.isEmpty(uri)) {
            frame = resolveImageUri(uri);
        }
        if(!editLayout.setBackgroundFrame(mode, frame, stretchArea, displayArea, scaleX * contentScale, opacity)) {
            return false;
        }
        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
        }
        if (canvasModel.data.background.frame == null) {
            canvasModel.data.background.frame = new CanvasFrame();
        }
        CanvasFrame oldFrame = null;
        if(recordOperation) {
            oldFrame = canvasModel.data.background.frame.clone();
        }

        canvasModel.data.background.frame.mode = mode;
        canvasModel.data.background.frame.uri = uri;
        canvasModel.data.background.frame.stretchArea = stretchArea;
        canvasModel.data.background.frame.displayArea = displayArea;
        canvasModel.data.background.frame.scaleX = scaleX;
        canvasModel.data.background.frame.scaleY = scaleX;
        canvasModel.data.background.frame.opacity = opacity;
        if(recordOperation && !canvasModel.data.background.frame.equals(oldFrame)) {
            pushCommand(new ValueCommand<>(context, this, 2, oldFrame, canvasModel.data.background.frame.clone()));
        }
        return true;
    }

    public List<CanvasElement> getElementList() {
        // Returns the live list, not a copy; callers that change it bypass the view container
        // updates made by this class.
        return elementList;
    }

    public boolean setMaskBitmap(Bitmap bitmap, boolean recordOperation) {
        // Shows the new mask at once, then saves it as a PNG on a new thread. Only when the write
        // succeeds does the handler thread store the new relative uri and record a ValueCommand
        // with id 3, with "" as the old uri when there was none. Returns true once the work has
        // started.
        if (canvasModel == null || canvasModel.data == null || null == editLayout
                || editLayout.getBackgroundView() == null ||
                bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return false;
        }
        editLayout.getBackgroundView().setMaskBitmap(bitmap);
        new Thread() {
            @Override
            public void run() {
                String name = "images/" + UUID.randomUUID().toString() + ".png";
                boolean ret = NativeImageUtils.writeBitmap(bitmap, designPath + name);
                handler.post(() -> {
                    if (!ret) {
                        return;
                    }
                    if (canvasModel.data.background == null) {
                        canvasModel.data.background = new CanvasBackground();
                    }
                    String oldMaskUri = canvasModel.data.background.maskURI == null ? "" :
                            canvasModel.data.background.maskURI;
                    canvasModel.data.background.maskURI = name;
                    if (recordOperation &&
                            !TextUtils.equals(canvasModel.data.background.maskURI, oldMaskUri)) {
                        pushCommand(new ValueCommand<>(context, CanvasEditManager.this, 3,
                                oldMaskUri, canvasModel.data.background.maskURI));
                    }
                });
            }
        }.start();
        return true;
    }

    public void addCustomView(View view) {
        // Moves the view into the custom container, detaching it from any former parent first,
        // because Android refuses to add a view that still has a parent.
        if(null == view || null == editLayout || null == editLayout.getCustomContainerLayout()) {
            return;
        }
        if(view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        editLayout.getCustomContainerLayout().addView(view);
    }

    public CanvasEditLayout getEditLayout() {
        return editLayout;
    }

    public boolean setMaskURI(String embedUri, boolean recordOperation) {
        // Shows the resolved mask and stores the uri as given in the model; a ValueCommand with id
        // 3 records the change when asked.
        if (canvasModel == null || canvasModel.data == null || null == editLayout) {
            return false;
        }

        String maskURI = "";
        if (!TextUtils.isEmpty(embedUri)) {
            maskURI = resolveImageUri(embedUri);
        }
        if(!editLayout.setBackgroundMask(maskURI)) {
            return false;
        }
        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
        }
        String oldMaskUri = canvasModel.data.background.maskURI;
        canvasModel.data.background.maskURI = embedUri;
        if(recordOperation && !TextUtils.equals(embedUri, oldMaskUri)) {
            pushCommand(new ValueCommand<>(context, this, 3, oldMaskUri, canvasModel.data.background.maskURI));
        }
        return true;
    }

    /**
     * 按zorder插入视图
     */
    public boolean insertByZOrder(CanvasElement element, boolean updateModel, boolean recordOperation) {
        // Inserts before the first element with a strictly greater z-order, so an equal z-order
        // goes after existing ones: z-orders [0, 2, 5] and a new 2 give index 2. With no greater
        // z-order the element goes on top.
        int index = -1;
        for(int i = 0; i < elementList.size(); i++) {
            if(element.getZOrder() < elementList.get(i).getZOrder()) {
                index = i;
                break;
            }
        }
        int insertTo = -1 == index ? elementList.size() : index;
        return insertElement(element, insertTo, updateModel, recordOperation);
    }

    public CanvasEffectStyle getEffectStyle(CanvasElement element) {
        // Only photo (1) and text (3) contents have an effect style; other types give null.
        if(null == element) {
            return null;
        }
        CanvasEffectStyle style = null;
        int elementType = element.getElementType();
        if(1 == elementType) {
            style = ((CanvasPhotoContent)element.getContentData()).getEffectStyle();
        } else if(3 == elementType) {
            style = ((CanvasTextContent)element.getContentData()).getEffectStyle();
        }
        return style;
    }

    /**
     * 取消选中状态并通知背景被选中
     */
    public void selectBackground() {
        // Clears selection and boxing, shows the container's full frame and hands the model's
        // background to the listener when one exists.
        if (editLayout != null) {
            editLayout.setSelectedEditView(null);
            editLayout.setBoxedEditViewList(null);
            if (editLayout.getViewContainer() != null) {
                editLayout.getViewContainer().setFullFrameVisible(true);
            }
        }
        if (editListener != null && canvasModel != null && canvasModel.data != null && canvasModel.data.background != null) {
            editListener.onBackgroundSelected(canvasModel.data.background);
        }
    }

    public CanvasEditElementGroup addGroup(String elementsJson, String customData, String groupMode, float scale, float spacing, float crisscross, boolean memberSelectivity) {
        // Parses a JSON list of contents with CanvasContent.Deserialiser registered and builds a
        // group from it. groupMode must be "normal" or "repeat", and spacing and crisscross must
        // be non-negative; createGroup checks these again.
        if(null == canvasModel || null == canvasModel.data) {
            return null;
        }
        if(TextUtils.isEmpty(elementsJson)) {
            return null;
        }
        if(!TextUtils.equals("normal", groupMode) &&
                !TextUtils.equals("repeat", groupMode)) {
            return null;
        }
        if(spacing < 0 || crisscross < 0) {
            return null;
        }
        //解析
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser());
        Gson gson = gsonBuilder.create();
        List<CanvasContent> contents = null;
        if(gson != null) {
            contents = gson.fromJson(elementsJson, new TypeToken<List<CanvasContent>>(){}.getType());
        }
        return createGroup(contents, customData, groupMode, scale, spacing, crisscross, memberSelectivity);
    }

    public List<CanvasEffectColor> getEffectStyleColors(CanvasElement element) {
        // Null unless the element has a style with effects or a background.
        List<CanvasEffectColor> effectColors = null;
        CanvasEffectStyle effectStyle = getEffectStyle(element);
        if(effectStyle != null && (effectStyle.effects != null || effectStyle.background != null)) {
            effectColors = effectStyle.getEffectStyleColors();
        }
        return effectColors;
    }

    public boolean setBackgroundTransform(float left, float top, float scaleX, float scaleY, float rotate, boolean recordOperation) {
        // Applies the background image transform to the view and stores it in the model; a
        // ValueCommand with id 1 records it when it changed.
        if (canvasModel == null || canvasModel.data == null || editLayout == null) {
            return false;
        }
        if(!editLayout.setBackgroundTransform(left, top, scaleX, scaleY, rotate)) {
            return false;
        }
        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
        }
        if (canvasModel.data.background.transform == null) {
            canvasModel.data.background.transform = new CanvasTransform();
        }
        CanvasTransform tOld = null;
        if(recordOperation) {
            tOld = canvasModel.data.background.transform.clone();
        }
        canvasModel.data.background.transform.left = left;
        canvasModel.data.background.transform.top = top;
        canvasModel.data.background.transform.scaleX = scaleX;
        canvasModel.data.background.transform.scaleY = scaleY;
        canvasModel.data.background.transform.rotate = rotate;
        if(recordOperation && !canvasModel.data.background.transform.equals(tOld)) {
            pushCommand(new ValueCommand<>(context, this, 1, tOld, canvasModel.data.background.transform.clone()));
        }
        return true;
    }

    public CanvasEditElementGroup createGroup(List<CanvasContent> contents, String customData, String groupMode, float scale, float spacing, float crisscross, boolean memberSelectivity) {
        // Wraps the contents in a new group, gives them consecutive z-orders above the current top
        // (top 4 and three contents give 5, 6 and 7; all get 0 on an empty canvas), adds the group
        // with a record and selects it. Repeat parameters are set only in "repeat" mode.
        if(null == canvasModel || null == canvasModel.data || null == editLayout ||
                null == contents || contents.isEmpty()) {
            return null;
        }

        if(!TextUtils.equals("normal", groupMode) &&
                !TextUtils.equals("repeat", groupMode)) {
            return null;
        }
        if(spacing < 0 || crisscross < 0) {
            return null;
        }

        CanvasGroupContent groupContent = new CanvasGroupContent();
        groupContent.customData = customData;
        groupContent.mode = groupMode;
        if(TextUtils.equals("repeat", groupMode)) {
            CanvasGroupContent.CanvasRepeatParam repeatParam = new CanvasGroupContent.CanvasRepeatParam();
            groupContent.repeatParam = repeatParam;
            repeatParam.scale = scale;
            repeatParam.spacing = spacing;
            repeatParam.crisscross = crisscross;
        }
        groupContent.memberSelectivity = memberSelectivity;
        for(int i = 0; i < contents.size(); i++) {
            CanvasContent c = contents.get(i);
            if (elementList.isEmpty()) {
                c.zorder = 0;
            } else {
                c.zorder = elementList.get(elementList.size() - 1).getZOrder() + i + 1;
            }
            groupContent.members.add(c);
        }
        CanvasEditElementGroup groupElem = (CanvasEditElementGroup) CanvasElement.constructEditElement(context, this, groupContent);
        if(!addElementWithRecord(groupElem)) {
            return null;
        }
        editLayout.setSelectedEditView(groupElem.getEditView());
        return groupElem;
    }

    public String getEffectStyleString(CanvasElement element) {
        CanvasEffectStyle style = getEffectStyle(element);
        if(style == null) {
            return "";
        }
        return style.toJsonString();
    }

    public CanvasEditElementGroup addImageGroup(String imagePath, String groupName, String customData, String groupMode, float scale, float spacing, float crisscross, boolean memberSelectivity) {
        // Builds a one-photo group from an image file: the file is copied into the images folder,
        // its size is read and swapped for a 90 or 270 degree EXIF rotation, and the content is
        // named groupName. The z-order set here is replaced by createGroup.
        if(null == canvasModel || null == canvasModel.data || TextUtils.isEmpty(imagePath) || !FileUtils.exists(imagePath)) {
            return null;
        }
        if(!TextUtils.equals("normal", groupMode) &&
                !TextUtils.equals("repeat", groupMode)) {
            return null;
        }
        if(spacing < 0 || crisscross < 0) {
            return null;
        }

        String ext = FileExtUtils.getExtension(imagePath);
        boolean isPng = TextUtils.equals(ext, "png");
        String photoName = "images/" + UUID.randomUUID().toString() + (isPng ? ".png" : ".jpg");
        String destPath = designPath + photoName;
        if(!FileUtils.copyFile(imagePath, destPath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(destPath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        int rotate = BitmapUtils.getExifRotation(imagePath);
        if(90 == rotate || 270 == rotate) {
            int temp = imageHeight;
            imageHeight = imageWidth;
            imageWidth = temp;
        }
        List<CanvasContent> contents = new ArrayList<>();
        CanvasContent content = new CanvasPhotoContent(photoName, imageWidth, imageHeight);
        content.name = groupName;
        if (elementList.isEmpty()) {
            content.zorder = 0;
        } else {
            content.zorder = elementList.get(elementList.size() - 1).getZOrder() + 1;
        }
        contents.add(content);
        return createGroup(contents, customData, groupMode, scale, spacing, crisscross, memberSelectivity);
    }

    /**
     * Applies a style to a photo or text element; other types return false. Text gets the
     * background and photos the frame, each empty when null. The first effect layer supplies fill,
     * stroke, shadow, texture and, for photos, the mask uri, each empty when missing; later layers
     * become the effect layers, which are cleared when there are none.
     */
    public boolean applyElementStyle(CanvasElement canvasElement, CanvasBackground background, CanvasFrame frame, List<CanvasEffectLayer> effectLayers) {
        if(null == canvasElement) {
            return false;
        }

        int elementType = canvasElement.getElementType();
        if(1 != elementType && 3 != elementType) {
            return false;
        }

        if(3 == elementType) {
            if(null == background) {
                background = new CanvasBackground();
            }
            ((CanvasEditTextElement)canvasElement).setBackground(background, false);
        }

        if(1 == elementType) {
            if(null == frame) {
                frame = new CanvasFrame();
            }
            ((CanvasBitmapElement)canvasElement).setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.scaleY, frame.opacity, false);
        }

        CanvasEffectLayer colourLayer = null;
        List<CanvasEffectLayer> layers = null;
        if(effectLayers != null && !effectLayers.isEmpty()) {
            colourLayer = effectLayers.get(0);
            // subList is a view of the caller's list, not a copy.
            layers = effectLayers.subList(1, effectLayers.size());
        }

        if(null == colourLayer) {
            colourLayer = new CanvasEffectLayer();
        }
        CanvasColour colour = colourLayer.colour != null ? colourLayer.colour : new CanvasColour();
        CanvasStroke stroke = colourLayer.stroke != null ? colourLayer.stroke : new CanvasStroke();
        CanvasShadow shadow = colourLayer.shadow != null ? colourLayer.shadow : new CanvasShadow();
        CanvasTexture texture = colourLayer.texture != null ? colourLayer.texture : new CanvasTexture();
        if(1 == elementType) {
            ((CanvasBitmapElement)canvasElement).setFill(colour.type, colour.colors, colour.positions, colour.direction, false);
            ((CanvasBitmapElement)canvasElement).setStroke(stroke.type, stroke.width, stroke.color, false);
            ((CanvasBitmapElement)canvasElement).setShadow(shadow.dx, shadow.dy, shadow.blur, shadow.color, false);
            ((CanvasBitmapElement)canvasElement).setTexture(texture.mode, texture.uri, false);
            ((CanvasBitmapElement)canvasElement).setMaskUri(colourLayer.maskURI, false);
        } else if(3 == elementType) {
            ((CanvasEditTextElement)canvasElement).setFill(colour.type, colour.colors, colour.positions, colour.direction, false);
            ((CanvasEditTextElement)canvasElement).setStroke(stroke.type, stroke.width, stroke.color, false);
            ((CanvasEditTextElement)canvasElement).setShadow(shadow.dx, shadow.dy, shadow.blur, shadow.color, false);
            ((CanvasEditTextElement)canvasElement).setTexture(texture.mode, texture.uri, false);
        }

        if(1 == elementType) {
            ((CanvasBitmapElement)canvasElement).setEffectLayers(layers);
        } else if(3 == elementType) {
            ((CanvasEditTextElement)canvasElement).setEffectLayers(layers);
        }
        return true;
    }

    public String getImageUrlPrefix() {
        return imageUrlPrefix;
    }

    /**
     * Scales a style to the element before applying it. The base scale compares the element with
     * the style's reference: text size ÷ textAdjustSize (60 ÷ 30 = 2), or displayed photo width ÷
     * reference width (400 × 1.5 ÷ 300 = 2). Offsets, stroke widths, frame scales and text
     * background expansion are multiplied by scale × base, and shadow blur is scaled for text
     * only.
     */
    public boolean applyStyleToElement(CanvasElement canvasElement, CanvasEffectStyle style, float scale) {
        if(null == canvasElement || null == style) {
            return false;
        }

        int elementType = canvasElement.getElementType();
        if(1 != elementType && 3 != elementType) {
            return false;
        }
        float baseScale = 1;
        // A textAdjustSize of 0 leaves the base scale at 1, so there is no division by zero.
        if(3 == elementType && style.textAdjustSize != 0) {
            float currentSize = ((CanvasTextContent)canvasElement.getContentData()).textSize;
            baseScale = currentSize / style.textAdjustSize;
        } else if(1 == elementType) {
            List<Float> originSize = style.imageAdjustSize;
            if(originSize != null && originSize.size() >= 2) {
                float currentSize = canvasElement.getContentData().transform.width * canvasElement.getContentData().transform.scaleX;
                baseScale = currentSize / originSize.get(0);
            }
        }
        scale *= baseScale;
        CanvasBackground background = null;
        CanvasFrame frame = null;
        if(3 == elementType) {
            background = style.background != null ? style.background.clone() : new CanvasBackground();
            if(background.expandSize != null) {//背景缩放
                for(int i = 0; i < background.expandSize.size(); i++) {
                    float value = background.expandSize.get(i);
                    background.expandSize.set(i, value * scale);
                }
            }
        } else if(1 == elementType) {
            frame = style.frame != null ? style.frame.clone() : new CanvasFrame();
            frame.scaleX *= scale;
            frame.scaleY *= scale;
        }

        List<CanvasEffectLayer> effectLayers = null;
        if(style.effects != null && !style.effects.isEmpty()) {
            effectLayers = new ArrayList<>();
            for(CanvasEffectLayer layer : style.effects) {
                CanvasEffectLayer eLayer = layer.clone();
                eLayer.dx *= scale;
                eLayer.dy *= scale;
                if(eLayer.stroke != null && eLayer.stroke.isEnable()) {
                    eLayer.stroke.width *= scale;
                }
                if(eLayer.shadow != null && eLayer.shadow.isEnable()) {
                    eLayer.shadow.dx *= scale;
                    eLayer.shadow.dy *= scale;
                    if(3 == elementType) {
                        eLayer.shadow.blur *= scale;
                    }
                }
                effectLayers.add(eLayer);
            }
        }
        return applyElementStyle(canvasElement, background, frame, effectLayers);
    }

    /**
     * 添加元素并记录操作
     */
    public boolean addElementWithRecord(CanvasElement element) {
        // Adds at the top, updating the model and recording the add.
        return addElement(element, true, true);
    }

    public CanvasMarkDrawView getMarkDrawView() {
        return editLayout == null ? null : editLayout.getMarkDrawView();
    }

    public boolean applyStyleJsonToElement(CanvasElement canvasElement, String styleJson, float scale) {
        // Parses the JSON style; malformed JSON leaves it null, and applyStyleToElement then
        // returns false.
        if(null == canvasElement || TextUtils.isEmpty(styleJson)) {
            return false;
        }

        int elementType = canvasElement.getElementType();
        if(1 != elementType && 3 != elementType) {
            return false;
        }

        CanvasEffectStyle style = null;
        try{
            style = new Gson().fromJson(styleJson, CanvasEffectStyle.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applyStyleToElement(canvasElement, style, scale);
    }

    /**
     * Nothing is done while a transform is in progress; the change is recorded once in
     * onTransformsChanged.
     */
    @Override
    public void onTransformsChanging() {
    }

    /**
     * Receives the download result from loadTypefaceForText without acting on it; downloadTypeface
     * refreshes the matching text elements before calling it.
     */
    static class TypefaceCallback implements CanvasEditFactory.CanvasResultCallback<Boolean> {
        private final CanvasEditManager manager;
        private final CanvasTextContent content;

        public TypefaceCallback(CanvasEditManager manager, CanvasTextContent content) {
            this.manager = manager;
            this.content = content;
        }

        @Override
        public void onResult(Boolean success) {
        }
    }
}
