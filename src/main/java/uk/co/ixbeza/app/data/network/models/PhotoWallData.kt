/*
 * Models a paged photo wall response that Gson builds from JSON: a list of tasks, each with its
 * own photo responses, page metadata, and a separate featured list of responses. Each response
 * carries a nested user object that holds only a name. A task's page and hasFinishedScrolling are
 * client-side values with defaults, kept beside the server data.
 */
package uk.co.ixbeza.app.data.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class PhotoWallData {
    @SerializedName("tasks")
    @Expose
    var tasks: ArrayList<PhotoWallTask>? = null

    @SerializedName("page_data")
    @Expose
    var pageData: PageData? = null

    @SerializedName("featured")
    @Expose
    var featured: ArrayList<PhotoWallResponse>? = null


    class PhotoWallTask {
        @SerializedName("id")
        @Expose
        var serverID: Int? = null
        @SerializedName("name")
        @Expose
        var name: String? = null
        @SerializedName("responses")
        @Expose
        var responses: ArrayList<PhotoWallResponse>? = null
        /**
         * Starts at 1 for each new task object.
         */
        var page = 1         //local page property, not part of the server data
        /**
         * False until the client marks this task's scrolling as finished.
         */
        var hasFinishedScrolling: Boolean = false
    }

    class PhotoWallResponse {
        @SerializedName("id")
        @Expose
        var serverID:Int? = null
        @SerializedName("name")
        @Expose
        var name:String? = null
        @SerializedName("s3_key")
        @Expose
        var s3Key:String? = null
        /**
         * A nested object that carries only the player's name.
         */
        @SerializedName("game_user")
        @Expose
        var gameUser:PhotoWallResponseGameUser? = null

        class PhotoWallResponseGameUser {
            @SerializedName("name")
            @Expose
            var name:String? = null
        }
    }

    class PageData {
        /**
         * These are nullable Ints, so a value that the JSON leaves out stays null instead of
         * becoming 0.
         */
        @SerializedName("count")
        @Expose
        var count: Int? = null
        @SerializedName("page")
        @Expose
        var page: Int? = null
        @SerializedName("next")
        @Expose
        var next: Int? = null
        @SerializedName("pages")
        @Expose
        var pages: Int? = null
    }
}
