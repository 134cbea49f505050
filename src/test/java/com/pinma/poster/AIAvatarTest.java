/*
 * Walks the avatar tool from the toolbox to payment against the stub server. It opens tool 17,
 * dismisses the photo requirements dialog, answers the album with two written pictures, picks
 * female, waits for the server's price list and pays with Alipay. Robolectric only records started
 * screens, so each screen is built from the Intent the previous one started, using the inherited
 * login, idle and picture helpers. The test ends by checking that the server keeps one unpaid
 * order and that neither the payment page nor the price page moves on.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.AIAvatarMakeActivity;
import com.elrebex.base.activity.AIAvatarPaymentActivity;
import com.elrebex.base.activity.GenderSelectionActivity;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.PhotoPickerAndImportActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.manager.ToolManager;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class AIAvatarTest extends ToolScreens {

    @Test
    public void uploadedPhotosAndAGenderLeadToTheAvatarPriceAndAnUnpaidOrderMakesNoAvatar() throws Exception {
        login("13800000074");
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        // Tool id 17 is expected to start AIAvatarMakeActivity, which is built from the toolbox's
        // recorded start.
        ToolManager.getInstance().openTool(toolbox, 17);
        AIAvatarMakeActivity make = Robolectric.buildActivity(AIAvatarMakeActivity.class, shadowOf(toolbox).getNextStartedActivity()).setup().get();

        // the photo requirements are shown first; "got it" opens the picker that uploads the photos
        make.findViewById(R.id.txt_make_ai_avatar).performClick();
        // The requirements dialog appears only after the looper runs, so getLatestDialog would not
        // see it yet.
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_got_it).performClick();
        idle(100);
        Intent importIntent = shadowOf(make).getNextStartedActivity();
        assertEquals(PhotoPickerAndImportActivity.class.getName(), importIntent.getComponent().getClassName());
        PhotoPickerAndImportActivity importer = Robolectric.buildActivity(PhotoPickerAndImportActivity.class, importIntent).setup().get();
        // The importer opens the album for a result, and this recorded request is answered below
        // in the album's place.
        ShadowActivity.IntentForResult album = shadowOf(importer).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), album.intent.getComponent().getClassName());
        shadowOf(importer).getNextStartedActivity(); // the album itself, also among the started screens
        List<String> photos = List.of(writePicture("face1.jpg", 300, 400), writePicture("face2.jpg", 400, 400));
        // The result imitates the album handing back the two picture paths under
        // EXTRA_PHOTO_PATH_LIST, which the importer then uploads.
        shadowOf(importer).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_PHOTO_PATH_LIST, new ArrayList<>(photos)));
        // The upload completes asynchronously, so the test waits until a screen is started. peek
        // leaves it queued for the getNextStartedActivity on the next line.
        idleUntil(() -> shadowOf(importer).peekNextStartedActivity() != null);
        Intent genderIntent = shadowOf(importer).getNextStartedActivity();
        assertEquals(GenderSelectionActivity.class.getName(), genderIntent.getComponent().getClassName());

        GenderSelectionActivity gender = Robolectric.buildActivity(GenderSelectionActivity.class, genderIntent).setup().get();
        gender.findViewById(R.id.flayout_female).performClick();
        AIAvatarPaymentActivity prices = Robolectric.buildActivity(AIAvatarPaymentActivity.class, shadowOf(gender).getNextStartedActivity()).setup().get();
        RecyclerView priceList = prices.findViewById(R.id.recyv_price_list);
        // The two price packages arrive from the server after the page is set up, so the count is
        // polled until it reaches 2.
        idleUntil(() -> priceList.getAdapter().getItemCount() == 2);
        assertEquals(2, priceList.getAdapter().getItemCount());

        // the larger package is chosen for the user; paying opens the payment page with its price (no promotion runs)
        prices.findViewById(R.id.txt_pay).performClick();
        Intent payment = shadowOf(prices).getNextStartedActivity();
        assertEquals(PaymentMethodActivity.class.getName(), payment.getComponent().getClassName());
        PaymentMethodActivity pay = Robolectric.buildActivity(PaymentMethodActivity.class, payment).setup().get();
        // 39.9 is the price of the preselected larger package with no promotion applied.
        assertTrue(((TextView) pay.findViewById(R.id.tv_price)).getText().toString().contains("39.9"));
        pay.findViewById(R.id.tv_ali_pay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // Waits until the server has recorded the order, then idles 500 ms more so that the app
        // can handle the unpaid answer.
        idleUntil(() -> !server.unpaidOrders().isEmpty());
        idle(500);

        // Alipay answers unpaid: the order stays open, the payment page stays and no avatar is made
        assertEquals(1, server.unpaidOrders().size());
        assertFalse(pay.isFinishing());
        // The payment Intent was already taken off the queue, so a null here means the price page
        // started nothing after it.
        assertNull("no records screen: nothing was made", shadowOf(prices).peekNextStartedActivity());
        assertFalse(prices.isFinishing());
    }
}
