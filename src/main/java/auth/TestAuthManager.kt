/*
 * A fixed-state AuthenticationManager whose registration answers come from two Boolean fields,
 * both set to true and never changed here. login and register ask getProfile or getSession for a
 * status, then report one of three StatusResults through startAsyncResult, each with a fresh id
 * from nextRequestId. The other operations return 0 or do nothing, and they never invoke the
 * callback.
 */
package auth

import android.content.Context
import com.bn.nook.cloud.iface.Log

internal class TestAuthManager(context: Context) : AuthenticationManager() {
    private val tag = "TestAuthenticationManager"

    private val context: Context = context
    /**
     * Passed as the second AuthStatus argument by getSession, which register checks.
     */
    private var deviceRegistered: Boolean = true
    /**
     * Passed as the second AuthStatus argument by getProfile, which login checks.
     */
    private var userRegistered: Boolean = true

    
    /**
     * Ignores every credential argument. The result depends only on getProfile: an unsuccessful
     * status gives ESYS_UNKNOWN, a registered one gives E_ALREADY_REGISTERED, and otherwise the
     * StatusResult has null code and message. The returned Long is whatever startAsyncResult
     * returns.
     */
    override fun login(cbHandler: AuthCallback, firstName: String?, lastName: String?, username: String?, password: String?, securityQuestionId: Int, securityAnswer: String?): Long {
            // * returns E_ALREADY_REGISTERED if already registered
        val status = getProfile()
        if (!status.isSuccess) {
            Log.e(tag, "-createUser(): Create user: failed to gather current status")
            return startAsyncResult(
                cbHandler, nextRequestId(), StatusResult(
                    "ESYS_UNKNOWN", "Failed to gather current status")
            )
        }
        if (status.isRegistered) {
            return startAsyncResult(
                cbHandler, nextRequestId(), StatusResult(
                    "E_ALREADY_REGISTERED", "User already registered")
            )
        }
        return startAsyncResult(cbHandler, nextRequestId(),
            StatusResult(
                null, null
            )
        )

    }
    
    /**
     * Returns 0 without calling cbHandler. changePassword, updateProfile and resetPassword below
     * do the same.
     */
    override fun logout(cbHandler: AuthCallback): Long { return 0; }
    
    override fun getAccount(): DeviceData { return DeviceData(false); }
    
    override fun getSession(): AuthStatus { return AuthStatus(true, deviceRegistered); }
    
    override fun getDevice(): UserData { return UserData(false); }
    
    override fun getProfile(): AuthStatus { return AuthStatus(true, userRegistered); }
    
    /**
     * Follows the same steps as login, but reads getSession, and so deviceRegistered, instead of
     * getProfile.
     */
    override fun register(cbHandler: AuthCallback): Long { 
            // * returns E_ALREADY_REGISTERED if already registered
        val status = getSession()
        if (!status.isSuccess) {
            Log.e(tag, "-registerDevice(): Register device: failed to gather current status")
            return startAsyncResult(
                cbHandler, nextRequestId(), StatusResult(
                    "ESYS_UNKNOWN", "Failed to gather current status")
            )
        }
        if (status.isRegistered) {
            return startAsyncResult(
                cbHandler, nextRequestId(), StatusResult(
                    "E_ALREADY_REGISTERED", "Device already registered")
            )
        }
        return startAsyncResult(cbHandler, nextRequestId(),
            StatusResult(
                null, null
            )
        )

    }
    
    override fun changePassword(cbHandler: AuthCallback, username: String?, password: String?): Long { return 0; }
    
    override fun updateProfile(cbHandler: AuthCallback, socialLoginData: AccountCredentials?): Long { return 0; }
    
    override fun setEndpoint(countryOfResidence: String?) { }
    
    override fun resetPassword(cbHandler: AuthCallback, username: String?, password: String?): Long { return 0; }
}
