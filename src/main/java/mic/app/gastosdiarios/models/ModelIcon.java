package mic.app.gastosdiarios.models;

/**
 * An icon of the galleries: the name stored in the tables and its drawable resource.
 */
public class ModelIcon {

    private String name;
    private int resource;

    /**
     * Constructor.
     */
    public ModelIcon(String name, int resource) {

        this.name = name;
        this.resource = resource;
    }

    public String getName() {
        return name;
    }

    public int getResource() {
        return resource;
    }

}
