// Stand-in for the Paper server (not served by any registry, and not rebuilt here): it loads the
// plug-in from plugin.yml on the class path, runs it as Paper does (data folder, onEnable and
// onDisable, a main thread ticking 20 times a second, async events off it, listeners by priority)
// and stands in for connected players through console verbs. See README.md.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

import standin.server.inventory.CraftMetaBook;
import standin.server.inventory.CraftMetaItem;

public final class StandInServer implements Server, PluginManager, BukkitScheduler, ItemFactory {
    private final File root;
    private final Consumer<String> out;
    private final Map<String, PluginCommand> commandMap = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger taskIds = new AtomicInteger();
    private final AtomicLong ticksToSkip = new AtomicLong();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Async task");
        t.setDaemon(true);
        return t;
    });
    private final ConsoleCommandSender console = new Console();
    private Map<String, Object> description;
    private JavaPlugin plugin;
    private Thread mainThread;
    private volatile boolean running;
    private long currentTick;

    /** root: the run folder, which gets plugins/NAME/; out: where every line the server prints goes. */
    public StandInServer(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"), stdout::println);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.running && (line = in.readLine()) != null) {
            try {
                server.handle(line).get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                server.log(Level.WARNING, "Console line failed: " + line, e);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Loads plugin.yml, creates the plug-in and enables it on the main thread, which then keeps ticking. */
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Bukkit.setServer(this);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        File dataFolder = new File(root, "plugins/" + name);
        dataFolder.mkdirs();
        log(Level.INFO, "Loading " + name + " v" + description.get("version"), null);
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        commands.forEach((label, props) -> {
            Object aliases = props == null ? null : props.get("aliases");
            List<String> list = aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                    : aliases == null ? List.of() : List.of(String.valueOf(aliases));
            PluginCommand command = new PluginCommand(label, list, plugin);
            // The plug-in's own map gets the label only, so its getCommand does not resolve an
            // alias as Bukkit's does.
            own.put(label.toLowerCase(Locale.ROOT), command);
            commandMap.put(label.toLowerCase(Locale.ROOT), command);
            // Only the bare label and its aliases enter the command map; Bukkit also registers
            // each command under a name:label form.
            list.forEach(alias -> commandMap.put(alias.toLowerCase(Locale.ROOT), command));
        });
        plugin.init(name, dataFolder, pluginLogger(name), own);
        running = true;
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.start();
        onMain(() -> {
            log(Level.INFO, "Enabling " + name + " v" + description.get("version"), null);
            try {
                plugin.setEnabled(true);
            } catch (Throwable t) {
                log(Level.SEVERE, "Error occurred while enabling " + name, t);
            }
            print("Done! Console verbs: join, chat, click, book, quit, tab, stop; anything else is a console command.");
        }).join();
    }

    /** Disables the plug-in on the main thread, then stops ticking. */
    public void stop() {
        if (!running) {
            return;
        }
        onMain(() -> {
            log(Level.INFO, "Disabling " + plugin.getName() + " v" + description.get("version"), null);
            try {
                plugin.setEnabled(false);
            } catch (Throwable t) {
                log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
            }
            synchronized (tasks) {
                tasks.forEach(Task::cancel);
            }
            synchronized (handlers) {
                handlers.clear();
            }
            running = false;
        }).join();
        async.shutdownNow();
        print("Server stopped.");
    }

    /** Runs the given number of ticks at once, as if that much time had passed, and returns when they have run. */
    public void fastForward(long ticks) throws InterruptedException {
        ticksToSkip.addAndGet(ticks);
        while (running && ticksToSkip.get() > 0) {
            Thread.sleep(5);
        }
    }

    /** One console line; the future completes when the server has done all that the line starts at once. */
    public CompletableFuture<Void> handle(String line) {
        String[] words = line.stripLeading().split(" ", 3);
        String verb = words[0].toLowerCase(Locale.ROOT);
        try {
            switch (verb) {
                case "" -> {
                    return CompletableFuture.completedFuture(null);
                }
                case "join" -> {
                    return join(line.trim().split(" +"));
                }
                case "chat" -> {
                    return chat(player(words[1]), words.length > 2 ? words[2] : "");
                }
                case "click" -> {
                    String[] args = line.trim().split(" +");
                    ClickType type = args.length > 3 && args[3].equalsIgnoreCase("right") ? ClickType.RIGHT : ClickType.LEFT;
                    return click(player(args[1]), Integer.parseInt(args[2]), type);
                }
                case "book" -> {
                    StandInPlayer p = player(words[1]);
                    String text = words.length > 2 ? words[2] : "";
                    return onMain(() -> {
                        PlayerEditBookEvent event = new PlayerEditBookEvent(p, new CraftMetaBook(List.of(Component.text(text))));
                        callEvent(event);
                        // Nothing is stored either way; "saved" only means that no handler
                        // cancelled the event.
                        print("[book " + p.getName() + "] edit " + (event.isCancelled() ? "cancelled" : "saved"));
                    });
                }
                case "quit" -> {
                    StandInPlayer p = player(words[1]);
                    return onMain(() -> disconnect(p));
                }
                case "tab" -> {
                    CommandSender sender = words[1].equalsIgnoreCase("console") ? console : player(words[1]);
                    return onMain(() -> tabComplete(sender, words.length > 2 ? words[2] : ""));
                }
                case "stop" -> {
                    return CompletableFuture.runAsync(this::stop);
                }
                default -> {
                    return onMain(() -> dispatchCommand(console, line.trim()));
                }
            }
        } catch (RuntimeException e) {
            print("[console] " + e.getMessage() + " (" + line.trim() + ")");
            return CompletableFuture.completedFuture(null);
        }
    }

    private StandInPlayer player(String name) {
        synchronized (players) {
            StandInPlayer p = players.get(name.toLowerCase(Locale.ROOT));
            if (p == null) {
                throw new IllegalArgumentException("No player named " + name + " is online");
            }
            return p;
        }
    }

    /** join NAME [IP] [op] [ping=MS]: pre-login off the main thread, then the login and the join on it, or the refusal. */
    private CompletableFuture<Void> join(String[] words) {
        String name = words[1];
        String ip = words.length > 2 && !words[2].equals("op") && !words[2].startsWith("ping=") ? words[2] : "127.0.0.1";
        boolean op = Arrays.asList(words).contains("op");
        int ping = Arrays.stream(words).filter(w -> w.startsWith("ping=")).mapToInt(w -> Integer.parseInt(w.substring(5))).findFirst().orElse(20);
        // Every player gets the offline-mode UUID derived from the name, as on a server with
        // online-mode off; online-mode servers use account UUIDs.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return CompletableFuture.supplyAsync(() -> {
            try {
                AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, InetAddress.getByName(ip), uuid);
                callEvent(event);
                return event;
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }, async).thenCompose(event -> {
            if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
                print("[refused " + name + "] " + plain(event.kickMessage()));
                return CompletableFuture.completedFuture(null);
            }
            return onMain(() -> {
                StandInPlayer player = new StandInPlayer(this, name, uuid, ip, op, ping);
                // The login event's result is never read, so a plug-in that disallows the login
                // here does not stop the join, as it would on Paper. The hostname is fixed to
                // localhost.
                callEvent(new PlayerLoginEvent(player, "localhost", event.getAddress()));
                synchronized (players) {
                    // A second join under a name already online replaces the entry with no quit
                    // event or kick, where Paper kicks the older session.
                    players.put(name.toLowerCase(Locale.ROOT), player);
                }
                print(name + " joined the game");
                callEvent(new PlayerJoinEvent(player));
            });
        });
    }

    /** A line starting with / is a command, on the main thread; any other is async chat, as on Paper. */
    private CompletableFuture<Void> chat(StandInPlayer p, String text) {
        if (text.startsWith("/")) {
            return onMain(() -> {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p, text);
                callEvent(event);
                if (!event.isCancelled()) {
                    dispatchCommand(p, event.getMessage().substring(1));
                }
            });
        }
        return CompletableFuture.runAsync(() -> {
            AsyncChatEvent event = new AsyncChatEvent(true, p, Component.text(text));
            callEvent(event);
            if (!event.isCancelled()) {
                print("[chat] <" + p.getName() + "> " + plain(event.message()));
            }
        }, async);
    }

    private CompletableFuture<Void> click(StandInPlayer p, int slot, ClickType type) {
        return onMain(() -> {
            StandInInventory.View view = p.getOpenView();
            if (view == null || slot < 0 || slot >= view.getTopInventory().getSize()) {
                print("[click " + p.getName() + "] no menu slot " + slot + " is open");
                return;
            }
            // Only the event is fired, so no item moves even when no handler cancels it.
            callEvent(new InventoryClickEvent(view, slot, type, type == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF));
        });
    }

    void disconnect(StandInPlayer p) {
        if (p.getOpenView() != null) {
            p.closeInventory();
        }
        callEvent(new PlayerQuitEvent(p));
        synchronized (players) {
            players.remove(p.getName().toLowerCase(Locale.ROOT));
        }
        p.setOffline();
        print(p.getName() + " left the game");
    }

    /** As Bukkit: the line is split on spaces, the first word is the command label or alias. */
    private void dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.startsWith("/") ? commandLine.substring(1).split(" ") : commandLine.split(" ");
        PluginCommand command = commandMap.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + plugin.getName(), t);
        }
    }

    private void tabComplete(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = commandMap.get(parts[0].toLowerCase(Locale.ROOT));
        // Only arguments complete. A line with no space yet gives no command names, which Bukkit
        // would offer.
        List<String> options = command == null || parts.length < 2 ? List.of()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[tab " + sender.getName() + "] " + String.join(", ", options));
    }

    boolean hasPermission(String permission, boolean op) {
        // Only the permission's default in plugin.yml counts, judged by op status alone. Child
        // permissions, attachments and other plug-ins' permissions are not consulted, and an
        // undeclared node falls to op, as Bukkit's default does.
        Object permissions = description.get("permissions");
        Object def = permissions instanceof Map<?, ?> all && all.get(permission) instanceof Map<?, ?> props ? props.get("default") : "op";
        return switch (String.valueOf(def).toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    /* ================= events ================= */

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only methods declared on the listener's own class are found, where Bukkit also takes
        // inherited public ones. The owner is not checked either, though Bukkit refuses a plug-in
        // that is not enabled.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            synchronized (handlers) {
                handlers.add(new RegisteredHandler(listener, method, annotation.priority(), annotation.ignoreCancelled()));
                handlers.sort(Comparator.comparing(RegisteredHandler::priority));
            }
        }
    }

    /** Runs the handlers of the event's class, LOWEST first; a handler that throws is logged and the rest still run. */
    @Override
    public void callEvent(Event event) {
        // There is no thread check: Paper throws IllegalStateException for an async event fired on
        // the main thread or a sync one fired off it, but both run here. A handler also gets every
        // event that is an instance of its parameter type, where Bukkit goes by the handler list
        // of the event's class.
        List<RegisteredHandler> snapshot;
        synchronized (handlers) {
            snapshot = new ArrayList<>(handlers);
        }
        for (RegisteredHandler handler : snapshot) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private record RegisteredHandler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
    }

    /* ================= scheduler ================= */

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            tick();
            if (ticksToSkip.get() > 0) {
                ticksToSkip.decrementAndGet();
                continue;
            }
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                next = System.nanoTime();
            }
        }
    }

    private void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            tasks.removeIf(Task::isCancelled);
            for (Task task : tasks) {
                if (task.nextTick <= currentTick) {
                    due.add(task);
                }
            }
            for (Task task : due) {
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
        for (Task task : due) {
            if (task.async) {
                async.execute(task::run);
            } else {
                task.run();
            }
        }
    }

    private Task schedule(Runnable runnable, long delay, long period, boolean isAsync) {
        Task task = new Task(taskIds.incrementAndGet(), runnable, period, isAsync);
        synchronized (tasks) {
            task.nextTick = currentTick + Math.max(1, delay);
            tasks.add(task);
        }
        return task;
    }

    /** Runs on the main thread: now when already on it, else at the next tick. */
    CompletableFuture<Void> onMain(Runnable runnable) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Runnable body = () -> {
            try {
                runnable.run();
                done.complete(null);
            } catch (Throwable t) {
                log(Level.SEVERE, "Error on the server thread", t);
                done.completeExceptionally(t);
            }
        };
        if (Thread.currentThread() == mainThread) {
            body.run();
        } else {
            schedule(body, 0, 0, false);
        }
        return done;
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        // The owner is ignored, so nothing refuses a disabled plug-in, where Bukkit throws
        // IllegalPluginAccessException.
        return schedule(task, 0, 0, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        return schedule(task, delay, 0, false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin owner, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period), true);
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Runnable runnable;
        private final long period;
        private final boolean async;
        private volatile boolean cancelled;
        private long nextTick;

        private Task(int id, Runnable runnable, long period, boolean async) {
            this.id = id;
            this.runnable = runnable;
            this.period = period;
            this.async = async;
        }

        private void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", t);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /* ================= server ================= */

    @Override
    public String getBukkitVersion() {
        // This is a fixed string; Paper reports the build it runs.
        return "1.20.4-R0.1-SNAPSHOT";
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            // This is a snapshot copy, so later joins and quits do not show in it; Paper returns a
            // live read-only view.
            return List.copyOf(players.values());
        }
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public ItemFactory getItemFactory() {
        return this;
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        // Every material but air gets the same plain meta. Bukkit picks a meta type by material,
        // such as BookMeta for a written book, so a cast to such a type fails here.
        return material == Material.AIR ? null : new CraftMetaItem();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is taken here; Bukkit refuses a size that is not a multiple of 9 between 9 and
        // 54.
        return new StandInInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new StandInInventory(owner, type, type.getDefaultSize(), title);
    }

    /* ================= output ================= */

    synchronized void print(String line) {
        out.accept(line);
    }

    /** Prints a menu that opens: its title, then each filled slot's number, item name and lore. */
    void printMenu(StandInPlayer viewer, StandInInventory inventory) {
        StringBuilder menu = new StringBuilder("[menu " + viewer.getName() + "] " + plainLegacy(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
            String name = meta.plainName() != null ? meta.plainName() : item.getType().name();
            menu.append("\n  ").append(slot).append(": ").append(name).append(meta.isGlowing() ? " (glowing)" : "");
            meta.plainLore().forEach(lore -> menu.append(" | ").append(lore));
        }
        print(menu.toString());
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static String plainLegacy(String text) {
        return plain(LegacyComponentSerializer.legacySection().deserialize(text == null ? "" : text));
    }

    void log(Level level, String message, Throwable thrown) {
        StringBuilder line = new StringBuilder("[" + level.getName() + "] " + plainLegacy(message));
        for (Throwable t = thrown; t != null; t = t.getCause()) {
            line.append("\n  ").append(t);
            // At most eight frames of each throwable and of each of its causes are printed, unlike
            // a full server log.
            Arrays.stream(t.getStackTrace()).limit(8).forEach(e -> line.append("\n    at ").append(e));
        }
        print(line.toString());
    }

    private Logger pluginLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log(record.getLevel(), "[" + name + "] " + record.getMessage(), record.getThrown());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private final class Console implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            print("[to console] " + plainLegacy(message));
        }

        @Override
        public void sendMessage(Component message) {
            print("[to console] " + plain(message));
        }

        @Override
        public String getName() {
            return "console";
        }

        @Override
        public boolean hasPermission(String name) {
            // This is always true, even for a node whose default is false, which Bukkit denies the
            // console as well.
            return true;
        }
    }
}
