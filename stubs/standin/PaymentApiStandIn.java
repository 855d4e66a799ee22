/*
 * Answers the payment API's endpoints from an in-memory map of transactions. handle checks for a
 * bearer pk_ key and finds the transaction by access code, taken from the path for GETs and from
 * the JSON body for POSTs. route then dispatches on the last path segment while holding that
 * transaction's lock, and any answer whose status is false is sent with HTTP 400. The RSA key pair
 * made in the constructor is sent as encryption_key by verify_code, and decrypt reverses the
 * client's PKCS#1 encryption of the card and PIN fields, giving null on any failure. A card charge
 * queues the challenges in the order they were added, and each correct answer moves to the next
 * one, while a wrong answer fails the charge at once. The 3DS page skips the key check; it
 * advances a charge waiting at open_url and publishes charge.settled on the access-code channel. A
 * Pusher subscription does the same only for a pending prompt that is not paid offline, and such a
 * paybill charge settles when it is polled after markPaid.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;

/**
 * Stand-in: the payment API (https://api.norbedor.com), a billing service. A transaction exists
 * only once a run or test creates it with {@link #create}; its charge walks through the challenges
 * it was given (PIN, OTP, phone, birthday, address, redirect), each answer checked against the
 * expected one, and settles declined unless the test marked the transaction paid. M-Pesa prompts
 * settle when the client listens for the charge's event; the paybill is paid only once marked so.
 */
public final class PaymentApiStandIn implements HttpHandler {
    public static final String HOST = "api.norbedor.com";
    public static final String DECLINED = "Declined: the transaction has not been paid";
    static final String SETTLED_EVENT = "charge.settled";
    static final String PAYBILL_NUMBER = "247247";

    /** A transaction and its charge's state, keyed by access code. */
    public static final class Transaction {
        public final String accessCode = "ac_" + UUID.randomUUID().toString().replace("-", "");
        public final String reference;
        final long amount;
        final String currency;
        final List<String> channels;
        final Map<String, String> challenges = new LinkedHashMap<>();
        String mpesaNumber;
        String countryCode = "US";
        String domain = "live";
        volatile boolean paid;
        // the charge
        final Deque<String> steps = new ArrayDeque<>();
        String status;
        String channel;
        String message;
        boolean offline;

        Transaction(String reference, long amount, String currency, List<String> channels) {
            this.reference = reference;
            this.amount = amount;
            this.currency = currency;
            this.channels = channels;
        }

        /** A step the card meets ("pin", "otp", "phone", "birthday", "address", "redirect") and its expected answer. */
        public Transaction challenge(String step, String answer) {
            challenges.put(step, answer);
            return this;
        }

        /** The M-Pesa number (Kenyan, any form) that can approve a prompt. */
        public Transaction mpesa(String number) {
            mpesaNumber = kenyan(number);
            return this;
        }

        /** A test-domain transaction, as a test key makes: the sheet shows its test-mode parts. */
        public Transaction test() {
            domain = "test";
            return this;
        }

        /** The country of the card's issuer, which the charge's authorization reports. */
        public Transaction country(String code) {
            countryCode = code;
            return this;
        }

        public void markPaid() {
            paid = true;
        }
    }

    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    private final KeyPair cardKeys;
    private final PusherStandIn events;

    PaymentApiStandIn(PusherStandIn events) throws Exception {
        this.events = events;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        cardKeys = generator.generateKeyPair();
        events.onSubscribed(this::listening);
    }

    public Transaction create(String reference, long amount, String currency, String... channels) {
        Transaction t = new Transaction(reference, amount, currency, List.of(channels));
        transactions.put(t.accessCode, t);
        return t;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (path.startsWith("/transaction/3ds/")) {
            redirectPage(ex, transactions.get(path.substring("/transaction/3ds/".length())));
            return;
        }
        if (auth == null || !auth.startsWith("Bearer pk_")) {
            StandIns.reply(ex, 401, error("Invalid key"));
            return;
        }
        if (path.equals("/address_verification/states")) {
            StandIns.reply(ex, 200, states(ex.getRequestURI().getQuery()));
            return;
        }
        // GETs name the access code in the path, POSTs in the body
        boolean post = "POST".equals(ex.getRequestMethod());
        JsonObject body = post ? JsonParser.parseString(StandIns.body(ex)).getAsJsonObject() : new JsonObject();
        String code = post ? string(body, "access_code") : path.substring(path.lastIndexOf('/') + 1);
        Transaction t = code == null ? null : transactions.get(code);
        if (t == null) {
            StandIns.reply(ex, 404, error("Transaction not found"));
        } else synchronized (t) {
            String answer = route(t, path, body);
            StandIns.reply(ex, answer.startsWith("{\"status\":false") ? 400 : 200, answer);
        }
    }

    private String route(Transaction t, String path, JsonObject body) {
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "submit_pin": return answer(t, "pin", decrypt(string(body, "pin")));
            case "submit_otp": return answer(t, "otp", string(body, "otp"));
            case "submit_phone": return answer(t, "phone", string(body, "phone"));
            case "submit_birthday": return answer(t, "birthday", string(body, "birthday"));
            case "submit_address": return answer(t, "address", String.join("|", string(body, "address"),
                    string(body, "city"), string(body, "state"), string(body, "zip_code")));
            case "charge":
                if (path.equals("/transaction/charge")) return chargeCard(t, decrypt(string(body, "card")));
                break;
            case "mobile_money": return chargeMobileMoney(t, string(body, "provider"), string(body, "phone"));
            default:
                if (path.startsWith("/transaction/verify_code/")) return accessCodeData(t);
        }
        // GET /transaction/charge/{code}: a paybill payment shows up once made
        if (t.status == null) return error("No charge yet");
        if (t.offline && t.paid) settle(t);
        return charge(t);
    }

    private String chargeCard(Transaction t, String card) {
        if (!t.channels.contains("card")) return error("Card payments are not enabled");
        String[] fields = card == null ? new String[0] : card.split("\\*");
        if (fields.length != 4 || fields[0].length() < 12) return error("Invalid card details");
        t.channel = "card";
        t.steps.clear();
        t.steps.addAll(t.challenges.keySet());
        next(t);
        return charge(t);
    }

    private String answer(Transaction t, String step, String value) {
        if (!("send_" + step).equals(t.status)) return error("The charge is not waiting for a " + step);
        if (!t.challenges.get(step).equals(value)) {
            t.status = "failed";
            t.message = "Incorrect " + step;
        } else {
            next(t);
        }
        return charge(t);
    }

    private void next(Transaction t) {
        String step = t.steps.poll();
        t.message = null;
        if (step == null) settle(t);
        else t.status = step.equals("redirect") ? "open_url" : "send_" + step;
    }

    private String chargeMobileMoney(Transaction t, String provider, String phone) {
        if (!t.channels.contains("mobile_money") || t.mpesaNumber == null || !"MPESA".equalsIgnoreCase(provider)) {
            return error("M-Pesa payments are not enabled");
        }
        t.channel = "mobile_money";
        t.offline = phone == null;
        t.message = null;
        if (!t.offline && !t.mpesaNumber.equals(kenyan(phone))) {
            t.status = "failed";
            t.message = "Unable to reach " + phone + " on M-Pesa";
        } else {
            t.status = "pending";
        }
        return charge(t);
    }

    /** Pusher: the client is waiting for this charge, so its prompt is answered now. */
    private void listening(String channel) {
        Transaction t = transactions.get(channel);
        if (t == null) return;
        synchronized (t) {
            if (!"pending".equals(t.status) || t.offline) return;
            settle(t);
            publish(t);
        }
    }

    private void redirectPage(HttpExchange ex, Transaction t) throws IOException {
        if (t == null || !"open_url".equals(t.status)) {
            StandIns.reply(ex, 404, error("Nothing to authenticate"));
            return;
        }
        synchronized (t) {
            next(t);
            publish(t);
        }
        StandIns.reply(ex, 200, "{\"message\":\"Authenticated, return to the app\"}");
    }

    private void settle(Transaction t) {
        t.status = t.paid ? "success" : "failed";
        t.message = t.paid ? "Approved" : DECLINED;
    }

    private void publish(Transaction t) {
        JsonObject event = new JsonObject();
        event.addProperty("status", t.status);
        event.addProperty("message", t.message);
        events.publish(t.accessCode, SETTLED_EVENT, event.toString());
    }

    private String accessCodeData(Transaction t) {
        JsonObject o = new JsonObject();
        o.addProperty("access_code", t.accessCode);
        o.addProperty("amount", t.amount);
        o.addProperty("currency", t.currency);
        JsonArray channels = new JsonArray();
        t.channels.forEach(channels::add);
        o.add("channels", channels);
        JsonObject options = new JsonObject();
        if (t.mpesaNumber != null) {
            JsonArray mobileMoney = new JsonArray();
            JsonObject mpesa = new JsonObject();
            mpesa.addProperty("key", "MPESA");
            mpesa.addProperty("value", "M-Pesa");
            mobileMoney.add(mpesa);
            options.add("mobile_money", mobileMoney);
        }
        o.add("channel_options", options);
        o.addProperty("domain", t.domain);
        o.addProperty("encryption_key", Base64.getEncoder().encodeToString(cardKeys.getPublic().getEncoded()));
        return o.toString();
    }

    private String charge(Transaction t) {
        JsonObject o = new JsonObject();
        o.addProperty("status", t.status);
        o.addProperty("amount", t.amount);
        o.addProperty("currency", t.currency);
        o.addProperty("reference", t.reference);
        o.addProperty("channel", t.channel);
        o.addProperty("domain", t.domain);
        o.addProperty("transaction_date", Instant.now().toString());
        o.addProperty("gateway_response", t.message == null ? t.status : t.message);
        o.addProperty("message", t.message);
        if ("send_otp".equals(t.status)) o.addProperty("display_text", "Enter the OTP sent to your phone");
        if ("open_url".equals(t.status)) o.addProperty("url", "https://" + HOST + "/transaction/3ds/" + t.accessCode);
        if ("pending".equals(t.status)) {
            o.addProperty("display_text", t.offline
                    ? "Pay with M-Pesa paybill " + PAYBILL_NUMBER + ", account " + t.reference
                    : "Approve the prompt sent to your phone");
        }
        if (t.offline) {
            JsonObject metadata = new JsonObject();
            metadata.addProperty("paybill_number", PAYBILL_NUMBER);
            metadata.addProperty("account_number", t.reference);
            o.add("metadata", metadata);
        }
        JsonObject authorization = new JsonObject();
        for (String key : new String[] {"authorization_code", "bin", "last4", "exp_month", "exp_year", "card_type", "bank", "brand", "reusable", "signature"}) {
            authorization.add(key, JsonNull.INSTANCE);
        }
        authorization.addProperty("country_code", t.countryCode);
        o.add("authorization", authorization);
        return o.toString();
    }

    private static String states(String query) {
        JsonArray list = new JsonArray();
        if ("country=US".equals(query)) {
            for (String[] s : new String[][] {{"California", "CA"}, {"Illinois", "IL"}, {"New York", "NY"}}) {
                JsonObject state = new JsonObject();
                state.addProperty("name", s[0]);
                state.addProperty("code", s[1]);
                list.add(state);
            }
        }
        return list.toString();
    }

    private String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            cipher.init(Cipher.DECRYPT_MODE, cardKeys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception | Error e) {
            return null;
        }
    }

    // 0712..., 712..., +254712... and 254712... are one number.
    private static String kenyan(String number) {
        return number == null ? null : number.replaceAll("[^0-9]", "").replaceFirst("^(254|0)", "");
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return o.toString();
    }
}
