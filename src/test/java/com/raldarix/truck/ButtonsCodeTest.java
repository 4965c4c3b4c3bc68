/*
 * Tests the game menu ButtonsCode with the store service from Start.host. It checks button sizes
 * on a 1000 × 800 dp screen, the pictures on the four paid buttons, and the beep and game behind
 * each free button. It also checks the purchase that a paid button starts and what teardown
 * releases. Each paid button's picture is compared by drawable resource id against LOCKED or
 * UNLOCKED, using the same index as in PAID. Ownership comes from items placed in the store before
 * the menu launches.
 */
package com.raldarix.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.StoreBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ButtonsCodeTest
{
    static final int[] GAMES = { R.id.bttnfiretruck, R.id.bttnwater, R.id.bttnabc, R.id.bttn123,
            R.id.bttnColor, R.id.bttnBigSmall, R.id.bttnShapes, R.id.bttnLadder };
    /**
     * Must stay in the same order as LOCKED and UNLOCKED, which assertPaidPictures reads by the
     * same index.
     */
    static final int[] PAID = { R.id.bttnColor, R.id.bttnBigSmall, R.id.bttnShapes, R.id.bttnLadder };
    static final int[] LOCKED = { R.drawable.button_color_locked, R.drawable.button_bigsmall_locked,
            R.drawable.button_shapes_locked, R.drawable.button_ladder_locked };
    static final int[] UNLOCKED = { R.drawable.button_color, R.drawable.button_bigsmall,
            R.drawable.button_shapes, R.drawable.button_ladder };
    /**
     * Purchase JSON naming the menu's premium SKU, used both for the owned item and for the
     * purchase answer.
     */
    static final String PREMIUM_DATA = "{\"productId\":\"" + ButtonsCode.ITEM_SKU + "\"}";

    StoreBillingService store;
    ActivityController<ButtonsCode> controller;

    @Before
    public void host()
    {
        store = Start.host();
    }

    ButtonsCode launch()
    {
        controller = Robolectric.buildActivity(ButtonsCode.class).setup();
        return controller.get();
    }

    void assertPaidPictures(ButtonsCode menu, int[] pictures)
    {
        for (int i = 0; i < PAID.length; i++)
        {
            ImageView button = menu.findViewById(PAID[i]);
            // getCreatedFromResId gives the resource the drawable was loaded from, so the check
            // compares resource ids rather than pixels.
            assertEquals(pictures[i], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void opensWithQuarterScreenButtonsAndPaidOnesLocked()
    {
        // A quarter of this screen is 1000 / 4 = 250 wide and 800 / 4 = 200 high, the sizes
        // expected below.
        RuntimeEnvironment.setQualifiers("w1000dp-h800dp");
        ButtonsCode menu = launch();
        for (int id : GAMES)
        {
            assertEquals(250, menu.findViewById(id).getLayoutParams().width);
            assertEquals(200, menu.findViewById(id).getLayoutParams().height);
        }
        ViewGroup.LayoutParams back = menu.findViewById(R.id.previous).getLayoutParams();
        assertEquals(100, back.width);
        assertEquals(100, back.height);
        assertPaidPictures(menu, LOCKED);
    }

    @Test
    public void ownedPremiumUnlocksPaidButtons()
    {
        // Placed in the store before launch, so the item is already owned when the menu starts.
        store.addOwnedItem(ButtonsCode.ITEM_SKU, PREMIUM_DATA, "c2lnbmF0dXJl");
        assertPaidPictures(launch(), UNLOCKED);
    }

    @Test
    public void freeButtonsBeepAndOpenTheirGames()
    {
        ButtonsCode menu = launch();
        int[] buttons = { R.id.bttnfiretruck, R.id.bttnSirens, R.id.bttnwater, R.id.bttnabc, R.id.bttn123 };
        Class<?>[] games = { TruckDoFirstCode.class, SirensCode.class, JetHoseCode.class, ABCCode.class, OneTwoThreeCode.class };
        for (int i = 0; i < buttons.length; i++)
        {
            menu.findViewById(buttons[i]).performClick();
            // Each click must start mPlayerBeep before the check on the opened game.
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(menu.mPlayerBeep).getState());
            // getNextStartedActivity removes the intent it returns, so each loop step sees only
            // its own button's launch.
            assertEquals(games[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void unpaidButtonsStartThePurchaseAndUnverifiedAnswersLeaveThemLocked()
    {
        ButtonsCode menu = launch();
        for (int id : PAID)
        {
            menu.findViewById(id).performClick();
            // Every paid button starts the purchase under request code 10001.
            assertEquals(10001, shadowOf(menu).getLastIntentSenderRequest().requestCode);
            assertEquals("com.android.vending.billing.PURCHASE", shadowOf(menu).getNextStartedActivity().getAction());
            // Once the store's intent has been taken, no other intent remains, so a paid click
            // does not also open its game.
            assertNull(shadowOf(menu).getNextStartedActivity());
        }
        // A cancelled answer clears the waiting purchase, so the next click starts a fresh one.
        shadowOf(menu).callOnActivityResult(10001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));

        menu.findViewById(R.id.bttnColor).performClick();
        shadowOf(menu).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PREMIUM_DATA).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));

        // The test expects mIsPremium to stay false, no dialog to appear and the pictures to stay
        // locked after this answer.
        assertFalse(menu.mIsPremium);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertPaidPictures(menu, LOCKED);
    }

    @Test
    public void backFinishesAndDestroyReleasesTheStore()
    {
        ButtonsCode menu = launch();
        menu.findViewById(R.id.previous).performClick();
        assertTrue(menu.isFinishing());

        // After destroy the helper field must be null, and the test expects two unbound service
        // connections.
        controller.pause().stop().destroy();
        assertNull(menu.mHelper);
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
