package signin

import android.util.Log
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import com.dorvetia.app.GoogleAuthTask
import com.dorvetia.app.GoogleSignInBridge
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Receives Credential Manager's answer to the sign-in that GoogleAuthTask mode 0 started and hands
 * the Google ID token to the page through GoogleAuthTask mode 1, or the error through reportError.
 */
class SignInCallback : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    var bridge: GoogleSignInBridge? = null
    var role: String? = null
    // The page's CSRF token.
    var token: String? = null
    var endpoint: String? = null

    override fun onResult(result: GetCredentialResponse) {
        val bridge = this.bridge ?: return
        finish(bridge)
        val credential = result.credential
        val idToken = try {
            if (credential !is CustomCredential ||
                credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                null
            } else {
                GoogleIdTokenCredential.createFrom(credential.data).idToken
            }
        } catch (error: Throwable) {
            Log.e("ShopfrontGoogleAuth", "Unreadable Google credential.", error)
            null
        }
        if (idToken == null) {
            bridge.reportError("Google sign-in returned no usable account.")
            return
        }
        // Mode 1 emits its slots in order, which the page reads as (credential, role, csrf,
        // endpoint).
        bridge.activity.runOnUiThread(GoogleAuthTask(bridge, idToken, role, token, endpoint, 1))
    }

    override fun onError(e: GetCredentialException) {
        val bridge = this.bridge ?: return
        finish(bridge)
        bridge.reportError(e.message ?: "Google sign-in failed.")
    }

    // The next tap may start a new sign-in.
    private fun finish(bridge: GoogleSignInBridge) {
        bridge.signInInProgress = false
        bridge.cancellationSignal = null
    }
}
