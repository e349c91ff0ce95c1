// Stand-in for the Paper 1.20.4 API, which no registry serves: only the members SecureMC and triumph-gui call.
package org.bukkit;

public enum ChatColor {
    RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
