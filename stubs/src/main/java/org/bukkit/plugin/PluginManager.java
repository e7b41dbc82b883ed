package org.bukkit.plugin;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit server API: loads plug-ins from their plugin.yml, keeps their commands,
 * listeners and permissions, and calls events.
 */
public class PluginManager {
  public final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
  public final Map<String, JavaPlugin> commands = new HashMap<>();
  private final Map<String, Permission> permissions = new HashMap<>();
  private final List<Object[]> handlers = new ArrayList<>();
  private final Server server;

  public PluginManager(Server server) {
    this.server = server;
  }

  /** Loads a plug-in jar (or classes folder) through its plugin.yml, then enables it. */
  public JavaPlugin loadPlugin(File jar) throws Exception {
    URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
    YamlConfiguration description = new YamlConfiguration();
    description.load(new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8));
    JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
    String name = description.getString("name");
    plugin.init(server, new File(server.folder, "plugins/" + name), loader);
    plugins.put(name, plugin);
    for (String command : description.getConfigurationSection("commands").getKeys(false)) commands.put(command.toLowerCase(), plugin);
    // Bukkit's loadPlugin only loads, and enabling is a separate enablePlugin call; here the
    // plug-in is enabled at once.
    plugin.onEnable();
    return plugin;
  }

  public void disablePlugins() {
    // Runs in load order, whereas Bukkit disables plug-ins in reverse order.
    for (JavaPlugin plugin : plugins.values()) plugin.onDisable();
  }

  public JavaPlugin getPlugin(String name) {
    return plugins.get(name);
  }

  public Permission getPermission(String name) {
    return permissions.get(name);
  }

  public void addPermission(Permission permission) {
    if (permissions.putIfAbsent(permission.getName(), permission) != null)
      throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined!");
  }

  public void removePermission(Permission permission) {
    permissions.remove(permission.getName());
  }

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    // Only public methods are found here, and handlers run in registration order; Bukkit also
    // takes declared private ones and orders them by EventPriority.
    for (Method method : listener.getClass().getMethods())
      if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
        handlers.add(new Object[] {listener, method});
  }

  /** Hands the event to each handler that takes its type; a handler that throws is reported and skipped. */
  public void callEvent(Object event) {
    for (Object[] handler : new ArrayList<>(handlers)) {
      Method method = (Method) handler[1];
      if (!method.getParameterTypes()[0].isInstance(event)) continue;
      try {
        method.invoke(handler[0], event);
      } catch (ReflectiveOperationException e) {
        server.out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler[0].getClass().getName() + ": " + e.getCause());
      }
    }
  }
}
