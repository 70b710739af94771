/*
 * Exercise record of text and media fields. S_Workout returns its audio field as the current audio
 * path, and M_WorkoutExercise logs its name.
 */
package co.melrarix.app.LegacyModules.Model;

public class M_Exercise extends Model {

    public String name;
    public String description;
    public String easierMethod;
    public String warning;
    public String video;
    public String image;
    public String imageThumbnail;
    public String audio;
    public String variation;
    public String videoURL;
    public boolean switchSidesHalfway;

}
