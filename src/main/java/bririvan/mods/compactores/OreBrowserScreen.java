/*
 * Lists registry blocks that look like ores or that the parent screen reports as enabled, and lets
 * the user toggle each one on or off in the parent. Its own mod's blocks and three fixed vanilla
 * blocks are skipped. The constructor fills allBlocks once and sorts it. applyFilter narrows it
 * into filteredBlocks by the selected mod and the search text, and BlockListWidget.refreshEntries
 * turns that into header and block rows, leaving out block rows of collapsed mods. Rows set a
 * pending tooltip while the list renders, and the screen draws it afterwards. An open mod dropdown
 * is drawn last and takes every click. Closing refreshes the parent and returns to it.
 */
package bririvan.mods.compactores;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 方块浏览器界面：列出疑似矿石或已启用的方块，支持搜索、按模组分组折叠。
 *
 * 布局：
 *   顶部一行：左侧为按模组下拉过滤器（默认"全部"），右侧为搜索框
 *   列表：按模组折叠分组，可单击折叠/展开
 */
@OnlyIn(Dist.CLIENT)
public class OreBrowserScreen extends Screen {

    // ═══ 配色常量 ═══
    private static final int C_GOLD   = 0xFFAA00;
    private static final int C_GRAY   = 0xAAAAAA;
    private static final int C_WHITE  = 0xFFFFFF;
    private static final int C_GREEN  = 0x55FF55;

    /**
     * Sentinel for "no mod filter". It is compared with equals against selectedMod and against
     * dropdown items, and it is shown through a translation key rather than as text.
     */
    private static final String ALL_MODS = "__all__";

    /**
     * Supplies each block's enabled state, receives every toggle, and is the screen shown again on
     * close.
     */
    private final OreConfigScreen parent;

    /**
     * The same BlockEntry objects are shared by allBlocks and filteredBlocks, so flipping enabled
     * on a row shows up in both lists and in the stats line.
     */
    private final List<BlockEntry> allBlocks = new ArrayList<>();
    /**
     * Keeps allBlocks' sorted order, so each mod's blocks stay contiguous for the header logic in
     * refreshEntries.
     */
    private final List<BlockEntry> filteredBlocks = new ArrayList<>();
    /**
     * Distinct mod ids of allBlocks in alphabetical order, taken from the TreeSet in
     * buildBlockList.
     */
    private final List<String> modList = new ArrayList<>();

    private EditBox searchBox;
    private BlockListWidget blockList;
    private Button modFilterBtn;

    /**
     * The last search text that was applied. It skips repeat filtering and refills the search box
     * when the widgets are rebuilt.
     */
    private String lastSearch = "";
    /**
     * Net count of enables minus disables in this screen. It can drop below zero, and the badge
     * shows only while it is positive.
     */
    private int addedCount = 0;

    private String selectedMod = ALL_MODS;
    private boolean modDropdownOpen = false;
    /**
     * Copied from the filter button in init. Rendering, click hit-testing and label truncation all
     * read these values.
     */
    private int dropdownX, dropdownY, dropdownW;
    /**
     * Snapshot rebuilt each time the dropdown opens, with ALL_MODS first and then modList.
     */
    private final List<String> dropdownItems = new ArrayList<>();

    /** 已折叠的模组（默认全部展开） */
    private final Set<String> collapsedMods = new HashSet<>();

    /**
     * Cleared before each frame's widget render and set by whichever block row is hovered during
     * it.
     */
    private List<Component> pendingListTooltip;
    private int pendingTipX, pendingTipY;

    // ═══ 布局参数 ═══
    private int panelW, panelLeft;

    public OreBrowserScreen(OreConfigScreen parent) {
        super(Component.m_237115_("gui.compactores.browser.title"));
        this.parent = parent;
        // Runs before init, so the rows and the filter label can be built from a populated list.
        // It queries the parent, which must already be usable here.
        buildBlockList();
    }

    // ═══ 构建方块列表 ═══

    private void buildBlockList() {
        // Clearing first means a second call rebuilds the list instead of appending duplicates.
        allBlocks.clear();
        for (Map.Entry<ResourceKey<Block>, Block> entry : ForgeRegistries.BLOCKS.getEntries()) {
            ResourceLocation blockId = entry.getKey().m_135782_();
            Block block = entry.getValue();
            String fullId = blockId.toString();
            String modId = blockId.m_135827_();

            // The mod's own blocks are left out of the browser.
            if ("compactores".equals(modId)) continue;
            if (block == Blocks.f_50016_ || block == Blocks.f_50627_ || block == Blocks.f_50626_) continue;

            boolean isOre = OreConfigScreen.isLikelyOre(block, blockId);
            boolean enabled = parent.isOreEnabled(fullId);

            // A block that does not look like an ore but is enabled still appears, so it can be
            // turned off again.
            if (!isOre && !enabled) continue;

            ItemStack stack = new ItemStack(block);
            Component name;
            try {
                // Falls back to the id's path when the stack is empty or reading its name throws.
                // For example, "examplemod:tin_ore" is shown as "tin_ore".
                name = stack.m_41619_() ? Component.m_237113_(blockId.m_135815_()) : stack.m_41786_();
            } catch (Exception e) {
                name = Component.m_237113_(blockId.m_135815_());
            }

            allBlocks.add(new BlockEntry(fullId, modId, block, stack, name, isOre, enabled));
        }

        // 构建模组列表
        Set<String> modIds = new TreeSet<>();
        // The TreeSet removes duplicate mod ids and sorts them before they are copied into
        // modList.
        for (BlockEntry be : allBlocks) modIds.add(be.modId);
        modList.clear();
        modList.addAll(modIds);

        // Mod id comes first, then enabled blocks, then likely ores, then full id. Each mod's
        // blocks stay in one run, so refreshEntries gives each mod one header row.
        allBlocks.sort((a, b) -> {
            int mc = a.modId.compareTo(b.modId);
            if (mc != 0) return mc;
            if (a.enabled != b.enabled) return a.enabled ? -1 : 1;
            if (a.isOre != b.isOre) return a.isOre ? -1 : 1;
            return a.fullId.compareTo(b.fullId);
        });

        // At construction selectedMod is still ALL_MODS and the query is empty, so every collected
        // block starts visible.
        applyFilter("");
    }

    /**
     * A block passes when its mod matches the selection (or the selection is ALL_MODS) and the
     * trimmed, lower-cased query is empty or found in its full id or display name. For example, "
     * Iron " becomes "iron" and matches "minecraft:iron_ore".
     */
    private void applyFilter(String query) {
        filteredBlocks.clear();
        // Locale.ROOT keeps case folding independent of the user's locale, so a search matches the
        // same blocks everywhere.
        String lower = query.toLowerCase(Locale.ROOT).trim();
        for (BlockEntry be : allBlocks) {
            if (!ALL_MODS.equals(selectedMod) && !be.modId.equals(selectedMod)) continue;
            if (!lower.isEmpty()) {
                if (!be.fullId.toLowerCase(Locale.ROOT).contains(lower) &&
                    !be.name.getString().toLowerCase(Locale.ROOT).contains(lower)) continue;
            }
            filteredBlocks.add(be);
        }
    }

    /**
     * Truncates the mod id by removing one character at a time until it plus "..." fits in
     * dropdownW - 14 pixels. It never shortens below three characters, and the check is skipped
     * while the font is null.
     */
    private Component getModFilterLabel() {
        if (ALL_MODS.equals(selectedMod)) {
            return Component.m_237115_("gui.compactores.oreconfig.all_mods");
        }
        String label = selectedMod;
        int maxW = dropdownW - 14;
        if (this.f_96547_ != null && this.f_96547_.m_92895_(label) > maxW) {
            while (label.length() > 3 && this.f_96547_.m_92895_(label + "...") > maxW) {
                label = label.substring(0, label.length() - 1);
            }
            label = label + "...";
        }
        return Component.m_237113_("▼ " + label).m_130940_(ChatFormatting.AQUA);
    }

    /**
     * Items are rebuilt only on opening, and a second call just closes the dropdown.
     */
    private void toggleDropdown() {
        modDropdownOpen = !modDropdownOpen;
        if (modDropdownOpen) {
            dropdownItems.clear();
            dropdownItems.add(ALL_MODS);
            dropdownItems.addAll(modList);
        }
    }

    /**
     * Picking a mod closes the dropdown, relabels the button, and re-filters with the current
     * search text before rebuilding rows. The null guards cover a call made before init has
     * created the widgets.
     */
    private void selectModFromDropdown(String mod) {
        selectedMod = mod;
        modDropdownOpen = false;
        if (modFilterBtn != null) {
            modFilterBtn.m_93666_(getModFilterLabel());
        }
        applyFilter(searchBox != null ? searchBox.m_94155_() : "");
        if (blockList != null) blockList.refreshEntries();
    }

    // ═══ 初始化 ═══

    @Override
    protected void m_7856_() {
        // The panel is at most 420 wide with an 8-pixel margin on each side. With a width of 300,
        // panelW is 284 and panelLeft is 150 - 142 = 8.
        int cx = this.f_96543_ / 2;
        panelW = Math.min(420, this.f_96543_ - 16);
        panelLeft = cx - panelW / 2;

        int btnH = 20;

        // 左侧：模组过滤下拉
        int filterW = Math.min(160, panelW / 3);
        modFilterBtn = m_142416_(Button.m_253074_(
            getModFilterLabel(), b -> toggleDropdown()
        ).m_252987_(panelLeft, 32, filterW, btnH).m_253136_());

        // The dropdown opens directly under the filter button at the same width.
        dropdownX = panelLeft;
        dropdownY = 32 + btnH;
        dropdownW = filterW;

        // 右侧：搜索框
        int searchW = panelW - filterW - 4;
        searchBox = new EditBox(this.f_96547_, panelLeft + filterW + 4, 32, searchW, btnH,
            Component.m_237115_("gui.compactores.browser.search"));
        searchBox.m_257771_(
            Component.m_237115_("gui.compactores.browser.search_hint").m_130940_(ChatFormatting.DARK_GRAY));
        searchBox.m_94199_(100);
        // The widgets are built again on a resize, so the box gets back the filter's text.
        searchBox.m_94144_(lastSearch);
        // The responder is attached after the text is restored, so restoring does not call
        // onSearchChanged. That call would return early anyway, because the text equals
        // lastSearch.
        searchBox.m_94151_(this::onSearchChanged);
        m_142416_(searchBox);

        // 方块列表（空间不足时不创建）
        int listTop = 56;
        int listBot = this.f_96544_ - 40;
        // The list spans y 56 to height - 40 and is made only when that is more than 24 pixels.
        // Otherwise blockList stays null, and every refresh call checks for that.
        if (listBot > listTop + 24) {
            // Each row is 22 pixels tall, which leaves room for the name line at top+2 and the id
            // line at top+12.
            blockList = new BlockListWidget(this.f_96541_, this.f_96543_, listTop, listBot, 22, cx);
            m_142416_(blockList);
        }

        // 底部：完成按钮
        int doneW = Math.min(140, panelW / 2);
        m_142416_(Button.m_253074_(
            CommonComponents.f_130655_, btn -> closeAndReturn()
        ).m_252987_(cx - doneW / 2, this.f_96544_ - 32, doneW, btnH).m_253136_());
    }

    // ═══ 搜索变化 ═══

    private void onSearchChanged(String text) {
        // Returns early on unchanged text to avoid rebuilding every row.
        if (text.equals(lastSearch)) return;
        lastSearch = text;
        applyFilter(text);
        if (blockList != null) blockList.refreshEntries();
    }

    // ═══ 渲染 ═══

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC0101010);
        int cx = this.f_96543_ / 2;

        // 顶部面板
        gfx.m_280509_(0, 0, this.f_96543_, 28, 0xC0080808);
        gfx.m_280509_(0, 28, this.f_96543_, 29, 0x60FFAA00);
        gfx.m_280509_(0, 29, this.f_96543_, 30, 0x20FFAA00);

        // 标题
        gfx.m_280653_(this.f_96547_,
            Component.m_237115_("gui.compactores.browser.title")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
            cx, 4, C_GOLD);

        // 统计
        int enabledCount = 0;
        // Counts only enabled blocks among the filtered ones, so the stats line follows the
        // current search and mod filter.
        for (BlockEntry be : filteredBlocks) if (be.enabled) enabledCount++;
        String stats = Component.m_237110_("gui.compactores.browser.result_count",
            filteredBlocks.size(), allBlocks.size()).getString();
        if (enabledCount > 0) stats += "  |  ✔ " + enabledCount;
        gfx.m_280137_(this.f_96547_, stats, cx, 16, C_GRAY);

        // 底部面板
        gfx.m_280509_(0, this.f_96544_ - 40, this.f_96543_, this.f_96544_, 0xC0080808);
        gfx.m_280509_(0, this.f_96544_ - 41, this.f_96543_, this.f_96544_ - 40, 0x20FFAA00);
        gfx.m_280509_(0, this.f_96544_ - 40, this.f_96543_, this.f_96544_ - 39, 0x60FFAA00);

        // The badge is right-aligned inside the panel, 4 pixels from its edge, on the done
        // button's row.
        if (addedCount > 0) {
            String badge = "+" + addedCount;
            gfx.m_280430_(this.f_96547_,
                Component.m_237113_(badge).m_130940_(ChatFormatting.GREEN),
                panelLeft + panelW - this.f_96547_.m_92895_(badge) - 4, this.f_96544_ - 32, C_GREEN);
        }

        // The tooltip is reset and then filled by a hovered row during the widget render. It is
        // drawn afterwards so it sits above every widget, and it is hidden while the dropdown is
        // open.
        pendingListTooltip = null;
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        if (pendingListTooltip != null && !modDropdownOpen) {
            gfx.m_280677_(this.f_96547_, pendingListTooltip, Optional.empty(), pendingTipX, pendingTipY);
        }

        if (modDropdownOpen) {
            // The dropdown is lifted 400 in depth so it covers list item icons and widgets drawn
            // earlier in the frame.
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(0, 0, 400);
            renderModDropdown(gfx, mouseX, mouseY);
            gfx.m_280168_().m_85849_();
        }
    }

    private void renderModDropdown(GuiGraphics gfx, int mouseX, int mouseY) {
        int itemH = 14;
        // As many items are shown as fit between dropdownY and 20 pixels above the bottom. Items
        // past maxVis are neither drawn nor clickable. With height 240 and dropdownY 52, maxVis is
        // (240-52-20)/14 = 12 and ddH is 172.
        int maxVis = Math.min(dropdownItems.size(), (this.f_96544_ - dropdownY - 20) / itemH);
        int ddH = maxVis * itemH + 4;

        // A 1-pixel darker frame is drawn first, then the body inside it.
        gfx.m_280509_(dropdownX - 1, dropdownY - 1, dropdownX + dropdownW + 1, dropdownY + ddH + 1, 0xFF333333);
        gfx.m_280509_(dropdownX, dropdownY, dropdownX + dropdownW, dropdownY + ddH, 0xF0222222);

        for (int i = 0; i < maxVis; i++) {
            String mod = dropdownItems.get(i);
            int iy = dropdownY + 2 + i * itemH;
            boolean hov = mouseX >= dropdownX && mouseX < dropdownX + dropdownW
                && mouseY >= iy && mouseY < iy + itemH;

            if (hov) {
                gfx.m_280509_(dropdownX, iy, dropdownX + dropdownW, iy + itemH, 0x40FFAA00);
            }

            boolean isSel = mod.equals(selectedMod);
            String display;
            if (ALL_MODS.equals(mod)) {
                display = Component.m_237115_("gui.compactores.oreconfig.all_mods_plain").getString();
            } else {
                int cnt = 0;
                // Counts blocks per mod over allBlocks, ignoring the search, so each mod's number
                // stays fixed while the user types.
                for (BlockEntry be : allBlocks) if (be.modId.equals(mod)) cnt++;
                display = mod + " (" + cnt + ")";
            }

            int maxTxtW = dropdownW - 8;
            // Uses the same truncation as the button label, with 8 pixels of padding instead of
            // 14.
            if (this.f_96547_.m_92895_(display) > maxTxtW) {
                while (display.length() > 3 && this.f_96547_.m_92895_(display + "...") > maxTxtW) {
                    display = display.substring(0, display.length() - 1);
                }
                display = display + "...";
            }

            // The selected item is yellow, a hovered item is white, and the rest are light gray.
            int color = isSel ? 0xFFFF55 : hov ? C_WHITE : 0xBBBBBB;
            gfx.m_280488_(this.f_96547_, (isSel ? "▶ " : "  ") + display, dropdownX + 4, iy + 2, color);
        }
    }

    // ═══ 输入 ═══

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the dropdown is open it consumes every click. This geometry must match
        // renderModDropdown.
        if (modDropdownOpen) {
            int itemH = 14;
            int maxVis = Math.min(dropdownItems.size(), (this.f_96544_ - dropdownY - 20) / itemH);
            int ddH = maxVis * itemH + 4;
            if (mouseX >= dropdownX && mouseX < dropdownX + dropdownW
                && mouseY >= dropdownY && mouseY < dropdownY + ddH) {
                // The row index is found from the 2-pixel top padding and the 14-pixel rows. A
                // click at dropdownY + 30 gives (30-2)/14 = 2, the third item. A click in the
                // bottom padding gives maxVis and is rejected.
                int idx = (int)((mouseY - dropdownY - 2) / itemH);
                if (idx >= 0 && idx < maxVis) {
                    selectModFromDropdown(dropdownItems.get(idx));
                    return true;
                }
            }
            // A click outside any item only closes the dropdown and is not passed on to widgets
            // below.
            modDropdownOpen = false;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    // ═══ 关闭 ═══

    private void closeAndReturn() {
        // The parent list is refreshed before switching, so it shows the toggles made here.
        parent.refreshList();
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7379_() { closeAndReturn(); }

    // ═══ 方块数据条目 ═══

    private static class BlockEntry {
        final String fullId;
        final String modId;
        final Block block;
        final ItemStack icon;
        final Component name;
        final boolean isOre;
        boolean enabled;

        BlockEntry(String fullId, String modId, Block block,
                   ItemStack icon, Component name, boolean isOre, boolean enabled) {
            this.fullId = fullId;
            this.modId = modId;
            this.block = block;
            this.icon = icon;
            this.name = name;
            this.isOre = isOre;
            this.enabled = enabled;
        }
    }

    // ═══ 方块列表滚动组件 ═══

    @OnlyIn(Dist.CLIENT)
    private class BlockListWidget extends ObjectSelectionList<BlockListWidget.BlockRow> {
        private final int centerX;

        public BlockListWidget(Minecraft mc, int width, int top, int bottom, int itemH, int centerX) {
            super(mc, width, bottom, top, bottom, itemH);
            this.centerX = centerX;
            this.m_93488_(false);
            this.m_93496_(false);
            refreshEntries();
        }

        /**
         * Adds a header whenever the mod id changes, which gives one header per mod because
         * filteredBlocks is grouped by mod. A collapsed mod keeps its header but loses its block
         * rows. With a:x, a:y, b:z and "a" collapsed, the rows are header a, header b, b:z.
         */
        void refreshEntries() {
            this.m_93516_();
            String lastMod = null;
            for (BlockEntry entry : filteredBlocks) {
                if (!entry.modId.equals(lastMod)) {
                    this.m_7085_(new BlockRow(null, entry.modId));
                    lastMod = entry.modId;
                }
                if (!collapsedMods.contains(entry.modId)) {
                    this.m_7085_(new BlockRow(entry, null));
                }
            }
        }

        @Override
        public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Fades 12-pixel bands over the list's top and bottom edges. The top band's alpha
            // falls from 200 by steps (i=6 gives 100), and the bottom band's alpha rises to 200 at
            // i=11. Then 1-pixel gold lines mark both edges.
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            int w = OreBrowserScreen.this.f_96543_;
            for (int i = 0; i < 12; i++) {
                int a = (int)(200 * (1.0f - (float)i / 12));
                guiGraphics.m_280509_(0, this.f_93390_ + i, w, this.f_93390_ + i + 1, (a << 24) | 0x101010);
            }
            for (int i = 0; i < 12; i++) {
                int a = (int)(200 * ((float)(i + 1) / 12));
                guiGraphics.m_280509_(0, this.f_93391_ - 12 + i, w, this.f_93391_ - 12 + i + 1, (a << 24) | 0x101010);
            }
            guiGraphics.m_280509_(0, this.f_93390_, w, this.f_93390_ + 1, 0x50FFAA00);
            guiGraphics.m_280509_(0, this.f_93391_ - 1, w, this.f_93391_, 0x50FFAA00);
        }

        @Override
        public int m_5759_() {
            // Rows are at most 390 wide and keep 10 pixels free on each side on narrow screens.
            return Math.min(390, this.f_93388_ - 20);
        }

        @Override
        protected int m_5756_() {
            // The scrollbar sits 4 pixels to the right of the centered rows.
            return this.centerX + this.m_5759_() / 2 + 4;
        }

        @OnlyIn(Dist.CLIENT)
        private class BlockRow extends ObjectSelectionList.Entry<BlockRow> {
            private final BlockEntry entry;
            private final String modHeader;

            BlockRow(BlockEntry entry, String modHeader) {
                this.entry = entry;
                this.modHeader = modHeader;
            }

            @Override
            public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left,
                              int width, int height, int mouseX, int mouseY,
                              boolean hovered, float partialTick) {
                // Header counts come from filteredBlocks, so they follow the search. For example,
                // "▼ examplemod  (2/5)" means 2 of the 5 shown blocks are enabled.
                if (entry == null && modHeader != null) {
                    boolean collapsed = collapsedMods.contains(modHeader);
                    guiGraphics.m_280509_(left, top, left + width, top + height, 0x30FFAA00);
                    guiGraphics.m_280509_(left, top + height - 1, left + width, top + height, 0x40FFAA00);
                    int modCount = 0;
                    int modEnabled = 0;
                    for (BlockEntry be : filteredBlocks) {
                        if (be.modId.equals(modHeader)) {
                            modCount++;
                            if (be.enabled) modEnabled++;
                        }
                    }
                    String arrow = collapsed ? "▶" : "▼";
                    String label = arrow + " " + modHeader + "  (" + modEnabled + "/" + modCount + ")";
                    guiGraphics.m_280430_(OreBrowserScreen.this.f_96547_,
                        Component.m_237113_(label).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        left + 4, top + (height - 8) / 2, C_GOLD);
                    return;
                }

                if (entry == null) return;

                int bg;
                // Hover wins over enabled, and rows that are neither alternate between two faint
                // shades by index parity.
                if (hovered)            bg = 0x40FFFFFF;
                else if (entry.enabled) bg = 0x20005500;
                else                    bg = (index % 2 == 0) ? 0x12FFFFFF : 0x08FFFFFF;

                guiGraphics.m_280509_(left, top, left + width, top + height, bg);

                // The left accent bar is green for enabled, orange for a likely ore, and faint
                // white otherwise, matching the marker glyph drawn next to it.
                int accentColor = entry.enabled ? 0xC055FF55 : (entry.isOre ? 0xC0FFAA00 : 0x30FFFFFF);
                guiGraphics.m_280509_(left, top, left + 2, top + height, accentColor);

                if (entry.enabled) {
                    guiGraphics.m_280488_(OreBrowserScreen.this.f_96547_, "✔", left + 4, top + 6, 0xFF55FF55);
                } else if (entry.isOre) {
                    guiGraphics.m_280488_(OreBrowserScreen.this.f_96547_, "◆", left + 4, top + 6, 0xFFFFAA00);
                }

                int iconX = left + 14;
                int iconY = top + 3;
                if (!entry.icon.m_41619_()) {
                    guiGraphics.m_280480_(entry.icon, iconX, iconY);
                }

                int textX = iconX + 20;
                ChatFormatting nameFmt = entry.enabled ? ChatFormatting.GREEN
                    : entry.isOre ? ChatFormatting.WHITE
                    : ChatFormatting.GRAY;
                guiGraphics.m_280430_(OreBrowserScreen.this.f_96547_,
                    entry.name.m_6881_().m_130940_(nameFmt), textX, top + 2, C_WHITE);

                Component idComp = Component.m_237113_(entry.fullId).m_130940_(ChatFormatting.DARK_GRAY);
                guiGraphics.m_280430_(OreBrowserScreen.this.f_96547_, idComp, textX, top + 12, 0x666666);

                String modBadge = "[" + entry.modId + "]";
                int modW = OreBrowserScreen.this.f_96547_.m_92895_(modBadge);
                guiGraphics.m_280488_(OreBrowserScreen.this.f_96547_, modBadge,
                    left + width - modW - 2, top + 6, 0x555555);

                // The ORE tag sits left of the mod badge and appears only for likely ores that are
                // not enabled yet.
                if (entry.isOre && !entry.enabled) {
                    String oreTag = "ORE";
                    int tagW = OreBrowserScreen.this.f_96547_.m_92895_(oreTag);
                    int tagX = left + width - modW - tagW - 8;
                    guiGraphics.m_280430_(OreBrowserScreen.this.f_96547_,
                        Component.m_237113_(oreTag).m_130940_(ChatFormatting.GOLD), tagX, top + 6, C_GOLD);
                }

                // Builds the tooltip only when the pointer is really inside the row, and hands it
                // to the screen through the pending fields instead of drawing it here.
                if (hovered && mouseX >= left && mouseX <= left + width
                    && mouseY >= top && mouseY <= top + height) {
                    List<Component> tips = new ArrayList<>();
                    tips.add(entry.name.m_6881_().m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD));
                    tips.add(Component.m_237113_(entry.fullId).m_130940_(ChatFormatting.GRAY));
                    tips.add(Component.m_237119_());
                    if (entry.isOre) {
                        tips.add(Component.m_237115_("gui.compactores.browser.tooltip.detected_ore")
                            .m_130940_(ChatFormatting.GOLD));
                    }
                    CompactOre oreData = CompactOreRegistry.getOreByBaseBlock(entry.fullId);
                    if (oreData != null) {
                        tips.add(Component.m_237110_("item.compactores.tooltip.drops",
                            oreData.getMinRolls(), oreData.getMaxRolls())
                            .m_130940_(ChatFormatting.GOLD));
                        // The spawn probability is shown as a rounded percentage. For example,
                        // 0.333 becomes 33%.
                        int pctChance = Math.round(oreData.getSpawnProbability() * 100);
                        tips.add(Component.m_237110_("item.compactores.tooltip.spawn_chance", pctChance + "%")
                            .m_130940_(ChatFormatting.GREEN));
                    }
                    if (entry.enabled) {
                        tips.add(Component.m_237115_("gui.compactores.browser.tooltip.enabled")
                            .m_130940_(ChatFormatting.GREEN));
                    } else {
                        tips.add(Component.m_237115_("gui.compactores.browser.tooltip.disabled")
                            .m_130940_(ChatFormatting.DARK_GRAY));
                    }
                    tips.add(Component.m_237115_("gui.compactores.oreconfig.tooltip.row_click")
                        .m_130940_(ChatFormatting.DARK_GRAY));
                    pendingListTooltip = tips;
                    pendingTipX = mouseX;
                    pendingTipY = mouseY;
                }
            }

            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                // A left click on a header toggles its mod in collapsedMods and rebuilds the rows.
                if (button == 0 && entry == null && modHeader != null) {
                    if (collapsedMods.contains(modHeader)) {
                        collapsedMods.remove(modHeader);
                    } else {
                        collapsedMods.add(modHeader);
                    }
                    if (blockList != null) {
                        blockList.refreshEntries();
                    }
                    return true;
                }
                if (button == 0 && entry != null) {
                    // The flag is flipped in place and the parent is told. The row is not rebuilt,
                    // because render reads entry.enabled each frame.
                    entry.enabled = !entry.enabled;
                    if (entry.enabled) {
                        parent.addOrEnable(entry.fullId);
                        // Enabling counts up and disabling counts down, so enabling, disabling
                        // and enabling the same block again counts 1.
                        addedCount++;
                    } else {
                        parent.disableOre(entry.fullId);
                        addedCount--;
                    }
                    return true;
                }
                // Other buttons, and rows that are neither headers nor blocks, do not consume the
                // click.
                return false;
            }

            @Override
            public Component m_142172_() {
                // Gives the block name for block rows, the mod id for headers, and empty text when
                // both are missing.
                return entry != null ? entry.name : Component.m_237113_(modHeader != null ? modHeader : "");
            }
        }
    }
}
