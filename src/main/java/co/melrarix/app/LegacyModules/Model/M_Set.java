package co.melrarix.app.LegacyModules.Model;

public class M_Set extends Model {
	private final String TAG = "M_Set";

	public int weight;
	public int weightUnit;
	public int distanceUnit;
	public int reps;
	public int time = -1; // If a time greater than -1 exists, it's a time based set. If not it's a rep based set

	public int timeUnit;
	public int incline;
	public int speed;
	public int distance;
	
	public int breakTime;

	// Set type 2 is rep based, 1 is time based; time unit 2 is minutes
	public int getSetTypeValue() {
		// Time 2 with timeUnit 2 gives 120 seconds; a rep set returns its rep count instead.
		return getType() == 2 ? reps : timeUnit == 2 ? time * 60 : time;
	}

	public int getType() {
		// Only the -1 sentinel makes a rep set; a time of 0 still counts as time based.
		return time == -1 ? 2 : 1;
	}

	public int getTimeWithBreaks() {
		// Rep sets are estimated at 3 seconds per rep: 10 reps with a 30 second break gives 60.
		return getType() == 1 ? timeUnit == 2 ? time * 60 + breakTime : time + breakTime : ((reps * 3) + breakTime);
	}
	
	public int getTimeWithoutBreaks() {
		return getType() == 1 ? timeUnit == 2 ? time * 60 : time : ((reps * 3));
	}

}
