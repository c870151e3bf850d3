/*
 * Builds a 54-slot chest view listing one level's configured drops, 45 per page, and lets
 * operators delete a drop by clicking it. The constructor registers the instance as its own event
 * listener and fills the inventory: info panes in the bottom row, page buttons at slots 45 and 53,
 * and drop items from slot 0 upward. itemLocation records which config string each slot shows.
 * Clicks by the viewer either page, by opening a new instance, or remove an entry through
 * DataManager and redraw. Closing this instance's inventory unregisters the listener and reopens
 * ListInterface at listPage one tick later; paging unregisters first, so it reopens nothing.
 */
package com.caldato.classlevelentity.gui;

import com.caldato.classlevelentity.ClassLevelEntity;
import com.caldato.classlevelentity.config.DataManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pers.tany.yukinoaapi.interfacepart.builder.IItemBuilder;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IRandom;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;
import pers.tany.yukinoaapi.interfacepart.serializer.ISerializer;
import pers.tany.yukinoaapi.realizationpart.item.GlassPaneUtil;

public class ItemInterface implements InventoryHolder, Listener {

    private final ClassLevelEntity plugin;
    private final Inventory inventory;
    private final Player viewer;
    private final int page;
    private final int listPage;
    private final String level;
    /**
     * Maps a slot to the exact config string shown there. Only slots filled on this page have
     * entries, and click handling looks up the raw slot here.
     */
    private final HashMap<Integer, String> itemLocation = new HashMap<>();
    /**
     * Every registered ItemInterface receives all close events, so this random tag lets
     * onInventoryClose react only when the closed inventory belongs to this instance.
     */
    private final String serial;

    /**
     * Set by setupNavigationButtons; a click on a button slot pages only when its flag is true,
     * because the slot otherwise holds an info pane.
     */
    private boolean hasPreviousPage;
    private boolean hasNextPage;

    /**
     * The first five rows (slots 0–44) hold drops; the two slot constants are the left and right
     * corners of the bottom row.
     */
    private static final int ITEMS_PER_PAGE = 45;
    private static final int PREVIOUS_PAGE_SLOT = 45;
    private static final int NEXT_PAGE_SLOT = 53;

    /**
     * Parses "probability%:serializedItem:min:max", e.g. "12.5%:<item>:1:3" gives 12.5, min 1 and
     * max 3. Only parts[1] reaches deserializeItemStack, so the serialized item must contain no
     * colon. Fewer than four parts or non-numeric fields throw, and getSortedItemList catches
     * this. originalConfig is kept so removal can match the stored string exactly.
     */
    private static class ItemDropData {
        public final double probability;
        public final ItemStack itemStack;
        public final int minAmount;
        public final int maxAmount;
        public final String originalConfig;

        public ItemDropData(String config) {
            String[] parts = config.split(":");
            this.originalConfig = config;
            String probStr = parts[0].replace("%", "");
            this.probability = Double.parseDouble(probStr);
            this.itemStack = ISerializer.deserializeItemStack(parts[1]);
            this.minAmount = Integer.parseInt(parts[2]);
            this.maxAmount = Integer.parseInt(parts[3]);
        }
    }

    /**
     * page and listPage are 1-based; listPage is only carried along so the list view can be
     * reopened at the same page on close or paging.
     */
    public ItemInterface(ClassLevelEntity plugin,Player viewer, int page, String level, int listPage) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.page = page;
        this.listPage = listPage;
        this.level = level;

        this.serial = IRandom.createRandomString(8);

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("page", String.valueOf(page));
        placeholders.put("class", level);
        String title = plugin.getLanguageManager().getMessage("gui.item-title", placeholders);
        this.inventory = Bukkit.createInventory(this, 54, IString.color(title));
        // Registration happens per instance, and the instance keeps receiving events until its own
        // close handler unregisters it.
        Bukkit.getPluginManager().registerEvents(this, plugin);

        initializeInterface();
    }

    public String getSerial() {
        return this.serial;
    }

    private void initializeInterface() {
        // The sorted list is built before the buttons because the next-page decision needs the
        // total count. Slot 45, slots 46–52 and slot 53 are each written by exactly one step.
        initializeInterfaceElements();
        List<ItemDropData> sortedItems = getSortedItemList();
        setupNavigationButtons(sortedItems.size());
        populateDropItems(sortedItems);
    }

    private void initializeInterfaceElements() {
        String displayName = plugin.getLanguageManager().getMessage("gui.item-info-name");
        List<String> loreList = plugin.getLanguageManager().getMessageList("gui.item-info-lore");

        IItemBuilder infoItem = GlassPaneUtil.getStainedGlass(1)
                .setDisplayName(displayName)
                .setLore(loreList);

        // Only slots 46–52 are filled here; the corners are set by setupNavigationButtons.
        for (int i = 46; i <= 52; i++) {
            inventory.setItem(i, infoItem.getItemStack());
        }
    }

    /**
     * An unknown level gives an empty list, which leaves only the bottom row on screen. An entry
     * that fails to parse is logged and skipped, and one that deserializes to an empty item is
     * dropped silently.
     */
    private List<ItemDropData> getSortedItemList() {
        DataManager.LevelData levelData = plugin.getDataManager().getLevelData(level);
        if (levelData == null) return new ArrayList<>();

        List<ItemDropData> itemList = new ArrayList<>();

        // 解析物品数据
        for (String config : levelData.itemStack) {
            try {
                ItemDropData dropData = new ItemDropData(config);
                if (!IItem.isEmpty(dropData.itemStack)) {
                    itemList.add(dropData);
                }
            } catch (Exception e) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("config", config);
                placeholders.put("error", e.getMessage());
                plugin.sendWarning(plugin.getLanguageManager().getMessage("gui.item-parse-error", placeholders));
            }
        }

        // 如果启用了概率排序，则按概率排序
        if (plugin.getConfigManager().isItemSequence()) {
            // Ascending probability when the sequence option is on; otherwise entries keep their
            // config order.
            itemList.sort(Comparator.comparingDouble(item -> item.probability));
        }

        return itemList;
    }

    private void setupNavigationButtons(int totalItems) {
        String prevName = plugin.getLanguageManager().getMessage("gui.button-prev");
        String prevLore = plugin.getLanguageManager().getMessage("gui.button-prev-lore");
        String nextName = plugin.getLanguageManager().getMessage("gui.button-next");
        String nextLore = plugin.getLanguageManager().getMessage("gui.button-next-lore");
        String infoName = plugin.getLanguageManager().getMessage("gui.item-info-name");

        IItemBuilder prevButton = GlassPaneUtil.getStainedGlass(11)
                .setDisplayName(prevName)
                .addLore(new String[]{prevLore});

        IItemBuilder nextButton = GlassPaneUtil.getStainedGlass(14)
                .setDisplayName(nextName)
                .addLore(new String[]{nextLore});

        IItemBuilder infoItem = GlassPaneUtil.getStainedGlass(1)
                .setDisplayName(infoName);

        if (this.page > 1) {
            inventory.setItem(PREVIOUS_PAGE_SLOT, prevButton.getItemStack());
            hasPreviousPage = true;
        } else {
            inventory.setItem(PREVIOUS_PAGE_SLOT, infoItem.getItemStack());
            hasPreviousPage = false;
        }

        // This is page*45. For example, with 100 items page 2 gives 90 < 100, so a next button is
        // shown; page 3 gives 135, so an info pane is shown instead.
        int maxItemsOnCurrentPage = ITEMS_PER_PAGE + ((page - 1) * ITEMS_PER_PAGE);
        if (totalItems > maxItemsOnCurrentPage) {
            inventory.setItem(NEXT_PAGE_SLOT, nextButton.getItemStack());
            hasNextPage = true;
        } else {
            inventory.setItem(NEXT_PAGE_SLOT, infoItem.getItemStack());
            hasNextPage = false;
        }
    }

    private void populateDropItems(List<ItemDropData> sortedItems) {
        // For example, page 3 with 100 items gives start 90 and end min(135, 100) = 100, so items
        // 90–99 fill slots 0–9.
        int startIndex = (page - 1) * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, sortedItems.size());

        int slotIndex = 0;
        for (int i = startIndex; i < endIndex; i++) {
            ItemDropData dropData = sortedItems.get(i);

            ItemStack displayItem = createDropDisplayItem(dropData);
            if (displayItem != null) {
                inventory.setItem(slotIndex, displayItem);
                itemLocation.put(slotIndex, dropData.originalConfig);
                // The slot advances only when an item is placed, keeping the filled slots
                // contiguous and in step with itemLocation.
                slotIndex++;
            }
        }
    }

    /**
     * Works on a clone so dropData.itemStack stays unchanged for the fallback in the catch block.
     * The existing lore is kept, followed by a blank separator line, then the drop-info template
     * lines; a probability of 12.5 shows as "12.5%". If anything throws, the plain clone is
     * returned without the extra lore.
     */
    private ItemStack createDropDisplayItem(ItemDropData dropData) {
        try {
            ItemStack displayItem = dropData.itemStack.clone();
            ItemMeta itemMeta = displayItem.getItemMeta();
            if (itemMeta == null) return displayItem;

            List<String> lore = new ArrayList<>();

            // 保留原有lore
            if (itemMeta.hasLore()) {
                lore.addAll(itemMeta.getLore());
                lore.add("");
            }

            // 添加掉落信息
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("probability", dropData.probability + "%");
            placeholders.put("min", String.valueOf(dropData.minAmount));
            placeholders.put("max", String.valueOf(dropData.maxAmount));

            List<String> dropInfo = plugin.getLanguageManager().getMessageList("gui.item-probability-lore");
            for (String line : dropInfo) {
                // Substitution is done inline here, one key at a time, before colouring each line.
                for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                    line = line.replace("{" + entry.getKey() + "}", entry.getValue());
                }
                lore.add(IString.color(line));
            }

            // 管理员提示
            if (viewer.isOp()) {
                List<String> adminLore = plugin.getLanguageManager().getMessageList("gui.item-admin-lore");
                lore.add("");
                lore.addAll(adminLore);
            }

            itemMeta.setLore(lore);
            displayItem.setItemMeta(itemMeta);
            return displayItem;

        } catch (Exception e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.sendWarning(plugin.getLanguageManager().getMessage("gui.item-create-error", placeholders));
            return dropData.itemStack.clone();
        }
    }

    private void updateDisplay() {
        // The view is rebuilt from DataManager, so a removed entry disappears and later items
        // shift up a slot. The page number stays the same, and the buttons and itemLocation are
        // recomputed.
        inventory.clear();
        initializeInterface();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * -999 is a click outside the window. Any click by this viewer while an ItemInterface is the
     * top inventory is cancelled, including clicks in their own inventory. Only clicks on a
     * non-empty slot of the GUI itself go on to be handled.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player) ||
                !event.getWhoClicked().equals(viewer)) return;

        int rawSlot = event.getRawSlot();
        if (rawSlot == -999) return;
        if (!(event.getInventory().getHolder() instanceof ItemInterface)) return;
        event.setCancelled(true);
        if (event.getClickedInventory() == null ||
                !(event.getClickedInventory().getHolder() instanceof ItemInterface)) return;
        if (IItem.isEmpty(event.getCurrentItem())) return;

        if (rawSlot == PREVIOUS_PAGE_SLOT && hasPreviousPage) {
            // Unregistered before the new page closes this inventory, so this instance's close
            // handler does not reopen the list over the new page.
            HandlerList.unregisterAll(this);
            viewer.openInventory(new ItemInterface(plugin, viewer, page - 1, level, listPage).getInventory());
        }
        else if (rawSlot == NEXT_PAGE_SLOT && hasNextPage) {
            HandlerList.unregisterAll(this);
            viewer.openInventory(new ItemInterface(plugin, viewer, page + 1, level, listPage).getInventory());
        }
        else if (viewer.isOp() && rawSlot < PREVIOUS_PAGE_SLOT) {
            String itemInfo = itemLocation.get(rawSlot);
            if (itemInfo != null) {
                removeItemFromLevel(itemInfo);
                updateDisplay();
                viewer.sendMessage(IString.color(plugin.getLanguageManager().getMessage("gui.item-remove-success")));
            }
        }
    }

    /**
     * Edits a copy of the list and writes it back under "item_stack". List.remove(Object) drops
     * only the first equal string, so duplicated entries lose one copy per click.
     */
    private void removeItemFromLevel(String itemInfo) {
        DataManager.LevelData levelData = plugin.getDataManager().getLevelData(level);
        if (levelData != null) {
            List<String> itemList = new ArrayList<>(levelData.itemStack);
            itemList.remove(itemInfo);
            plugin.getDataManager().updateLevel(level, "item_stack", itemList);
        }
    }

    /**
     * All three checks plus the serial match must pass before this instance unregisters. The
     * reopen is deferred one tick instead of happening inside the close handler, and it is skipped
     * if the viewer went offline in the meantime.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof ItemInterface)) return;
        if (!(event.getPlayer() instanceof Player)) return;
        if (!event.getPlayer().equals(viewer)) return;

        ItemInterface gui = (ItemInterface) event.getInventory().getHolder();
        if (!gui.getSerial().equals(serial)) return;

        HandlerList.unregisterAll(this);
        IScheduler.runAtEntityLater(plugin, viewer, () -> {
            if (viewer.isOnline()) {
                viewer.openInventory(new ListInterface(plugin, viewer, listPage).getInventory());
            }
        }, 1L);
    }

    // Getters
    public Player getPlayer() { return viewer; }
    public int getPage() { return page; }
    public String getLevel() { return level; }
    public int getListPage() { return listPage; }
    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Integer, String> getItemLocation() { return itemLocation; }
}
