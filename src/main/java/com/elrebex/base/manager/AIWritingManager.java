/*
 * Drives AI text generation for a set of writing templates. getConfig builds a template's title,
 * icon, hint, prompt format and optional style list from Android resources, and getRandomPrompt
 * picks one of five sample prompts. generate chains three asynchronous steps: it obtains a chat
 * id, submits the prompt to get a task id, then hands the task id to ChatResultPoller on a
 * main-thread Handler, reporting progress through AIWritingCallback. loadHistory reads a user's
 * saved records from LitePal off the main thread and deletes any that have no result text before
 * returning them.
 */
package com.elrebex.base.manager;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.AIWritingConfig;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.model.HandleChatID;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

import org.litepal.LitePal;

import rx.schedulers.Schedulers;

/**
 * Process-wide singleton with no instance fields, so all per-request state lives in the locals of
 * generate and in the pollers it schedules.
 */
public class AIWritingManager {

    private static AIWritingManager instance;
    
    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static AIWritingManager getInstance() {
        if (instance == null) {
            synchronized (AIWritingManager.class) {
                if (instance == null) {
                    instance = new AIWritingManager();
                }
            }
        }
        
        return instance;
    }

    /**
     * Removes every record whose resultContent is null or empty, both from the database and from
     * the given list, editing the list in place.
     */
    private void deleteEmptyRecords(List<AIWritingRecord> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // The index only advances past kept records: after remove(i) the next record shifts into
        // slot i, so it is examined without incrementing. For [A empty, B with text] it deletes A,
        // then sees B at index 0, keeps it and stops at size 1.
        for (int i = 0; i < list.size(); ) {
            AIWritingRecord record = list.get(i);
            if (!TextUtils.isEmpty(record.resultContent)) {
                i++;
                continue;
            }

            // The stored row is deleted through the record itself before the record leaves the
            // list.
            record.deleteFromDB();
            list.remove(i);
        }
    }

    /**
     * Maps a template index from 0 to 16 to a new AIWritingConfig built from resources; any other
     * index returns null. Each call decodes a fresh icon bitmap and reads strings from the given
     * activity. The last argument lists selectable styles or tones and is null for templates 1, 7
     * and 8, so callers must handle a template with no style choice.
     */
    public AIWritingConfig getConfig(Activity activity, int index) {
        if (0 == index) {
            return new AIWritingConfig(0, activity.getString(R.string.photocopy), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_heart), activity.getString(R.string.photocopy_keyword_hint), activity.getString(R.string.photocopy_prompt_format), Arrays.asList(activity.getString(R.string.daily), activity.getString(R.string.emoticon), activity.getString(R.string.metaphor), activity.getString(R.string.nagging)));
        } else if (1 == index) {
            return new AIWritingConfig(1, activity.getString(R.string.literary_poetry), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_pen), activity.getString(R.string.literary_poetry_keyword_hint), activity.getString(R.string.literary_poetry_prompt_format), null);
        } else if (2 == index) {
            return new AIWritingConfig(2, activity.getString(R.string.popular_title), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_fire), activity.getString(R.string.popular_title_keyword_hint), activity.getString(R.string.popular_title_prompt_format), Arrays.asList(activity.getString(R.string.hot_item), activity.getString(R.string.generic)));
        } else if (3 == index) {
            return new AIWritingConfig(3, activity.getString(R.string.official_account_article), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_articles), activity.getString(R.string.official_article_keyword_hint), activity.getString(R.string.official_article_prompt_format), Arrays.asList(activity.getString(R.string.generic), activity.getString(R.string.story_style), activity.getString(R.string.warmth), activity.getString(R.string.troubleshooting), activity.getString(R.string.panic_style)));
        } else if (4 == index) {
            return new AIWritingConfig(4, activity.getString(R.string.good_product_recommendation), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_recommend), activity.getString(R.string.good_recommend_keyword_hint), activity.getString(R.string.good_recommend_prompt_format), Arrays.asList(activity.getString(R.string.generic), activity.getString(R.string.evaluation), activity.getString(R.string.warmth)));
        } else if (5 == index) {
            return new AIWritingConfig(5, activity.getString(R.string.advertising_copy), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_ad), activity.getString(R.string.ad_keyword_hint), activity.getString(R.string.ad_prompt_format), Arrays.asList(activity.getString(R.string.generic), activity.getString(R.string.humor), activity.getString(R.string.rhyme), activity.getString(R.string.metaphor), activity.getString(R.string.warmth)));
        } else if (6 == index) {
            return new AIWritingConfig(6, activity.getString(R.string.store_promotion), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_store2), activity.getString(R.string.store_promotion_keyword_hint), activity.getString(R.string.store_promotion_prompt_format), Arrays.asList(activity.getString(R.string.generic), activity.getString(R.string.humor), activity.getString(R.string.rhyme), activity.getString(R.string.metaphor), activity.getString(R.string.warmth)));
        } else if (7 == index) {
            return new AIWritingConfig(7, activity.getString(R.string.taobao_product_title), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_product), activity.getString(R.string.product_keyword_hint), activity.getString(R.string.taobao_product_prompt_format), null);
        } else if (8 == index) {
            return new AIWritingConfig(8, activity.getString(R.string.free_writing), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_bulb), activity.getString(R.string.free_writing_keyword_hint), activity.getString(R.string.free_writing_prompt_format), null);
        } else if (9 == index) {
            // Templates 9 to 16 share the same nine tone options, normal through pessimistic; only
            // title, icon, hint and prompt format differ.
            return new AIWritingConfig(9, activity.getString(R.string.rewrite_it), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_rewrite), activity.getString(R.string.enter_what_you_want_to_rewrite), activity.getString(R.string.rewrite_in_a_tone_words), Arrays.asList(activity.getString(R.string.normal), activity.getString(R.string.creative), activity.getString(R.string.imaginative), activity.getString(R.string.professional), activity.getString(R.string.informal), activity.getString(R.string.persuasive), activity.getString(R.string.empathetic), activity.getString(R.string.optimistic), activity.getString(R.string.pessimistic)));
        } else if (10 == index) {
            return new AIWritingConfig(10, activity.getString(R.string.shorten_it), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_shorten), activity.getString(R.string.enter_what_you_want_to_shorten), activity.getString(R.string.shorten_in_a_tone_words), Arrays.asList(activity.getString(R.string.normal), activity.getString(R.string.creative), activity.getString(R.string.imaginative), activity.getString(R.string.professional), activity.getString(R.string.informal), activity.getString(R.string.persuasive), activity.getString(R.string.empathetic), activity.getString(R.string.optimistic), activity.getString(R.string.pessimistic)));
        } else if (11 == index) {
            return new AIWritingConfig(11, activity.getString(R.string.expand_it), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_expand5), activity.getString(R.string.enter_what_you_want_to_expand), activity.getString(R.string.expand_in_a_tone_words), Arrays.asList(activity.getString(R.string.normal), activity.getString(R.string.creative), activity.getString(R.string.imaginative), activity.getString(R.string.professional), activity.getString(R.string.informal), activity.getString(R.string.persuasive), activity.getString(R.string.empathetic), activity.getString(R.string.optimistic), activity.getString(R.string.pessimistic)));
        } else if (12 == index) {
            return new AIWritingConfig(12, activity.getString(R.string.instagram_caption), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_instagram3), activity.getString(R.string.enter_what_you_want_to_post_about), activity.getString(R.string.write_an_instagram_post_about_in_a_tone), Arrays.asList(activity.getString(R.string.normal), activity.getString(R.string.creative), activity.getString(R.string.imaginative), activity.getString(R.string.professional), activity.getString(R.string.informal), activity.getString(R.string.persuasive), activity.getString(R.string.empathetic), activity.getString(R.string.optimistic), activity.getString(R.string.pessimistic)));
        } else if (13 == index) {
            return new AIWritingConfig(13, activity.getString(R.string.discount_post), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_discount), activity.getString(R.string.enter_your_product_name_description_and_discount), activity.getString(R.string.write_an_discount_post_about_in_a_tone), Arrays.asList(activity.getString(R.string.normal), activity.getString(R.string.creative), activity.getString(R.string.imaginative), activity.getString(R.string.professional), activity.getString(R.string.informal), activity.getString(R.string.persuasive), activity.getString(R.string.empathetic), activity.getString(R.string.optimistic), activity.getString(R.string.pessimistic)));
        } else if (14 == index) {
            return new AIWritingConfig(14, activity.getString(R.string.product_promotion_Hheadline), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_product), activity.getString(R.string.enter_your_product_name_and_description), activity.getString(R.string.write_a_product_promotion_headline_about_in_a_tone), Arrays.asList(activity.getString(R.string.normal), activity.getString(R.string.creative), activity.getString(R.string.imaginative), activity.getString(R.string.professional), activity.getString(R.string.informal), activity.getString(R.string.persuasive), activity.getString(R.string.empathetic), activity.getString(R.string.optimistic), activity.getString(R.string.pessimistic)));
        } else if (15 == index) {
            return new AIWritingConfig(15, activity.getString(R.string.customer_testimonial), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_customer), activity.getString(R.string.enter_your_product_name_and_description), activity.getString(R.string.write_a_customer_testimonial_about_in_a_tone), Arrays.asList(activity.getString(R.string.normal), activity.getString(R.string.creative), activity.getString(R.string.imaginative), activity.getString(R.string.professional), activity.getString(R.string.informal), activity.getString(R.string.persuasive), activity.getString(R.string.empathetic), activity.getString(R.string.optimistic), activity.getString(R.string.pessimistic)));
        } else if (16 == index) {
            return new AIWritingConfig(16, activity.getString(R.string.paragraph_writer), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_paragraph), activity.getString(R.string.enter_the_content_and_type_you_want_to_write), activity.getString(R.string.write_in_a_tone), Arrays.asList(activity.getString(R.string.normal), activity.getString(R.string.creative), activity.getString(R.string.imaginative), activity.getString(R.string.professional), activity.getString(R.string.informal), activity.getString(R.string.persuasive), activity.getString(R.string.empathetic), activity.getString(R.string.optimistic), activity.getString(R.string.pessimistic)));
        }
        
        // Reached for negative indices and anything above 16.
        return null;
    }

    /**
     * Returns one of five sample prompt strings chosen at random; the list is rebuilt from the
     * activity's resources on every call.
     */
    public String getRandomPrompt(Activity activity) {
        List<String> examplePrompts = new ArrayList<>();
        examplePrompts.add(activity.getString(R.string.ai_writing_random_prompt1));
        examplePrompts.add(activity.getString(R.string.ai_writing_random_prompt2));
        examplePrompts.add(activity.getString(R.string.ai_writing_random_prompt3));
        examplePrompts.add(activity.getString(R.string.ai_writing_random_prompt4));
        examplePrompts.add(activity.getString(R.string.ai_writing_random_prompt5));

        // Math.random() is at least 0 and below 1, so scaling by 5 and truncating gives 0 to 4;
        // for example 0.83 × 5 = 4.15 becomes 4. The clamp below caps the index at the last
        // position.
        int randomPosition = (int) (Math.random() * examplePrompts.size());
        if (randomPosition >= examplePrompts.size()) {
            randomPosition = examplePrompts.size() - 1;
        }
        
        return examplePrompts.get(randomPosition);
    }

    /**
     * 生成文案
     * @param prompt 提示语
     */
    public boolean generate(String prompt, AIWritingCallback callback) {
        // A null or empty prompt returns false at once with no network call and no callback; true
        // only means the request chain has started, and results arrive later through the callback.
        if (TextUtils.isEmpty(prompt)) {
            return false;
        }

        // One-element arrays act as mutable holders shared by the anonymous subscribers and every
        // ChatResultPoller: the task id is filled in after submission, the retry count grows
        // across all scheduled pollers, and 60 is the limit on failed polls.
        String[] taskIdArray = new String[]{null};
        int[] retryCountArray = new int[]{0};
        int[] maxRetryCountArray = new int[]{60};
        // Bound to the main looper, so every scheduled poll runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());

        // 1 创建chatId
        ApiManager.getInstance().createChatId()
                .subscribe(new ResponseSubscriber<BaseResponse<HandleChatID>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            // -100 signals that no chat id was obtained, both for a request error
                            // here and for an unsuccessful response in the else branch below.
                            callback.onFinish(-100);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse<HandleChatID> response) {
                        // Step 2 runs only after a successful chat-id response; that chat id and
                        // the original prompt are sent to obtain a task id.
                        if (response != null && response.isSucceed()) {
                            // 2 提交任务
                            ApiManager.getInstance().sendChatContent(response.getResult().chatId, prompt)
                                    .subscribe(new ResponseSubscriber<BaseResponse<HandleTaskID>>() {
                                        @Override
                                        public void onCompleted() {
                                            super.onCompleted();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            if (callback != null) {
                                                // -200 marks a failure to submit the prompt, both
                                                // for request errors here and for unusable responses
                                                // below.
                                                callback.onFinish(-200);
                                            }
                                        }

                                        @Override
                                        public void onResponse(BaseResponse<HandleTaskID> response) {
                                            // A task id is usable only when the response
                                            // succeeded, has a result, and the result carries a
                                            // non-empty id.
                                            if (response != null && response.isSucceed() && response.getResult() != null && !TextUtils.isEmpty(response.getResult().taskId)) {
                                                taskIdArray[0] = response.getResult().taskId;
                                                // The first poll waits 2000 ms; after that each
                                                // poller reschedules a fresh one at 1000 ms
                                                // intervals using the same holders, so this call
                                                // starts the polling loop.
                                                handler.postDelayed(new ChatResultPoller(AIWritingManager.this, taskIdArray, callback, handler, retryCountArray, maxRetryCountArray), 2000);
                                            } else {
                                                // Shows the server's message to the user before
                                                // reporting -200.
                                                ToastHelper.showToastTextApp(response.getMsg());

                                                if (callback != null) {
                                                    callback.onFinish(-200);
                                                }
                                            }
                                        }
                                    });
                        } else {
                            if (callback != null) {
                                callback.onFinish(-100);
                            }
                        }
                    }

                });
        // Returned as soon as the chat-id request is subscribed, before any step has finished.
        return true;
    }

    /**
     * Loads a user's records newest first and hands them to the callback on the main thread; with
     * a null callback nothing is queried.
     */
    public void loadHistory(final long userId, final ResultCallback<List<AIWritingRecord>> callback) {
        if (callback == null) {
            return;
        }

        // The query and the deletions below run on an RxJava io thread, keeping database work off
        // the main thread.
        rx.Observable.just(userId).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<Long, List<AIWritingRecord>>() {
            @Override
            public List<AIWritingRecord> call(Long userId) {
                // The true argument asks LitePal for eager loading, so associated models come back
                // with each record.
                List<AIWritingRecord> list = LitePal.order("time desc").where("userId=?", String.valueOf(userId)).find(AIWritingRecord.class, true);
                if (list != null && !list.isEmpty()) {
                    // Empty records are purged as a side effect of loading, so they disappear from
                    // storage as well as from the returned list.
                    deleteEmptyRecords(list);
                }
                // May be an empty list when the user has no records left after purging.
                return list;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<List<AIWritingRecord>>() { // 主线程执行回调
            @Override
            public void call(List<AIWritingRecord> aiWritingRecords) {
                callback.onComplete(aiWritingRecords);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any failure in the query or purge reaches the callback as null rather than an
                // empty list, so callers must treat null as a load error.
                callback.onComplete(null);
            }
        });
    }

    /**
     * Callbacks for generate: onContent fires on each poll that returns content, and onFinish
     * reports the outcome with 0 on completion, -1 when polling gives up, -100 when no chat id is
     * obtained and -200 when the prompt cannot be submitted.
     */
    public interface AIWritingCallback {
        /**
         * 文案结果回调
         */
        void onContent(String content);

        /**
         * 回调完成
         */
        void onFinish(int code);
    }
}
