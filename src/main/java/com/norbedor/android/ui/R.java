package com.norbedor.android.ui;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int pstk_lipa_steps = 2130903045;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int pstk_amex = 2131230985;
        public static int pstk_countdown_otp_bubble_34dp = 2131230986;
        public static int pstk_diners = 2131230987;
        public static int pstk_discover = 2131230988;
        public static int pstk_dob_auth_logo = 2131230989;
        public static int pstk_ic_channel_card = 2131230990;
        public static int pstk_ic_channel_mpesa = 2131230991;
        public static int pstk_ic_close = 2131230992;
        public static int pstk_ic_copy = 2131230993;
        public static int pstk_ic_flag_ke_24dp = 2131230994;
        public static int pstk_ic_otp = 2131230995;
        public static int pstk_ic_payment_3ds = 2131230996;
        public static int pstk_ic_phone_number = 2131230997;
        public static int pstk_ic_success = 2131230998;
        public static int pstk_ic_warning = 2131230999;
        public static int pstk_jcb = 2131231000;
        public static int pstk_maestro = 2131231001;
        public static int pstk_mastercard = 2131231002;
        public static int pstk_secured_by_paystack = 2131231003;
        public static int pstk_unknown = 2131231004;
        public static int pstk_verve = 2131231005;
        public static int pstk_visa = 2131231006;
    }

    public static final class string {
        private string() {
        }

        public static int pstk_action_pay_with_channel = 2131886344;
        public static int pstk_bank_authentication = 2131886345;
        public static int pstk_card = 2131886346;
        public static int pstk_card_payment_3ds_auth_loading_title = 2131886347;
        public static int pstk_card_payment_3ds_auth_start_title = 2131886348;
        public static int pstk_card_payment_3ds_btn_authenticate = 2131886349;
        public static int pstk_card_payment_3ds_checking_status = 2131886350;
        public static int pstk_card_payment_3ds_content_description = 2131886351;
        public static int pstk_card_payment_address_city_label = 2131886352;
        public static int pstk_card_payment_address_city_placeholder = 2131886353;
        public static int pstk_card_payment_address_postal_code_label = 2131886354;
        public static int pstk_card_payment_address_state_label = 2131886355;
        public static int pstk_card_payment_address_street_label = 2131886356;
        public static int pstk_card_payment_address_street_placeholder = 2131886357;
        public static int pstk_card_payment_address_title = 2131886358;
        public static int pstk_card_payment_address_town_city_label = 2131886359;
        public static int pstk_card_payment_address_zipcode_label = 2131886360;
        public static int pstk_card_payment_address_zipcode_placeholder = 2131886361;
        public static int pstk_card_payment_authorize_payment = 2131886362;
        public static int pstk_card_payment_cancel_transaction = 2131886363;
        public static int pstk_card_payment_card_cvv_label = 2131886364;
        public static int pstk_card_payment_card_cvv_placeholder = 2131886365;
        public static int pstk_card_payment_card_expiry_error = 2131886366;
        public static int pstk_card_payment_card_expiry_label = 2131886367;
        public static int pstk_card_payment_card_expiry_placeholder = 2131886368;
        public static int pstk_card_payment_card_number_error = 2131886369;
        public static int pstk_card_payment_card_number_label = 2131886370;
        public static int pstk_card_payment_card_number_placeholder = 2131886371;
        public static int pstk_card_payment_enter_details_title = 2131886372;
        public static int pstk_card_payment_error_btn_try_another_card = 2131886373;
        public static int pstk_card_payment_pin_instruction = 2131886374;
        public static int pstk_card_payment_test_card_instruction = 2131886375;
        public static int pstk_card_scheme_amex = 2131886376;
        public static int pstk_card_scheme_diners = 2131886377;
        public static int pstk_card_scheme_discover = 2131886378;
        public static int pstk_card_scheme_jcb = 2131886379;
        public static int pstk_card_scheme_maestro = 2131886380;
        public static int pstk_card_scheme_mastercard = 2131886381;
        public static int pstk_card_scheme_verve = 2131886382;
        public static int pstk_card_scheme_visa = 2131886383;
        public static int pstk_checking_transaction_status = 2131886384;
        public static int pstk_choose_payment_method_title = 2131886385;
        public static int pstk_clipboard_copy_message = 2131886386;
        public static int pstk_close_icon = 2131886387;
        public static int pstk_component_content_description_payment_secured = 2131886388;
        public static int pstk_component_pay_button_complete_payment = 2131886389;
        public static int pstk_component_pay_button_pay_amount = 2131886390;
        public static int pstk_component_paystack_text = 2131886391;
        public static int pstk_could_not_start_transaction = 2131886392;
        public static int pstk_date_of_birth_auth_logo = 2131886393;
        public static int pstk_date_of_birth_day_label = 2131886394;
        public static int pstk_date_of_birth_day_placeholder = 2131886395;
        public static int pstk_date_of_birth_month_label = 2131886396;
        public static int pstk_date_of_birth_title = 2131886397;
        public static int pstk_date_of_birth_year_label = 2131886398;
        public static int pstk_date_of_birth_year_placeholder = 2131886399;
        public static int pstk_declined = 2131886400;
        public static int pstk_empty_state_charge_types = 2131886401;
        public static int pstk_error = 2131886402;
        public static int pstk_from_lipa_steps_back_to_payment = 2131886403;
        public static int pstk_generic_error_msg = 2131886404;
        public static int pstk_how_to_lipa_steps = 2131886405;
        public static int pstk_icon_copy = 2131886406;
        public static int pstk_kenyan_flag_description = 2131886407;
        public static int pstk_mpesa_countdown_prefix = 2131886408;
        public static int pstk_mpesa_offline_amount_label = 2131886409;
        public static int pstk_mpesa_offline_completed_payment_button_text = 2131886410;
        public static int pstk_mpesa_offline_instruction = 2131886411;
        public static int pstk_mpesa_offline_requery_error_message = 2131886412;
        public static int pstk_mpesa_offline_retry_payment_text = 2131886413;
        public static int pstk_mpesa_offline_switch_text = 2131886414;
        public static int pstk_mpesa_offline_with_lipa_instruction = 2131886415;
        public static int pstk_mpesa_payment_generic_error_message = 2131886416;
        public static int pstk_mpesa_phone_number_instruction = 2131886417;
        public static int pstk_mpesa_retry_offline = 2131886418;
        public static int pstk_mpesa_unreachable_error = 2131886419;
        public static int pstk_no_supported_payment_channels = 2131886420;
        public static int pstk_otp = 2131886421;
        public static int pstk_otp_input_placeholder = 2131886422;
        public static int pstk_otp_instruction = 2131886423;
        public static int pstk_otp_resend_countdown_prefix = 2131886424;
        public static int pstk_paybill_account_number = 2131886425;
        public static int pstk_paybill_business_number = 2131886426;
        public static int pstk_payment_action_cancel_text = 2131886427;
        public static int pstk_payment_cancel_abort = 2131886428;
        public static int pstk_payment_cancel_no = 2131886429;
        public static int pstk_payment_cancel_title = 2131886430;
        public static int pstk_phone_number_auth_form_instruction = 2131886431;
        public static int pstk_phone_number_input_placeholder = 2131886432;
        public static int pstk_phone_number_label = 2131886433;
        public static int pstk_phone_number_placeholder_ke = 2131886434;
        public static int pstk_resend_otp = 2131886435;
        public static int pstk_resend_otp_disabled_message = 2131886436;
        public static int pstk_result_screen_success_subtitle = 2131886437;
        public static int pstk_result_screen_success_title = 2131886438;
        public static int pstk_retry_mpesa_payment_with_same_number = 2131886439;
        public static int pstk_retry_with_test_details = 2131886440;
        public static int pstk_sample_charge_type_address = 2131886441;
        public static int pstk_sample_charge_type_birthday = 2131886442;
        public static int pstk_sample_charge_type_otp = 2131886443;
        public static int pstk_sample_charge_type_phone = 2131886444;
        public static int pstk_sample_charge_type_pin = 2131886445;
        public static int pstk_sample_holder_payment_type = 2131886446;
        public static int pstk_sample_selected_payment_channel = 2131886447;
        public static int pstk_send_otp = 2131886448;
        public static int pstk_success = 2131886449;
        public static int pstk_supported_charge_types = 2131886450;
        public static int pstk_switch_to_mpesa_express = 2131886451;
        public static int pstk_switch_to_mpesa_pay_bill = 2131886452;
        public static int pstk_test = 2131886453;
        public static int pstk_transaction_timed_out = 2131886454;
        public static int pstk_try_mpesa_payment_with_another_number = 2131886455;
        public static int pstk_unknown = 2131886456;
        public static int pstk_unsupported_payment_channel = 2131886457;
        public static int pstk_use_a_test_card = 2131886458;
        public static int pstk_use_another_card = 2131886459;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_BaseSdkTheme = 2131952242;
        public static int Theme_PaystackSdk = 2131952327;
        public static int Theme_PaystackSdkAndroid = 2131952328;
    }
}
