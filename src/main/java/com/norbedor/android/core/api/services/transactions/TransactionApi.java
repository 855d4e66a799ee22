package com.norbedor.android.core.api.services.transactions;

import com.norbedor.android.core.api.models.ChargeRequest;
import com.norbedor.android.core.api.models.MobileMoneyChargeRequest;
import com.norbedor.android.core.api.models.SubmitAddressRequest;
import com.norbedor.android.core.api.models.SubmitBirthdayRequest;
import com.norbedor.android.core.api.models.SubmitOtpRequest;
import com.norbedor.android.core.api.models.SubmitPhoneRequest;
import com.norbedor.android.core.api.models.SubmitPinRequest;

import calls.ApiCall;

import endpoints.BodyParam;
import endpoints.GetEndpoint;
import endpoints.PathParam;
import endpoints.PostEndpoint;
import endpoints.QueryParam;

public interface TransactionApi {
    @GetEndpoint("/transaction/verify_code/{access_code}")
    ApiCall verifyAccessCode(
            @PathParam("access_code") String accessCode);

    /**
     * The placeholder is named access_code, but the reference argument fills it.
     */
    @GetEndpoint("/transaction/charge/{access_code}")
    ApiCall checkPendingCharge(
            @PathParam("access_code") String reference);

    /**
     * Charge and every submit call send their whole request object as the body.
     */
    @PostEndpoint("/transaction/charge")
    ApiCall charge(@BodyParam  ChargeRequest chargeRequest);

    /**
     * All challenge submissions post under /transaction/charge/, one path per challenge type.
     */
    @PostEndpoint("/transaction/charge/submit_otp")
    ApiCall submitOtp(
            @BodyParam SubmitOtpRequest submitOtpRequest);

    @PostEndpoint("/transaction/charge/submit_birthday")
    ApiCall submitBirthday(
            @BodyParam SubmitBirthdayRequest submitBirthdayRequest);

    @PostEndpoint("/transaction/charge/submit_address")
    ApiCall submitAddress(
            @BodyParam SubmitAddressRequest submitAddressRequest);

    @PostEndpoint("/transaction/charge/submit_pin")
    ApiCall submitPin(
            @BodyParam SubmitPinRequest submitPinRequest);

    @PostEndpoint("/transaction/charge/submit_phone")
    ApiCall submitPhone(
            @BodyParam SubmitPhoneRequest submitPhoneRequest);

    /**
     * The country code goes in the query string as country, not in the path.
     */
    @GetEndpoint("/address_verification/states")
    ApiCall getAvsStates(
            @QueryParam("country") String countryCode
    );

    /**
     * Mobile money posts to /charge/mobile_money, outside the /transaction prefix used by the card
     * calls.
     */
    @PostEndpoint("/charge/mobile_money")
    ApiCall chargeMobileMoney(
            @BodyParam MobileMoneyChargeRequest request
    );
}
