/*
 * Base record carrying className, createdAt and updatedAt strings, which every model class here
 * extends.
 */
package co.melrarix.app.LegacyModules.Model;

public class Model {

    public String className;
    public String createdAt;
    public String updatedAt;

}
