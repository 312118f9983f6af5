/* Stand-in for Fabric Loader's client entrypoint interface. */
package net.fabricmc.api;

public interface ClientModInitializer { void onInitializeClient(); }
