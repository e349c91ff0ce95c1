// Stand-in for the Paper server's book meta (not served by any registry): the pages of an edited book.
package standin.server.inventory;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.meta.BookMeta;

public class CraftMetaBook extends CraftMetaItem implements BookMeta {
    private List<Component> pages;

    public CraftMetaBook(List<Component> pages) {
        this.pages = new ArrayList<>(pages);
    }

    @Override
    public List<Component> pages() {
        return List.copyOf(pages);
    }

    @Override
    public CraftMetaBook clone() {
        CraftMetaBook copy = (CraftMetaBook) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }
}
