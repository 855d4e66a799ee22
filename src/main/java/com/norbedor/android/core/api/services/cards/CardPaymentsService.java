/*
 * Card payment flow. charge starts a payment from an access code, card details and a public key.
 * The authenticateWith methods each answer one kind of challenge, keyed by the transaction
 * reference. Each of these returns an ApiRequest whose result arrives through execute's callback.
 * getAddressStateList supplies the choices for the address step, and listenFor3dsResult reports
 * the outcome of a redirect authentication to a listener.
 */
package com.norbedor.android.core.api.services.cards;

import com.norbedor.android.core.api.ApiRequest;
import com.norbedor.android.core.api.models.AddressState;
import com.norbedor.android.core.api.models.CardParams;
import com.norbedor.android.core.api.models.ChargeResponse;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface CardPaymentsService {
    /**
     * Callers must handle the crypto exceptions, which come from using publicKey on the card data.
     */
    ApiRequest<ChargeResponse> charge(String accessCode, CardParams cardParams, String publicKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

    ApiRequest<ChargeResponse> authenticateWithOtp(String reference, String otp);
    /**
     * The date of birth is passed as three separate strings: day, month and year.
     */
    ApiRequest<ChargeResponse> authenticateWithBirthday(String reference, String birthday,
                                                        String birthdayMonth, String birthdayYear);
    ApiRequest<ChargeResponse> authenticateWithAddress(String reference, String addressLine,
                                                       String city, String addressState,
                                                       String zipCode);
    /**
     * Of the authenticators, only the PIN step takes a public key and declares crypto exceptions.
     */
    ApiRequest<ChargeResponse> authenticateWithPin(String reference, String pin, String publicKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;
    ApiRequest<ChargeResponse> authenticateWithPhone(String reference, String phone);

    ApiRequest<List<AddressState>> getAddressStateList(String countryCode);

    /**
     * Returns nothing; the result or the failure reaches authResultListener instead.
     */
    void listenFor3dsResult(String reference, RedirectAuthResultListener authResultListener);
}
