// Stand-in for the UserLeap (Sprig) survey SDK: the survey service isn't reachable here (see
// UserLeap); the state a track call reports.
package com.userleap;

public enum SurveyState { READY, NO_SURVEY, DISABLED }
