package mic.app.gastosdiarios.models;

/**
 * A column of a table: its name and its SQLite type ("INTEGER", "REAL" or "TEXT").
 */
public class ModelField {

    private String name;
    private String type;

    /**
     * Constructor.
     */
    public ModelField(String name, String type) {

        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

}
