/*
 * Common base for plugin modules: holds the owning plugin and declares the enable and disable
 * hooks ModuleManager calls.
 */
package com.ralderel.securemc.core;

import com.ralderel.securemc.SecureMC;

import lombok.Getter;

@Getter
public abstract class BaseModule {

    protected final SecureMC plugin;

    public abstract void onEnable();
    public abstract void onDisable();

    public BaseModule(SecureMC plugin) {
        this.plugin = plugin;
    }
}
