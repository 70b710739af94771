package co.melrarix.app.LegacyModules.Model;

import co.melrarix.app.LegacyModules.Constants.ExerciseConstants;
import co.melrarix.app.LegacyModules.Constants.SetConstants;
import co.melrarix.app.LegacyModules.Constants.TimeConstants;

public class M_Set extends Model {
	private final String TAG = "M_Set";

	public int weight;
	public int weightUnit;
	public int distanceUnit;
	public int reps;
	public int time = SetConstants.TIME_NOT_SET; // If a time greater than -1 exists, it's a time based set. If not it's a rep based set

	public int timeUnit;
	public int incline;
	public int speed;
	public int distance;
	
	public int breakTime;

	// Set type 2 is rep based, 1 is time based; time unit 2 is minutes
	public int getSetTypeValue() {
		// Time 2 with timeUnit 2 gives 120 seconds; a rep set returns its rep count instead.
		return getType() == SetConstants.TYPE_REPS ? reps : timeUnit == TimeConstants.TYPE_MINUTE ? time * TimeConstants.SECONDS_IN_MINUTE : time;
	}

	public int getType() {
		// Only the -1 sentinel makes a rep set; a time of 0 still counts as time based.
		return time == SetConstants.TIME_NOT_SET ? SetConstants.TYPE_REPS : SetConstants.TYPE_TIME;
	}

	public int getTimeWithBreaks() {
		// Rep sets are estimated at 3 seconds per rep: 10 reps with a 30 second break gives 60.
		return getType() == SetConstants.TYPE_TIME ? timeUnit == TimeConstants.TYPE_MINUTE ? time * TimeConstants.SECONDS_IN_MINUTE + breakTime : time + breakTime : ((reps * ExerciseConstants.SECONDS_PER_REP) + breakTime);
	}
	
	public int getTimeWithoutBreaks() {
		return getType() == SetConstants.TYPE_TIME ? timeUnit == TimeConstants.TYPE_MINUTE ? time * TimeConstants.SECONDS_IN_MINUTE : time : ((reps * ExerciseConstants.SECONDS_PER_REP));
	}

}
