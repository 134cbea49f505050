/*
 * Binds one photo element's CanvasPhotoContent to its ImageContentView. updateContentView sizes
 * the view from the content transform and places the image. It then loads the image and mask
 * asynchronously through the edit manager and applies fill, stroke, shadow, frame and effect
 * layers; each load callback drops its result if the URI or frame changed in the meantime. Setters
 * change the model first, optionally record the old and new values with the manager, then refresh
 * the view, and applyProperty replays recorded values without recording again. Crop callbacks turn
 * the crop view's pixel geometry back into the model's transform and imageTransform.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CropContent;
import com.elrebex.base.edit.view.ImageContentView;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A photo element, drawn by an ImageContentView: the image covers the element box, moved and
 * zoomed by imageTransform, cut by the mask, with fill, outline (stroke), shadow, frame and extra
 * effect layers. Sizes in the model are logical pixels and are scaled to view pixels here.
 */
public class CanvasBitmapElement extends CanvasElement {
    /**
     * Unfiltered copy of the last loaded image, kept so that a filter change is re-run from it and
     * filters never stack.
     */
    private Bitmap mSourceBitmap = null;
    /**
     * Last loaded mask; applyEffects also hands it to every effect layer it builds.
     */
    private Bitmap mMaskBitmap = null;
    private boolean mEditable = false;

    public CanvasBitmapElement(Context context, CanvasEditManager manager) {
        super(context, manager);
    }

    @Override
    public int getElementType() {
        return 1;
    }

    /**
     * Casts the shared content model, so the element must be bound to a CanvasPhotoContent.
     */
    private CanvasPhotoContent photo() {
        return (CanvasPhotoContent) mContentData;
    }

    private ImageContentView imageView() {
        // Null until the edit view exists, which is why callers check it before touching the view.
        return mEditView == null ? null : (ImageContentView) mEditView.getContentView();
    }

    @Override
    protected View createContentView() {
        return new ImageContentView(mContext);
    }

    @Override
    protected void updateContentView() {
        ImageContentView view = imageView();
        CanvasPhotoContent content = photo();
        // Nothing is drawn until both the view and the model are attached.
        if (view == null || content == null) {
            return;
        }
        float cs = contentScale();
        CanvasTransform t = content.transform;
        // View size is the logical box times the element scale times contentScale; e.g. width 200,
        // scaleX 1.5 and contentScale 2 give 600 view pixels.
        view.setSize(t.width * t.scaleX * cs, t.height * t.scaleY * cs);
        applyImageTransform(view);
        // Placement goes first, then the loads, then the effects; effects that need the mask run
        // again from the mask callback once it arrives.
        loadImages();
        applyEffects(view);
    }

    private void applyImageTransform(ImageContentView view) {
        CanvasTransform it = photo().imageTransform;
        // A missing imageTransform is created and stored in the model, so later code such as
        // onCropChanged finds one.
        if (it == null) {
            it = new CanvasTransform();
            photo().imageTransform = it;
        }
        view.setOffset(it.left, it.top);
        // A zoom of 0 or less is shown as 1, the plain cover fit.
        view.setContentScale(it.scaleX <= 0 ? 1 : it.scaleX);
        view.setContentRotate(it.rotate);
        if (mEditView != null) {
            // The edit view's crop state gets the same offset and zoom, keeping it in step with
            // the content view.
            mEditView.setImageCrop(it.left, it.top, it.scaleX <= 0 ? 1 : it.scaleX);
        }
    }

    private void loadImages() {
        final CanvasPhotoContent content = photo();
        final String uri = content.imageURI;
        // The load is asynchronous; the URI captured here is compared with the model's URI when
        // the bitmap arrives.
        mEditManager.loadBitmap(uri, bitmap -> {
            // Drops a stale result: the image was replaced while loading, or the view is gone.
            if (!TextUtils.equals(uri, photo().imageURI) || imageView() == null) {
                return;
            }
            mSourceBitmap = bitmap;
            // The content view shows the filtered copy, while the edit view gets the unfiltered
            // bitmap.
            imageView().setContentBitmap(filtered(bitmap, photo().imageFilterType));
            if (mEditView != null) {
                mEditView.setImageBitmap(bitmap);
            }
        });
        final String maskUri = content.imageMaskURI;
        // With no mask, both the field and the view are cleared at once and nothing is loaded.
        if (TextUtils.isEmpty(maskUri)) {
            mMaskBitmap = null;
            imageView().setMaskBitmap(null);
        } else {
            mEditManager.loadBitmap(maskUri, bitmap -> {
                if (!TextUtils.equals(maskUri, photo().imageMaskURI) || imageView() == null) {
                    return;
                }
                mMaskBitmap = bitmap;
                imageView().setMaskBitmap(bitmap);
                // Effect layers copy mMaskBitmap when they are built, so they are rebuilt once the
                // mask arrives.
                if (photo().imageEffectLayers != null) {
                    applyEffects(imageView());
                }
            });
        }
    }

    /**
     * Parses each colour string; a null list gives null and an empty list an empty array.
     */
    private static int[] toColors(List<String> colors) {
        if (colors == null) {
            return null;
        }
        int[] result = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            result[i] = ColorUtils.parseColor(colors.get(i));
        }
        return result;
    }

    /**
     * Unboxes the stop positions; a null list stays null.
     */
    private static float[] toPositions(List<Float> positions) {
        if (positions == null) {
            return null;
        }
        float[] result = new float[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            result[i] = positions.get(i);
        }
        return result;
    }

    /**
     * Returns -1 for no fill (no colour or an empty colour list), 1 for "gradient" and 0 for any
     * other type.
     */
    private static int fillTypeOf(CanvasColour colour) {
        if (colour == null || colour.colors == null || colour.colors.isEmpty()) {
            return -1;
        }
        return "gradient".equals(colour.type) ? 1 : 0;
    }

    private void applyEffects(ImageContentView view) {
        CanvasPhotoContent content = photo();
        float cs = contentScale();
        CanvasColour colour = content.imageColour;
        // Every effect is set on each call, enabled or not, so an effect removed from the model is
        // also reset in the view.
        view.setFill(fillTypeOf(colour), colour == null ? null : toColors(colour.colors),
                colour == null ? null : toPositions(colour.positions), colour == null ? 0 : colour.direction);
        CanvasStroke stroke = content.imageStroke;
        if (stroke != null && stroke.isEnable()) {
            // The stroke is passed to setBlur: type 0 for "inner", 1 for any other type, with its
            // width scaled to view pixels.
            view.setBlur("inner".equals(stroke.type) ? 0 : 1, stroke.width * cs, ColorUtils.parseColor(stroke.color));
        } else {
            // A disabled stroke is sent as all zeros.
            view.setBlur(0, 0, 0);
        }
        CanvasShadow shadow = content.imageShadow;
        if (shadow != null && shadow.isEnable()) {
            view.setShadow(shadow.dx * cs, shadow.dy * cs, shadow.blur * cs, ColorUtils.parseColor(shadow.color));
        } else {
            // A disabled shadow is sent with blur -1.
            view.setShadow(0, 0, -1, 0);
        }
        CanvasFrame frame = content.imageFrame;
        if (frame != null && !TextUtils.isEmpty(frame.uri)) {
            // The frame bitmap loads asynchronously; the callback checks that the model still
            // holds this same frame object, because every setFrame call stores a new one.
            mEditManager.loadBitmap(frame.uri, bitmap -> {
                if (imageView() == null || photo().imageFrame != frame) {
                    return;
                }
                // The URI's hash goes in as the first argument and the frame's scaleX, in view
                // pixels, as its scale; scaleY is not passed.
                imageView().setFrame(frame.uri.hashCode(), bitmap, toRect(frame.stretchArea), toRect(frame.displayArea), frame.scaleX * contentScale(), frame.opacity);
            });
        } else {
            // With no frame, the view's frame is reset with a null bitmap and opacity 1.
            view.setFrame(0, null, null, null, 0, 1);
        }
        // A fresh layer list is built on every call, so layers removed from the model also leave
        // the view.
        List<ImageContentView.ImageLayer> layers = new ArrayList<>();
        if (content.imageEffectLayers != null) {
            for (CanvasEffectLayer layer : content.imageEffectLayers) {
                ImageContentView.ImageLayer item = new ImageContentView.ImageLayer();
                item.offsetX = layer.dx * cs;
                item.offsetY = layer.dy * cs;
                item.fillType = fillTypeOf(layer.colour);
                item.fillColors = layer.colour == null ? null : toColors(layer.colour.colors);
                item.fillPositions = layer.colour == null ? null : toPositions(layer.colour.positions);
                item.fillAngle = layer.colour == null ? 0 : layer.colour.direction;
                // A disabled stroke or shadow leaves that item's fields at their defaults.
                if (layer.stroke != null && layer.stroke.isEnable()) {
                    item.blurType = "inner".equals(layer.stroke.type) ? 0 : 1;
                    item.blurRadius = layer.stroke.width * cs;
                    item.blurColor = ColorUtils.parseColor(layer.stroke.color);
                }
                if (layer.shadow != null && layer.shadow.isEnable()) {
                    item.shadowDx = layer.shadow.dx * cs;
                    item.shadowDy = layer.shadow.dy * cs;
                    item.shadowRadius = layer.shadow.blur * cs;
                    item.shadowColor = ColorUtils.parseColor(layer.shadow.color);
                }
                // Each layer gets the current mask, which is still null if the mask load has not
                // yet returned.
                item.maskBitmap = mMaskBitmap;
                layers.add(item);
            }
        }
        view.setImageEffectLayers(layers);
    }

    /**
     * Reads four values as left, top, right and bottom and rounds them, so [10.4, 0, 99.6, 50]
     * gives Rect(10, 0, 100, 50); a shorter list means no area.
     */
    private static Rect toRect(List<Float> area) {
        if (area == null || area.size() < 4) {
            return null;
        }
        return new Rect(Math.round(area.get(0)), Math.round(area.get(1)), Math.round(area.get(2)), Math.round(area.get(3)));
    }

    /**
     * The filter list's colour filters, types 1 to 9, each as saturation, contrast (about mid
     * grey), brightness offset and red, green, blue gains; 0 or -1 is none.
     */
    private static final float[][] FILTERS = {
            {1.5f, 1.3f, 0, 1.05f, 1.05f, 0.85f},  // 1 LOMO: vivid, hard, cross-processed yellow
            {1.05f, 0.9f, 18, 1.06f, 1f, 0.98f},   // 2 美肤: soft, light and rosy
            {0.85f, 0.95f, 30, 1f, 1.02f, 1.05f},  // 3 美白: light and cool
            {1.3f, 0.6f, 90, 1f, 1f, 1f},          // 4 彩铅: pale strong colours on white
            {0.3f, 0.85f, 10, 1.12f, 0.98f, 0.78f}, // 5 复古: faded sepia
            {0.7f, 0.85f, 25, 0.95f, 1.03f, 1.08f}, // 6 日系小清新: light, muted and cyan
            {0, 1.4f, 30, 1f, 1f, 1f},             // 7 素描: grey pencil on light paper
            {0.9f, 0.9f, 25, 1.12f, 0.9f, 1.08f},  // 8 粉粉女生: pink
            {1.25f, 0.7f, 50, 0.97f, 1f, 1.05f},   // 9 水彩: soft washed colours
    };

    /**
     * A null bitmap or a type outside 1..9 returns the input bitmap itself, not a copy.
     */
    private static Bitmap filtered(Bitmap bitmap, int filterType) {
        if (bitmap == null || filterType <= 0 || filterType > FILTERS.length) {
            return bitmap;
        }
        float[] f = FILTERS[filterType - 1];
        // The offset is 128·(1−contrast) plus brightness; e.g. type 4 gives 128·0.4 + 90 = 141.2,
        // so with gains of 1 a mid grey of 128 maps to 128·0.6 + 141.2 = 218.
        float offset = 128 * (1 - f[1]) + f[2];
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(f[0]);
        // postConcat applies the saturation first, then contrast times gain per channel, then the
        // offset.
        matrix.postConcat(new ColorMatrix(new float[]{f[1] * f[3], 0, 0, 0, offset, 0, f[1] * f[4], 0, 0, offset,
                0, 0, f[1] * f[5], 0, offset, 0, 0, 0, 1, 0}));
        // Any type in range always yields a new ARGB_8888 bitmap of the same size, drawn through
        // the colour filter.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    // ---------------- state for capture ----------------

    /**
     * While editable (set around a capture) the image is resampled with area interpolation.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        ImageContentView view = imageView();
        if (view != null) {
            view.setIsAreaInterpolation(editable);
        }
    }

    /**
     * The largest working bitmap size for the image's effects; captures raise it for quality.
     */
    public void setAlpha(int maxSize) {
        ImageContentView view = imageView();
        if (view != null) {
            // Sets the view's current size again after the limit changes, so the size update runs
            // with the new maximum.
            view.setTransformBitmapMaxSize(maxSize);
            view.setSize(view.getContentWidth(), view.getContentHeight());
        }
    }

    public Bitmap getMatteBitmap() {
        return mMaskBitmap;
    }

    /**
     * The image as shown in the box (moved, zoomed, masked), without effects.
     */
    public Bitmap getResultBitmap() {
        ImageContentView view = imageView();
        return view == null ? null : view.getContentTransformBitmap();
    }

    // ---------------- setters ----------------

    public void setImageUri(String uri, boolean recordOperation) {
        // The old URI is read before it is overwritten, so the record holds both values.
        String old = photo().imageURI;
        photo().imageURI = uri;
        if (recordOperation) {
            appendModifyRecord(PROPERTY_IMAGE_URI, old, uri);
        }
        // The view is re-rendered only when the edit view exists; otherwise only the model
        // changes.
        if (mEditView != null) {
            renderEditView();
        }
    }

    /**
     * A photo from the device: the element takes a copy of it in the design's images folder.
     */
    public void setImagePath(String path) {
        // Copies the file to images/<random UUID>, with .png for png sources and .jpg for all
        // others. The relative name is stored; if the copy fails, the device path itself becomes
        // the URI.
        String name = "images/" + UUID.randomUUID().toString() + (TextUtils.equals(FileExtUtils.getExtension(path), "png") ? ".png" : ".jpg");
        setImageUri(FileUtils.copyFile(path, mEditManager.getDesignPath() + name) ? name : path, true);
    }

    public void replaceImage(String uri, boolean recordOperation) {
        // The old placement is cloned before setImageCrop overwrites the same object, so the
        // record keeps the earlier values.
        CanvasTransform old = photo().imageTransform == null ? new CanvasTransform() : photo().imageTransform.clone();
        setImageUri(uri, recordOperation);
        // A new image starts uncropped: no offset, no turn, zoom 1.
        setImageCrop(0, 0, 0, 1);
        if (recordOperation) {
            // When recording, the URI and the transform are stored as two separate changes.
            appendModifyRecord(PROPERTY_IMAGE_TRANSFORM, old, photo().imageTransform.clone());
        }
    }

    /**
     * Replaces the photo's mask by a new bitmap, saved under the design's images folder.
     */
    public boolean replaceImage(Bitmap mask, boolean recordOperation) {
        // Returns false without touching the model for a null mask or a failed write; on success,
        // the written file name becomes the mask URI.
        if (mask == null) {
            return false;
        }
        String name = "images/" + UUID.randomUUID().toString() + ".png";
        if (!NativeImageUtils.writeBitmap(mask, mEditManager.getDesignPath() + name)) {
            return false;
        }
        setMaskUri(name, recordOperation);
        return true;
    }

    /**
     * Places the image inside the box: offset in image pixels, rotation, extra zoom.
     */
    public void setImageCrop(float offsetX, float offsetY, float rotate, float scale) {
        CanvasTransform it = photo().imageTransform;
        if (it == null) {
            it = new CanvasTransform();
            photo().imageTransform = it;
        }
        it.left = offsetX;
        it.top = offsetY;
        it.rotate = rotate;
        // A single zoom value sets both scaleX and scaleY.
        it.scaleX = scale;
        it.scaleY = scale;
        // The model is updated even without a view; the view follows only if one exists.
        if (imageView() != null) {
            applyImageTransform(imageView());
        }
    }

    public void setFilterType(int filterType) {
        // Not recorded. The filter is re-run from the unfiltered source, so a new filter replaces
        // the old one. Before the first image load only the model changes, and loadImages applies
        // the filter later.
        photo().imageFilterType = filterType;
        if (imageView() != null && mSourceBitmap != null) {
            imageView().setContentBitmap(filtered(mSourceBitmap, filterType));
        }
    }

    public void setFill(String type, List<String> colors, List<Float> positions, float direction, boolean recordOperation) {
        // The style string is captured before the change, and effectsChanged captures it after, so
        // one record covers both.
        String old = mEditManager.getEffectStyleString(this);
        // A null or empty colour list removes the fill; the lists are copied, so later edits to
        // the caller's lists do not reach the model.
        photo().imageColour = colors == null || colors.isEmpty() ? null : new CanvasColour(type, new ArrayList<>(colors),
                positions == null ? null : new ArrayList<>(positions), direction);
        effectsChanged(old, recordOperation);
    }

    public void setStroke(String type, float width, String color, boolean recordOperation) {
        String old = mEditManager.getEffectStyleString(this);
        // A stroke needs a positive width and a colour, otherwise it is removed.
        photo().imageStroke = width > 0 && !TextUtils.isEmpty(color) ? new CanvasStroke(type, width, color) : null;
        effectsChanged(old, recordOperation);
    }

    public void setShadow(float dx, float dy, float blur, String color, boolean recordOperation) {
        String old = mEditManager.getEffectStyleString(this);
        CanvasShadow shadow = new CanvasShadow(dx, dy, blur, color);
        // A shadow that isEnable rejects is stored as null.
        photo().imageShadow = shadow.isEnable() ? shadow : null;
        effectsChanged(old, recordOperation);
    }

    public void setTexture(String mode, String uri, boolean recordOperation) {
        String old = mEditManager.getEffectStyleString(this);
        // An empty URI removes the texture.
        photo().imageTexture = TextUtils.isEmpty(uri) ? null : new CanvasTexture(mode, uri);
        effectsChanged(old, recordOperation);
    }

    public void setMaskUri(String maskUri, boolean recordOperation) {
        String old = photo().imageMaskURI;
        // An empty mask URI is stored as null, and the record writes "" for null on either side.
        photo().imageMaskURI = TextUtils.isEmpty(maskUri) ? null : maskUri;
        if (recordOperation) {
            appendModifyRecord(PROPERTY_IMAGE_MASK, old == null ? "" : old, maskUri == null ? "" : maskUri);
        }
        if (mEditView != null) {
            renderEditView();
        }
    }

    public void setEffectLayers(List<CanvasEffectLayer> layers) {
        // A null or empty list clears the layers; otherwise each layer is cloned. This change is
        // not recorded.
        if (layers == null || layers.isEmpty()) {
            photo().imageEffectLayers = null;
        } else {
            photo().imageEffectLayers = new ArrayList<>();
            for (CanvasEffectLayer layer : layers) {
                photo().imageEffectLayers.add(layer.clone());
            }
        }
        if (imageView() != null) {
            applyEffects(imageView());
        }
    }

    public void setFrame(String mode, String uri, List<Float> stretchArea, List<Float> displayArea, float scaleX, float scaleY, float opacity, boolean recordOperation) {
        String old = mEditManager.getEffectStyleString(this);
        // An empty URI removes the frame; otherwise a new CanvasFrame is stored each time, which
        // also voids any frame load still pending.
        if (TextUtils.isEmpty(uri)) {
            photo().imageFrame = null;
        } else {
            CanvasFrame frame = new CanvasFrame();
            frame.mode = mode;
            frame.uri = uri;
            frame.stretchArea = stretchArea;
            frame.displayArea = displayArea;
            frame.scaleX = scaleX;
            frame.scaleY = scaleY;
            frame.opacity = opacity;
            photo().imageFrame = frame;
        }
        effectsChanged(old, recordOperation);
    }

    /**
     * Shared tail of the style setters: reapplies all effects, then records the before and after
     * style strings through recordTextChange.
     */
    private void effectsChanged(String oldStyle, boolean recordOperation) {
        if (imageView() != null) {
            applyEffects(imageView());
        }
        if (recordOperation) {
            mEditManager.recordTextChange(this, oldStyle, mEditManager.getEffectStyleString(this));
        }
    }

    public void setCropMode(int mode) {
        // Crop mode and ratio are held by the manager, not by this element.
        mEditManager.setCropMode(mode);
    }

    public void setCropRatio(float ratio) {
        mEditManager.setCropRatio(ratio);
    }

    @Override
    public void applyProperty(int propertyId, Object value) {
        // Replays a value without recording again. A null URI or mask becomes "", and a transform
        // id whose value is not a CanvasTransform falls through to the base class.
        if (PROPERTY_IMAGE_URI == propertyId) {
            setImageUri(value == null ? "" : value.toString(), false);
        } else if (PROPERTY_IMAGE_MASK == propertyId) {
            setMaskUri(value == null ? "" : value.toString(), false);
        } else if (PROPERTY_IMAGE_TRANSFORM == propertyId && value instanceof CanvasTransform) {
            CanvasTransform t = (CanvasTransform) value;
            // Only scaleX is used as the zoom, matching how setImageCrop stores it.
            setImageCrop(t.left, t.top, t.rotate, t.scaleX);
        } else {
            super.applyProperty(propertyId, value);
        }
    }

    /**
     * In crop mode (1) the crop mask keeps to the box as the transform panel turns it.
     */
    @Override
    protected void updateEditViewFrame() {
        super.updateEditViewFrame();
        // Runs only when the edit layout exists; the crop view's position, size and turn are
        // copied into the mask.
        if (1 == mMode && mEditManager.getEditLayout() != null) {
            CropContent view = getEditView();
            mEditManager.getEditLayout().getCropMaskView().setCropBounds(view.getContentPosX(), view.getContentPosY(),
                    view.getContentWidth(), view.getContentHeight(), view.getRotate());
        }
    }

    /**
     * A turn made in crop mode is recorded with the crop, when the crop ends.
     */
    @Override
    public void onContentTransformEnd(CropContent view) {
        if (1 != mMode) {
            super.onContentTransformEnd(view);
        }
    }

    /**
     * The crop box or the image inside it was moved: the box becomes the element's transform and
     * the image placement its imageTransform.
     */
    @Override
    public void onCropChanged(CropContent view) {
        float cs = contentScale();
        CanvasTransform t = photo().transform;
        // Zero scales count as 1, so the divisions below stay finite.
        float sx = t.scaleX == 0 ? 1 : t.scaleX;
        float sy = t.scaleY == 0 ? 1 : t.scaleY;
        t.left = view.getContentPosX() / cs;
        t.top = view.getContentPosY() / cs;
        // Model width undoes both contentScale and the element scale; e.g. view width 600,
        // contentScale 2 and scaleX 1.5 give 200.
        t.width = view.getContentWidth() / cs / sx;
        t.height = view.getContentHeight() / cs / sy;
        CanvasTransform it = photo().imageTransform;
        // The image position and zoom are taken as the crop view reports them, with no scaling.
        it.left = view.getImagePosX();
        it.top = view.getImagePosY();
        it.scaleX = view.getImageScale();
        it.scaleY = view.getImageScale();
        ImageContentView iv = imageView();
        if (iv != null) {
            // The content view is updated directly rather than through updateContentView, so no
            // images are reloaded.
            iv.setSize(t.width * sx * cs, t.height * sy * cs);
            iv.setOffset(it.left, it.top);
            iv.setContentScale(it.scaleX);
        }
    }
}
