/*
 * Carries a server reply, extending BaseResponse, with optional sections: player, step, game
 * state, scoreboard, messaging options, a scored result, task group, per-player unlock, game video
 * and grand total. Gson fills only the sections whose keys are present and leaves the rest null,
 * so callers test each getter for null to learn what the reply contains. The section types are the
 * static nested classes declared here. Result here names the nested class, which shadows the
 * Result class in the same package. Every section has a setter, so code can build or alter a reply
 * by hand.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;

public class ManagerResponse extends BaseResponse {
    @Expose
    @SerializedName("player")
    Player player;

    @Expose
    @SerializedName("step")
    Step step;

    /**
     * Typed by the nested Game below, which holds only pause, finish and skip flags, not a full
     * game model.
     */
    @Expose
    @SerializedName("game")
    Game game;
    @Expose
    @SerializedName("scoreboard")
    Scoreboard scoreboard;

    @Expose
    @SerializedName("messaging_options")
    MessagingOptions messagingOptions;

    /**
     * Resolves to the nested Result class below, not the package-level Result, so its ids are
     * Integer and it has no answers list.
     */
    @Expose
    @SerializedName("result")
    Result result;


    @Expose
    @SerializedName("task_group")
    TaskGroup taskGroup;

    @Expose
    @SerializedName("unlock_for_player")
    UnlockForPlayer unlockForPlayer;

    @Expose
    @SerializedName("game_video")
    GameVideo gameVideo;

    /**
     * Unlike Scoreboard, its nested type exposes visibility through a primitive boolean getter, so
     * the getter cannot return null.
     */
    @Expose
    @SerializedName("grand_total")
    GrandTotal grandTotal;

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }


    public Step getStep() {
        return step;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public MessagingOptions getMessagingOptions() {
        return messagingOptions;
    }

    public void setMessagingOptions(MessagingOptions messagingOptions) {
        this.messagingOptions = messagingOptions;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public UnlockForPlayer getUnlockForPlayer() {
        return unlockForPlayer;
    }

    public void setUnlockForPlayer(UnlockForPlayer unlockForPlayer) {
        this.unlockForPlayer = unlockForPlayer;
    }

    public GameVideo getGameVideo() {
        return gameVideo;
    }

    public void setGameVideo(GameVideo gameVideo) {
        this.gameVideo = gameVideo;
    }

    public GrandTotal getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(GrandTotal grandTotal) {
        this.grandTotal = grandTotal;
    }

    /**
     * Every field is boxed, so a reply that leaves out a flag yields null rather than false; test
     * for null before unboxing. finish is kept as the raw JSON string.
     */
    public static class Game {

        public Boolean getPaused() {
            return paused;
        }

        public void setPaused(Boolean paused) {
            this.paused = paused;
        }

        @Expose
        @SerializedName("paused")
        Boolean paused;

        @Expose
        @SerializedName("finish")
        String finish;

        public String getFinish() {
            return finish;
        }

        public void setFinish(String finishTime) {
            this.finish = finishTime;
        }

        @Expose
        @SerializedName("sequenced_hotspots_permit_skip")
        Boolean sequencedHotspotsPermitSkip;

        public Boolean getSequencedHotspotsPermitSkip() {
            return sequencedHotspotsPermitSkip;
        }

        public void setSequencedHotspotsPermitSkip(Boolean sequencedHotspotsPermitSkip) {
            this.sequencedHotspotsPermitSkip = sequencedHotspotsPermitSkip;
        }

    }


    public static class Scoreboard {
        public Boolean getVisibility() {
            return visibility;
        }

        public void setVisibility(Boolean visibility) {
            this.visibility = visibility;
        }

        @Expose
        @SerializedName("visibility")
        Boolean visibility;
    }


    /**
     * The getter and setter names drop the toggle prefix of the fields; for example,
     * getGMMessaging returns toggleGMMessaging.
     */
    public static class MessagingOptions {

        @Expose
        @SerializedName("toggle_gm_messaging")
        Boolean toggleGMMessaging;
        @Expose
        @SerializedName("toggle_team_messaging")
        Boolean toggleTeamMessaging;


        public Boolean getTeamMessaging() {
            return toggleTeamMessaging;
        }

        public void setTeamMessaging(Boolean toggleTeamMessaging) {
            this.toggleTeamMessaging = toggleTeamMessaging;
        }

        public Boolean getGMMessaging() {
            return toggleGMMessaging;
        }

        public void setGMMessaging(Boolean toggleGMMessaging) {
            this.toggleGMMessaging = toggleGMMessaging;
        }
    }


    /**
     * Ties a points value to a step and a game user by id. Each field is null when its key is
     * missing.
     */
    public static class Result {
        @Expose
        @SerializedName("points")
        Integer points;
        @Expose
        @SerializedName("step_id")
        Integer stepId;
        @Expose
        @SerializedName("game_user_id")
        Integer gameUserId;

        public Integer getPoints() {
            return points;
        }

        public void setPoints(Integer points) {
            this.points = points;
        }

        public Integer getStepId() {
            return stepId;
        }

        public void setStepId(Integer stepId) {
            this.stepId = stepId;
        }

        public Integer getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(Integer gameUserId) {
            this.gameUserId = gameUserId;
        }
    }


    /**
     * Both lists start empty through their initializers, and Gson keeps them when a key is absent
     * because the class has a default constructor. A JSON null for either key still sets that list
     * to null.
     */
    public static class TaskGroup {
        @Expose
        @SerializedName("id")
        Integer id;
        @Expose
        @SerializedName("name")
        String name;
        @Expose
        @SerializedName("recipients")
        ArrayList<Integer> recipients = new ArrayList<>();

        @Expose
        @SerializedName("tribes")
        private ArrayList<Integer> tribes = new ArrayList<>();

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Integer> getRecipients() {
            return recipients;
        }

        public void setRecipients(ArrayList<Integer> recipients) {
            this.recipients = recipients;
        }

        public ArrayList<Integer> getTribes() {
            return tribes;
        }

        public void setTribes(ArrayList<Integer> tribes) {
            this.tribes = tribes;
        }
    }


    /**
     * Names one task group and one game user by id. Both are null when the server omits them.
     */
    public static class UnlockForPlayer {
        @Expose
        @SerializedName("task_group_id")
        Integer taskGroupId;
        @Expose
        @SerializedName("game_user_id")
        Integer gameUserId;

        public Integer getTaskGroupId() {
            return taskGroupId;
        }

        public void setTaskGroupId(Integer taskGroupId) {
            this.taskGroupId = taskGroupId;
        }

        public Integer getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(Integer gameUserId) {
            this.gameUserId = gameUserId;
        }
    }


    /**
     * Only the video id is mapped; Gson ignores any other keys in the game_video object.
     */
    public static class GameVideo {
        @Expose
        @SerializedName("id")
        Integer id;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }

    public static class GrandTotal {


        @Expose
        @SerializedName("visibility")
        Boolean visibility;

        /**
         * Unboxes the Boolean field, so calling this when the reply had no visibility key throws
         * NullPointerException. setVisibility boxes the value back.
         */
        public boolean isVisibility() {
            return this.visibility;
        }

        public void setVisibility(boolean visibility) {
            this.visibility = visibility;
        }
    }


}
