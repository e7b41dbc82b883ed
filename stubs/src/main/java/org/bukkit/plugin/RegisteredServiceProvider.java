package org.bukkit.plugin;

/** Stand-in for the Bukkit server API: a service registered by a plug-in. */
public class RegisteredServiceProvider<T> {
  private final T provider;

  public RegisteredServiceProvider(T provider) {
    this.provider = provider;
  }

  public T getProvider() {
    return provider;
  }
}
