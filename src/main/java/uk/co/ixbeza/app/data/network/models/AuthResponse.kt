/*
 * Holds an authentication result that Gson fills from JSON under the serialized names and that
 * Android can pass between components as a Parcelable. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must be changed together. Nullable Ints
 * go through writeValue and readValue so that a null survives the round trip.
 */
package uk.co.ixbeza.app.data.network.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AuthResponse() : Parcelable {

    @SerializedName("authenticated")
    @Expose
    var authenticated: Boolean = false

    @SerializedName("id")
    @Expose
    var playerId: Int? = null

    @SerializedName("auth_token")
    @Expose
    var playerAuthToken: String? = null

    @SerializedName("rejoin_pin")
    @Expose
    var playerRejoinPin: String? = null

    @SerializedName("game_id")
    @Expose
    var gameId: Int? = null

    @SerializedName("game_code")
    @Expose
    var gameCode: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    constructor(parcel: Parcel) : this() {
        // The Boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        authenticated = parcel.readByte() != 0.toByte()
        // readValue gives back a boxed Integer or null, which the cast keeps nullable.
        playerId = parcel.readValue(Int::class.java.classLoader) as Int?
        playerAuthToken = parcel.readString()
        playerRejoinPin = parcel.readString()
        gameId = parcel.readValue(Int::class.java.classLoader) as Int?
        gameCode = parcel.readString()
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (authenticated) 1 else 0)
        parcel.writeValue(playerId)
        parcel.writeString(playerAuthToken)
        parcel.writeString(playerRejoinPin)
        parcel.writeValue(gameId)
        parcel.writeString(gameCode)
        parcel.writeString(status)
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcel looks up CREATOR to rebuild instances, and newArray returns an array of
     * nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<AuthResponse> {
        override fun createFromParcel(parcel: Parcel): AuthResponse {
            return AuthResponse(parcel)
        }

        override fun newArray(size: Int): Array<AuthResponse?> {
            return arrayOfNulls(size)
        }
    }
}
