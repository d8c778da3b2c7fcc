/*
 * Robolectric tests for the recharge-card screen, opened from the standard order intent. They pick
 * face values in the radio group by child index and press the warning dialog's button. They check
 * the order of the buy-button validation, the clear buttons, and a full charge against the servers
 * started in PayTestBase. In a charge the waiting dialog stays open until a result reaches the
 * game's handler, and a paid charge closes the screen.
 */
package com.android.unipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Async.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.unipay.activity.UniPayCardActivity;
import com.android.unipay.ui.WarnDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

public class PayCardTest extends PayTestBase {
    private UniPayCardActivity card;
    private RadioGroup faceValues;

    @Before
    public void openCardScreen() {
        card = Robolectric.buildActivity(UniPayCardActivity.class, orderIntent(UniPayCardActivity.class)).setup().get();
        // Face values are chosen by index into this group, not by radio id, so the tests do not
        // depend on generated ids.
        faceValues = view(card, "unipay_id_MardNumGrp");
    }

    private void pick(int index) {
        // check takes a view id, so the child at the index is looked up and its id is used.
        faceValues.check(faceValues.getChildAt(index).getId());
    }

    private void pressWarningButton(Dialog warning) {
        // The dialog's button is found by resource name at runtime, the same way as
        // PayTestBase.view.
        warning.findViewById(card.getResources().getIdentifier("unipay_id_DialogSure", "id", card.getPackageName()))
                .performClick();
    }

    private void buy() {
        view(card, "unipay_id_BuyBottomBtn").performClick();
    }

    @Test
    public void firstPickShowsWarningWhoseButtonShowsInputs() {
        View inputs = view(card, "unipay_id_PayInputLayout");
        assertEquals(View.GONE, inputs.getVisibility());
        pick(0);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof WarnDialog);
        assertTrue(warning.isShowing());
        TextView prompt = view(card, "unipay_mcard_valuePrompt");
        // Index 0 is the 10-yuan card. At the order's rate of 100 diamonds for 10 yuan, that gives
        // 10 × 10 = 100 diamonds, and the current amount is the order's 100.
        assertEquals("10元面值,可充值100钻石,当前充值100钻石(卡号密码可重复使用)", prompt.getText().toString());
        pressWarningButton(warning);
        assertEquals(View.VISIBLE, inputs.getVisibility());

        pick(3);
        // The second pick opens no new warning: the latest dialog is still the first one and stays
        // closed.
        assertTrue(ShadowDialog.getLatestDialog() == warning && !warning.isShowing());
        // Index 3 is the 50-yuan card, 50 × 10 = 500 diamonds; the current amount stays 100.
        assertEquals("50元面值,可充值500钻石,当前充值100钻石(卡号密码可重复使用)", prompt.getText().toString());
    }

    @Test
    public void buyChecksFaceValueNumberPasswordInOrder() {
        buy();
        // Checks run in a fixed order: face value, then card number, then password. Each failed
        // check stops at its toast.
        assertEquals("请选择充值卡面值", ShadowToast.getTextOfLatestToast());
        pick(1);
        buy();
        assertEquals("请输入手机充值卡序列号", ShadowToast.getTextOfLatestToast());
        ((EditText) view(card, "unipay_id_TelCardNumEdit")).setText("1234567890");
        buy();
        assertEquals("请输入手机充值卡密码", ShadowToast.getTextOfLatestToast());
        // No validation failure is sent to the game's handler.
        assertTrue(results.isEmpty());
    }

    @Test
    public void clearButtonsShowOnceTextIsTyped() {
        pick(0);
        pressWarningButton(ShadowDialog.getLatestDialog());
        EditText number = view(card, "unipay_id_TelCardNumEdit");
        View clear = view(card, "unipay_id_CardNumDel");
        assertEquals(View.GONE, clear.getVisibility());
        number.setText("12");
        // The clear button appears only once the field has text, and pressing it empties the
        // field.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", number.getText().toString());
    }

    /**
     * Fills in a valid card and buys. The waiting dialog must be open right after the click. The
     * request is asynchronous, so the test waits for a result, and the dialog must be closed by
     * then.
     */
    private void charge() {
        pick(0);
        ((EditText) view(card, "unipay_id_TelCardNumEdit")).setText("1234567890");
        ((EditText) view(card, "unipay_id_TelCardPWDEdit")).setText("998877");
        buy();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        waitFor(() -> !results.isEmpty());
        assertFalse(waiting.isShowing());
    }

    @Test
    public void unpaidChargeReportsServerMessage() {
        charge();
        // With cardPaid false, the server refuses the charge; its message reaches the game as
        // errorCode 9001 and is also shown as a toast.
        assertResult(1, "9001", "充值卡未能支付");
        assertEquals("充值卡未能支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidChargeReportsSuccessAndCloses() {
        // tearDownPay resets this flag, so a paid state does not carry into other tests.
        StandInServers.cardPaid = true;
        charge();
        assertResult(0, null, null);
        assertTrue(card.isFinishing());
    }
}
