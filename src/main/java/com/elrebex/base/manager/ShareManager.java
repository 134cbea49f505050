/*
 * Routes share requests for images, videos, links and bitmaps to target platforms identified by
 * the integer shareTo. Entry points first check that the platform's app is installed and, where
 * local files are involved, that storage permission is granted. They then hand off to
 * BaseApplication's share methods, or, for shareTo 6, 7 and 100, build Android intents here.
 * Remote images and videos are downloaded to fresh local paths under a progress dialog before
 * sharing. H5 designs first fetch a share URL and thumbnail from the API. share() is the top-level
 * dispatcher on a DesignContent's design type.
 */
package com.elrebex.base.manager;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.H5ShareUrl;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.DownloadHelper;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShareManager
{
    /**
     * Created lazily by getInstance() and shared by every caller.
     */
    private static ShareManager instance;

    /**
     * Returns true only if neither storage permission is denied. Otherwise it starts a permission
     * request with request code 10100 and returns false, so the calling share stops and must be
     * triggered again after the user grants access.
     */
    private boolean checkStoragePermission(FragmentActivity activity)
    {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if(PermissionUtils.hasAnyPermissionDenied(permissions))
        {
            PermissionUtils.requestPermissions(activity, permissions, 10100);
            return false;
        }
        return true;
    }

    /**
     * shareTo 0 and 1 check BaseApplication platform 0. shareTo 2 and 3 check platform 2. shareTo
     * 6 and 7 check package names directly. Any other value, including 4, 5 and 100, passes
     * without a check. A failed check shows a toast and returns false.
     */
    private boolean checkAppInstalled(FragmentActivity activity, int shareTo)
    {
        switch (shareTo)
        {
            case 0:
            case 1:
            {
                // 判断微信是否安装
                if (!BaseApplication.getInstance().isPlatformInstalled(activity, 0))
                {
                    ToastHelper.showToastResId(R.string.please_install_wechat_first);
                    return false;
                }
                break;
            }

            case 2:
            case 3:
            {
                // 判断QQ是否安装
                if(!BaseApplication.getInstance().isPlatformInstalled(activity, 2))
                {
                    ToastHelper.showToastResId(R.string.please_install_qq);
                    return false;
                }
                break;
            }

            case 6:
            {
                if(!DeviceUtils.isAppInstalled(activity, "com.instagram.android"))
                {
                    ToastHelper.showToastTextApp("Please install Instagram");
                    return false;
                }
                break;
            }

            case 7:
            {
                if(!DeviceUtils.isAppInstalled(activity, "com.facebook.orca"))
                {
                    ToastHelper.showToastTextApp("Please install Messenger");
                    return false;
                }
                break;
            }

            default:
                break;
        }

        return true;
    }

    /**
     * Double-checked locking: the inner test stops two threads that both saw null from creating
     * two instances.
     */
    public static ShareManager getInstance()
    {
        if(instance == null)
        {
            synchronized (ShareManager.class)
            {
                if(instance == null)
                {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes each local file, watermarks it, and inserts it into MediaStore to get a content URI.
     * Only the first URI is sent, with ACTION_SEND, to package com.instagram.android. Files that
     * fail to decode are skipped, and if none decode, no intent is started.
     */
    private void shareToInstagram(FragmentActivity activity, List<String> pathList, BitmapUtils.WatermarkType watermarkType)
    {
        if(activity != null && pathList != null && !pathList.isEmpty())
        {
            ArrayList<Uri> bmpList = new ArrayList<>();
            for (int i = 0; i < pathList.size(); ++i)
            {
                Bitmap decodedBmp = BitmapFactory.decodeFile(pathList.get(i));
                if(decodedBmp == null) continue;
                // copy(..., true) yields a mutable ARGB_8888 bitmap for the watermarking step,
                // since decodeFile's result is not requested as mutable.
                Bitmap currentBmp = BitmapUtils.addWatermark(activity, decodedBmp.copy(Bitmap.Config.ARGB_8888, true), watermarkType);
                // Each shared file is inserted as a new entry in the device's media store, and
                // that entry's URI is what the target app receives.
                String uriString = MediaStore.Images.Media.insertImage(activity.getContentResolver(), currentBmp, null,null );
                Uri uri = Uri.parse(uriString);
                bmpList.add(uri);
            }
            if(bmpList.isEmpty()) return;
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, bmpList.get(0));
            intent.putExtra(Intent.EXTRA_TITLE, "");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //Target Instagram
            intent.setPackage("com.instagram.android");
            activity.startActivity(intent);
        }
    }

    /**
     * Same decode, watermark and MediaStore insert loop as shareToInstagram, but every URI is sent
     * together with ACTION_SEND_MULTIPLE to package com.facebook.orca.
     */
    private void shareToMessenger(FragmentActivity activity, List<String> pathList, BitmapUtils.WatermarkType watermarkType)
    {
        if(activity != null && pathList != null && !pathList.isEmpty())
        {
            ArrayList<Uri> bmpList = new ArrayList<Uri>();
            for (int i = 0; i < pathList.size(); ++i)
            {
                Bitmap decodedBmp = BitmapFactory.decodeFile(pathList.get(i));
                if(decodedBmp == null) continue;
                Bitmap currentBmp = BitmapUtils.addWatermark(activity, decodedBmp.copy(Bitmap.Config.ARGB_8888, true), watermarkType);
                String uriString = MediaStore.Images.Media.insertImage(activity.getContentResolver(), currentBmp, null,null );
                Uri uri = Uri.parse(uriString);
                bmpList.add(uri);
            }
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, bmpList);
            intent.putExtra(Intent.EXTRA_TITLE, "");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //Target Messenger
            intent.setPackage("com.facebook.orca");
            activity.startActivity(intent);
        }
    }

    /**
     * Shares only the first path, with no watermark, as a FileProvider content URI inside a system
     * chooser. The authority is the package name plus ".provider.PhotoFileProvider".
     * FileProvider.getUriForFile throws IllegalArgumentException if no matching provider is
     * declared or the file lies outside its configured paths.
     */
    private void shareFileWithChooser(FragmentActivity activity, List<String> pathList)
    {
        if(activity == null || pathList == null || pathList.isEmpty())
        {
            return;
        }

        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider.PhotoFileProvider", new File(pathList.get(0)));
        if(uri == null) return;

        // 采用Send Action进行分享
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent,activity.getString(R.string.share)));
    }

    /**
     * Dispatches on design type: 1 shares every item's image, 3 fetches an H5 link, and 2 shares
     * the first item's video. Any other type does nothing. A null activity or design, or an empty
     * item list, stops before dispatch.
     */
    public void share(FragmentActivity activity, int shareTo, DesignContent designContent, String shareTitle, String shareDesc)
    {
        if(activity == null || designContent == null) return;

        // Works with shareContr 0 are blocked with a review prompt, but only while
        // isAgreementRequired() returns false.
        if (!BaseApplication.getInstance().isAgreementRequired() && designContent instanceof DesignWorksContent && ((DesignWorksContent) designContent).shareContr == 0)
        {
            ToastHelper.showToastTextApp(activity.getString(R.string.works_sharing_review_prompt));
            return;
        }
        if (designContent.getItemList() == null || designContent.getItemList().isEmpty())
        {
            ToastHelper.showToastResId(R.string.unknown_error);
            return;
        }

        // 图片
        if(1 == designContent.getDesignType())
        {
            // Image URLs keep item order. The watermark type comes from the design's VIP and
            // purchase flags.
            List<String> shareList = new ArrayList<>();
            for(DesignContentItem item : designContent.getItemList())
            {
                shareList.add(item.getImageURL());
            }
            shareImages(activity, shareTo, shareList, shareTitle, shareDesc, BitmapUtils.getWatermarkType(designContent.isVip(), designContent.isBuy()));
        }
        // H5
        else if(3 == designContent.getDesignType())
        {
            // Used by both H5 branches. A successful response with a non-empty shareUrl goes to
            // shareLinkWithThumbnail, with the H5 name and desc as title and description. A null
            // response is ignored silently.
            ResponseSubscriber subscriber = new ResponseSubscriber<BaseResponse<H5ShareUrl>>()
            {
                @Override
                public void onCompleted()
                {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ToastHelper.showToastTextApp(e.getMessage());
                }

                @Override
                public void onResponse(BaseResponse<H5ShareUrl> response)
                {
                    if(response == null) return;

                    if(response.isSucceed())
                    {
                        H5ShareUrl h5ShareUrl = response.getResult();
                        if(h5ShareUrl != null && !TextUtils.isEmpty(h5ShareUrl.shareUrl))
                        {
                            shareLinkWithThumbnail(activity, shareTo, h5ShareUrl.shareUrl, h5ShareUrl.thumbnail, h5ShareUrl.name, h5ShareUrl.desc);
                        }
                        else
                        {
                            ToastHelper.showToastResId(R.string.unknown_error);
                        }
                    }
                    else
                    {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
                }
            };

            // Collected designs are converted first, so the template-or-works decision applies to
            // the converted object. Templates are looked up by template id with an empty code.
            // Works are looked up by their first item's code with template id -1. Anything else
            // sends no request and shows no message.
            DesignContent detailToH5Design = designContent;
            if (detailToH5Design instanceof DesignCollectContent)
            {
                detailToH5Design = ((DesignCollectContent) detailToH5Design).detailToDesignContent();
            }
            if (detailToH5Design instanceof DesignTemplateContent)
            {
                ApiManager.getInstance().getH5ShareUrl(detailToH5Design.getTemplateID(), "").subscribe(subscriber);
            }
            else if (detailToH5Design instanceof DesignWorksContent)
            {
                DesignWorksContent designWorksContent = (DesignWorksContent)detailToH5Design;
                if (designWorksContent.itemList == null || designWorksContent.itemList.isEmpty() || TextUtils.isEmpty(designWorksContent.itemList.get(0).code))
                {
                    ToastHelper.showToastResId(R.string.unknown_error);
                }
                else
                {
                    ApiManager.getInstance().getH5ShareUrl(-1L, designWorksContent.itemList.get(0).code).subscribe(subscriber);
                }
            }
        }
        // 视频
        else if(2 == designContent.getDesignType())
        {
            // Only the first item's video URL is shared, even if there are several items.
            DesignContentItem designContentItem = designContent.getItemList().get(0);
            if(designContentItem == null || TextUtils.isEmpty(designContentItem.getVideoURL()))
            {
                ToastHelper.showToastResId(R.string.unknown_error);
            }
            else
            {
                shareVideo(activity, shareTo, designContentItem.getVideoURL(), shareTitle, shareDesc);
            }
        }
    }

    /**
     * The app-install check runs before the permission check. Only shareTo values 0 to 7 and 100
     * are handled; any other value returns silently after both checks pass.
     */
    public void shareImages(FragmentActivity activity, int shareTo, List<String> shareList, String shareTitle, String shareDesc, BitmapUtils.WatermarkType watermarkType)
    {
        if(activity == null || shareList == null || shareList.isEmpty()) return;
        //其他分享先判断需要的app是否安装。
        if(!checkAppInstalled(activity, shareTo)) return;
        if(!checkStoragePermission(activity)) return;

        if(0 == shareTo ||
                1 == shareTo ||
                2 == shareTo ||
                3 == shareTo ||
                4 == shareTo ||
                100 == shareTo ||
                5 == shareTo ||
                7 == shareTo ||
                6 == shareTo)
        {
            // One fresh destination per source, in the same order, so localPaths[i] receives
            // shareList[i]. The png flag is set only when the extension is exactly "png".
            final List<String> localPaths = new ArrayList<>();
            for(int i = 0; i < shareList.size(); i++)
            {
                String extension = FileExtUtils.getExtension(shareList.get(i));
                localPaths.add(StorageUtils.getAlbumImagePath(UUID.randomUUID().toString(), TextUtils.equals(extension, "png")));
            }

            // The dialog is dismissed inside onComplete after the share step runs, or immediately
            // below when the list is already local.
            ProgressDialogUtils.show(activity, activity.getString(R.string.sharing), 0);
            DownloadHelper.ProgressCallback progressCallbackTmp = new DownloadHelper.ProgressCallback()
            {
                @Override
                public void onComplete(boolean downloadSucceed) {
                    // For downloads, the whole batch is shared only if the helper reports success.
                    // A failure shows a toast, and nothing is shared.
                    if(downloadSucceed)
                    {
                        if(100 == shareTo)
                        {
                            shareFileWithChooser(activity, localPaths);
                        }
                        else if(7 == shareTo)
                        {
                            shareToMessenger(activity, localPaths, watermarkType);
                        }
                        else if(6 == shareTo)
                        {
                            shareToInstagram(activity, localPaths, watermarkType);
                        }
                        else
                        {
                            BaseApplication.getInstance().shareImages(activity, shareTo, localPaths,shareTitle, shareDesc, watermarkType);
                        }
                    }
                    else
                    {
                        ToastHelper.showToastResId(R.string.download_file_failed);
                    }
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onProgress(float progress) {

                }
            };

            // Only the first entry's prefix decides whether every entry is downloaded or used
            // directly as a local path.
            if(shareList.get(0).startsWith("http") || shareList.get(0).startsWith("https"))
            {
                // The single-file and multi-file downloads both report through the same callback,
                // with a single success flag.
                if(1 == shareList.size())
                {
                    // 采用单文件下载方式
                    DownloadHelper.downloadFile(shareList.get(0), localPaths.get(0), progressCallbackTmp);
                }
                else
                {
                    // 下载多个文件
                    DownloadHelper.downloadAll(shareList, localPaths, progressCallbackTmp);
                }
            }
            else
            {
                // Local files need no download, so the dialog is closed at once and the original
                // paths are shared.
                ProgressDialogUtils.dismiss();
                if(100 == shareTo)
                {
                    shareFileWithChooser(activity, shareList);
                }
                else if(7 == shareTo)
                {
                    shareToMessenger(activity, shareList, watermarkType);
                }
                else if(6 == shareTo)
                {
                    shareToInstagram(activity, shareList, watermarkType);
                }
                else
                {
                    BaseApplication.getInstance().shareImages(activity, shareTo, shareList,shareTitle, shareDesc, watermarkType);
                }
            }
        }
    }

    /**
     * After the install check, shareTo 2 and 4 are dropped silently. Every other value is passed
     * to doShare with the URL.
     */
    public void shareLink(FragmentActivity activity, int shareTo, String shareUrl)
    {
        if(TextUtils.isEmpty(shareUrl) || activity == null) return;
        if(!checkAppInstalled(activity, shareTo)) return;

        if(2 != shareTo && 4 != shareTo)
        {
            BaseApplication.getInstance().doShare(activity, shareTo, shareUrl);
        }
    }

    /**
     * shareTo 0 to 3 pass the video URL straight to shareVideos. shareTo 4 first needs storage
     * permission and downloads the video to a local file. Any other value does nothing.
     */
    public void shareVideo(FragmentActivity activity, int shareTo, String videoInfo, String shareTitle, String shareDesc)
    {
        if(TextUtils.isEmpty(videoInfo) || activity == null) return;
        if(!checkAppInstalled(activity, shareTo)) return;

        if(0 == shareTo ||
                1 == shareTo ||
                2 == shareTo ||
                3 == shareTo)
        {
            List<String> shareList = new ArrayList<>();
            shareList.add(videoInfo);
            BaseApplication.getInstance().shareVideos(activity, shareTo, shareList, shareTitle, shareDesc);
        }
        else if(4 == shareTo)
        {
            if(!checkStoragePermission(activity)) return;
            // A random UUID name gives each download its own file.
            final String localPath = StorageUtils.getVideoPath(UUID.randomUUID().toString());

            ProgressDialogUtils.show(activity, activity.getString(R.string.sharing), 0);
            DownloadHelper.downloadFile(videoInfo, localPath, new DownloadHelper.ProgressCallback()
            {
                @Override
                public void onComplete(boolean downloadSuccess) {
                    if(downloadSuccess)
                    {
                        List<String> shareList = new ArrayList<>();
                        shareList.add(localPath);
                        BaseApplication.getInstance().shareVideos(activity, shareTo, shareList, shareTitle, shareDesc);
                    }
                    else
                    {
                        ToastHelper.showToastResId(R.string.download_file_failed);
                    }
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onProgress(float progress) {

                }
            });
        }
    }

    // 先检查微信是否安装，再分享位图
    public void shareBitmap(FragmentActivity activity, String title, String desc, String content, Bitmap bmp, String shareTitle, String shareDesc)
    {
        // Title, content and bitmap are required, while desc may be empty. Platform 0 is always
        // the one checked and used, whatever the caller intends.
        if(activity == null || TextUtils.isEmpty(title)|| TextUtils.isEmpty(content)|| bmp == null) return;
        if(!checkAppInstalled(activity, 0)) return;

        BaseApplication.getInstance().shareImage(activity, title, desc, content, bmp, shareTitle, shareDesc);
    }

    // 无缩略图地址时使用应用图标作为封面
    public void shareWithCover(FragmentActivity activity, String title, String desc, String content, String thumbnailUrl, String shareTitle, String shareDesc)
    {
        // If the thumbnail URL is set but fails to load, nothing is shared and no message is
        // shown, because only success is handled.
        if(activity == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) return;
        if(!checkAppInstalled(activity, 0)) return;

        if(!TextUtils.isEmpty(thumbnailUrl))
        {
            Glide.with(activity).asBitmap().load(thumbnailUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                   shareBitmap(activity, title, desc, content, resource, shareTitle, shareDesc);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        else
        {
            shareBitmap(activity, title, desc, content, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher), shareTitle, shareDesc);
        }
    }

    /**
     * Returns early for shareTo 4. Only shareTo 2 and 3 need storage permission. Every other value
     * goes straight to shareToPlatform with the bitmap as the link's image.
     */
    public void shareBitmapToPlatform(FragmentActivity activity, int shareTo, String webPageUrl, Bitmap bmp, String shareTitle, String shareDesc)
    {
        if(activity == null || TextUtils.isEmpty(webPageUrl) || bmp == null) return;
        //其他分享先判断需要的app是否安装。
        if(!checkAppInstalled(activity, shareTo)) return;
        if(4 == shareTo)
        {
            return;
        }
        else if(2 == shareTo
                || 3 == shareTo)
        {
            if(!checkStoragePermission(activity)) return;
        }
        BaseApplication.getInstance().shareToPlatform(activity, shareTo, webPageUrl, bmp, shareTitle, shareDesc);
    }

    /**
     * A non-empty thumbnail URL is required, so an H5 result without a thumbnail is dropped
     * silently here. shareTo 4 also returns before any loading.
     */
    public void shareLinkWithThumbnail(FragmentActivity activity, int shareTo, String webPageUrl, String thumbnailUrl, String shareTitle, String shareDesc)
    {
        if(activity == null || TextUtils.isEmpty(webPageUrl) || TextUtils.isEmpty(thumbnailUrl)) return;
        //其他分享先判断需要的app是否安装。
        if(!checkAppInstalled(activity, shareTo)) return;
        if(4 == shareTo)
        {
            return;
        }
        // The dialog stays up while the thumbnail loads and is closed on either success or
        // failure.
        ProgressDialogUtils.show(activity, activity.getString(R.string.sharing), 0);
        Glide.with(activity).asBitmap().load(thumbnailUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
            {
                shareBitmapToPlatform(activity, shareTo, webPageUrl, resource, shareTitle ,shareDesc);
                // The dialog is dismissed after the thumbnail has loaded and been passed on.
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}
