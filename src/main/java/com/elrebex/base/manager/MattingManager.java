/*
 * Process-wide holder for one matting session's state (source bitmap, matte type, keep-original
 * flag, result and status), and the starting point for server-side matting. matte() downsizes the
 * input, writes it to a temporary file and uploads it. When a task id comes back, it hands polling
 * to MattingPollTask on the main looper. loadResult() fetches an already finished result by id
 * through MattingResponseCallback. Both paths answer asynchronously through a PairCallback as a
 * status code plus bitmap. The setters and getters just store and return session fields, with no
 * synchronization.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.PairCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.StorageUtils;

import java.util.UUID;

public class MattingManager
{
    /**
     * Created lazily by getInstance() and then shared by every caller.
     */
    private static MattingManager instance;
    /**
     * Set by setSourceBitmap and capped at 1500 px per side; matte() works on its own argument,
     * not on this field.
     */
    private Bitmap bitmap = null;
    private int matteType;
    private boolean keepOriginal = false;
    // 抠图结果
    private MattingResult result = null;
    // 抠图状态
    private int matteStatus;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the first test from creating two instances.
     */
    public static MattingManager getInstance()
    {
        if(instance == null)
        {
            synchronized (MattingManager.class)
            {
                if (instance == null)
                {
                    instance = new MattingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reports -1 for a null bitmap, -2 if the uploaded bitmap is under 32 px on a side, -3 if the
     * temporary file can't be written, and -100 on API failure; these early failures are reported
     * synchronously on the caller's thread. Otherwise the outcome comes later from
     * MattingPollTask.
     */
    public void matte(Bitmap bitmap, PairCallback<Integer, Bitmap> callback)
    {
        if(bitmap == null)
        {
            if (callback != null)
            {
                callback.accept(-1, null);
            }
            return;
        }
        Bitmap finalBmp;
        // Anything over 1900 px on either side goes through resizeBitmap with a 1900×1900 bound,
        // e.g. 3800×1000 is resized while 1900×1900 is kept as is.
        if (bitmap.getWidth() > 1900 || bitmap.getHeight() > 1900)
        {
            finalBmp = BitmapUtils.resizeBitmap(bitmap, 1900, 1900);
        }
        else
        {
            finalBmp = bitmap;
        }

        // 图片尺寸检测
        if(finalBmp.getWidth() < 32 || finalBmp.getHeight() < 32)
        {
            if (callback != null)
            {
                callback.accept(-2, null);
            }
            return;
        }

        // A random UUID file name keeps concurrent matte() calls from writing to the same
        // temporary file.
        String imagePah =  StorageUtils.getImagePath(UUID.randomUUID().toString(), false);
        boolean saved = BitmapUtils.saveBitmap(finalBmp, imagePah, false);
        if (!saved)
        {
            if (callback != null)
            {
                callback.accept(-3, null);
            }
            return;
        }


        // One-element arrays let the anonymous subscriber and every MattingPollTask read and
        // update the same counter, limit and task id. 'period' is passed as the poll task's
        // maximum attempt count, so polling stops after 60 counted attempts.
        final int[] attempts = {0};
        final int[] period = {60};
        final String[] taskId = {null};
        // Every poll task is posted to this main-looper handler, and each one reschedules its
        // successor on the same handler.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ApiManager.getInstance().cutImageWithModel("1", imagePah).subscribe(new ResponseSubscriber<BaseResponse<CutImageResponse>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
                // The temporary upload file is removed on both completion and error.
                FileUtils.deleteFile(imagePah);
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                FileUtils.deleteFile(imagePah);
                // API错误
                if(callback != null)
                {
                    callback.accept(-100, null);
                }
            }

            @Override
            public void onResponse(BaseResponse<CutImageResponse> response)
            {
                // A missing response, an unsuccessful flag, a missing result or an empty task id
                // are all reported as -100, with no polling.
                if(response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().getTaskId()))
                {
                    // API错误
                    if(callback != null)
                    {
                        callback.accept(-100, null);
                    }
                }
                else
                {
                    taskId[0] = response.getResult().getTaskId();
                    Handler handler = mainHandler;
                    // The first poll runs 2 seconds after the task id arrives. The poll task gets
                    // the caller's original bitmap, not the resized upload, as the source for
                    // masking.
                    handler.postDelayed(new MattingPollTask(MattingManager.this, taskId, attempts, bitmap, callback, period, handler), 2 * 1000);
                }
            }
        });
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public boolean isKeepOriginal()
    {
        return keepOriginal;
    }

    public int getMatteType()
    {
        return matteType;
    }

    public MattingResult getResult()
    {
        return result;
    }

    public int getMatteStatus()
    {
        return matteStatus;
    }

    /**
     * Looks up a finished result by its result id, passing an empty task id. An empty resultId
     * returns without ever invoking the callback.
     */
    public void loadResult(String resultId, final PairCallback<Integer, Bitmap> callback)
    {
       if (TextUtils.isEmpty(resultId))
       {
           return;
       }
       ApiManager.getInstance().getCutImageResult("", resultId).subscribe(new MattingResponseCallback(this, callback));
    }

    /**
     * A null bitmap is ignored and leaves both the previous bitmap and keepOriginal unchanged.
     */
    public void setSourceBitmap(Bitmap bitmap, boolean keepOriginal)
    {
        if (bitmap == null)
        {
            return;
        }

        // The scale keeps the aspect ratio and brings the longer side to 1500: for 3000×2000,
        // ratio = min(0.5, 0.75) = 0.5, giving 1500×1000.
        if(bitmap.getWidth() > 1500 || bitmap.getHeight() > 1500)
        {
            float ratio = Math.min(1500.0f / bitmap.getWidth(), 1500.0f / bitmap.getHeight());

            this.bitmap = BitmapUtils.scaleBitmap(bitmap, ratio, ratio);
        }
        else
        {
            this.bitmap = bitmap;
        }

        this.keepOriginal = keepOriginal;
    }

    public void setMatteType(int type)
    {
        this.matteType = type;
    }

    public void setResult(MattingResult result)
    {
        this.result = result;
    }

    public void setMatteStatus(int status)
    {
        this.matteStatus = status;
    }
}
