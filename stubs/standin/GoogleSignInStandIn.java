package standin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import java.util.Base64;
import java.util.concurrent.Executor;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in: Google's sign-in provider for androidx.credentials' CredentialManager. It signs in one
 * fixed test account: a Google ID token request (GetSignInWithGoogleOption or GetGoogleIdOption)
 * gets a GoogleIdTokenCredential whose JWT-shaped, unsigned ID token carries the request's client
 * id and nonce; a request cancelled through its CancellationSignal before the answer gets
 * GetCredentialCancellationException, and any other request NoCredentialException.
 */
public final class GoogleSignInStandIn implements CredentialProvider {
    private static final String ACCOUNT = "test.account@example.com";

    public GoogleSignInStandIn(Context context) {
    }

    /**
     * Installs the provider on the host the way androidx.credentials 1.3.0 looks for one. On API 34+
     * CredentialProviderFactory takes the framework credential service when
     * getSystemService("credential") gives one, else a service of the app's own package whose
     * meta-data androidx.credentials.CREDENTIAL_PROVIDER_KEY names a CredentialProvider class (what
     * a provider library's manifest entry adds). Robolectric's framework service never answers, so
     * this host has none, and the package gets the provider's entry.
     */
    public static void install(Context context) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = GoogleSignInStandIn.class.getName();
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleSignInStandIn.class.getName());
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        String idToken = null;
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetSignInWithGoogleOption) {
                GetSignInWithGoogleOption google = (GetSignInWithGoogleOption) option;
                idToken = idToken(google.getServerClientId(), google.getNonce());
            } else if (option instanceof GetGoogleIdOption) {
                GetGoogleIdOption google = (GetGoogleIdOption) option;
                idToken = idToken(google.getServerClientId(), google.getNonce());
            }
        }
        String token = idToken;
        // The answer comes later through the caller's executor, as the account chooser's would, so
        // a cancel before then wins.
        executor.execute(() -> {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                callback.onError(new GetCredentialCancellationException("Google sign-in was cancelled."));
            } else if (token == null) {
                callback.onError(new NoCredentialException("No Google account answers this request."));
            } else {
                callback.onResult(new GetCredentialResponse(
                        new GoogleIdTokenCredential.Builder().setId(ACCOUNT).setIdToken(token).build()));
            }
        });
    }

    private static String idToken(String clientId, String nonce) {
        String claims = "{\"iss\":\"https://accounts.google.com\",\"aud\":" + JSONObject.quote(clientId)
                + ",\"sub\":\"100000000000000000001\",\"email\":" + JSONObject.quote(ACCOUNT)
                + ",\"nonce\":" + JSONObject.quote(nonce) + "}";
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "."
                + base64.encodeToString(claims.getBytes(UTF_8)) + ".";
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Google sign-in stores no credentials.")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
