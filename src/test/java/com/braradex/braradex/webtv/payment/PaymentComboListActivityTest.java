/*
 * Robolectric tests for PaymentComboListActivity on a television layout, run against the
 * TestServer rule. openList() signs in, opens the list the way the dashboard's Subscriptions row
 * does and waits for both combo rows. The tests read each row's texts, follow a combo into the
 * browser and back, and check the error toast shown when the list request is refused. Client ids
 * set during a test are restored afterwards.
 */
package com.braradex.braradex.webtv.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.BuildConfig;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.linkvue.MainMenuLinkvue;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PaymentComboListActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void reset() {
        // APPLICATION_ID is static; resetting it keeps the PES behaviour from leaking into later
        // tests.
        Utils.APPLICATION_ID = BuildConfig.APPLICATION_ID;
    }

    @Test
    public void listShowsEachCombosNameDaysAndPrice() {
        RecyclerView list = openList();
        assertEquals("Basic 30 days", text(list, 0, R.id.combo_title));
        assertEquals("30 days", text(list, 0, R.id.combo_duration));
        // Prices show a currency sign, a space and two decimals.
        assertEquals("$ 9.99", text(list, 0, R.id.combo_price));
        assertEquals("$ 24.50", text(list, 1, R.id.combo_price));
    }

    @Test
    public void aComboOpensItsPayPalPageAndPesMovesOnWhenTheBrowserReturns() {
        RecyclerView list = openList();
        // Switched to PES only after the list has loaded, so loading runs under the default client
        // and only the return from the browser follows the PES path.
        Utils.APPLICATION_ID = Client.PES.ids[0];
        Activity activity = (Activity) list.getContext();
        // Row 1 is the second combo, whose product id appears in the URL below.
        list.getChildAt(1).findViewById(R.id.combo_get_btn).performClick();
        ShadowActivity.IntentForResult browser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, browser.intent.getAction());
        // The PayPal URL carries the user, the chosen product and the company id as query
        // parameters.
        assertEquals(server.middleware.url() + "/apiv2/payments/paypal?username=demo&product_id=combo_90&company_id=1",
                browser.intent.getDataString());
        // Even a cancelled result makes the PES client open MainMenuLinkvue and finish the list.
        shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MainMenuLinkvue.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedListRequestToastsTheServersText() {
        // Started without signing in, so the server refuses the request and its message is what
        // the toast must show.
        Robolectric.buildActivity(PaymentComboListActivity.class).setup();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The auth field is missing", ShadowToast.getTextOfLatestToast());
    }

    private RecyclerView openList() {
        Activity activity = Robolectric.buildActivity(PaymentComboListActivity.class,
                TestSteps.signIn("demo", "demo123", "Subscriptions", PaymentComboListActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.combo_list_recycler);
        // Both rows must be laid out before their child views are read.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // getChildAt uses the child index, which matches the row only while every row is on screen
        // from the top, as it is with two rows.
        View v = list.getChildAt(row).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
