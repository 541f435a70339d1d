package mic.app.gastosdiarios.models;

import java.util.List;

/**
 * A titled group of icons of the sectioned gallery. The positions are written by
 * AdapterGallerySectioned when it lays the sections out.
 */
public class Section {

    public CharSequence title;
    public List<ModelIcon> list;
    public int firstPosition;
    public int lastPosition;
    public int sectionedPosition;

    /**
     * Constructor.
     */
    public Section(String title, List<ModelIcon> list) {

        this.title = title;
        this.list = list;
    }

}
