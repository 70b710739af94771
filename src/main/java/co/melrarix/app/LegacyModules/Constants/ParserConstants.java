/*
 * Looks up a class from the text that Class.toString gives for an array type. That text is "class
 * " followed by getName, such as "class [I" for int[]. The getter accepts only names held in the
 * static map and throws for any other.
 */
package co.melrarix.app.LegacyModules.Constants;

import co.melrarix.app.LegacyModules.Model.M_Set;
import co.melrarix.app.LegacyModules.Model.M_Workout;
import co.melrarix.app.LegacyModules.Model.M_WorkoutExercise;
import co.melrarix.app.LegacyModules.Model.M_WorkoutSection;

import java.util.HashMap;

import org.json.JSONArray;

public final class ParserConstants {

    /**
     * Keys are Class.toString texts, and values are the element class to build for each. Two keys
     * name plain classes, M_Workout and JSONArray, and these map to themselves.
     */
    static HashMap<String, Class> _reflectionNameForArrayClassElementToActualArrayClassElement = new HashMap<String, Class>();

    static {
        _reflectionNameForArrayClassElementToActualArrayClassElement.put("class co.melrarix.app.LegacyModules.Model.M_Workout", M_Workout.class);
        // Both int[] and Integer[] map to the boxed Integer class, so primitive arrays also
        // resolve to Integer.
        _reflectionNameForArrayClassElementToActualArrayClassElement.put("class [I", Integer.class);
        _reflectionNameForArrayClassElementToActualArrayClassElement.put("class [Ljava.lang.Integer;", Integer.class);
        _reflectionNameForArrayClassElementToActualArrayClassElement.put("class [Lco.melrarix.app.LegacyModules.Model.M_WorkoutSection;", M_WorkoutSection.class);
        _reflectionNameForArrayClassElementToActualArrayClassElement.put("class org.json.JSONArray", JSONArray.class);
        _reflectionNameForArrayClassElementToActualArrayClassElement.put("class [Lco.melrarix.app.LegacyModules.Model.M_WorkoutExercise;", M_WorkoutExercise.class);
        _reflectionNameForArrayClassElementToActualArrayClassElement.put("class [Lco.melrarix.app.LegacyModules.Model.M_Set;", M_Set.class);
    }

    /**
     * Checks containsKey before calling get, so an unknown name throws a RuntimeException with the
     * name in its message rather than returning null. A null argument takes the same path and
     * reports "null not found".
     */
    public static Class getClassForArrayElementGivenReflectionName(String arrayReflectionName) {
        if (!_reflectionNameForArrayClassElementToActualArrayClassElement.containsKey(arrayReflectionName)) {
            throw new RuntimeException("ParserUtil Error: " + arrayReflectionName + " not found");
        }
        return _reflectionNameForArrayClassElementToActualArrayClassElement.get(arrayReflectionName);
    }

}
