/*
 * Unchecked exception that carries one of five fixed Reason values and a team count; the
 * one-argument constructor sets the count to zero, so zero also stands for no count supplied.
 */
package uk.co.ixbeza.app.utils.models;

public class JoinGameException extends RuntimeException {
   private final JoinGameException.Reason reason;
   private final int teamCount;

   public JoinGameException(JoinGameException.Reason reason, int teamCount) {
      this.reason = reason;
      this.teamCount = teamCount;
   }

   public JoinGameException(JoinGameException.Reason reason) {
      this(reason, 0);
   }

   public JoinGameException.Reason getReason() {
      return this.reason;
   }

   public int getTeamCount() {
      return this.teamCount;
   }

   public enum Reason {
      InvalidGMPin,
      Unauthorized,
      TooManyTeams,
      Duplicate,
      InvalidUserPin
   }
}
