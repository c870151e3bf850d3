/*
 * Shows every configured level as an item in a 54-slot chest, 45 per page, with page buttons in
 * the bottom row. Each instance is both the inventory's holder and its own event listener. The
 * constructor reads and orders the level names, places the buttons and then fills slots 0–44,
 * recording which slot shows which level. Clicks turn the page, open a level's detail view, or let
 * an operator delete a level with shift-left-click. The listener is unregistered when this viewer
 * closes this instance's inventory.
 */
package com.caldato.classlevelentity.gui;

import com.caldato.classlevelentity.ClassLevelEntity;
import com.caldato.classlevelentity.config.DataManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pers.tany.yukinoaapi.interfacepart.builder.IItemBuilder;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IList;
import pers.tany.yukinoaapi.interfacepart.other.IRandom;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.interfacepart.serializer.ISerializer;
import pers.tany.yukinoaapi.realizationpart.item.GlassPaneUtil;

/**
 * 等级列表界面
 * 显示等级列表，支持分页浏览和点击查看详情
 */
public class ListInterface implements InventoryHolder, Listener {

    /**
     * 插件实例
     */
    private final ClassLevelEntity plugin;

    /**
     * 界面库存
     */
    private final Inventory inventory;

    /**
     * 查看者
     */
    private final Player viewer;

    /**
     * 当前页码
     */
    private final int page;

    /**
     * 物品位置映射，存储槽位到等级名称的映射
     */
    private final HashMap<Integer, String> itemLocation = new HashMap<>();

    /**
     * 界面序列号，用于标识界面实例
     */
    private final String serial;

    /**
     * 是否有上一页
     */
    private boolean hasPreviousPage;

    /**
     * 是否有下一页
     */
    private boolean hasNextPage;

    /**
     * 每页物品数量
     */
    private static final int ITEMS_PER_PAGE = 45;

    /**
     * 上一页按钮槽位
     */
    private static final int PREVIOUS_PAGE_SLOT = 45;

    /**
     * 下一页按钮槽位
     */
    private static final int NEXT_PAGE_SLOT = 53;

    /**
     * 构造列表界面
     *
     * @param plugin 插件实例
     * @param viewer 查看者
     * @param page   页码
     */
    public ListInterface(ClassLevelEntity plugin, Player viewer, int page) {
        // The inventory must be created before initializeInterface runs, because that method
        // writes straight into it; the listener is registered only once that has succeeded, and
        // every instance then listens until its own close event.
        this.plugin = plugin;
        this.viewer = viewer;
        this.page = page;
        // Random 8-character tag that onInventoryClose compares against the closed inventory's
        // holder to tell this instance apart from other list pages.
        this.serial = IRandom.createRandomString(8);

        // 创建库存
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("page", String.valueOf(page));
        String title = plugin.getLanguageManager().getMessage("gui.list-title", placeholders);
        // 54 slots is six rows: raw slots 0–44 hold level items and 45–53 form the navigation row.
        this.inventory = Bukkit.createInventory(this, 54, IString.color(title));

        // 初始化界面
        initializeInterface();

        // 注册事件监听器
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * 获取序列号
     *
     * @return 序列号
     */
    public String getSerial() {
        // Read by onInventoryClose on the holder of the inventory being closed.
        return serial;
    }

    /**
     * 初始化界面
     */
    private void initializeInterface() {
        // 准备边框物品
        String frameName = plugin.getLanguageManager().getMessage("gui.list-frame-name");
        List<String> frameLore = plugin.getLanguageManager().getMessageList("gui.list-frame-lore");
        // The frame builder is reused for every bottom-row slot that has no active button,
        // including a page button slot when there is no page in that direction.
        IItemBuilder frame = GlassPaneUtil.getStainedGlass(1)
                .setDisplayName(frameName)
                .setLore(IList.listReplace(frameLore, "&", "§"));

        // 获取排序后的等级列表
        List<String> sortedLevels = getSortedLevelList();

        // 设置导航按钮
        setupNavigationButtons(sortedLevels.size(), frame);

        // 设置等级物品
        populateLevelItems(sortedLevels);
    }

    /**
     * 获取排序后的等级列表
     *
     * @return 排序后的等级列表
     */
    private List<String> getSortedLevelList() {
        // 计算每个等级的概率值
        HashMap<String, Integer> probabilityMap = new HashMap<>();
        // Levels whose data lookup returns null are left out of the list entirely, so they never
        // get a slot.
        Set<String> allLevelNames = plugin.getDataManager().getAllLevelNames();

        for (String levelName : allLevelNames) {
            DataManager.LevelData levelData = plugin.getDataManager().getLevelData(levelName);
            if (levelData != null) {
                // The percent sign is stripped and the value scaled by 10000 before truncating to
                // int, e.g. "12.5%" becomes 125000; a non-numeric value throws here and aborts
                // building the interface.
                int probability = (int) (Double.parseDouble(levelData.spawnProbability.replace("%", "")) * 10000);
                probabilityMap.put(levelName, probability);
            }
        }

        // 根据配置决定是否按概率排序
        List<Map.Entry<String, Integer>> entryList = new ArrayList<>(probabilityMap.entrySet());

        // When enabled, levels are ordered by ascending scaled probability; otherwise the order is
        // whatever the HashMap entry set yields, which is not defined.
        if (plugin.getConfigManager().isListSequence()) {
            entryList.sort(Comparator.comparingInt(Map.Entry::getValue));
        }

        // 转换为排序后的等级名称列表
        List<String> sortedLevels = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : entryList) {
            sortedLevels.add(entry.getKey());
        }

        return sortedLevels;
    }

    /**
     * 设置导航按钮
     *
     * @param totalLevels 总等级数
     * @param frame       边框物品
     */
    private void setupNavigationButtons(int totalLevels, IItemBuilder frame) {
        // 准备翻页按钮文本
        String prevName = plugin.getLanguageManager().getMessage("gui.button-prev");
        String prevLore = plugin.getLanguageManager().getMessage("gui.button-prev-lore");
        String nextName = plugin.getLanguageManager().getMessage("gui.button-next");
        String nextLore = plugin.getLanguageManager().getMessage("gui.button-next-lore");

        // 准备上一页按钮
        IItemBuilder previous = GlassPaneUtil.getStainedGlass(11)
                .setDisplayName(prevName)
                .addLore(prevLore);

        // 准备下一页按钮
        IItemBuilder next = GlassPaneUtil.getStainedGlass(14)
                .setDisplayName(nextName)
                .addLore(nextLore);

        // 设置上一页按钮
        if (page > 1) {
            // The flag set here is what the click handler checks, so the button is only active
            // when the item is actually a button and not frame glass.
            inventory.setItem(PREVIOUS_PAGE_SLOT, previous.getItemStack());
            hasPreviousPage = true;
        } else {
            inventory.setItem(PREVIOUS_PAGE_SLOT, frame.getItemStack());
            hasPreviousPage = false;
        }

        // 填充中间的边框
        for (int i = 46; i <= 52; i++) {
            // Slots 46 to 52 sit between the two page buttons and always show the frame.
            inventory.setItem(i, frame.getItemStack());
        }

        // 设置下一页按钮
        int maxItemsOnCurrentPage = ITEMS_PER_PAGE + (page - 1) * ITEMS_PER_PAGE;
        // maxItemsOnCurrentPage is page*45, e.g. page 2 holds up to 90 levels, so with 91 levels a
        // next page exists and with exactly 90 it does not.
        if (totalLevels > maxItemsOnCurrentPage) {
            inventory.setItem(NEXT_PAGE_SLOT, next.getItemStack());
            hasNextPage = true;
        } else {
            inventory.setItem(NEXT_PAGE_SLOT, frame.getItemStack());
            hasNextPage = false;
        }
    }

    /**
     * 填充等级物品
     *
     * @param sortedLevels 排序后的等级列表
     */
    private void populateLevelItems(List<String> sortedLevels) {
        // 计算当前页的起始和结束索引
        int startIndex = (page - 1) * ITEMS_PER_PAGE;
        // Page 2 covers indexes 45 up to min(90, size); a page past the end gives startIndex >=
        // endIndex and leaves slots 0–44 empty.
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, sortedLevels.size());

        // slotIndex advances only when an item was actually built, so a failed level leaves no gap
        // and later levels shift left; itemLocation keys therefore match the slots really filled.
        int slotIndex = 0;
        for (int i = startIndex; i < endIndex; i++) {
            String levelName = sortedLevels.get(i);
            DataManager.LevelData levelData = plugin.getDataManager().getLevelData(levelName);

            if (levelData != null) {
                ItemStack displayItem = createLevelDisplayItem(levelName, levelData);
                if (displayItem != null) {
                    inventory.setItem(slotIndex, displayItem);
                    itemLocation.put(slotIndex, levelName);
                    slotIndex++;
                }
            }
        }
    }

    /**
     * 创建等级显示物品
     *
     * @param levelName 等级名称
     * @param levelData 等级数据
     * @return 显示物品，如果创建失败则返回null
     */
    private ItemStack createLevelDisplayItem(String levelName, DataManager.LevelData levelData) {
        // Any exception while building, including a bad model string, is caught below and turns
        // into a null result that the caller skips.
        try {
            // 反序列化物品模型
            ItemStack itemStack = ISerializer.deserializeItemStack(levelData.model);
            // An empty deserialized model falls back to a plain book so the level is still shown.
            if (IItem.isEmpty(itemStack)) {
                itemStack = new ItemStack(Material.BOOK);
            }

            ItemMeta itemMeta = itemStack.getItemMeta();
            // Without meta the item is returned bare, with no lore or name applied.
            if (itemMeta == null) {
                return itemStack;
            }

            // 构建占位符映射
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("spawn", levelData.spawnProbability);
            placeholders.put("healthPercentage", levelData.extraHealthPercentage);
            placeholders.put("health", String.valueOf(levelData.extraHealth));
            placeholders.put("damagePercentage", levelData.extraDamagePercentage);
            placeholders.put("damage", String.valueOf(levelData.extraDamage));
            placeholders.put("armor", String.valueOf(levelData.extraArmor));
            placeholders.put("speedPercentage", levelData.extraSpeedPercentage);
            placeholders.put("minMoney", String.valueOf(levelData.minMoney));
            placeholders.put("maxMoney", String.valueOf(levelData.maxMoney));
            placeholders.put("minExp", String.valueOf(levelData.minExp));
            placeholders.put("maxExp", String.valueOf(levelData.maxExp));
            placeholders.put("minLevel", String.valueOf(levelData.minLevel));
            placeholders.put("maxLevel", String.valueOf(levelData.maxLevel));

            // 处理Lore
            List<String> lore = new ArrayList<>(levelData.lore);
            // Only the level's own lore gets the & to § color replacement; the operator lines
            // added below are appended afterwards and do not pass through it.
            lore = IList.listReplace(lore, "&", "§");

            // 如果是OP，添加管理员提示
            if (viewer.isOp()) {
                // A blank line separates the level lore from the operator-only lines, which then
                // go through the same placeholder pass.
                lore.add("");
                List<String> adminLore = plugin.getLanguageManager().getMessageList("gui.list-admin-lore");
                lore.addAll(adminLore);
            }

            // 替换占位符
            List<String> processedLore = new ArrayList<>();
            // Each line is checked against every {key} token in turn, so one line may contain
            // several placeholders; tokens without a matching key are left as written.
            for (String line : lore) {
                for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                    line = line.replace("{" + entry.getKey() + "}", entry.getValue());
                }
                processedLore.add(line);
            }

            // 应用Lore和名称
            itemMeta.setLore(processedLore);
            // The display name is the raw level name, with no color translation.
            itemMeta.setDisplayName(levelName);
            itemStack.setItemMeta(itemMeta);

            return itemStack;
        } catch (Exception e) {
            // The warning carries the level name and the exception message; e.getMessage() may be
            // null for some exceptions.
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("level", levelName);
            placeholders.put("error", e.getMessage());
            plugin.sendWarning(plugin.getLanguageManager().getMessage("gui.list-create-error", placeholders));
            return null;
        }
    }

    /**
     * 更新显示
     */
    private void updateDisplay() {
        // Clearing itemLocation along with the inventory keeps stale slot-to-level entries from
        // surviving a rebuild on the same page.
        inventory.clear();
        itemLocation.clear();
        initializeInterface();
    }

    /**
     * 获取库存
     *
     * @return 库存
     */
    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * 处理库存点击事件
     *
     * @param event 库存点击事件
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Every open list instance receives every click, so events from anyone other than this
        // viewer are ignored.
        if (!(event.getWhoClicked() instanceof Player) || !event.getWhoClicked().equals(viewer)) {
            return;
        }

        // -999 表示点击在界面之外
        int rawSlot = event.getRawSlot();
        // Raw slot -999 is a click outside the window, so there is no slot to act on.
        if (rawSlot == -999) {
            return;
        }

        // From here on every click in any list window is cancelled, so items in either half cannot
        // be moved or taken.
        if (!(event.getInventory().getHolder() instanceof ListInterface)) {
            return;
        }

        // 取消事件
        event.setCancelled(true);

        // Clicks in the player's own inventory half stay cancelled but trigger nothing.
        if (event.getClickedInventory() == null || !(event.getClickedInventory().getHolder() instanceof ListInterface)) {
            return;
        }

        // 检查物品是否为空
        if (IItem.isEmpty(event.getCurrentItem())) {
            // Empty slots do nothing, which also covers level slots left unused on a short page.
            return;
        }

        // 处理导航按钮
        if (rawSlot == PREVIOUS_PAGE_SLOT && hasPreviousPage) {
            // 打开上一页
            viewer.openInventory(new ListInterface(plugin, viewer, page - 1).getInventory());
            // Returning after opening a new page keeps the level-slot handling below from running;
            // a new instance is built rather than this one being reused.
            return;
        } else if (rawSlot == NEXT_PAGE_SLOT && hasNextPage) {
            // 打开下一页
            viewer.openInventory(new ListInterface(plugin, viewer, page + 1).getInventory());
            return;
        } else if (rawSlot >= ITEMS_PER_PAGE) {
            // 不是等级物品，不处理
            return;
        }

        // 获取等级名称
        String levelName = itemLocation.get(rawSlot);
        // Only slots recorded while populating map to a level, so a null here means the slot holds
        // no level item.
        if (levelName == null) {
            return;
        }

        // 处理管理员删除操作
        if (viewer.isOp() && event.getClick() == ClickType.SHIFT_LEFT) {
            // The delete path runs only for operators doing shift-left-click; every other click on
            // a level, including an operator's normal click, opens the detail view on its first
            // page and passes this page for the way back.
            handleLevelDeletion(levelName);
        } else {
            // 打开等级详情界面
            viewer.openInventory(new ItemInterface(plugin, viewer, 1, levelName, page).getInventory());
        }
    }

    /**
     * 处理等级删除
     *
     * @param levelName 等级名称
     */
    private void handleLevelDeletion(String levelName) {
        // 删除等级配置
        plugin.getDataManager().removeLevel(levelName);

        // 发送消息
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("level", levelName);
        viewer.sendMessage(IString.color(plugin.getLanguageManager().getMessage("gui.list-remove-success", placeholders)));

        // 计算最大页数
        int remainingLevels = plugin.getDataManager().getAllLevelNames().size();
        // Example: 46 levels on page 2, one deleted, leaves 45, so maxPage is ceil(45/45) = 1 and
        // page 2 is out of range.
        int maxPage = (int) Math.ceil((double) remainingLevels / ITEMS_PER_PAGE);

        // When no levels remain, maxPage is 0 and the current page is simply rebuilt empty instead
        // of stepping back.
        if (page > maxPage && maxPage > 0) {
            // 如果当前页超出范围，打开上一页
            viewer.openInventory(new ListInterface(plugin, viewer, page - 1).getInventory());
        } else {
            // 更新界面
            updateDisplay();
        }
    }

    /**
     * 处理库存关闭事件
     *
     * @param event 库存关闭事件
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Close events from non-list inventories are ignored first, so the holder cast below
        // cannot fail.
        if (!(event.getInventory().getHolder() instanceof ListInterface)) {
            return;
        }

        if (!(event.getPlayer() instanceof Player)) {
            return;
        }

        // Other viewers closing their own list windows must not unregister this instance.
        if (event.getPlayer().equals(viewer)) {
            ListInterface gui = (ListInterface) event.getInventory().getHolder();
            // The serial check limits unregistering to the close of this instance's own inventory,
            // not another list page the same viewer had open.
            if (gui.getSerial().equals(serial)) {
                HandlerList.unregisterAll(this);
            }
        }
    }

    /**
     * 获取查看者
     *
     * @return 查看者
     */
    public Player getPlayer() {
        return viewer;
    }

    /**
     * 获取页码
     *
     * @return 页码
     */
    public int getPage() {
        return page;
    }

    /**
     * 获取物品位置映射
     *
     * @return 物品位置映射
     */
    public HashMap<Integer, String> getItemLocation() {
        // Returns the live map rather than a copy, so changes through it affect which level a
        // click resolves to.
        return itemLocation;
    }
}
