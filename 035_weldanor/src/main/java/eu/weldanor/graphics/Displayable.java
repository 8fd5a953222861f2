/*
 * Base for an item whose content is rebuilt lazily: refresh calls run only when the item has
 * content and its refreshed flag is false, then sets the flag. The flag starts true, so run
 * happens only after something sets refreshedProperty to false.
 */
package eu.weldanor.graphics;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public abstract class Displayable {

    private BooleanProperty refreshedProperty = new SimpleBooleanProperty(true);
    protected String title;

    public final void refresh() {
        if (isEmpty() == false && isRefreshed() == false) {
            run();
            refreshedProperty.set(true);
        }
    }

    public abstract void run();
    public abstract void reset();
    public abstract boolean isEmpty();
    
    public void setTitle(String s){
    	title = s;
    }
    

    public final BooleanProperty refreshedProperty() {
        return refreshedProperty;
    }

    public final boolean isRefreshed() {
        return refreshedProperty.get();
    }

}
