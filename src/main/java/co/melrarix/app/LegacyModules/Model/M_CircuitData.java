/*
 * Circuit settings: a round count and a breaks array that is read by round index.
 */
package co.melrarix.app.LegacyModules.Model;

public class M_CircuitData extends Model {

    public Integer[] breaks;
    public int rounds;

}
