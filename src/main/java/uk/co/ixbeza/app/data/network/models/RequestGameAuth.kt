/*
 * Request body for game authentication, which Gson writes under the JSON names auth_code,
 * game_code and auth_identifier; with default Gson settings, fields left null are omitted.
 */
package uk.co.ixbeza.app.data.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RequestGameAuth {

    @SerializedName("auth_code")
    @Expose
    var authenticationCode: String? = null
    @SerializedName("game_code")
    @Expose
    var gameCode: String? = null
    @SerializedName("auth_identifier")
    @Expose
    var authenticationIdentifier: String? = null

}
