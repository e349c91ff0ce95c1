// Stand-in for a Paper server inventory and its view (not served by any registry).
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

final class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] contents;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return contents.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return contents[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        contents[index] = item == null ? null : item.clone();
    }

    /** Fills the first empty slots; what does not fit comes back by its index in the arguments. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        // Each item takes a whole empty slot as it is. Nothing merges into a similar stack and no
        // amount is split by the maximum stack size, as Bukkit does.
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = 0;
            while (free < contents.length && contents[free] != null) {
                free++;
            }
            if (free < contents.length) {
                setItem(free, items[i]);
            } else {
                left.put(i, items[i]);
            }
        }
        return left;
    }

    @Override
    public void remove(ItemStack item) {
        for (int i = 0; i < contents.length; i++) {
            if (item.equals(contents[i])) {
                contents[i] = null;
            }
        }
    }

    @Override
    public void clear() {
        Arrays.fill(contents, null);
    }

    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    String getTitle() {
        return title;
    }

    static final class View extends InventoryView {
        private final HumanEntity player;
        private final StandInInventory top;

        View(HumanEntity player, StandInInventory top) {
            this.player = player;
            this.top = top;
        }

        @Override
        public StandInInventory getTopInventory() {
            return top;
        }

        @Override
        public HumanEntity getPlayer() {
            return player;
        }

        @Override
        public String getTitle() {
            return top.getTitle();
        }
    }
}
