/*
 * Tests PaymentRequestHistory's list of payout requests. The first test builds real withdraw
 * requests on the test server by gifting points to a new user. The second stops that server and
 * puts a small HttpServer on the same port that returns a fixed JSON reply, so each wallet icon
 * and status colour can be checked. listed waits for an exact row count, and assertRow checks a
 * row's address, icon resource, status text and status colour.
 */
package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.Variables;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PaymentRequestHistoryTest {

    @Before
    public void setUp() {
        // Reading SERVER forces TestServer's class initialisation before any activity is built.
        TestServer.SERVER.getPort();
        // Banner off and a "$" sign so the amount text has a known form such as "6.00$".
        Variables.enable_banner = "No";
        Variables.currency_sign = "$";
    }

    private static RecyclerView listed(PaymentRequestHistory history, int rows) {
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // The wait succeeds only at exactly the given count, so extra or missing rows fail here.
        assertTrue(TestServer.idleUntil(() -> list.getChildCount() == rows));
        return list;
    }

    private static void assertRow(RecyclerView list, int row, String address, int icon, int colour, String status) {
        View view = list.getChildAt(row);
        assertEquals(address, ((TextView) view.findViewById(R.id.payment_address)).getText().toString());
        // getCreatedFromResId tells which drawable resource the ImageView was given.
        assertEquals(icon, shadowOf(((ImageView) view.findViewById(R.id.payment_method)).getDrawable()).getCreatedFromResId());
        TextView state = view.findViewById(R.id.payment_state);
        assertEquals(status, state.getText().toString());
        assertEquals(colour, state.getCurrentTextColor());
    }

    private static int colour(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /**
     * Five new givers each send a gift of 100 to me, then one withdraw request is sent for the
     * given wallet and address.
     */
    private static void withdraw(String me, String wallet, String address) throws Exception {
        for (int i = 0; i < 5; i++) {
            String giver = TestServer.call("signInUser", "signInUser", "userName", "Giver" + System.nanoTime())
                    .getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id");
            TestServer.call("sendGiftsToServer", "sendGiftsToServer", "authorId", me, "userId", giver, "giftValue", "100");
        }
        TestServer.call("sendWithdrawRequestToServer", "sendWithdrawRequestToServer", "selectedWallets", wallet,
                "walletDetails", address, "userId", me);
    }

    @Test
    public void listsMyPendingPayments() throws Exception {
        String me = TestServer.signIn(RuntimeEnvironment.getApplication(), "Saver" + System.nanoTime());
        withdraw(me, "Bitcoin", "bc1saver");
        // Paypal is requested after Bitcoin yet is expected in row 0, so the list shows the newest
        // request first.
        withdraw(me, "Paypal", "saver@example.com");

        RecyclerView list = listed(Robolectric.buildActivity(PaymentRequestHistory.class).setup().get(), 2);
        assertRow(list, 0, "saver@example.com", R.drawable.paypal, colour(R.color.yellow_900), "pending");
        assertRow(list, 1, "bc1saver", R.drawable.bitcoin, colour(R.color.yellow_900), "pending");
        assertEquals("6.00$", ((TextView) list.getChildAt(1).findViewById(R.id.payment_amount)).getText().toString());
    }

    @Test
    public void walletIconAndStatusColourFollowTheRow() throws Exception {
        String[][] rows = {{"Litecoin", "Completed"}, {"Ethereum", "REJECTED"}, {"Mobile Recharge", "Pending"},
                {"Skrill", "on hold"}};
        StringBuilder json = new StringBuilder("{\"success\":\"OK\",\"message\":\"Payments\",\"FLYPOST_APP\":[");
        for (String[] row : rows) {
            // The reference comparison with rows[0] leaves out the comma before the first element.
            json.append(row == rows[0] ? "" : ",").append(String.format("{\"time\":\"2024-01-01 10:00\",\"points\":\"500\","
                    + "\"address\":\"%s address\",\"wallet\":\"%s\",\"amount\":\"5.00\",\"status\":\"%s\"}", row[0], row[0], row[1]));
        }
        byte[] reply = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        // The real server is stopped so its port is free for the fake.
        TestServer.SERVER.stop();
        // Bound to loopback on TestServer.PORT so the app's configured address reaches the fake
        // without change.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TestServer.PORT), 0);
        fake.createContext("/", exchange -> {
            // The request body is read and discarded; every path under "/" gets the same reply.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        fake.start();
        try {
            // Set directly because no sign-in happens against the fake server.
            Variables.user_id = "2";
            PaymentRequestHistory history = Robolectric.buildActivity(PaymentRequestHistory.class).setup().get();
            RecyclerView list = listed(history, 4);
            // A freshly inflated row gives the layout's default status colour, which the
            // unrecognised "on hold" status keeps.
            int plain = ((TextView) LayoutInflater.from(history).inflate(R.layout.payement_request_listview, list, false)
                    .findViewById(R.id.payment_state)).getCurrentTextColor();
            assertRow(list, 0, "Litecoin address", R.drawable.litecoin, colour(R.color.green_700), "Completed");
            // "REJECTED" and "Pending" differ in case from the server's "pending", so matching a
            // status to its colour ignores case.
            assertRow(list, 1, "Ethereum address", R.drawable.etherium, colour(R.color.red_700), "REJECTED");
            assertRow(list, 2, "Mobile Recharge address", R.drawable.mobile_recharge, colour(R.color.yellow_900), "Pending");
            // A wallet outside the known names gets the "other" icon.
            assertRow(list, 3, "Skrill address", R.drawable.other, plain, "on hold");
        } finally {
            // stop(0) releases the port at once so restart can bind it again.
            fake.stop(0);
            TestServer.restart();
        }
    }
}
