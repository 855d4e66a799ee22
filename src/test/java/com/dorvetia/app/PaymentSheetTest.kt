/*
 * Runs the Paystack payment sheet end to end. A transaction is created at PaymentApiStandIn, and
 * the shop page's ANMNative.paystack call starts PaymentSheetActivity. The test builds that
 * activity from the started intent, drives its Compose UI by visible text, and hands the sheet's
 * result back to MainActivity by hand. Each test then reads the argument list (status, reference,
 * message) of the last __anmNativePaystackResult call on the page. Cases cover the channel list
 * and cancel, refusals that start no sheet, card payments through PIN, OTP and phone steps, a
 * declined card, and the M-Pesa prompt and paybill paths.
 */
package com.dorvetia.app

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.norbedor.android.ui.paymentsheet.PaymentSheetActivity
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.PaymentApiStandIn
import standin.StandIns

/**
 * The payment sheet as the shop's page opens it, through ANMNative.paystack, down to what reaches
 * window.__anmNativePaystackResult. Transactions are created at the payment API stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PaymentSheetTest {
    /**
     * The empty rule launches no activity itself; it reads the Compose content of the
     * PaymentSheetActivity the test builds.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var app: MainActivity
    private lateinit var sheetIntent: Intent
    private lateinit var sheet: PaymentSheetActivity

    companion object {
        /**
         * Passes the bridge's key check, while "sk_live_secret" in the refusal test does not.
         */
        private const val KEY = "pk_test_standin01"
        /**
         * Comes back as the second argument of every page result, and the paybill screen shows it.
         */
        private const val REFERENCE = "order_00042"
        private lateinit var payments: PaymentApiStandIn

        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            payments = StandIns.start().payments
        }
    }

    /**
     * Starts a fresh MainActivity on every call, so each case in the refusal loop gets a new app.
     */
    private fun paystack(accessCode: String, key: String = KEY, page: String = AppRun.HOME) {
        app = AppRun.start()
        AppRun.open(app, page)
        val bridge = AppRun.page(app).getJavascriptInterface("ANMNative") as ANMPaystackBridge
        // The page's call arrives on the WebView's JavaBridge thread.
        thread { bridge.paystack(accessCode, REFERENCE, key) }.join()
        // Runs whatever the bridge queued on the main looper, such as starting the sheet or
        // sending the failure script.
        AppRun.idle()
    }

    // What MainActivity started besides the sheet (the notification permission request) is skipped.
    private fun startedSheet(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == PaymentSheetActivity::class.java.name }

    private fun openSheet(accessCode: String) {
        paystack(accessCode)
        // The !! fails the test here if no sheet was started.
        sheetIntent = startedSheet()!!
        // setup() creates, starts and resumes the sheet from the intent MainActivity sent.
        sheet = Robolectric.buildActivity(PaymentSheetActivity::class.java, sheetIntent).setup().get()
    }

    /**
     * Polls for up to 10 seconds, and a substring match lets a label be found inside a longer
     * text.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String) {
        waitFor(text)
        compose.onNodeWithText(text, substring = true).performClick()
    }

    private fun type(label: String?, text: String) {
        // With no label, the screen must hold exactly one editable node, or onNode fails.
        if (label == null) compose.onNode(hasSetTextAction()).performTextInput(text)
        else compose.onNodeWithText(label).performTextInput(text)
    }

    /** The sheet's outcome handed back to MainActivity, and the call it makes on the page. */
    private fun pageResult(): String {
        // Time passes for the success screen's pause.
        compose.waitUntil(10_000) {
            // The main clock is paused, so each poll advances it 100 ms to let the sheet's timed
            // steps run until it calls finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            sheet.isFinishing
        }
        // Robolectric does not deliver the result by itself, so the sheet's code and intent are
        // passed to MainActivity here.
        shadowOf(app).receiveResult(sheetIntent, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        AppRun.idle()
        // Keeps only the argument list, for example "\"completed\",\"order_00042\",\"\");".
        return AppRun.page(app).scripts.last { "__anmNativePaystackResult(" in it }.substringAfter("__anmNativePaystackResult(")
    }

    private fun payByCard() {
        tap("Card")
        waitFor("Card number")
        type("Card number", "4111111111111111")
        type("Card expiry", "1239")
        type("CVV", "123")
        // The button carries the formatted amount: 250000 subunits through
        // CurrencyFormatter.format gives "NGN 2,500.00".
        tap("Pay NGN 2,500.00")
    }

    @Test
    fun paystackListsTheCodesChannelsAndTheCloseIconCancels() {
        // The channels listed here decide which options the sheet offers; M-Pesa appears because
        // of mobile_money with an mpesa number.
        val transaction = payments.create(REFERENCE, 250000, "NGN", "card", "bank", "ussd", "mobile_money")
            .mpesa("0712345678")
        openSheet(transaction.accessCode)
        waitFor("Choose a payment method")
        compose.onNodeWithText("Card").assertExists()
        compose.onNodeWithText("M-Pesa").assertExists()

        // The close icon asks for confirmation before it cancels.
        compose.onNodeWithContentDescription("Close").assertIsDisplayed().performClick()
        tap("Yes, cancel")
        assertEquals("\"cancelled\",\"$REFERENCE\",\"Payment cancelled.\");", pageResult())
    }

    @Test
    fun paystackRefusesAMalformedKeyOrACleartextPageWithoutASheet() {
        val accessCode = payments.create(REFERENCE, 250000, "NGN", "card").accessCode
        // Two cases: a malformed key on the https home page, then the valid key on an http page.
        for ((key, page) in listOf("sk_live_secret" to AppRun.HOME, KEY to "http://tradesquare.example/cart.php")) {
            paystack(accessCode, key, page)
            // The page URL is the assertion message, so a failure names its case.
            assertNull(page, startedSheet())
            assertEquals(
                "\"failed\",\"$REFERENCE\",\"Unable to start secure payment.\");",
                AppRun.page(app).scripts.last().substringAfter("__anmNativePaystackResult(")
            )
        }
    }

    @Test
    fun cardPaymentThroughPinAndOtpCompletes() {
        val transaction = payments.create(REFERENCE, 250000, "NGN", "card")
            .challenge("pin", "1234").challenge("otp", "123456")
        // Without markPaid the card is declined, as the declined-card test shows.
        transaction.markPaid()
        openSheet(transaction.accessCode)
        payByCard()
        waitFor("4-digit card PIN")
        type(null, "1234")
        tap("Authorize payment")
        waitFor("OTP sent to your phone")
        type("OTP", "123456")
        tap("Authorize payment")
        waitFor("Payment successful")
        assertEquals("\"completed\",\"$REFERENCE\",\"\");", pageResult())
    }

    @Test
    fun testTransactionPaysWithACardFromTheTestListThroughThePhoneStep() {
        // test() makes the sheet show the TEST badge and the test card list.
        val transaction = payments.create(REFERENCE, 250000, "NGN", "card").test().challenge("phone", "08012345678")
        transaction.markPaid()
        openSheet(transaction.accessCode)
        tap("Card")
        compose.onNodeWithText("TEST").assertIsDisplayed()
        tap("Use a test card")
        tap("5555 5555 5555 4444")
        tap("Pay NGN 2,500.00")
        waitFor("Enter the phone number linked to your card")
        type(null, "08012345678")
        tap("Authorize payment")
        waitFor("Payment successful")
        assertEquals("\"completed\",\"$REFERENCE\",\"\");", pageResult())
    }

    @Test
    fun declinedCardFailsWithTheApisMessage() {
        openSheet(payments.create(REFERENCE, 250000, "NGN", "card").accessCode)
        payByCard()
        // The page gets the API's decline text unchanged as the message.
        assertEquals("\"failed\",\"$REFERENCE\",\"${PaymentApiStandIn.DECLINED}\");", pageResult())
    }

    @Test
    fun mpesaPromptCompletesThroughTheTransactionEvent() {
        // 150000 subunits reads "KES 1,500.00" on the pay button.
        val transaction = payments.create(REFERENCE, 150000, "KES", "mobile_money").mpesa("+254712345678")
        transaction.markPaid()
        openSheet(transaction.accessCode)
        tap("M-Pesa")
        waitFor("Enter your M-PESA phone number")
        type(null, "0712345678")
        tap("Pay KES 1,500.00")
        // No clock is advanced: the prompt's timeout and its requery never come.
        waitFor("Payment successful")
        assertEquals("\"completed\",\"$REFERENCE\",\"\");", pageResult())
    }

    @Test
    fun mpesaPaybillRequeriesUntilThePaymentIsMade() {
        val transaction = payments.create(REFERENCE, 150000, "KES", "mobile_money").mpesa("0712345678")
        openSheet(transaction.accessCode)
        tap("M-Pesa")
        tap("Pay with M-PESA paybill")
        // Waits for the paybill number; the order reference is shown as the account to pay
        // against.
        waitFor("247247")
        compose.onNodeWithText(REFERENCE).assertExists()
        tap("I have completed the payment")
        // Before markPaid the requery finds no payment, so the sheet shows its not-received
        // message.
        waitFor("We have not received your payment yet")

        // From here on the API reports the payment, so the second tap's requery succeeds.
        transaction.markPaid()
        tap("I have completed the payment")
        waitFor("Payment successful")
        assertEquals("\"completed\",\"$REFERENCE\",\"\");", pageResult())
    }
}
