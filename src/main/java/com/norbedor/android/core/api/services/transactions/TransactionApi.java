/*
 * Retrofit declaration of the payment HTTP endpoints. Each method returns a Retrofit Call, which
 * is sent only when executed or enqueued. Every path starts with "/", so Retrofit resolves it from
 * the host root and drops any path part of the base URL.
 */
package com.norbedor.android.core.api.services.transactions;

import com.norbedor.android.core.api.models.AccessCodeData;
import com.norbedor.android.core.api.models.AddressState;
import com.norbedor.android.core.api.models.ChargeRequest;
import com.norbedor.android.core.api.models.ChargeResponse;
import com.norbedor.android.core.api.models.MobileMoneyChargeRequest;
import com.norbedor.android.core.api.models.SubmitAddressRequest;
import com.norbedor.android.core.api.models.SubmitBirthdayRequest;
import com.norbedor.android.core.api.models.SubmitOtpRequest;
import com.norbedor.android.core.api.models.SubmitPhoneRequest;
import com.norbedor.android.core.api.models.SubmitPinRequest;

import java.util.List;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TransactionApi {
    /**
     * Retrofit puts accessCode into the {access_code} segment, URL-encoding it.
     */
    @GET("/transaction/verify_code/{access_code}")
    Call<AccessCodeData> verifyAccessCode(
            @Path("access_code") String accessCode);

    /**
     * The placeholder is named access_code, but whatever string is passed as reference fills it.
     */
    @GET("/transaction/charge/{access_code}")
    Call<ChargeResponse> checkPendingCharge(
            @Path("access_code") String reference);

    /**
     * The Retrofit instance's converter turns chargeRequest into the request body.
     */
    @POST("/transaction/charge")
    Call<ChargeResponse> charge(@Body  ChargeRequest chargeRequest);

    /**
     * Each submit step posts its own request type under /transaction/charge/ and gets a
     * ChargeResponse back.
     */
    @POST("/transaction/charge/submit_otp")
    Call<ChargeResponse> submitOtp(
            @Body SubmitOtpRequest submitOtpRequest);

    @POST("/transaction/charge/submit_birthday")
    Call<ChargeResponse> submitBirthday(
            @Body SubmitBirthdayRequest submitBirthdayRequest);

    @POST("/transaction/charge/submit_address")
    Call<ChargeResponse> submitAddress(
            @Body SubmitAddressRequest submitAddressRequest);

    @POST("/transaction/charge/submit_pin")
    Call<ChargeResponse> submitPin(
            @Body SubmitPinRequest submitPinRequest);

    @POST("/transaction/charge/submit_phone")
    Call<ChargeResponse> submitPhone(
            @Body SubmitPhoneRequest submitPhoneRequest);

    /**
     * The code is sent as a query parameter: countryCode "KE" gives
     * /address_verification/states?country=KE.
     */
    @GET("/address_verification/states")
    Call<List<AddressState>> getAvsStates(
            @Query("country") String countryCode
    );

    /**
     * Mobile money posts to /charge/mobile_money, outside the /transaction prefix that the other
     * calls share.
     */
    @POST("/charge/mobile_money")
    Call<ChargeResponse> chargeMobileMoney(
            @Body MobileMoneyChargeRequest request
    );
}
