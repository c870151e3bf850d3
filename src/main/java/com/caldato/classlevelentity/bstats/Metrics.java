package com.caldato.classlevelentity.bstats;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats metrics for this plugin. The build relocates the bStats library into this package, as
 * bStats requires.
 */
public class Metrics extends org.bstats.bukkit.Metrics {

    public Metrics(JavaPlugin plugin, int serviceId) {
        super(plugin, serviceId);
    }
}
