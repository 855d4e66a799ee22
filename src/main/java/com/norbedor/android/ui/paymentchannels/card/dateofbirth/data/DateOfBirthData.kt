package com.norbedor.android.ui.paymentchannels.card.dateofbirth.data

/**
 * This Data Object class holds the date of birth user input.
 */
class DateOfBirthData(val enteredBirthday: String) {

}
