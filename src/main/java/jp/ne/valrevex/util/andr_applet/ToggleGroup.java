/*
 * Deactivates every member of the group except one. add stores the item and its back-link, then
 * calls select(null) to keep the first active member.
 */
package jp.ne.valrevex.util.andr_applet;

public class ToggleGroup {
	private ObjectList items = new ObjectList();
    
    public void add(Checkable item) {
        items.add(item);
        item.setGroup(this);
        select(null);
    }
    
    public void select(Checkable item) {
        // With null, the first active member is the one kept, and if none is active nothing
        // changes; select never activates the kept item itself.
        if(item == null) {
            for(int i = 0; i < items.size(); i++) {
                if(((Checkable)items.get(i)).isActive()) {
                    item = ((Checkable)items.get(i));
                    break;
                }
            }
            if(item == null) {
                return;
            }
        }
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i) != item) {
                ((Checkable)items.get(i)).setActive(false);
            }
        }
    }
}
