// Stand-in for the Paper server's item meta (not served by any registry). triumph-gui writes the
// fields displayName and lore by reflection, as JSON text, so the class stands at this name.
package standin.server.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Item meta that keeps names and lore as JSON text built from section-coded strings, plus
 * enchantments, flags and a key-value store, all copied by clone.
 */
public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private boolean unbreakable;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private DataContainer data = new DataContainer();

    @Override
    public void setDisplayName(String name) {
        displayName = name == null ? null : json(LegacyComponentSerializer.legacySection().deserialize(name));
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : lore.stream()
                .map(line -> LegacyComponentSerializer.legacySection().serialize(GsonComponentSerializer.gson().deserialize(line)))
                .toList();
    }

    @Override
    public void setLore(List<String> lines) {
        lore = lines == null ? null : new ArrayList<>(lines.stream()
                .map(line -> json(LegacyComponentSerializer.legacySection().deserialize(line))).toList());
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchantments);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The restriction flag is ignored; Bukkit refuses a level above the enchantment's maximum
        // unless the flag is set, returning false.
        return !Objects.equals(enchantments.put(ench, level), level);
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchantments.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** The name as plain text, or null when none is set. */
    public String plainName() {
        return displayName == null ? null : plain(displayName);
    }

    public List<String> plainLore() {
        return lore == null ? List.of() : lore.stream().map(CraftMetaItem::plain).toList();
    }

    public boolean isGlowing() {
        return !enchantments.isEmpty();
    }

    private static String json(Component component) {
        return GsonComponentSerializer.gson().serialize(component);
    }

    private static String plain(String json) {
        return PlainTextComponentSerializer.plainText().serialize(GsonComponentSerializer.gson().deserialize(json));
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchantments = new LinkedHashMap<>(enchantments);
            copy.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            copy.data = new DataContainer();
            copy.data.values.putAll(data.values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftMetaItem m && o.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData)
                && unbreakable == m.unbreakable && enchantments.equals(m.enchantments) && flags.equals(m.flags)
                && data.values.equals(m.data.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchantments, data.values);
    }

    /** The persistent data the GUI library keeps on items. */
    private static final class DataContainer implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new HashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            // The type is ignored and the value stored as given, where Bukkit converts it to its
            // primitive form.
            values.put(key, value);
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = values.get(key);
            // A stored value of another type gives null here, where Bukkit throws
            // IllegalArgumentException.
            return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
        }

        @Override
        public void remove(NamespacedKey key) {
            values.remove(key);
        }
    }
}
