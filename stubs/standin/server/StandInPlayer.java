// Stand-in for a player connected to the Paper server (not served by any registry): what it is
// sent, its kicks and its menus are printed by the stand-in server.
package standin.server;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final boolean op;
    private final int ping;
    private volatile boolean online = true;
    private StandInInventory.View view;

    StandInPlayer(StandInServer server, String name, UUID uuid, String ip, boolean op, int ping) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        // The port is fixed at 25565 for every player, where Paper gives the client's own remote
        // port.
        this.address = new InetSocketAddress(ip, 25565);
        this.op = op;
        this.ping = ping;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + StandInServer.plainLegacy(message));
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[to " + name + "] " + StandInServer.plain(message));
    }

    @Override
    public void kick(Component message) {
        if (online) {
            server.print("[kick " + name + "] " + StandInServer.plain(message == null ? Component.empty() : message));
            server.disconnect(this);
        }
    }

    /** Opening a menu closes the one open before, as on Paper. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (view != null) {
            closeInventory();
        }
        StandInInventory.View opened = new StandInInventory.View(this, (StandInInventory) inventory);
        InventoryOpenEvent event = new InventoryOpenEvent(opened);
        server.callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        view = opened;
        ((StandInInventory) inventory).getViewers().add(this);
        server.printMenu(this, (StandInInventory) inventory);
        return opened;
    }

    @Override
    public void closeInventory() {
        StandInInventory.View closing = view;
        if (closing == null) {
            return;
        }
        server.callEvent(new InventoryCloseEvent(closing));
        closing.getTopInventory().getViewers().remove(this);
        view = null;
        server.print("[menu " + name + "] closed");
    }

    StandInInventory.View getOpenView() {
        return view;
    }

    void setOffline() {
        online = false;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(permission, op);
    }

    @Override
    public boolean isSleeping() {
        // This is always false, so no player here is ever asleep.
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public int getPing() {
        return ping;
    }
}
