/*
 * Routes the toolbox's image tools. openTool turns an int tool code into a screen launch plus a
 * click report, getFunctionContent and getToolList build the labelled entries the toolbox shows,
 * and getToolCode maps a tool-type string back to the same int code. Recently used tool types are
 * kept in preferences as a JSON array under "PREF_RECENT_USED_TOOLS"; saveRecentTool writes it and
 * getRecentUsedTools reads it for getToolList. openToolWithPath decodes a local image through
 * loadScaledBitmap and then either opens the dimension or format screen or passes the bitmap to
 * processBitmapTool, which dispatches on the tool-type string. The int codes and type strings in
 * openTool, getFunctionContent and getToolCode must stay in step.
 */
package com.elrebex.base.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.PairCallback;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.activity.AIAvatarMakeActivity;
import com.elrebex.base.activity.AICreatorActivity;
import com.elrebex.base.activity.AIPaintingAdvancedActivity;
import com.elrebex.base.activity.AIPhoto2CartoonActivity;
import com.elrebex.base.activity.AIWritingAdvancedActivity;
import com.elrebex.base.activity.AIWritingAdvancedOverseasActivity;
import com.elrebex.base.activity.MaterialExtractActivity;
import com.elrebex.base.activity.PhotoAndSamplePickerActivity;
import com.elrebex.base.activity.PhotoFormatConvertActivity;
import com.elrebex.base.activity.PhotoInpaintActivity;
import com.elrebex.base.activity.PhotoMakeHDActivity;
import com.elrebex.base.activity.PhotoMattingActivity;
import com.elrebex.base.activity.PhotoModifyDimensionActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.PhotoPickerAndImportActivity;
import com.elrebex.base.activity.PhotoTransformActivity;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.util.BitmapDecoder;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.FunctionContent;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.QuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.EventTracker;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ToolManager {

    private static ToolManager instance;

    /**
     * Created lazily by getFunctionContent and keyed by function id; it also stores null for ids
     * with no entry, so a miss is worked out once and then served from the map.
     */
    private Map<Integer, FunctionContent> functionCache = null;

    /**
     * Double-checked lazy singleton; getToolList also calls back through this accessor, so it
     * always reaches the same instance and the same functionCache.
     */
    public static ToolManager getInstance(){
        if(instance == null){
            synchronized (ToolManager.class){
                if(instance == null){
                    instance = new ToolManager();
                }
            }
        }

        return instance;
    }

    /**
     * 打开工具
     */
    public void openTool(Activity activity, int toolCode){
        if(activity == null){
            return;
        }

        // Cases are not in numeric order (15 comes before 8, 22 before 17), which does not affect
        // matching. Codes 0 and 100 report no click, and any code not listed falls to default and
        // does nothing.
        switch (toolCode){
            case 0:
                TemplateSearchActivity.launch(activity);
                break;
            case 1:
                String toolTypePsPhoto = "TOOL_TYPE_PSPHOTO";
                PhotoPickerActivity.launchCameraDefault(activity, toolTypePsPhoto);
                // Most picker cases pass the same type string to the picker and to the click
                // report.
                EventTracker.reportToolboxClick(toolTypePsPhoto);
                break;
            case 2:
                String toolTypeMatting = "TOOL_TYPE_AIMATTING";
                // Matting, eliminate, HD and AI background open the picker that also offers
                // samples; the other photo tools use the camera-default picker.
                PhotoAndSamplePickerActivity.start(activity, toolTypeMatting);
                EventTracker.reportToolboxClick(toolTypeMatting);
                break;
            case 3:
                String toolTypeElimatet = "TOOL_TYPE_ELIMINATE";
                PhotoAndSamplePickerActivity.start(activity, toolTypeElimatet);
                EventTracker.reportToolboxClick(toolTypeElimatet);
                break;
            case 4:
                String toolWatermark = "TOOL_TYPE_WATERMARK";
                PhotoPickerActivity.launchCameraDefault(activity, toolWatermark);
                EventTracker.reportToolboxClick(toolWatermark);
                break;
            case 5:
                String toolTypeMark = "TOOL_TYPE_MARK";
                PhotoPickerActivity.launchCameraDefault(activity, toolTypeMark);
                EventTracker.reportToolboxClick(toolTypeMark);
                break;
            case 6:
                String toolFrame = "TOOL_TYPE_FRAME";
                PhotoPickerActivity.launchCameraDefault(activity, toolFrame);
                EventTracker.reportToolboxClick(toolFrame);
                break;
            case 7:
                String toolTypeText = "TOOL_TYPE_TEXT";
                PhotoPickerActivity.launchCameraDefault(activity, toolTypeText);
                EventTracker.reportToolboxClick(toolTypeText);
                break;
            case 15:
                String toolStickerPhoto = "TOOL_TYPE_STICKER";
                PhotoPickerActivity.launchCameraDefault(activity, toolStickerPhoto);
                EventTracker.reportToolboxClick(toolStickerPhoto);
                break;
            case 8:
                String toolTypeCrop = "TOOL_TYPE_CROP";
                PhotoPickerActivity.launchCameraDefault(activity, toolTypeCrop);
                EventTracker.reportToolboxClick(toolTypeCrop);
                break;
            case 16:
                // Unlike the other photo tools, the ID-photo entry opens the template search with
                // the R.string.idphoto text and fixed options instead of a photo picker.
                TemplateSearchActivity.launchWithOptions(activity, activity.getString(R.string.idphoto), 1, 1, 0, false);
                EventTracker.reportToolboxClick("TOOL_TYPE_IDPHOTO");
                break;
            case 9:
                String toolTypePicturePuzzle = "TOOL_TYPE_PICTURE_PUZZLE";
                // The click is reported with the puzzle type string, but the picker itself
                // receives null rather than that string.
                PhotoPickerAndImportActivity.start(activity, null);
                EventTracker.reportToolboxClick(toolTypePicturePuzzle);
                break;
            case 10:
                // The login check runs before the feature flag, so a logged-out user is sent to
                // login even when extraction is off. The click below is reported on every branch.
                if(!UserCache.getInstance().isUserLogin()){
                    LoginNavigator.startLogin(activity);
                } else if(AppConfigManager.getInstance().isExtractMaterialEnabled()){
                    MaterialExtractActivity.start(activity);
                } else {
                    ToastHelper.showToastTextApp("功能正在开发中");
                }
                EventTracker.reportToolboxClick("TOOL_TYPE_EXTRACT_MATERIAL");
                break;
            case 11:
                if(!UserCache.getInstance().isUserLogin()){
                    LoginNavigator.startLogin(activity);
                } else {
                    String url = UrlConfig.getMomentMaterialUrl();
                    // An empty URL from UrlConfig opens nothing, yet the click is still reported;
                    // the daily sign-in case below behaves the same.
                    if(!TextUtils.isEmpty(url)){
                        WebViewActivity.startWithOptions(activity, "", url,false, true, "", "");
                    }
                }
                EventTracker.reportToolboxClick("TOOL_TYPE_MOMENT_MATERIAL");
                break;
            case 12:
                if(!UserCache.getInstance().isUserLogin()){
                    LoginNavigator.startLogin(activity);
                } else {
                    String url = UrlConfig.getDailySigninUrl();
                    if(!TextUtils.isEmpty(url)){
                        WebViewActivity.startWithOptions(activity, "", url,false, true, "", "");
                    }
                }
                EventTracker.reportToolboxClick("TOOL_TYPE_DAILY_SIGNIN");
                break;
            case 13:
                String toolTypeFormat = "TOOL_TYPE_FORMAT_CONVERT";
                PhotoPickerActivity.launchCameraDefault(activity, toolTypeFormat);
                EventTracker.reportToolboxClick(toolTypeFormat);
                break;
            case 14:
                String toolTypeDimension = "TOOL_TYPE_MODIFY_DIMENSION";
                PhotoPickerActivity.launchCameraDefault(activity, toolTypeDimension);
                EventTracker.reportToolboxClick(toolTypeDimension);
                break;
            case 22:
                AICreatorActivity.start(activity, 0);
                EventTracker.reportToolboxClick("TOOL_TYPE_AI_CREATOR");
                break;
            case 17:
                AIAvatarMakeActivity.start(activity, 0L);
                EventTracker.reportToolboxClick("TOOL_TYPE_AI_AVATAR");
                break;
            case 18:
                AIPaintingAdvancedActivity.start(activity,0, "");
                EventTracker.reportToolboxClick("TOOL_TYPE_AI_PAINTING");
                break;
            case 19:
                // Region picks which writing screen opens; both report the same tool type.
                if(DeviceUtils.isOverseas()){
                    AIWritingAdvancedOverseasActivity.start(activity);
                }else {
                    AIWritingAdvancedActivity.start(activity);
                }
                EventTracker.reportToolboxClick("TOOL_TYPE_AI_WRITING");
                break;
            case 20:
                String tooltype = "TOOL_TYPE_PHOTO2CARTOON";
                PhotoPickerActivity.launchCameraDefault(activity, tooltype);
                EventTracker.reportToolboxClick(tooltype);
                break;
            case 21:
                String toolHd = "TOOL_TYPE_HD";
                PhotoAndSamplePickerActivity.start(activity, toolHd);
                EventTracker.reportToolboxClick(toolHd);
                break;
            case 23:
                String toolBg = "TOOL_TYPE_AI_BACKGROUND";
                PhotoAndSamplePickerActivity.start(activity, toolBg);
                EventTracker.reportToolboxClick(toolBg);
                break;
            case 100:
                ToolboxActivity.launch(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the label and icon entry for an id once, then serves it from functionCache. The
     * context is used only on the first call for a given id, so later calls get the strings
     * resolved then. Ids 15 and 23, which openTool handles, have no branch here, and neither does
     * -1 from getToolCode, so those ids give null.
     */
    public FunctionContent getFunctionContent(Context context, int functionId){
        if(functionCache == null){
            functionCache = new HashMap<>();
        }

        FunctionContent functionContent = null;
        if(!functionCache.containsKey(functionId)){
            if(functionId == 0){
                functionContent = new FunctionContent(functionId, context.getString(R.string.template_class), R.drawable.ic_black_classification);
            } else if(1 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.ps_photo), R.drawable.ic_ps_photo);
            } else if(2 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.matting), R.drawable.ic_ai_matting);
            } else if(3 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.none_water_marker), R.drawable.ic_eliminate);
            } else if(4 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.water_mark), R.drawable.ic_water_mark_black);
            } else if(5 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.mark), R.drawable.ic_mark_black);
            } else if(6 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.frame), R.drawable.ic_photo_frame_black);
            } else if(7 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.text), R.drawable.ic_text_black);
            } else if(16 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.idphoto), R.drawable.ic_idphoto2);
            } else if(8 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.crop), R.drawable.ic_crop_3);
            } else if(9 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.picture_puzzle), R.drawable.ic_picture_puzzle);
            } else if(10 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.material_extract), R.drawable.ic_material_collect_2);
            } else if(11 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.moment_material), R.drawable.ic_moment_material_2);
            } else if(12 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.daily_signin), R.drawable.ic_daily_signin_2);
            } else if(13 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.format_convert), R.drawable.ic_format_convert_2);
            } else if(14 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.modify_dimension), R.drawable.ic_modify_dimension_2);
            } else if(22 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.ai_creator), R.drawable.ic_ai_creator2);
                // Only the AI creator entry is flagged hot.
                functionContent.isHot = true;
            } else if(17 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.ai_avatar), R.drawable.ic_ai_avatar2);
            }else if(18 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.ai_painting), R.drawable.ic_ai_painting);
            } else if(19 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.ai_copywriting), R.drawable.ic_ai_writing);
            } else if(20 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.photo2cartoon), R.drawable.ic_photo2cartoon);
            } else if(21 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.become_hd), R.drawable.ic_hd2);
            } else if(100 == functionId){
                functionContent = new FunctionContent(functionId, context.getString(R.string.more), R.drawable.ic_more_2);
            }

            // The put runs even when no branch matched, so null is cached for that id.
            functionCache.put(functionId, functionContent);
        } else {
            functionContent = functionCache.get(functionId);
        }

        return functionContent;
    }

    /**
     * Builds ids in the order 0, then 22 or 1, then the recent tools, then 100. Example: with AI
     * on and no saved history this gives 0, 22, 1, 2, 100; with AI off it gives 0, 1, 2, 3, 100.
     */
    public List<FunctionContent> getToolList(Context context){
        List<FunctionContent> result = new ArrayList<>();

        // 第一个固定为分类
        result.add(ToolManager.getInstance().getFunctionContent(context, 0));
        // 第二个跟随配置
        if (AppConfigManager.getInstance().isAiEnabled()){
            result.add(ToolManager.getInstance().getFunctionContent(context, 22));
        } else {
            result.add(ToolManager.getInstance().getFunctionContent(context, 1));
        }
        // 2个缓存
        List<String> recentTools = getRecentUsedTools();
        if(recentTools != null && !recentTools.isEmpty()){
            for (String tool : recentTools){
                // Each recent type goes through getToolCode, so a type that maps to -1 adds a null
                // entry to the list.
                result.add(getInstance().getFunctionContent(context, ToolManager.getInstance().getToolCode(tool)));
            }
        }
        // 更多
        result.add(ToolManager.getInstance().getFunctionContent(context, 100));
        return result;
    }

    /**
     * Returns a new mutable list: the stored type strings in stored order, or, when nothing is
     * stored, two defaults chosen by the AI flag. A stored value that is not a JSON array of
     * strings makes the Gson calls throw, and nothing here catches that.
     */
    public List<String> getRecentUsedTools(){
        List<String> result = new ArrayList<>();
        String value = PreferenceUtils.getString("PREF_RECENT_USED_TOOLS", "");
        if(!TextUtils.isEmpty(value)){
            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(value).getAsJsonArray();
            for(int i = 0; i < jsonArray.size(); i++){
                result.add(jsonArray.get(i).getAsString());
            }
        } else {
            // The defaults avoid repeating getToolList's second fixed slot. With AI on that slot
            // is the creator, so PS photo can appear here; with AI off, PS photo already sits
            // second.
            if (AppConfigManager.getInstance().isAiEnabled()){
                result.add("TOOL_TYPE_PSPHOTO");
                result.add("TOOL_TYPE_AIMATTING");
            } else {
                result.add("TOOL_TYPE_AIMATTING");
                result.add("TOOL_TYPE_ELIMINATE");
            }
        }

        return result;
    }

    /**
     * Dispatches a decoded bitmap by tool-type string; a null activity or bitmap does nothing.
     * Types with no branch of their own, including unknown ones, fall through to the final
     * design-creation path.
     */
    public void processBitmapTool(FragmentActivity activity, String toolType, Bitmap bitmap, boolean hasAlpha){
        if(activity == null || bitmap == null){
            return;
        }

        if(TextUtils.equals("TOOL_TYPE_AIMATTING", toolType)){
            // 抠图
            PhotoMattingActivity.startWithBitmap(activity, bitmap, hasAlpha, 0, 100);
        } else if(TextUtils.equals("TOOL_TYPE_ELIMINATE", toolType)){
            // 消除
            PhotoInpaintActivity.startWithBitmap(activity, bitmap, hasAlpha);
        } else if(TextUtils.equals("TOOL_TYPE_HD", toolType)){
            // 高清化
            PhotoMakeHDActivity.startWithBitmap(activity, bitmap, hasAlpha);
        } else if(TextUtils.equals("TOOL_TYPE_PHOTO2CARTOON", toolType)){
            // 卡通化
            AIPhoto2CartoonActivity.start(activity, bitmap, hasAlpha);
        } else if(TextUtils.equals("TOOL_TYPE_CROP", toolType)){
            // 裁剪
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            // The ratio is the bitmap's width over its height, so 1200x800 gives 1.5; the other
            // arguments are fixed.
            PhotoTransformActivity.launch(activity, bitmap, ratio, 0f, 0f, 1f, 0f , true, 0);
        } else if(TextUtils.equals("TOOL_TYPE_IDPHOTO", toolType)){
            // 证件照
            DesignContent designContent = DesignExporter.getInstance().getPendingDesign();
            // The ID-photo flow needs a template design already pending in DesignExporter. Without
            // one, or with another DesignContent type, it returns before any progress dialog is
            // shown.
            if(designContent == null || !(designContent instanceof DesignTemplateContent)){
                return;
            }

            // This progress dialog is dismissed on each outcome below: in the open callback after
            // a successful save, or directly when saving fails.
            ProgressDialogUtils.showDialog(activity, activity.getString(R.string.process_image_prompt), 0, true, false, -1, null);
            // Three specific template ids select mode 1 for the image request; every other
            // template uses 0.
            boolean isEnBg = 4977234360762432L == designContent.getTemplateID() || 4977235337199680L == designContent.getTemplateID() || 4977233060446272L == designContent.getTemplateID();
            AiImageManager.getInstance().requestHandleImage(bitmap, isEnBg ? 1 : 0, new PairCallback<Bitmap, CanvasTransform>() {
                @Override
                public void accept(Bitmap imageResult, CanvasTransform canvasTransform) {
                    // If the request returns no image, the original bitmap is used instead and the
                    // flow goes on with the unprocessed photo.
                    if (imageResult == null) {
                        imageResult = bitmap;
                    }
                    if (imageResult != null) {
                        // A random UUID names the cache file, so repeated runs write to separate
                        // files.
                        String cacheFilePath = StorageUtils.getImagePath(UUID.randomUUID().toString(), true);
                        boolean ret = BitmapUtils.saveBitmap(imageResult, cacheFilePath, true);
                        if (ret) {
                            // The canvasTransform from the request is passed to the template
                            // together with the saved file path.
                            DesignManager.getInstance().openSpliceTemplate(activity, (DesignTemplateContent) designContent, cacheFilePath, canvasTransform, new ResultCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean ret) {
                                    ProgressDialogUtils.dismiss();
                                    if (!ret) {
                                        ToastHelper.showToastResId(R.string.open_failed);
                                    }
                                }
                            });
                        } else {
                            ProgressDialogUtils.dismiss();
                            ToastHelper.showToastTextApp(activity.getString(R.string.handle_photo_failed));
                        }
                    } else {
                        ProgressDialogUtils.dismiss();
                        ToastHelper.showToastTextApp(activity.getString(R.string.handle_photo_failed));
                    }
                }
            });

        } else if(TextUtils.equals("TOOL_TYPE_AI_BACKGROUND", toolType)){
            // AI换背景
            if (!UserCache.getInstance().isUserLogin()) {
                // A logged-out user's request is parked under code 10 with args in the order
                // toolType, bitmap, hasAlpha, and whoever resumes it must read them in that order.
                // getPendingPath on these args returns the tool type, because it is the first
                // String.
                LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_AI_BACKGROUND);
                List<Object> pendingArgs = new ArrayList<>();
                pendingArgs.add(toolType);
                pendingArgs.add(bitmap);
                pendingArgs.add(hasAlpha);
                LoginPendingManager.getInstance().setPendingArgs(pendingArgs);
                LoginNavigator.startLogin(activity);
                return;
            }

            // 普通用户背景图剩余量为0
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // A missing UserInfo counts as zero quota, so a non-VIP user with no cached info gets
            // the quota prompt. VIP users skip the quota check.
            int quota = userInfo != null ? userInfo.getBackgroundQuota() : 0;
            if (!UserCache.getInstance().isVip() && quota <= 0) {
                QuotaPromptDialog.showPrompt(activity.getSupportFragmentManager(), activity.getString(R.string.ai_background_quota_used_up));
                return;
            }

            // Background replacement reuses the matting screen, passing 1 and 102 where plain
            // matting passes 0 and 100.
            PhotoMattingActivity.startWithBitmap(activity, bitmap, hasAlpha, 1, 102);

        } else {
            // PS处理模版创建
            int createType = 0;
            // createType stays 0 for any type not listed, such as an unknown string or null; for
            // example "TOOL_TYPE_STICKER" maps to 8.
            if(TextUtils.equals("TOOL_TYPE_PSPHOTO", toolType)){
                createType = 1;
            } else if(TextUtils.equals("TOOL_TYPE_WATERMARK", toolType)){
                createType = 3;
            } else if(TextUtils.equals("TOOL_TYPE_STICKER", toolType)){
                createType = 8;
            }else if(TextUtils.equals("TOOL_TYPE_MARK", toolType)){
                createType = 2;
            } else if(TextUtils.equals("TOOL_TYPE_FRAME", toolType)){
                createType = 4;
            } else if(TextUtils.equals("TOOL_TYPE_TEXT", toolType)){
                createType = 5;
            }

            // The progress dialog is dismissed in the callback whatever the result; a false result
            // also shows a failure toast.
            ProgressDialogUtils.show(activity, "", 0);
            DesignManager.getInstance().createDesignFromBitmap(activity, createType, bitmap, hasAlpha, true, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean ret) {
                    ProgressDialogUtils.dismiss();
                    if(!ret){
                        ToastHelper.showToastResId(R.string.open_failed);
                    }
                }
            });
        }
    }

    /**
     * Opens a tool on a local image file. An empty path, a missing file or an image that fails to
     * decode returns without doing anything.
     */
    public void openToolWithPath(FragmentActivity activity, String toolType, String localPath){
        if(activity == null || TextUtils.isEmpty(localPath) || !FileUtils.exists(localPath)){
            return;
        }

        // hasAlpha is true only when the returned extension equals "png", so every other format is
        // treated as opaque.
        boolean hasAlpha = TextUtils.equals(FileExtUtils.getExtension(localPath), "png");
        // The bitmap is loaded with EXIF rotation and the 6000-pixel cap before branching, so
        // every tool receives the adjusted image.
        Bitmap bitmap = loadBitmap(localPath);
        if(bitmap == null){
            return;
        }

        if(TextUtils.equals("TOOL_TYPE_MODIFY_DIMENSION", toolType) || TextUtils.equals("TOOL_TYPE_FORMAT_CONVERT", toolType)){
            long fileSize = FileUtils.getFileSize(localPath);
            // 获取原图宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only reads the stored file's size without its pixels, so the
            // reported size is from before rotation and the cap. For example, an 8000x4000 file
            // gives a 6000x3000 bitmap, yet 8000 and 4000 are reported.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath, options);
            int originWidth = options.outWidth;
            int originHeight = options.outHeight;

            if(TextUtils.equals("TOOL_TYPE_MODIFY_DIMENSION", toolType)){
                // 修改尺寸
                PhotoModifyDimensionActivity.launch(activity, bitmap, originWidth, originHeight, fileSize);
            } else {
                // 格式转换
                PhotoFormatConvertActivity.start(activity, bitmap, originWidth, originHeight, fileSize);
            }
        } else {
            processBitmapTool(activity, toolType, bitmap, hasAlpha);
        }
    }

    /**
     * Caps each side at 6000 pixels.
     */
    public Bitmap loadBitmap(String filePath){
        return loadScaledBitmap(filePath, 6000);
    }

    /**
     * Decodes the file, turns it upright from its EXIF angle, shrinks it uniformly so neither side
     * exceeds maxSize, and converts half-float bitmaps to ARGB_8888. A failed decode returns null.
     */
    public Bitmap loadScaledBitmap(String filePath, int maxSize){
        // 加载图片，检查判断是否过大
        Bitmap bitmap = BitmapDecoder.decode(filePath, BitmapDecoder.getOptions(filePath));
        if(bitmap == null){
            return null;
        }

        Matrix matrix = null;
        // 旋转正向
        int angle = BitmapUtils.getExifRotation(filePath);
        if (angle != 0) {
            matrix = new Matrix();
            matrix.postRotate(angle);
        }
        // 大于则压缩
        if(bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize){
            if(matrix == null){
                matrix = new Matrix();
            }
            float scaleX = (float) maxSize / bitmap.getWidth();
            float scaleY = (float) maxSize / bitmap.getHeight();
            float scale = Math.min(scaleX, scaleY);
            matrix.postScale(scale, scale);
        }
        // 进行变换
        if (matrix != null) {
            // One filtered createBitmap applies rotation and scale together; when neither applies,
            // the decoded bitmap is returned as is.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // RGBA_F16 exists only from API 26, hence the version check; such bitmaps are copied into
        // a mutable ARGB_8888 bitmap.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (bitmap.getConfig().equals(Bitmap.Config.RGBA_F16)) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }

        return bitmap;
    }

    /**
     * Puts a type at the front of the stored recent list and keeps only the first two. Example:
     * stored [AIMATTING, ELIMINATE] and saving CROP gives [CROP, AIMATTING, ELIMINATE], trimmed to
     * [CROP, AIMATTING].
     */
    public void saveRecentTool(String toolType){
        if(TextUtils.isEmpty(toolType)){
            return;
        }

        // PS修图已固定在第二位时不记录
        if(!AppConfigManager.getInstance().isAiEnabled() && TextUtils.equals(toolType, "TOOL_TYPE_PSPHOTO")){
            return;
        }

        // When nothing is stored, this list holds the defaults, so the first save writes the new
        // type plus the first default.
        List<String> recentUsedTools = getRecentUsedTools();
        // A type already in the list returns early and is not moved to the front.
        if (recentUsedTools.contains(toolType)) {
            return;
        }

        recentUsedTools.add(0, toolType);
        //保存近两次数据
        int count = 2;
        List<String> lastData;
        if(recentUsedTools.size() > count){
            // 截取列表
            lastData = recentUsedTools.subList(0, count);
        } else {
            lastData = recentUsedTools;
        }

        //保存数据
        JsonArray jsonArray = new JsonArray();
        for (String data : lastData) {
            jsonArray.add(data);
        }

        PreferenceUtils.putString("PREF_RECENT_USED_TOOLS", jsonArray.toString());
    }

    /**
     * Maps a tool-type string to the int code that openTool and getFunctionContent use. Types not
     * listed, such as "TOOL_TYPE_STICKER" or "TOOL_TYPE_AI_BACKGROUND", give -1, which openTool
     * ignores and getFunctionContent maps to null.
     */
    public int getToolCode(String toolType){
        int toolCode = -1;
        if (TextUtils.equals(toolType, "TOOL_TYPE_PSPHOTO")){
            toolCode =  1;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_WATERMARK")){
            toolCode =  4;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_MARK")){
            toolCode =  5;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_FRAME")){
            toolCode =  6;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_TEXT")){
            toolCode =  7;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_IDPHOTO")){
            toolCode =  16;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_CROP")){
            toolCode =  8;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_AIMATTING")){
            toolCode =  2;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_ELIMINATE")){
            toolCode =  3;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_PICTURE_PUZZLE")){
            toolCode =  9;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_EXTRACT_MATERIAL")){
            toolCode =  10;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_MOMENT_MATERIAL")){
            toolCode =  11;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_DAILY_SIGNIN")){
            toolCode =  12;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_FORMAT_CONVERT")){
            toolCode =  13;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_MODIFY_DIMENSION")){
            toolCode =  14;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_AI_AVATAR")){
            toolCode =  17;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_AI_PAINTING")){
            toolCode =  18;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_AI_WRITING")){
            toolCode =  19;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_PHOTO2CARTOON")){
            toolCode =  20;
        }else if (TextUtils.equals(toolType, "TOOL_TYPE_HD")){
            toolCode =  21;
        }

        return toolCode;
    }
}
