/*
 * Robolectric tests that check the SDK's payment rules against its real classes: which channels
 * the payment menu offers, which card screen each charge status leads to, how card details and
 * Kenyan phone numbers are judged, and how the OTP countdown ticks. The card test feeds every
 * status to one CardPaymentViewModel through the local answer helper and the charge builder, so
 * states and callback outcomes build up on a single instance. The countdown test moves time
 * forward by idling the main looper rather than waiting in real time.
 */
package com.norbedor.android.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.norbedor.android.core.Paystack
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.core.api.models.ChannelOptions
import com.norbedor.android.core.api.models.ChargeAuthorization
import com.norbedor.android.core.api.models.ChargeResponse
import com.norbedor.android.core.api.models.MobileMoneyChannelOption
import com.norbedor.android.core.api.models.PaymentChannel
import com.norbedor.android.core.api.models.PaystackDomain
import com.norbedor.android.core.api.models.TransactionStatus
import com.norbedor.android.ui.components.views.inputs.validators.CardType
import com.norbedor.android.ui.data.dataComponent
import com.norbedor.android.ui.paymentchannels.PaymentChannelMenuBuilder
import com.norbedor.android.ui.paymentchannels.card.CardPaymentViewModel
import com.norbedor.android.ui.paymentchannels.card.CardPaymentsState
import com.norbedor.android.ui.paymentchannels.card.auth.otp.OtpCountdownTimerImpl
import com.norbedor.android.ui.paymentchannels.card.cardform.models.CardFormData
import com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.numberform.MpesaNumberFormState
import com.norbedor.android.ui.utilities.utilitiesComponent
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the card and M-Pesa flows rest on. */
@RunWith(RobolectricTestRunner::class)
class PaymentRulesTest {
    /**
     * Built from the Robolectric application context, so labels such as "Card" are read from the
     * app's own resources.
     */
    private val strings = utilitiesComponent(ApplicationProvider.getApplicationContext()).stringProvider

    @Test
    fun channelMenuListsCardAndTheSupportedMobileMoneyProviders() {
        val options = ChannelOptions(
            listOf(MobileMoneyChannelOption("mpesa", "M-Pesa"), MobileMoneyChannelOption("MTN", "MTN MoMo"))
        )
        val items = PaymentChannelMenuBuilder(strings)
            .build(listOf(PaymentChannel.CARD, PaymentChannel.MOBILE_MONEY, PaymentChannel.UNKNOWN), options)
        // Card is keyed by its enum name with the string-provider label, only the mpesa option
        // survives from mobile money, and neither MTN nor UNKNOWN produces an item.
        assertEquals(listOf("CARD" to "Card", "mpesa" to "M-Pesa"), items.map { it.providerKey to it.name })
        // Icons follow the same order as the items, one for each kept channel.
        assertEquals(listOf(R.drawable.pstk_ic_channel_card, R.drawable.pstk_ic_channel_mpesa), items.map { it.iconRes })
        // Mobile money with no channel options yields no items at all, not an empty provider
        // entry.
        assertEquals(emptyList<Any>(), PaymentChannelMenuBuilder(strings).build(listOf(PaymentChannel.MOBILE_MONEY), ChannelOptions()))
    }

    @Test
    fun chargeStatusLeadsToTheNextCardStep() {
        // The SDK is configured before dataComponent() is asked for the transaction repository
        // below.
        Paystack.builder().setPublicKey("pk_test_rules0001").setLoggingEnabled(false).build()
        val outcomes = mutableListOf<String>()
        val accessData = AccessCodeData("ac_rules", 100, "NGN", listOf(PaymentChannel.CARD), domain = PaystackDomain.TEST, encryptionKey = "")
        val viewModel = CardPaymentViewModel(
            dataComponent().transactionRepository, accessData, strings,
            onPaymentComplete = { outcomes += "complete" },
            onError = { outcomes += "error: " + it.exceptionOrNull()?.message }
        )
        // Feeds a successful charge with the given status and returns the state it produced; the
        // same view model takes every call.
        fun answer(status: TransactionStatus): Any {
            viewModel.processCardChargeResponse(Result.success(charge(status)))
            return viewModel.cardPaymentsState.value
        }
        assertEquals(CardPaymentsState.CardPin, answer(TransactionStatus.SEND_PIN))
        // The OTP state carries the response's displayText.
        assertEquals(CardPaymentsState.OtpAuth("Enter the code"), answer(TransactionStatus.SEND_OTP))
        assertEquals(CardPaymentsState.PhoneNumberAuth, answer(TransactionStatus.SEND_PHONE))
        assertEquals(CardPaymentsState.DateOfBirthAuthentication, answer(TransactionStatus.SEND_BIRTHDAY))
        // The address state carries the authorization's country code, set to "US" by charge.
        assertEquals(CardPaymentsState.AddressAuthentication("US"), answer(TransactionStatus.SEND_ADDRESS))
        // The redirect state carries the response's authUrl.
        assertEquals(CardPaymentsState.RedirectAuth("https://bank.example/3ds"), answer(TransactionStatus.OPEN_URL))
        assertEquals(CardPaymentsState.Pending, answer(TransactionStatus.PENDING))

        // A failed Result becomes a recoverable Error holding the exception's message.
        viewModel.processCardChargeResponse(Result.failure(RuntimeException("Network down")))
        assertEquals(CardPaymentsState.Error("Network down", isRecoverable = true), viewModel.cardPaymentsState.value)
        viewModel.restartCardPayment()
        assertEquals(CardPaymentsState.CardDetails, viewModel.cardPaymentsState.value)

        // FAILED and SUCCESS go to the callbacks rather than to a new screen, so only their
        // outcomes are checked.
        answer(TransactionStatus.FAILED)
        answer(TransactionStatus.SUCCESS)
        // The earlier statuses fired neither callback; FAILED reports the response's "Do not
        // honour" through onError, and SUCCESS calls onPaymentComplete.
        assertEquals(listOf("error: Do not honour", "complete"), outcomes)
    }

    /**
     * One response shape for every status; only the status changes, so each state above differs
     * only in what that status reads from it.
     */
    private fun charge(status: TransactionStatus) = ChargeResponse(
        status, 100, "NGN", "ref", PaymentChannel.CARD, PaystackDomain.TEST, "2026-01-01", "Do not honour",
        displayText = "Enter the code",
        authUrl = "https://bank.example/3ds",
        authorization = ChargeAuthorization(null, null, null, null, null, null, "US", null, null, null, null),
    )

    @Test
    fun cardAndKenyanNumberChecks() {
        // Number, expiry in MM/YY form and CVV; an expiry year of 39 keeps the card in date.
        val visa = CardFormData("4111111111111111", "12/39", "123")
        assertEquals(CardType.VISA, visa.cardType)
        assertTrue(visa.isValid)
        // Changing only the last digit breaks the Luhn checksum while the length and prefix stay
        // valid.
        assertFalse("Luhn", visa.copy(cardNumber = "4111111111111112").isCardNumberValid)
        // Eight digits is below the accepted length even with a Visa prefix.
        assertFalse("too short", visa.copy(cardNumber = "41111111").isCardNumberValid)
        // 01/20 is a past month, so only the expiry check fails.
        assertFalse("expired", visa.copy(cardExpiry = "01/20").isExpiryDateValid)
        // A year in the future does not save a month outside 1 to 12.
        assertFalse("month 13", visa.copy(cardExpiry = "13/39").isExpiryDateValid)
        // A 2221 prefix is detected as Mastercard, not only the 5-series.
        assertEquals(CardType.MASTERCARD, CardFormData("2221000000000009").cardType)
        // A 5061 prefix is detected as Verve.
        assertEquals(CardType.VERVE, CardFormData("5061000000000000").cardType)
        val amex = CardFormData("378282246310005", "12/39", "123")
        assertEquals(CardType.AMEX, amex.cardType)
        // A 3-digit CVV fails validation for Amex even though the number and expiry pass.
        assertFalse("Amex CVV has 4 digits", amex.isValid)
        assertTrue(amex.copy(cardCVV = "1234").isValid)

        val form = MpesaNumberFormState(100, "KES", listOf(MobileMoneyChannelOption("MPESA", "M-Pesa")), "MPESA")
        // The local 07 form, 254 with or without a plus, a 2541 number and the bare nine digits
        // are all accepted.
        for (number in listOf("0712345678", "+254712345678", "254112345678", "712345678")) {
            assertTrue(number, form.copy(phoneNumber = number).isPhoneNumberValid())
        }
        // An 08 prefix, a local number one digit short and a country code other than 254 are all
        // rejected.
        for (number in listOf("0812345678", "071234567", "+255712345678")) {
            assertFalse(number, form.copy(phoneNumber = number).isPhoneNumberValid())
        }
    }

    @Test
    fun otpCountdownTicksEachSecondUntilCleared() {
        val ticks = mutableListOf<Int>()
        val timer = OtpCountdownTimerImpl()
        // The first tick, 30, arrives at once; later ticks come one per second.
        timer.start { ticks += it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Three seconds of looper time give the first value plus three more ticks.
        assertEquals(listOf(30, 29, 28, 27), ticks)
        // After clear, another 60 seconds adds nothing, so the last value is still 27.
        timer.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(27, ticks.last())

        // A restart begins again at 30, stops after 0, and adds no ticks during the rest of the 60
        // seconds.
        timer.start { ticks += it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals((30 downTo 0).toList(), ticks.drop(4))
    }
}
