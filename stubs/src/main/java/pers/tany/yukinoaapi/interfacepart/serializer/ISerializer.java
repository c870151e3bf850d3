/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.serializer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/** Items are written as JSON (type, amount, name, lore), Base64-encoded when asked, so with no colon. */
public interface ISerializer {
    final class ItemData {
        String type;
        int amount;
        String name;
        List<String> lore;
    }

    static String serializerItemStack(ItemStack item, boolean base64) {
        ItemData data = new ItemData();
        data.type = item.getType().name();
        data.amount = item.getAmount();
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            data.name = meta.getDisplayName();
            data.lore = meta.getLore();
        }
        String json = new Gson().toJson(data);
        return base64 ? Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)) : json;
    }

    /** The item, or null when the text is no serialized item or its material is unknown. */
    static ItemStack deserializeItemStack(String text) {
        ItemData data = read(text);
        Material material = data == null ? null : Material.matchMaterial(data.type);
        if (material == null) {
            return null;
        }
        ItemStack item = new ItemStack(material, data.amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(data.name);
            meta.setLore(data.lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** True when the text is a serialized item whose material this server does not know. */
    static boolean isMissingItem(String text) {
        ItemData data = read(text);
        return data != null && data.type != null && Material.matchMaterial(data.type) == null;
    }

    static void logRemovedItem(Plugin plugin, String description, String text) {
        ItemData data = read(text);
        Bukkit.getConsoleSender().sendMessage("[" + plugin.getName() + "] Removed " + description
                + ": unknown item " + (data == null ? text : data.type));
    }

    private static ItemData read(String text) {
        try {
            String json = text.trim().startsWith("{") ? text
                    : new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
            return new Gson().fromJson(json, ItemData.class);
        } catch (IllegalArgumentException | JsonParseException e) {
            return null;
        }
    }
}
