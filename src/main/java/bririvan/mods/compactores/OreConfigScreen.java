/*
 * Lists blocks that look like ores, plus every compact ore already loaded, and lets the user
 * switch each on or off, filter by mod and search text, collapse mod groups, and add block ids by
 * hand or through a browser screen. All toggles edit the shared oreEntries list in place.
 * applyFilter copies the matching entries into filteredEntries, and OreListWidget.refreshEntries
 * turns those into header and ore rows. Saving writes one TOML file per mod, reloads the ores from
 * those files, regenerates the resource pack and rebuilds the entries from the registry. Rows pass
 * hover tooltips back to the screen through pendingListTooltip, which is drawn after all widgets.
 */
package bririvan.mods.compactores;

import bririvan.mods.compactores.config.ConfigLoader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * In-game UI to browse all available ore blocks, enable/disable them for compaction,
 * and regenerate config files + resource pack on save.
 */
@OnlyIn(Dist.CLIENT)
public class OreConfigScreen extends Screen {

    private static final Logger LOGGER = LogManager.getLogger();

    // Colors
    private static final int C_GOLD       = 0xFFAA00;
    /**
     * Plain RGB values; the status line ORs an alpha byte on top of statusColor when drawing it.
     */
    private static final int C_GREEN      = 0x55FF55;
    private static final int C_RED        = 0xFF5555;
    private static final int C_GRAY       = 0xAAAAAA;
    private static final int C_WHITE      = 0xFFFFFF;
    private static final int C_YELLOW     = 0xFFFF55;

    /**
     * Screen that closing returns to; nothing is saved on that path.
     */
    private final Screen parentScreen;
    /**
     * Master list, whatever the filter. buildOreEntries sorts it by mod, then enabled first, then
     * id. Entries added later are inserted at index 0, and that order stays until the next
     * rebuild. Save reads the enabled flags straight from here.
     */
    final List<OreEntry> oreEntries = new ArrayList<>();
    /**
     * Holds the same OreEntry objects as oreEntries, so toggling a visible row changes the master
     * entry too.
     */
    private final List<OreEntry> filteredEntries = new ArrayList<>();
    /**
     * Distinct mod ids of all entries, sorted; copied into the dropdown each time it opens.
     */
    private final List<String> modList = new ArrayList<>();
    /**
     * Stays null when the window is too short for one row, so every use is null-checked.
     */
    private OreListWidget oreList;
    private EditBox addOreBox;
    private EditBox searchBox;
    private Button addBtn;
    private Button browseBtn;
    private Button saveBtn;
    private Button selectAllBtn;
    private Button deselectAllBtn;
    private Button modFilterBtn;
    private Button enableModBtn;
    private Button disableModBtn;
    /**
     * Either the ALL_MODS sentinel or a mod id. ALL_MODS is static, so it already holds its value
     * when this initializer runs.
     */
    private String selectedMod = ALL_MODS;
    /**
     * Kept in a field so the search box can be given its text again whenever the widgets are
     * rebuilt.
     */
    private String searchText = "";
    /**
     * Sentinel stored in selectedMod and dropdownItems to mean "no mod filter"; it never reaches a
     * config file.
     */
    private static final String ALL_MODS = "__all__";

    // Custom dropdown state
    private boolean modDropdownOpen = false;
    /**
     * Set from the filter button's position during layout. Both drawing and click handling read
     * it, so the overlay opens just under the button.
     */
    private int dropdownX, dropdownY, dropdownW;
    /**
     * Snapshot of ALL_MODS followed by modList, taken when the dropdown opens; a click index
     * points into this list.
     */
    private final List<String> dropdownItems = new ArrayList<>();
    /**
     * Mod ids whose ore rows are hidden. Their header row is still built, so the group can be
     * expanded again.
     */
    private final Set<String> collapsedMods = new HashSet<>();
    /**
     * Set by a hovered row while widgets render and cleared at the start of every frame, so it
     * only holds the tooltip of this frame.
     */
    private List<Component> pendingListTooltip;
    private int pendingTipX, pendingTipY;

    /**
     * Shown at the bottom until statusFadeTime passes, then cleared by the render method.
     */
    private String statusMessage = "";
    private int statusColor = C_GRAY;
    private long statusFadeTime = 0;
    /**
     * Set by any toggle or add. Cleared only after a save and reload both succeed; while true an
     * unsaved warning is drawn.
     */
    boolean dirty = false;

    /**
     * Entries are built before any widget exists. oreList is still null here, so applyFilter only
     * fills filteredEntries and the null-checked button updates do nothing.
     */
    public OreConfigScreen(Screen parent) {
        super(Component.m_237115_("gui.compactores.oreconfig.title"));
        this.parentScreen = parent;
        buildOreEntries();
    }

    /**
     * Rebuilds the master list from the block registry. A block is listed if it looks like an ore
     * or is the base of a loaded compact ore. Its enabled flag comes from what is currently
     * loaded, not from the files on disk.
     */
    void buildOreEntries() {
        oreEntries.clear();
        // Base block ids of every loaded compact ore; only these start enabled.
        Set<String> enabledIds = new HashSet<>();
        for (CompactOre ore : CompactOreRegistry.getAllOres()) {
            enabledIds.add(ore.getBaseBlockId());
        }
        Set<String> seen = new HashSet<>();
        for (var entry : ForgeRegistries.BLOCKS.getEntries()) {
            // Turns the registry key into the block id, e.g. "minecraft:iron_ore", whose namespace
            // becomes the mod id.
            ResourceLocation blockId = entry.getKey().m_135782_();
            Block block = entry.getValue();
            String modId = blockId.m_135827_();
            // This mod's own blocks are never offered as bases.
            if ("compactores".equals(modId)) continue;
            String fullId = blockId.toString();
            if (seen.contains(fullId)) continue;
            // Show blocks that look like ores or are currently enabled
            if (!isLikelyOre(block, blockId) && !enabledIds.contains(fullId)) continue;
            seen.add(fullId);
            boolean enabled = enabledIds.contains(fullId);
            // registered records whether a compact ore for this base exists right now. Save uses
            // it to decide whether a restart is needed.
            boolean registered = CompactOreRegistry.getOreByBaseBlock(fullId) != null;
            oreEntries.add(new OreEntry(fullId, modId, enabled, registered));
        }
        // Include any registered compact ores whose block wasn't found above
        for (CompactOre ore : CompactOreRegistry.getAllOres()) {
            String fullId = ore.getBaseBlockId();
            if (!seen.contains(fullId)) {
                seen.add(fullId);
                // Derives the mod from the text before the first colon; for example
                // "create:zinc_ore" gives "create", and an id with no colon counts as "minecraft".
                String modId = fullId.contains(":") ? fullId.substring(0, fullId.indexOf(':')) : "minecraft";
                // Index 0 does not matter here because the sort below reorders everything.
                oreEntries.add(0, new OreEntry(fullId, modId, true, true));
            }
        }
        // By mod, then enabled first, then alphabetically
        oreEntries.sort((a, b) -> {
            // Grouping by mod comes first, so each mod is one run and refreshEntries, which starts
            // a header at each change of modId, gives it one header row.
            int mc = a.modId.compareTo(b.modId);
            // Within one mod, enabled entries go first. For example, an enabled
            // "minecraft:iron_ore" sorts before a disabled "minecraft:coal_ore" even though "coal"
            // comes first alphabetically.
            if (mc != 0) return mc;
            if (a.enabled != b.enabled) return a.enabled ? -1 : 1;
            // Ties fall back to the full id string, which gives a stable alphabetical order within
            // each enabled or disabled group.
            return a.blockId.compareTo(b.blockId);
        });
        // The mod list must be rebuilt before filtering, because the dropdown and the filter both
        // read it.
        rebuildModList();
        applyFilter();
    }

    /**
     * Collects each mod id once and then sorts it. The sorted stream fixes the final order,
     * whatever order the set was filled in.
     */
    private void rebuildModList() {
        Set<String> mods = new LinkedHashSet<>();
        for (OreEntry e : oreEntries) mods.add(e.modId);
        modList.clear();
        modList.addAll(mods.stream().sorted().collect(Collectors.toList()));
    }

    /**
     * An entry passes if it matches the mod filter and, when there is search text, the lower-cased
     * search is found in the id, the mod id or the display name. For example, "iron" matches
     * "minecraft:deepslate_iron_ore" through its id.
     */
    private void applyFilter() {
        filteredEntries.clear();
        String lowerSearch = searchText.toLowerCase();
        for (OreEntry e : oreEntries) {
            // With ALL_MODS selected, the mod test passes for every entry.
            if (!ALL_MODS.equals(selectedMod) && !e.modId.equals(selectedMod)) continue;
            if (!lowerSearch.isEmpty()) {
                boolean matchId = e.blockId.toLowerCase().contains(lowerSearch);
                boolean matchMod = e.modId.toLowerCase().contains(lowerSearch);
                // Also check display name
                Block block = ForgeRegistries.BLOCKS
                        .getValue(new ResourceLocation(e.blockId));
                boolean matchName = block != null && block.m_49954_().getString().toLowerCase().contains(lowerSearch);
                if (!matchId && !matchMod && !matchName) continue;
            }
            filteredEntries.add(e);
        }
        // Rebuilding the rows is skipped when the list widget does not exist yet, as during
        // construction.
        if (oreList != null) oreList.refreshEntries();
        // Select-all and deselect-all depend on the filtered set, so their state is recomputed
        // after each filter pass.
        updateSelectionButtons();
    }

    /**
     * Lays out every widget for the current screen size. Widgets are created fresh each time this
     * runs, so state that must survive lives in fields such as searchText, selectedMod and the
     * entry lists.
     */
    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // The panel is at most 420 wide and keeps 10px of margin on each side. For a 300px window,
        // panelW is 280 and panelLeft is 10.
        int panelW = Math.min(420, this.f_96543_ - 20);
        int panelLeft = cx - panelW / 2;
        int btnH = 20;

        // ---- Row 1: Custom mod filter button + search box ----
        int filterW = Math.min(160, panelW / 3);
        int searchW = panelW - filterW - 4;
        modFilterBtn = this.m_142416_(Button.m_253074_(
                getModFilterLabel(), b -> toggleDropdown()
        ).m_252987_(panelLeft, 32, filterW, btnH).m_253136_());
        // The dropdown geometry is copied from the filter button, so the overlay lines up directly
        // beneath it.
        dropdownX = panelLeft;
        dropdownY = 32 + btnH;
        dropdownW = filterW;

        searchBox = new EditBox(this.f_96547_, panelLeft + filterW + 4, 32, searchW, btnH,
                Component.m_237115_("gui.compactores.oreconfig.search"));
        // Caps the search text at 100 characters.
        searchBox.m_94199_(100);
        // The old text is restored before the responder is attached, so restoring it does not run
        // applyFilter again.
        searchBox.m_94144_(searchText);
        // Every edit refilters the list and rebuilds the rows straight away.
        searchBox.m_94151_(text -> {
            searchText = text;
            applyFilter();
        });
        this.m_142416_(searchBox);

        // ---- Row 2: Enable/Disable ALL + per-mod enable/disable ----
        int btn4W = (panelW - 12) / 4;
        int row2Y = 56;
        selectAllBtn = this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.compactores.oreconfig.select_all"), b -> {
                    // Only entries that pass the current filter change. The per-mod buttons
                    // instead touch every entry of the mod, whatever the search says.
                    for (OreEntry e : filteredEntries) e.enabled = true;
                    dirty = true;
                    applyFilter();
                }).m_252987_(panelLeft, row2Y, btn4W, btnH).m_253136_());

        deselectAllBtn = this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.compactores.oreconfig.deselect_all"), b -> {
                    for (OreEntry e : filteredEntries) e.enabled = false;
                    dirty = true;
                    applyFilter();
                }).m_252987_(panelLeft + btn4W + 4, row2Y, btn4W, btnH).m_253136_());

        enableModBtn = this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.compactores.oreconfig.enable_mod"),
                b -> toggleModOres(true)
        ).m_252987_(panelLeft + (btn4W + 4) * 2, row2Y, btn4W, btnH).m_253136_());

        disableModBtn = this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.compactores.oreconfig.disable_mod"),
                b -> toggleModOres(false)
        ).m_252987_(panelLeft + (btn4W + 4) * 3, row2Y, btn4W, btnH).m_253136_());

        // Runs after all four buttons exist, so their active state is correct on the first frame.
        updateSelectionButtons();

        // Ore list
        int listTop = 80;
        int listBot = this.f_96544_ - 80;
        // The list is created only when the space between y 80 and height-80 is more than one 24px
        // row; otherwise oreList stays null.
        if (listBot > listTop + 24) {
            oreList = new OreListWidget(this.f_96541_, this.f_96543_, listTop, listBot, 24, cx);
            this.m_142416_(oreList);
        }

        // Add ore row
        int midY = this.f_96544_ - 72;
        int browseW = 90;
        int addBtnW = 55;
        // The id box takes the width the two buttons and their two 4px gaps leave. For panelW 420,
        // that is 420-90-55-8 = 267.
        int boxW = panelW - browseW - addBtnW - 8;
        addOreBox = new EditBox(this.f_96547_, panelLeft, midY, boxW, btnH,
                Component.m_237115_("gui.compactores.oreconfig.add_hint"));
        addOreBox.m_257771_(Component.m_237115_("gui.compactores.oreconfig.add_hint").m_130940_(ChatFormatting.DARK_GRAY));
        // Ids of up to 200 characters are accepted.
        addOreBox.m_94199_(200);
        this.m_142416_(addOreBox);

        addBtn = this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.compactores.oreconfig.add_btn"),
                b -> addOreManually()
        ).m_252987_(panelLeft + boxW + 4, midY, addBtnW, btnH).m_253136_());

        browseBtn = this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.compactores.oreconfig.browse_btn").m_130940_(ChatFormatting.AQUA),
                b -> openBrowser()
        ).m_252987_(panelLeft + boxW + addBtnW + 8, midY, browseW, btnH).m_253136_());

        // Bottom
        int botY = this.f_96544_ - 46;
        // Save and cancel split the panel evenly around a 6px gap.
        int halfW = (panelW - 6) / 2;
        saveBtn = this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.compactores.oreconfig.save").m_130940_(ChatFormatting.GREEN),
                b -> saveAndApply()
        ).m_252987_(panelLeft, botY, halfW, btnH).m_253136_());
        // Cancel goes through the close handler, which returns to the parent screen without
        // writing anything.
        this.m_142416_(Button.m_253074_(
                CommonComponents.f_130660_, b -> m_7379_()
        ).m_252987_(panelLeft + halfW + 6, botY, halfW, btnH).m_253136_());
    }

    // ---- Custom mod filter dropdown ----

    private Component getModFilterLabel() {
        // With no mod selected, the label is the translated "all mods" text, with no arrow or
        // truncation.
        if (ALL_MODS.equals(selectedMod)) {
            return Component.m_237115_("gui.compactores.oreconfig.all_mods");
        }
        String label = selectedMod;
        int maxW = dropdownW - 12;
        // Skipped while the font is not set. When the name is too wide, one character at a time is
        // dropped until the name plus "..." fits in the button width minus 12, with at least 3
        // characters kept.
        if (f_96547_ != null && f_96547_.m_92895_(label) > maxW) {
            while (label.length() > 3 && f_96547_.m_92895_(label + "...") > maxW) label = label.substring(0, label.length() - 1);
            label += "...";
        }
        return Component.m_237113_("\u25BC " + label).m_130940_(ChatFormatting.AQUA);
    }

    private void toggleDropdown() {
        // Opening takes a fresh copy of the mod list; closing leaves the old items in place until
        // the next open.
        modDropdownOpen = !modDropdownOpen;
        if (modDropdownOpen) {
            dropdownItems.clear();
            dropdownItems.add(ALL_MODS); // encoded as "__all__"
            dropdownItems.addAll(modList);
        }
    }

    /**
     * Choosing a mod closes the overlay, updates the button text and refilters, which also updates
     * the per-mod buttons.
     */
    private void selectModFromDropdown(String mod) {
        selectedMod = mod;
        modDropdownOpen = false;
        if (modFilterBtn != null) {
            modFilterBtn.m_93666_(getModFilterLabel());
        }
        applyFilter();
    }

    /**
     * Enable or disable all ores belonging to the currently selected mod.
     * If "All Mods" is selected, applies to every entry regardless of search.
     */
    private void toggleModOres(boolean enable) {
        // null means no mod filter, so every entry in the master list changes.
        String targetMod = ALL_MODS.equals(selectedMod) ? null : selectedMod;
        for (OreEntry e : oreEntries) {
            if (targetMod != null && !e.modId.equals(targetMod)) continue;
            e.enabled = enable;
        }
        dirty = true;
        applyFilter();
    }

    /**
     * Draws the background, title, counts, bottom bar and status text, then the widgets. Row
     * tooltips and button tooltips come after the widgets, and the dropdown comes last so it
     * covers everything else.
     */
    @Override
    public void m_88315_(GuiGraphics gfx, int mx, int my, float pt) {
        gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC0101010);
        int cx = this.f_96543_ / 2;

        // Title bar
        gfx.m_280509_(0, 0, this.f_96543_, 28, 0xC0080808);
        gfx.m_280509_(0, 28, this.f_96543_, 29, 0x60FFAA00);
        gfx.m_280509_(0, 29, this.f_96543_, 30, 0x20FFAA00);

        gfx.m_280653_(this.f_96547_, Component.m_237115_("gui.compactores.oreconfig.title")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), cx, 2, C_GOLD);

        int totalEnabled = 0;
        int filteredEnabled = 0;
        // Both counts are recomputed every frame from the live enabled flags, so toggles show up
        // at once.
        for (OreEntry e : oreEntries) if (e.enabled) totalEnabled++;
        for (OreEntry e : filteredEntries) if (e.enabled) filteredEnabled++;
        String statsText;
        // Without a mod or search filter, only the overall enabled/total count is shown; otherwise
        // the filtered counts are shown too.
        if (ALL_MODS.equals(selectedMod) && searchText.isEmpty()) {
            statsText = Component.m_237110_("gui.compactores.oreconfig.subtitle_count",
                    totalEnabled, oreEntries.size()).getString();
        } else {
            statsText = Component.m_237110_("gui.compactores.oreconfig.subtitle_filtered",
                    filteredEnabled, filteredEntries.size(), totalEnabled, oreEntries.size()).getString();
        }
        gfx.m_280137_(this.f_96547_, statsText, cx, 16, C_GRAY);

        // Bottom bar
        gfx.m_280509_(0, this.f_96544_ - 80, this.f_96543_, this.f_96544_, 0xC0080808);
        gfx.m_280509_(0, this.f_96544_ - 81, this.f_96543_, this.f_96544_ - 80, 0x20FFAA00);
        gfx.m_280509_(0, this.f_96544_ - 80, this.f_96543_, this.f_96544_ - 79, 0x60FFAA00);

        // The per-mod summary counts the whole mod, ignoring the search text.
        if (!ALL_MODS.equals(selectedMod)) {
            int modCount = 0, modEnabled = 0;
            for (OreEntry e : oreEntries) {
                if (e.modId.equals(selectedMod)) { modCount++; if (e.enabled) modEnabled++; }
            }
            String modInfo = Component.m_237110_("gui.compactores.oreconfig.mod_info",
                    selectedMod, modEnabled, modCount).getString();
            // Selected mod summary in muted gray
            gfx.m_280488_(this.f_96547_, modInfo, 6, this.f_96544_ - 22, 0x888888);
        }

        // Status message
        if (!statusMessage.isEmpty()) {
            long now = System.currentTimeMillis();
            if (now < statusFadeTime) {
                // setStatus sets the fade time 5000ms ahead, and this divides by 4000 with a cap
                // of 1. The text stays fully opaque for the first second, then fades. For example,
                // with 2000ms left, the ratio is 0.5 and alpha is 127.
                float ratio = Math.min(1.0f, (statusFadeTime - now) / 4000f);
                // Shifts the alpha into the top byte of the ARGB colour; the low 24 bits come from
                // statusColor.
                int alpha = (int) (ratio * 255) << 24;
                gfx.m_280137_(this.f_96547_, statusMessage, cx, this.f_96544_ - 10,
                        alpha | (statusColor & 0xFFFFFF));
            } else { statusMessage = ""; }
        }

        // Drawn at the same height as the status line, but left-aligned instead of centred.
        if (dirty) {
            gfx.m_280430_(this.f_96547_,
                    Component.m_237115_("gui.compactores.config.unsaved").m_130940_(ChatFormatting.YELLOW),
                    4, this.f_96544_ - 10, C_YELLOW);
        }

        // Reset tooltip before rendering widgets (list rows set pendingListTooltip)
        pendingListTooltip = null;

        // Widgets render here. Any hovered list row stores its tooltip in pendingListTooltip
        // during this call.
        super.m_88315_(gfx, mx, my, pt);

        // Render row tooltip AFTER widgets so it appears on top
        if (pendingListTooltip != null && !modDropdownOpen) {
            gfx.m_280677_(this.f_96547_, pendingListTooltip,
                    Optional.empty(), pendingTipX, pendingTipY);
        }

        // Tooltips for buttons
        renderButtonTooltip(gfx, addBtn, "gui.compactores.oreconfig.tooltip.add", mx, my);
        renderButtonTooltip(gfx, browseBtn, "gui.compactores.oreconfig.tooltip.browse", mx, my);
        renderButtonTooltip(gfx, saveBtn, "gui.compactores.oreconfig.tooltip.save", mx, my);
        // The filter and per-mod tooltips are hidden while the dropdown is open, because the
        // overlay sits over that area.
        if (!modDropdownOpen) renderButtonTooltip(gfx, modFilterBtn, "gui.compactores.oreconfig.tooltip.mod_filter", mx, my);
        if (!modDropdownOpen) {
            renderButtonTooltip(gfx, enableModBtn, "gui.compactores.oreconfig.tooltip.enable_mod", mx, my);
            renderButtonTooltip(gfx, disableModBtn, "gui.compactores.oreconfig.tooltip.disable_mod", mx, my);
        }

        // Dropdown overlay (rendered last for z-order)
        if (modDropdownOpen) {
            // Pushes the pose and moves it forward by 400 in depth so the overlay draws above
            // everything drawn earlier; the pop below undoes the move.
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(0, 0, 400);
            renderModDropdown(gfx, mx, my);
            gfx.m_280168_().m_85849_();
        }
    }

    /**
     * Renders the custom mod filter dropdown overlay.
     */
    private void renderModDropdown(GuiGraphics gfx, int mx, int my) {
        int itemH = 14;
        // Only as many items as fit between dropdownY and 20px above the bottom are drawn, with no
        // scrolling. For a height of 240 and dropdownY 52, that is (240-52-20)/14 = 12 items. The
        // click handler repeats this maths and must stay in step with it.
        int maxVisible = Math.min(dropdownItems.size(), (this.f_96544_ - dropdownY - 20) / itemH);
        // Adds 2px of padding above and below the items.
        int ddHeight = maxVisible * itemH + 4;

        // Border
        gfx.m_280509_(dropdownX - 1, dropdownY - 1, dropdownX + dropdownW + 1, dropdownY + ddHeight + 1, 0xFF333333);
        // Background
        gfx.m_280509_(dropdownX, dropdownY, dropdownX + dropdownW, dropdownY + ddHeight, 0xF0222222);

        for (int i = 0; i < maxVisible; i++) {
            String mod = dropdownItems.get(i);
            // Items start 2px below the top edge; the click handler subtracts the same 2px.
            int iy = dropdownY + 2 + i * itemH;
            boolean hov = mx >= dropdownX && mx < dropdownX + dropdownW
                    && my >= iy && my < iy + itemH;
            if (hov) gfx.m_280509_(dropdownX, iy, dropdownX + dropdownW, iy + itemH, 0x40FFAA00);

            // The selected entry, including the ALL_MODS sentinel, is drawn in yellow with a
            // marker.
            boolean isSel = mod.equals(selectedMod);
            String display;
            if (ALL_MODS.equals(mod)) {
                display = Component.m_237115_("gui.compactores.oreconfig.all_mods_plain").getString();
            } else {
                int cnt = 0;
                // The entry count per mod is recomputed on every frame for every item shown.
                for (OreEntry e : oreEntries) if (e.modId.equals(mod)) cnt++;
                display = mod + " (" + cnt + ")";
            }
            int maxTxtW = dropdownW - 8;
            // Same truncation as the button label, against the dropdown width minus 8.
            if (f_96547_.m_92895_(display) > maxTxtW) {
                while (display.length() > 3 && f_96547_.m_92895_(display + "...") > maxTxtW)
                    display = display.substring(0, display.length() - 1);
                display += "...";
            }
            int color = isSel ? C_YELLOW : (hov ? C_WHITE : 0xBBBBBB);
            gfx.m_280488_(this.f_96547_, (isSel ? "\u25B6 " : "  ") + display, dropdownX + 4, iy + 2, color);
        }
    }

    /**
     * Shows a tooltip only while the cursor is over the button. The translated text is split on
     * newlines so each line becomes its own tooltip line.
     */
    private void renderButtonTooltip(GuiGraphics gfx, Button btn, String langKey, int mx, int my) {
        if (btn != null && btn.m_5953_(mx, my)) {
            String raw = Component.m_237115_(langKey).getString();
            List<Component> lines = new ArrayList<>();
            for (String line : raw.split("\n")) lines.add(Component.m_237113_(line));
            gfx.m_280677_(this.f_96547_, lines, Optional.empty(), mx, my);
        }
    }

    private void openBrowser() {
        if (this.f_96541_ != null) {
            // Replaces this screen and passes it to the browser as its parent, so the entry lists
            // and the dirty flag survive the visit.
            this.f_96541_.m_91152_(new OreBrowserScreen(this));
        }
    }

    /**
     * Select-all is active only if some visible entry is disabled, and deselect-all only if some
     * is enabled. With an empty filtered list, both flags stay true and both buttons go inactive.
     */
    private void updateSelectionButtons() {
        boolean allEnabled = true, allDisabled = true;
        for (OreEntry e : filteredEntries) {
            if (e.enabled) allDisabled = false; else allEnabled = false;
        }
        if (selectAllBtn != null) selectAllBtn.f_93623_ = !allEnabled;
        if (deselectAllBtn != null) deselectAllBtn.f_93623_ = !allDisabled;
        // Per-mod buttons: enabled only when a specific mod is selected
        boolean hasMod = !ALL_MODS.equals(selectedMod);
        if (enableModBtn != null) enableModBtn.f_93623_ = hasMod;
        if (disableModBtn != null) disableModBtn.f_93623_ = hasMod;
    }

    /**
     * Enables an existing entry, or inserts a new enabled entry at the front. dirty is set only
     * when something actually changes; re-enabling an entry that is already on only refilters.
     */
    void addOrEnable(String blockId) {
        for (OreEntry e : oreEntries) {
            if (e.blockId.equals(blockId)) {
                if (!e.enabled) { e.enabled = true; dirty = true; }
                applyFilter();
                return;
            }
        }
        // The mod id comes from the id's namespace; registered is looked up the same way
        // buildOreEntries does it.
        ResourceLocation rl =
                new ResourceLocation(blockId);
        String modId = rl.m_135827_();
        boolean registered = CompactOreRegistry.getOreByBaseBlock(blockId) != null;
        oreEntries.add(0, new OreEntry(blockId, modId, true, registered));
        dirty = true;
        // A new entry may introduce a mod, so the mod list is rebuilt before filtering.
        rebuildModList();
        applyFilter();
    }

    /**
     * Disables the first entry with this exact id; an unknown id does nothing and leaves dirty
     * unchanged.
     */
    void disableOre(String blockId) {
        for (OreEntry e : oreEntries) {
            if (e.blockId.equals(blockId)) {
                e.enabled = false;
                dirty = true;
                applyFilter();
                return;
            }
        }
    }

    /**
     * Unlisted ids count as disabled.
     */
    boolean isOreEnabled(String blockId) {
        for (OreEntry e : oreEntries) {
            if (e.blockId.equals(blockId)) return e.enabled;
        }
        return false;
    }

    /**
     * Refilters and rebuilds the rows from the current entry states.
     */
    void refreshList() {
        applyFilter();
    }

    private void addOreManually() {
        // Input is trimmed; an empty box is ignored without a status message.
        String text = addOreBox.m_94155_().trim();
        if (text.isEmpty()) return;
        // A bare path gets the default namespace; for example, "iron_ore" becomes
        // "minecraft:iron_ore".
        if (!text.contains(":")) text = "minecraft:" + text;
        // Parsing gives null for text that is not a valid id, which falls through to the not-found
        // message like an unknown block.
        ResourceLocation rl = ResourceLocation.m_135820_(text);
        // Only ids present in the block registry are accepted.
        if (rl != null && ForgeRegistries.BLOCKS.containsKey(rl)) {
            // The text as typed after namespacing is compared against entry ids verbatim.
            // Check if already in list — just enable
            for (OreEntry e : oreEntries) {
                if (e.blockId.equals(text)) {
                    if (!e.enabled) {
                        e.enabled = true;
                        dirty = true;
                        applyFilter();
                        setStatus(Component.m_237115_("gui.compactores.oreconfig.enabled").getString(), C_GREEN);
                    } else {
                        setStatus(Component.m_237115_("gui.compactores.oreconfig.already_exists").getString(), C_YELLOW);
                    }
                    // The box is cleared whether the entry was enabled now or was already on.
                    addOreBox.m_94144_("");
                    return;
                }
            }
            String modId = rl.m_135827_();
            boolean registered = CompactOreRegistry.getOreByBaseBlock(text) != null;
            // New entries start enabled and go at the front, with registered recording whether a
            // compact ore already exists for it.
            oreEntries.add(0, new OreEntry(text, modId, true, registered));
            dirty = true;
            rebuildModList();
            applyFilter();
            addOreBox.m_94144_("");
            setStatus(Component.m_237115_("gui.compactores.oreconfig.added").getString(), C_GREEN);
        } else {
            setStatus(Component.m_237115_("gui.compactores.oreconfig.not_found").getString(), C_RED);
        }
    }

    /**
     * Writes the per-mod config files, then hot-reloads the ores and regenerates
     * the resource pack so the selected ores appear in the creative menu.
     */
    private void saveAndApply() {
        // Files live in a compactores folder under the game's config directory.
        Path configDir = FMLPaths.CONFIGDIR.get().resolve("compactores");
        // Groups enabled entries by mod, keeping oreEntries order, which becomes the section order
        // in each file.
        Map<String, List<OreEntry>> oresByMod = new LinkedHashMap<>();
        boolean needsRestart = false;
        for (OreEntry entry : oreEntries) {
            if (!entry.enabled) continue;
            oresByMod.computeIfAbsent(entry.modId, k -> new ArrayList<>()).add(entry);
            // One enabled entry without a compact ore already registered is enough to require a
            // restart.
            if (!entry.registered) needsRestart = true;
        }
        try {
            // The folder is created first so the directory scan below finds it.
            Files.createDirectories(configDir);
            // A file that cannot be read throws UncheckedIOException. The outer catch takes it
            // before anything is written, so the save stops.
            Map<String, Map<String, String>> existingConfigs = readExistingConfigs(configDir);
            Set<String> writtenMods = new HashSet<>();
            for (Map.Entry<String, List<OreEntry>> modEntry : oresByMod.entrySet()) {
                String modId = modEntry.getKey();
                List<OreEntry> ores = modEntry.getValue();
                // Files for mods recorded here are kept by the cleanup pass below.
                writtenMods.add(modId);
                // Each mod gets one file named after its id, which is rewritten whole.
                Path cfgFile = configDir.resolve(modId + ".toml");
                StringBuilder sb = new StringBuilder();
                sb.append("# Compact Ores Port - Configuration for ").append(modId).append("\n");
                sb.append("# Generated/updated by Ore Configuration screen\n\n");
                // Preserve the !local section
                Map<String, String> localSettings = existingConfigs.get("!local:" + modId);
                // The "!local" settings read from this mod's file are written back verbatim ahead
                // of the ore sections.
                if (localSettings != null && !localSettings.isEmpty()) {
                    sb.append("[\"!local\"]\n");
                    for (Map.Entry<String, String> kv : localSettings.entrySet()) {
                        sb.append(kv.getKey()).append(" = ").append(kv.getValue()).append('\n');
                    }
                    sb.append('\n');
                }
                for (OreEntry ore : ores) {
                    ResourceLocation rl = new ResourceLocation(ore.blockId);
                    // Ores from the file's own namespace use the ":path" shortcut, which
                    // readExistingConfigs expands again. For example, in "create.toml",
                    // "create:zinc_ore" is written as ":zinc_ore"; an id from another namespace is
                    // written in full.
                    String sectionId = rl.m_135827_().equals(modId) ? ":" + rl.m_135815_() : ore.blockId;
                    sb.append("[\"").append(sectionId).append("\"]\n");
                    // Earlier settings are looked up by full block id and copied back as raw text,
                    // quotes included. Sections for disabled ores are not written.
                    Map<String, String> existing = existingConfigs.get(ore.blockId);
                    if (existing != null) {
                        for (Map.Entry<String, String> kv : existing.entrySet()) {
                            sb.append(kv.getKey()).append(" = ").append(kv.getValue()).append('\n');
                        }
                    } else {
                        // New ore — default textures from the block id
                        sb.append("oreTexture = \"").append(rl.m_135827_()).append(":block/").append(rl.m_135815_()).append("\"\n");
                        sb.append("rockTexture = \"").append(guessRockTexture(rl)).append("\"\n");
                    }
                    sb.append('\n');
                }
                // Replaces the file's whole content. Only the header comment, the !local section
                // and the enabled ore sections remain.
                Files.writeString(cfgFile, sb.toString());
                LOGGER.info("Compact Ores Port: Saved config for {} ({} ores)", modId, ores.size());
            }
            // Clean up stale config files
            try (var paths = Files.newDirectoryStream(configDir, "*.toml")) {
                // Deletes only files whose name is a mod that has entries on this screen but no
                // enabled ones. "_global" and files for mods not listed here are left alone.
                for (Path file : paths) {
                    // File name without the extension, compared with mod ids.
                    String fileName = file.getFileName().toString().replace(".toml", "");
                    if ("_global".equals(fileName)) continue;
                    if (writtenMods.contains(fileName)) continue;
                    boolean wasManaged = false;
                    for (OreEntry e : oreEntries) {
                        if (e.modId.equals(fileName)) { wasManaged = true; break; }
                    }
                    if (wasManaged) {
                        Files.deleteIfExists(file);
                        LOGGER.info("Compact Ores Port: Removed config for {} (all ores disabled)", fileName);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading or writing ends the save here. Nothing is reloaded and
            // dirty stays set.
            LOGGER.error("Failed to save ore configs", e);
            setStatus(Component.m_237115_("gui.compactores.config.save_error").getString(), C_RED);
            return;
        }
        try {
            // Reloads from the files just written, so the running game matches the disk.
            List<CompactOre> newOres = ConfigLoader.loadOres();
            CompactOres.hotReload(newOres);
            // The resource pack is built from the same ore list that was hot-loaded.
            CompactOreResourceGen.generateResourcePack(newOres);
            // Rebuild the creative tab now, and again once the resource reload completes.
            Minecraft mc = Minecraft.m_91087_();
            // The creative tab is rebuilt once now and again after the resource reload finishes,
            // run back on the client thread. Failures in either rebuild are swallowed so the
            // status and chat updates still happen.
            if (mc != null) {
                try { CompactOres.rebuildCreativeTab(); } catch (Exception ignored) {}
                mc.m_91391_().thenRun(() -> mc.execute(() -> {
                    try { CompactOres.rebuildCreativeTab(); } catch (Exception ignored) {}
                }));
            }
            // Cleared only after the reload succeeds, so a failed reload keeps the unsaved
            // warning.
            dirty = false;
            if (needsRestart) {
                setStatus(Component.m_237115_("gui.compactores.oreconfig.saved_restart").getString(), C_YELLOW);
            } else {
                setStatus(Component.m_237115_("gui.compactores.oreconfig.saved_ok").getString(), C_GREEN);
            }
            // Runs whether or not the client exists; the notification checks for null itself.
            sendSaveChatNotification(mc, needsRestart);
            // Re-derives enabled and registered from the reloaded registry, so entries from this
            // session now show their new registered state.
            buildOreEntries();
            applyFilter();
        } catch (Exception e) {
            LOGGER.error("Hot-reload failed", e);
            // The exception message is appended to the translated error prefix.
            setStatus(Component.m_237115_("gui.compactores.config.reload_error").getString() + e.getMessage(), C_RED);
        }
    }

    /** Chat notification sent after saving ore config — includes clickable reload link when relevant. */
    private void sendSaveChatNotification(Minecraft mc, boolean needsRestart) {
        // Without a player in a world there is no chat, so nothing is sent.
        if (mc == null || mc.f_91074_ == null) return;
        if (needsRestart) {
            MutableComponent msg = Component.m_237115_(
                    "gui.compactores.chat.new_ores_restart")
                    .m_130940_(ChatFormatting.YELLOW);
            // When new ores need a restart, the warning carries a link to the reload command.
            msg.m_7220_(buildReloadLink());
            mc.f_91074_.m_213846_(msg);
        } else {
            mc.f_91074_.m_213846_(
                    Component.m_237115_("gui.compactores.chat.saved_applied")
                            .m_130940_(ChatFormatting.GREEN));
        }
    }

    /** Builds the clickable [/compactores reload] suggestion link component. */
    private static MutableComponent buildReloadLink() {
        // Clicking puts "/compactores reload" into the chat input without running it; hovering
        // shows a hint.
        return Component.m_237113_(" [/compactores reload]")
                .m_130938_(s -> s
                        .m_131140_(ChatFormatting.AQUA)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(
                                ClickEvent.Action.SUGGEST_COMMAND,
                                "/compactores reload"))
                        .m_131144_(new HoverEvent(
                                HoverEvent.Action.f_130831_,
                                Component.m_237115_("gui.compactores.chat.reload_hint"))));
    }

    /**
     * Reads existing per-mod config files and extracts all per-ore settings.
     */
    private Map<String, Map<String, String>> readExistingConfigs(Path configDir) {
        // Maps each section to its key/value lines as raw text, split at the first '='. For
        // example, `oreTexture = "minecraft:block/iron_ore"` gives key oreTexture and value
        // `"minecraft:block/iron_ore"` with its quotes. Ore sections are keyed by full block id,
        // and !local sections by "!local:" plus the file name.
        Map<String, Map<String, String>> result = new HashMap<>();
        try (var paths = Files.newDirectoryStream(configDir, "*.toml")) {
            for (Path file : paths) {
                String fileName = file.getFileName().toString().replace(".toml", "");
                // "_global" is not a per-mod file, so it is never parsed here.
                if ("_global".equals(fileName)) continue;
                try {
                    List<String> lines = Files.readAllLines(file);
                    String currentSection = null;
                    for (String line : lines) {
                        line = line.trim();
                        if (line.startsWith("[")) {
                            // For example, `[":zinc_ore"]` becomes ":zinc_ore", which in
                            // create.toml is expanded below to "create:zinc_ore".
                            String raw = line.replaceAll("[\\[\\]\"]", ""); // strip brackets and quotes
                            // Determine the effective section key:
                            //   "!local"     => special "!local:<modId>" sentinel
                            //   other "!"    => skip (not preserved on save)
                            //   ":path"      => "<modId>:path" shortcut
                            //   "ns:path"    => exact key as-is
                            if (raw.equals("!local")) {
                                currentSection = "!local:" + fileName;
                                // putIfAbsent keeps the first map for a key. If the same section
                                // shows up again, its keys merge into that map and later values
                                // overwrite earlier ones.
                                result.putIfAbsent(currentSection, new LinkedHashMap<>());
                                continue;
                            }
                            if (raw.startsWith("!")) {
                                // Skip all other special sections
                                currentSection = null;
                                continue;
                            }
                            currentSection = raw;
                            if (currentSection.startsWith(":")) {
                                // The ":path" shortcut takes the file name as its namespace, the
                                // reverse of what save writes.
                                currentSection = fileName + currentSection;
                            } else if (!currentSection.contains(":")) {
                                // A section with no colon counts as being in the default
                                // namespace.
                                currentSection = "minecraft:" + currentSection;
                            }
                            result.putIfAbsent(currentSection, new LinkedHashMap<>());
                        } else if (currentSection != null && line.contains("=") && !line.startsWith("#")) {
                            int eq = line.indexOf('=');
                            result.get(currentSection).put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                        }
                    }
                } catch (IOException e) {
                    // Saving without this file's settings would write defaults over them, so the
                    // save stops here.
                    LOGGER.warn("Failed to read {}", file, e);
                    throw new UncheckedIOException(e);
                }
            }
        } catch (IOException e) {
            // A failure listing the directory is only logged, and whatever was collected up to
            // then is returned.
            LOGGER.warn("Failed to scan config dir", e);
        }
        return result;
    }

    // isLikelyOre / guessRockTexture — delegate to ModdedOreScanner so all detection
    // logic lives in one place.
    static boolean isLikelyOre(Block block,
                               ResourceLocation blockId) {
        return ModdedOreScanner.isLikelyOre(block, blockId);
    }
    static String guessRockTexture(ResourceLocation blockId) {
        return ModdedOreScanner.guessRockTexture(blockId);
    }

    /**
     * Messages live for 5000ms; the render method fades them over the last 4000ms.
     */
    void setStatus(String msg, int color) {
        this.statusMessage = msg;
        this.statusColor = color;
        this.statusFadeTime = System.currentTimeMillis() + 5000;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Custom dropdown handles its own clicks — must be checked FIRST
        if (modDropdownOpen) {
            // Same geometry as renderModDropdown, so what is drawn and what can be clicked match.
            int itemH = 14;
            int maxVisible = Math.min(dropdownItems.size(), (this.f_96544_ - dropdownY - 20) / itemH);
            int ddHeight = maxVisible * itemH + 4;
            if (mx >= dropdownX && mx < dropdownX + dropdownW
                    && my >= dropdownY && my < dropdownY + ddHeight) {
                // Converts y to an item index. For example, a click 30px below dropdownY gives
                // (30-2)/14 = 2, the third item. The int cast rounds toward zero, so clicks in the
                // 2px top padding pick item 0. The bottom padding gives maxVisible, which is
                // rejected.
                int idx = (int) ((my - dropdownY - 2) / itemH);
                if (idx >= 0 && idx < maxVisible) {
                    selectModFromDropdown(dropdownItems.get(idx));
                    return true;
                }
            }
            modDropdownOpen = false; // clicked outside — close the dropdown
            // Outside clicks are consumed, so closing the dropdown never also clicks a widget
            // underneath.
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_7379_() {
        // Leaves without saving; pending toggles are dropped with this screen.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parentScreen);
    }

    /**
     * enabled is the only mutable field. registered is fixed when the entry is made and stays
     * until buildOreEntries replaces the entry.
     */
    static class OreEntry {
        final String blockId, modId;
        boolean enabled;
        final boolean registered;
        OreEntry(String blockId, String modId, boolean enabled, boolean registered) {
            this.blockId = blockId;
            this.modId = modId;
            this.enabled = enabled;
            this.registered = registered;
        }
    }

    /**
     * Scrolling list with two kinds of row: mod headers and ore rows. It is built from
     * filteredEntries and the collapsed set of the outer screen.
     */
    @OnlyIn(Dist.CLIENT)
    private class OreListWidget extends ObjectSelectionList<OreListWidget.OreRow> {
        private final int centerX;
        public OreListWidget(Minecraft mc, int w, int top, int bot, int itemH, int cx) {
            super(mc, w, bot, top, bot, itemH);
            centerX = cx;
            this.m_93488_(false);
            this.m_93496_(false);
            // Rows are filled at construction, since the screen has already filtered its entries
            // by then.
            refreshEntries();
        }

        /**
         * Clears the rows, then starts a header whenever modId differs from the previous entry.
         * For example, filtered [mc:a, mc:b, create:c] with "minecraft" collapsed gives: minecraft
         * header, create header, row c.
         */
        void refreshEntries() {
            this.m_93516_();
            String lastMod = null;
            for (OreEntry entry : filteredEntries) {
                if (!entry.modId.equals(lastMod)) {
                    this.m_7085_(new OreRow(null, entry.modId));
                    lastMod = entry.modId;
                }
                // Skip entries under collapsed mod groups
                if (!collapsedMods.contains(entry.modId)) {
                    this.m_7085_(new OreRow(entry, null));
                }
            }
        }

        /**
         * The list is drawn first; the fades and accent lines are then drawn over its edges,
         * across the full screen width.
         */
        @Override public void m_88315_(GuiGraphics gfx, int mx, int my, float pt) {
            super.m_88315_(gfx, mx, my, pt);
            int w = OreConfigScreen.this.f_96543_;
            int fadeH = 12;
            // Top fade shadow
            for (int i = 0; i < fadeH; i++) {
                // Alpha runs from 200 at the top edge down toward 0. For example, i=0 gives 200,
                // i=6 gives 100 and i=11 gives 16.
                int a = (int)(200f * (1f - (float)i / fadeH));
                gfx.m_280509_(0, this.f_93390_ + i, w, this.f_93390_ + i + 1, (a << 24) | 0x101010);
            }
            // Bottom fade shadow
            for (int i = 0; i < fadeH; i++) {
                // The reverse ramp: i=0 gives 16 and i=11 gives 200, darkest at the bottom edge.
                int a = (int)(200f * ((float)(i+1) / fadeH));
                gfx.m_280509_(0, this.f_93391_ - fadeH + i, w, this.f_93391_ - fadeH + i + 1, (a << 24) | 0x101010);
            }
            // Accent edge lines
            gfx.m_280509_(0, this.f_93390_, w, this.f_93390_ + 1, 0x50FFAA00);
            gfx.m_280509_(0, this.f_93391_ - 1, w, this.f_93391_, 0x50FFAA00);
        }

        /**
         * Rows are at most 390 wide, and never wider than the widget minus 20.
         */
        @Override public int m_5759_() { return Math.min(390, this.f_93388_ - 20); }
        /**
         * The scrollbar sits 4px to the right of the row area centred on the screen. For cx 200
         * and row width 390, that is 399.
         */
        @Override protected int m_5756_() { return centerX + m_5759_() / 2 + 4; }

        /**
         * Row widget with hover tooltip.
         * Mod group rows are clickable and toggle collapse.
         */
        @OnlyIn(Dist.CLIENT)
        private class OreRow extends ObjectSelectionList.Entry<OreRow> {
            /**
             * For headers entry is null and modHeader holds the mod id; for ore rows modHeader is
             * null.
             */
            private final OreEntry entry;
            private final String modHeader;
            private final ItemStack icon;
            private final Component blockName;

            /**
             * The icon and name are resolved once, when refreshEntries builds the row. A block
             * missing from the registry gets an empty icon and shows its raw id as the name.
             */
            OreRow(OreEntry entry, String modHeader) {
                this.entry = entry;
                this.modHeader = modHeader;
                if (entry != null) {
                    var block = ForgeRegistries.BLOCKS
                            .getValue(new ResourceLocation(entry.blockId));
                    if (block != null) {
                        icon = new ItemStack(block);
                        blockName = block.m_49954_();
                    } else {
                        icon = ItemStack.f_41583_;
                        blockName = Component.m_237113_(entry.blockId);
                    }
                } else {
                    icon = ItemStack.f_41583_;
                    blockName = Component.m_237119_();
                }
            }

            @Override
            public void m_6311_(GuiGraphics gfx, int idx, int top, int left,
                               int width, int height, int mx, int my, boolean hov, float pt) {
                // Header rows count over the whole master list, so the enabled/total figures
                // ignore the search and mod filters.
                if (entry == null && modHeader != null) {
                    // Group header — golden-tinted for mod identity
                    gfx.m_280509_(left, top, left + width, top + height, 0x30FFAA00);
                    gfx.m_280509_(left, top + height - 1, left + width, top + height, 0x40FFAA00);
                    int modTotal = 0, modEnabled = 0;
                    for (OreEntry e : oreEntries) {
                        if (e.modId.equals(modHeader)) {
                            modTotal++;
                            if (e.enabled) modEnabled++;
                        }
                    }
                    boolean collapsed = collapsedMods.contains(modHeader);
                    String arrow = collapsed ? "\u25B6" : "\u25BC";
                    String label = arrow + " " + modHeader + "  (" + modEnabled + "/" + modTotal + ")";
                    gfx.m_280430_(OreConfigScreen.this.f_96547_,
                            Component.m_237113_(label).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                            left + 4, top + (height - 8) / 2, C_GOLD);
                    return;
                }
                // A row with neither an entry nor a header draws nothing.
                if (entry == null) return;

                // ---- Subtle row background ----
                int bg = hov ? 0x40FFFFFF : (entry.enabled ? 0x20005500 : (idx % 2 == 0 ? 0x12FFFFFF : 0x08FFFFFF));
                gfx.m_280509_(left, top, left + width, top + height, bg);

                // Left accent: green bar when enabled
                int accentColor = entry.enabled ? 0xC055FF55 : 0x60FF5555;
                gfx.m_280509_(left, top, left + 2, top + height, accentColor);

                // Toggle indicator
                String toggle = entry.enabled ? "\u2714" : "\u2718";
                int toggleColor = entry.enabled ? 0xFF55FF55 : 0xFFFF5555;
                gfx.m_280488_(OreConfigScreen.this.f_96547_, toggle, left + 4, top + 7, toggleColor);

                // Block icon
                int iconX = left + 16;
                int iconY = top + 4;
                // No item is drawn for an empty stack.
                if (!icon.m_41619_()) {
                    gfx.m_280480_(icon, iconX, iconY);
                }

                // Text content (two lines)
                int textX = iconX + 20;
                Component nameComp = blockName.m_6881_().m_130940_(entry.enabled ? ChatFormatting.WHITE : ChatFormatting.GRAY);
                gfx.m_280430_(OreConfigScreen.this.f_96547_, nameComp, textX, top + 2, C_WHITE);

                String shortId = entry.blockId;
                // Drops the 10-character "minecraft:" prefix; other namespaces stay in full.
                if (shortId.startsWith("minecraft:")) shortId = shortId.substring(10);
                CompactOre oreData = CompactOreRegistry.getOreByBaseBlock(entry.blockId);
                String infoLine = shortId;
                if (oreData != null) {
                    // The spawn probability is a fraction shown as a percent; for example, 0.25
                    // becomes 25. The info line then reads like "iron_ore  ×1-3  25%".
                    int pct = Math.round(oreData.getSpawnProbability() * 100);
                    infoLine += "  \u00D7" + oreData.getMinRolls() + "-" + oreData.getMaxRolls() + "  " + pct + "%";
                }
                gfx.m_280430_(OreConfigScreen.this.f_96547_,
                        Component.m_237113_(infoLine).m_130940_(ChatFormatting.DARK_GRAY), textX, top + 13, 0x666666);

                // Unregistered warning icon
                if (!entry.registered && entry.enabled) {
                    gfx.m_280488_(OreConfigScreen.this.f_96547_, "\u26A0", left + width - 12, top + 7, C_YELLOW);
                }

                // Mod namespace badge (right-aligned)
                String modBadge = "[" + entry.modId + "]";
                int modW = OreConfigScreen.this.f_96547_.m_92895_(modBadge);
                int modX = left + width - modW - 2;
                // When the warning icon is shown, the badge moves 14px left to make room for it.
                if (!entry.registered && entry.enabled) modX -= 14;
                gfx.m_280488_(OreConfigScreen.this.f_96547_,
                        modBadge, modX, top + 2, 0x557755);

                // ---- Hover tooltip with ore details ----
                if (hov && mx >= left && mx <= left + width && my >= top && my <= top + height) {
                    List<Component> tooltipLines = new ArrayList<>();
                    tooltipLines.add(blockName.m_6881_().m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD));
                    tooltipLines.add(Component.m_237113_(entry.blockId).m_130940_(ChatFormatting.GRAY));
                    tooltipLines.add(Component.m_237110_("gui.compactores.oreconfig.tooltip.mod_label", entry.modId)
                            .m_130940_(ChatFormatting.DARK_AQUA));
                    tooltipLines.add(Component.m_237119_());
                    if (oreData != null) {
                        tooltipLines.add(Component.m_237110_("item.compactores.tooltip.drops",
                                oreData.getMinRolls(), oreData.getMaxRolls())
                                .m_130940_(ChatFormatting.GOLD));
                        int pctChance = Math.round(oreData.getSpawnProbability() * 100);
                        tooltipLines.add(Component.m_237110_("item.compactores.tooltip.spawn_chance",
                                pctChance + "%")
                                .m_130940_(ChatFormatting.GREEN));
                    }
                    if (entry.enabled) {
                        tooltipLines.add(Component.m_237115_("gui.compactores.oreconfig.tooltip.row_enabled")
                                .m_130940_(ChatFormatting.GREEN));
                    } else {
                        tooltipLines.add(Component.m_237115_("gui.compactores.oreconfig.tooltip.row_disabled")
                                .m_130940_(ChatFormatting.RED));
                    }
                    if (!entry.registered && entry.enabled) {
                        tooltipLines.add(Component.m_237115_("gui.compactores.oreconfig.tooltip.row_restart")
                                .m_130940_(ChatFormatting.YELLOW));
                    }
                    tooltipLines.add(Component.m_237115_("gui.compactores.oreconfig.tooltip.row_click")
                            .m_130940_(ChatFormatting.DARK_GRAY));
                    // Store tooltip for deferred rendering after widgets (higher z-order)
                    OreConfigScreen.this.pendingListTooltip = tooltipLines;
                    OreConfigScreen.this.pendingTipX = mx;
                    OreConfigScreen.this.pendingTipY = my;
                }
            }

            @Override
            public boolean m_6375_(double mx, double my, int btn) {
                // A left click on a header flips its collapsed state and rebuilds the rows at
                // once.
                if (btn == 0 && entry == null && modHeader != null) {
                    // Toggle collapse
                    if (collapsedMods.contains(modHeader)) collapsedMods.remove(modHeader);
                    else collapsedMods.add(modHeader);
                    if (oreList != null) oreList.refreshEntries();
                    return true;
                }
                if (btn == 0 && entry != null) {
                    // Flips the shared entry in place. The rows are not rebuilt, so the entry
                    // keeps its position; only the select buttons are updated.
                    entry.enabled = !entry.enabled;
                    dirty = true;
                    updateSelectionButtons();
                    return true;
                }
                // Other mouse buttons are not consumed.
                return false;
            }

            /**
             * Ore rows give their block name and headers give the mod id; a row with neither gives
             * empty text.
             */
            @Override public Component m_142172_() {
                return entry != null ? blockName : Component.m_237113_(modHeader != null ? modHeader : "");
            }
        }
    }
}
