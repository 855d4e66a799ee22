package com.norbedor.android.ui.paymentchannels.card

import com.norbedor.android.core.api.models.ChargeResponse

/**
 * What a card step's submission answered: the charge's new state.
 */
typealias CardChargeResponse = ChargeResponse

/**
 * What the charge looked like when queried after the bank's redirect page reported back.
 */
typealias QueryResponse = ChargeResponse
