/*
 * A client screen for editing the global Compact Ores settings. The constructor fills the fields
 * from the defaults and then from the "!global" table of _global.toml. Init builds buttons whose
 * callbacks change one field and call markDirty, which relabels every button. Render draws
 * headers, a fading status line and tooltips around the widgets. Save writes the TOML text by
 * hand, then reloads the ores, rebuilds the resource pack and queues a creative-tab rebuild. The
 * nested list shows each registered ore, and the screen draws an ore's tooltip after all the
 * widgets.
 */
package bririvan.mods.compactores.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import bririvan.mods.compactores.CompactOre;
import bririvan.mods.compactores.CompactOreRegistry;
import bririvan.mods.compactores.CompactOreResourceGen;
import bririvan.mods.compactores.CompactOres;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * In-game configuration screen for Compact Ores.
 *
 * Changes are saved to _global.toml, then applied immediately via hot-reload.
 */
@OnlyIn(Dist.CLIENT)
public class CompactOresConfigScreen extends Screen {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * The US symbols keep the decimal point a '.' whatever the user's locale. The "0.0" part
     * always writes at least one decimal, so a whole value stays a float literal in the TOML: 1.0
     * gives "1.0", 0.05 gives "0.05" and 0.1 gives "0.1".
     */
    private static final DecimalFormat PROB_FMT = new DecimalFormat(
        "0.0##", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Defaults used by resetValues, by the reset button, and as fallbacks when a key is missing or
     * has the wrong type.
     */
    private static final int DEF_MIN_ROLLS = 3;
    private static final int DEF_MAX_ROLLS = 5;
    private static final float DEF_SPAWN_PROB = 0.1f;
    private static final boolean DEF_GEN_TEX = true;
    private static final boolean DEF_RETROGEN = true;
    private static final int DEF_COLOR_DIFF = -3;
    private static final boolean DEF_LATE_GEN = false;
    private static final boolean DEF_USE_GETDROPS = false;

    /**
     * Plain RGB text colours with no alpha byte. Status colours are masked to these low 24 bits
     * before a fade alpha is ORed in.
     */
    private static final int C_GOLD     = 0xFFAA00;
    private static final int C_AQUA     = 0x55FFFF;
    private static final int C_GRAY     = 0xAAAAAA;
    private static final int C_LGRAY    = 0xC0C0C0;
    private static final int C_GREEN    = 0x55FF55;
    private static final int C_RED      = 0xFF5555;
    private static final int C_WHITE    = 0xFFFFFF;
    private static final int C_YELLOW   = 0xFFFF55;
    /**
     * Unlike the text colours, this one carries its own alpha (0x60), because it fills the divider
     * lines either side of a section title.
     */
    private static final int C_LINE     = 0x60FFFFFF;

    private final Screen parentScreen;

    private int minRolls;
    private int maxRolls;
    private float spawnProbability;
    private boolean generateTextures;
    private boolean retrogen;
    private int maxOreLayerColorDiff;
    private boolean lateGeneration;
    private boolean useGetDrops;

    private Button minRollsBtn, maxRollsBtn, spawnProbBtn, retrogenBtn;
    private Button genTexBtn, colorDiffBtn;
    private Button lateGenBtn, useGetDropsBtn;
    private Button resetBtn, saveBtn;
    private OreListWidget oreList;

    /**
     * Set by any edit or reset. It is cleared only after the write and the hot-reload both
     * succeed, and while it is set render shows the unsaved warning.
     */
    private boolean dirty = false;

    private String statusMessage = "";
    private int statusColor = C_GRAY;
    /**
     * Wall-clock millisecond deadline for statusMessage. setStatus puts it 5000 ms ahead, and
     * render clears the message once it passes.
     */
    private long statusFadeTime = 0;

    /**
     * Filled by an OreEntry while the list renders, then drawn by the screen after super
     * rendering, so the ore tooltip sits above the widgets. Render resets it to null each frame.
     */
    private List<Component> pendingListTooltip;
    private int pendingTipX;
    private int pendingTipY;

    // ─── Layout positions ───
    private int panelW;
    private int panelLeft;
    /**
     * Y positions of the section titles. They are fixed in init and read again in render, so
     * titles and buttons stay lined up.
     */
    private int secDropsY, secWorldY, secTexAdvY, secOresY;

    public CompactOresConfigScreen(Screen parent) {
        super(Component.m_237115_("gui.compactores.config.title"));
        this.parentScreen = parent;
        // Defaults go in first, so a missing file or a failed load still leaves every field valid.
        resetValues();
        loadCurrentValues();
    }

    private void resetValues() {
        minRolls = DEF_MIN_ROLLS;
        maxRolls = DEF_MAX_ROLLS;
        spawnProbability = DEF_SPAWN_PROB;
        generateTextures = DEF_GEN_TEX;
        retrogen = DEF_RETROGEN;
        maxOreLayerColorDiff = DEF_COLOR_DIFF;
        lateGeneration = DEF_LATE_GEN;
        useGetDrops = DEF_USE_GETDROPS;
    }

    /**
     * Reads config/compactores/_global.toml if it exists. Each key falls back to its default
     * through the cfg helpers, and any exception from opening or parsing is logged while the
     * fields keep their earlier values.
     */
    private void loadCurrentValues() {
        Path cfg = FMLPaths.CONFIGDIR.get().resolve("compactores").resolve("_global.toml");
        if (!Files.exists(cfg)) return;
        try (CommentedFileConfig fc = CommentedFileConfig.of(cfg)) {
            fc.load();
            minRolls = cfgInt(fc, "minRolls", DEF_MIN_ROLLS);
            maxRolls = cfgInt(fc, "maxRolls", DEF_MAX_ROLLS);
            spawnProbability = cfgFloat(fc, "spawnProbability", DEF_SPAWN_PROB);
            generateTextures = cfgBool(fc, "generateTexture", DEF_GEN_TEX);
            retrogen = cfgBool(fc, "retrogen", DEF_RETROGEN);
            maxOreLayerColorDiff = cfgInt(fc, "maxOreLayerColorDiff", DEF_COLOR_DIFF);
            lateGeneration = cfgBool(fc, "lateGeneration", DEF_LATE_GEN);
            useGetDrops = cfgBool(fc, "useGetDrops", DEF_USE_GETDROPS);
        } catch (Exception e) {
            LOGGER.warn("Could not read _global.toml", e);
        }
    }

    /**
     * Looks up the key inside the "!global" subtable. It returns def if the table is absent, the
     * value is not a Number, or the lookup throws. Any Number is truncated by intValue, so 4.7
     * becomes 4.
     */
    private int cfgInt(CommentedFileConfig c, String key, int def) {
        try {
            Object sub = c.get("!global");
            if (!(sub instanceof Config cfg)) return def;
            Object v = cfg.get(key);
            if (!(v instanceof Number n)) return def;
            return n.intValue();
        } catch (Exception e) { return def; }
    }

    /**
     * Same lookup as cfgInt, but any Number is widened or narrowed to float, so an integer 1 in
     * the file reads as 1.0f.
     */
    private float cfgFloat(CommentedFileConfig c, String key, float def) {
        try {
            Object sub = c.get("!global");
            if (!(sub instanceof Config cfg)) return def;
            Object v = cfg.get(key);
            if (!(v instanceof Number n)) return def;
            return n.floatValue();
        } catch (Exception e) { return def; }
    }

    /**
     * Only a real Boolean counts. A string such as "true" or a number falls back to def.
     */
    private boolean cfgBool(CommentedFileConfig c, String key, boolean def) {
        try {
            Object sub = c.get("!global");
            if (!(sub instanceof Config cfg)) return def;
            Object v = cfg.get(key);
            if (!(v instanceof Boolean b)) return def;
            return b;
        } catch (Exception e) { return def; }
    }

    // ═════════════════════════════════════════════════════════════════
    // Init
    // ═════════════════════════════════════════════════════════════════

    @Override
    protected void m_7856_() {
        // The panel is at most 380 wide and keeps 10 pixels of margin on each side. For example,
        // f_96543_ 300 gives cx 150, panelW 280, panelLeft 10 and halfBtn 137, for two columns
        // with a 6-pixel gap.
        int cx = this.f_96543_ / 2;
        panelW = Math.min(380, this.f_96543_ - 20);
        panelLeft = cx - panelW / 2;

        int halfBtn = (panelW - 6) / 2;
        int btnH = 20;
        int y;

        // Each section puts its title at secXY and its first button row 12 pixels lower. The next
        // section starts 6 pixels below the previous buttons.
        secDropsY = 34;
        y = secDropsY + 12;

        minRollsBtn = this.m_142416_(Button.m_253074_(
            fmtVal("gui.compactores.config.min_rolls", minRolls),
            b -> {
                // When m_96638_() is true the value steps down to no less than 1; otherwise it
                // steps up to no more than 10. The button label is refreshed by markDirty.
                minRolls = m_96638_() ? decClamp(minRolls, 1) : incClamp(minRolls, 10);
                markDirty();
            }
        ).m_252987_(panelLeft, y, halfBtn, btnH).m_253136_());

        maxRollsBtn = this.m_142416_(Button.m_253074_(
            fmtVal("gui.compactores.config.max_rolls", maxRolls),
            b -> {
                // Same stepping as minRolls, but the upper bound is 20. Each button clamps only
                // its own value.
                maxRolls = m_96638_() ? decClamp(maxRolls, 1) : incClamp(maxRolls, 20);
                markDirty();
            }
        ).m_252987_(panelLeft + halfBtn + 6, y, halfBtn, btnH).m_253136_());

        // World Gen
        secWorldY = y + btnH + 6;
        y = secWorldY + 12;

        spawnProbBtn = this.m_142416_(Button.m_253074_(
            fmtProb(),
            b -> {
                // Moves to the next or previous entry of PROB_STEPS, wrapping at either end,
                // depending on m_96638_().
                spawnProbability = m_96638_() ? cycleProbBack(spawnProbability) : cycleProb(spawnProbability);
                markDirty();
            }
        ).m_252987_(panelLeft, y, halfBtn, btnH).m_253136_());

        retrogenBtn = this.m_142416_(Button.m_253074_(
            fmtToggle("gui.compactores.config.retrogen", retrogen),
            b -> { retrogen = !retrogen; markDirty(); }
        ).m_252987_(panelLeft + halfBtn + 6, y, halfBtn, btnH).m_253136_());

        // Texture & Advanced
        secTexAdvY = y + btnH + 6;
        y = secTexAdvY + 12;

        genTexBtn = this.m_142416_(Button.m_253074_(
            fmtToggle("gui.compactores.config.gen_textures", generateTextures),
            b -> { generateTextures = !generateTextures; markDirty(); }
        ).m_252987_(panelLeft, y, halfBtn, btnH).m_253136_());

        colorDiffBtn = this.m_142416_(Button.m_253074_(
            fmtColorDiff(),
            b -> {
                // Cycles through COLOR_DIFF_MODES, backwards when m_96638_() is true. A value read
                // from the file that is not in the list jumps to -3.
                maxOreLayerColorDiff = m_96638_() ? cycleColorDiffBack(maxOreLayerColorDiff) : cycleColorDiff(maxOreLayerColorDiff);
                markDirty();
            }
        ).m_252987_(panelLeft + halfBtn + 6, y, halfBtn, btnH).m_253136_());

        y += btnH + 2;
        lateGenBtn = this.m_142416_(Button.m_253074_(
            fmtToggle("gui.compactores.config.late_gen", lateGeneration),
            b -> { lateGeneration = !lateGeneration; markDirty(); }
        ).m_252987_(panelLeft, y, halfBtn, btnH).m_253136_());

        useGetDropsBtn = this.m_142416_(Button.m_253074_(
            fmtToggle("gui.compactores.config.use_get_drops", useGetDrops),
            b -> { useGetDrops = !useGetDrops; markDirty(); }
        ).m_252987_(panelLeft + halfBtn + 6, y, halfBtn, btnH).m_253136_());

        // Ore List
        y += btnH + 8;
        secOresY = y;
        int listTop = secOresY + 16;
        // The list is built only when more than 16 pixels lie between its top and f_96544_ - 42.
        // Otherwise oreList stays null, and render and saveAndApply skip it.
        int listBot = this.f_96544_ - 42;
        if (listBot > listTop + 16) {
            oreList = new OreListWidget(this.f_96541_, this.f_96543_, listTop, listBot, 16, cx);
            this.m_142416_(oreList);
        }

        // Bottom row
        int botY = this.f_96544_ - 32;
        // Three equal buttons with two 6-pixel gaps fill the panel width. For example, panelW 280
        // gives bw 89 at offsets 0, 95 and 190.
        int bw = (panelW - 12) / 3;

        resetBtn = this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.compactores.config.reset"),
            b -> performReset()
        ).m_252987_(panelLeft, botY, bw, btnH).m_253136_());

        saveBtn = this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.compactores.config.save_apply").m_130940_(ChatFormatting.GREEN),
            b -> saveAndApply()
        ).m_252987_(panelLeft + bw + 6, botY, bw, btnH).m_253136_());

        // This button calls m_7379_, which this class overrides to switch back to parentScreen.
        this.m_142416_(Button.m_253074_(
            CommonComponents.f_130656_,
            b -> this.m_7379_()
        ).m_252987_(panelLeft + 2 * (bw + 6), botY, bw, btnH).m_253136_());
    }

    // ═════════════════════════════════════════════════════════════════
    // Render
    // ═════════════════════════════════════════════════════════════════

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The backgrounds, header band and footer band are filled before super rendering, so the
        // widgets draw on top of them.
        gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC0101010);
        int cx = this.f_96543_ / 2;

        gfx.m_280509_(0, 0, this.f_96543_, 32, 0xC0080808);
        gfx.m_280509_(0, 32, this.f_96543_, 33, 0x60FFAA00);
        gfx.m_280509_(0, 33, this.f_96543_, 34, 0x20FFAA00);

        gfx.m_280653_(this.f_96547_,
            Component.m_237115_("gui.compactores.config.title")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
            cx, 4, C_GOLD);

        Component subtitle = Component.m_237115_("gui.compactores.config.subtitle");
        Component hint = Component.m_237115_("gui.compactores.config.shift_hint");
        gfx.m_280653_(this.f_96547_, subtitle, cx, 16, C_GRAY);
        gfx.m_280430_(this.f_96547_,
            hint.m_6881_().m_130940_(ChatFormatting.DARK_GRAY),
            panelLeft + panelW - this.f_96547_.m_92852_(hint), 24, 0x555555);

        drawSectionHeader(gfx, "gui.compactores.config.section.drops", secDropsY, C_AQUA);
        drawSectionHeader(gfx, "gui.compactores.config.section.worldgen", secWorldY, C_AQUA);
        drawSectionHeader(gfx, "gui.compactores.config.section.texadv", secTexAdvY, C_AQUA);

        if (oreList != null) {
            // The count shown is the registry's current size, read every frame, so it follows a
            // hot-reload without rebuilding the screen.
            int count = CompactOreRegistry.getAllOres().size();
            drawSectionFromComponent(gfx,
                Component.m_237110_("gui.compactores.config.ore_header", count)
                    .m_130940_(ChatFormatting.YELLOW),
                secOresY, C_YELLOW);
        }

        gfx.m_280509_(0, this.f_96544_ - 42, this.f_96543_, this.f_96544_, 0xC0080808);
        gfx.m_280509_(0, this.f_96544_ - 43, this.f_96543_, this.f_96544_ - 42, 0x20FFAA00);
        gfx.m_280509_(0, this.f_96544_ - 42, this.f_96543_, this.f_96544_ - 41, 0x60FFAA00);

        if (!statusMessage.isEmpty()) {
            long now = System.currentTimeMillis();
            if (now < statusFadeTime) {
                // The message is fully opaque for its first second, then fades over the last 4000
                // ms. With 2000 ms left the ratio is 0.5, giving alpha 127 in the top byte.
                float ratio = Math.min(1f, (statusFadeTime - now) / 4000f);
                int alpha = (int)(ratio * 255) << 24;
                gfx.m_280137_(this.f_96547_, statusMessage, cx, this.f_96544_ - 8, alpha | (statusColor & 0x00FFFFFF));
            } else {
                statusMessage = "";
            }
        }

        if (dirty) {
            gfx.m_280430_(this.f_96547_,
                Component.m_237115_("gui.compactores.config.unsaved").m_130940_(ChatFormatting.YELLOW),
                4, this.f_96544_ - 10, C_YELLOW);
        }

        // Reset pending tooltip before widgets render
        pendingListTooltip = null;

        // Entries may set pendingListTooltip during this call, which is why it was nulled just
        // before.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // Render ore list hover tooltip after the widgets
        if (pendingListTooltip != null) {
            gfx.m_280677_(this.f_96547_, pendingListTooltip, Optional.empty(),
                pendingTipX, pendingTipY);
        }

        // Button tooltips are drawn last, after the ore tooltip. Each one shows only while the
        // mouse is over its own button.
        renderButtonTooltip(gfx, minRollsBtn, "gui.compactores.config.tooltip.min_rolls", mouseX, mouseY);
        renderButtonTooltip(gfx, maxRollsBtn, "gui.compactores.config.tooltip.max_rolls", mouseX, mouseY);
        renderButtonTooltip(gfx, spawnProbBtn, "gui.compactores.config.tooltip.spawn_prob", mouseX, mouseY);
        renderButtonTooltip(gfx, retrogenBtn, "gui.compactores.config.tooltip.retrogen", mouseX, mouseY);
        renderButtonTooltip(gfx, genTexBtn, "gui.compactores.config.tooltip.gen_textures", mouseX, mouseY);
        renderButtonTooltip(gfx, colorDiffBtn, "gui.compactores.config.tooltip.color_diff", mouseX, mouseY);
        renderButtonTooltip(gfx, lateGenBtn, "gui.compactores.config.tooltip.late_gen", mouseX, mouseY);
        renderButtonTooltip(gfx, useGetDropsBtn, "gui.compactores.config.tooltip.use_get_drops", mouseX, mouseY);
        renderButtonTooltip(gfx, resetBtn, "gui.compactores.config.tooltip.reset", mouseX, mouseY);
        renderButtonTooltip(gfx, saveBtn, "gui.compactores.config.tooltip.save", mouseX, mouseY);
    }

    /**
     * Translates the key and splits the result on newline characters, so one language entry can
     * hold a multi-line tooltip. A null button, as before init, is skipped.
     */
    private void renderButtonTooltip(GuiGraphics gfx, Button btn, String langKey, int mouseX, int mouseY) {
        if (btn != null && btn.m_5953_(mouseX, mouseY)) {
            String raw = Component.m_237115_(langKey).getString();
            List<Component> lines = new ArrayList<>();
            for (String line : raw.split("\n")) lines.add(Component.m_237113_(line));
            gfx.m_280677_(this.f_96547_, lines, Optional.empty(), mouseX, mouseY);
        }
    }

    private void drawSectionHeader(GuiGraphics gfx, String langKey, int y, int color) {
        drawSectionFromComponent(gfx, Component.m_237115_(langKey).m_130940_(ChatFormatting.AQUA), y, color);
    }

    private void drawSectionFromComponent(GuiGraphics gfx, Component text, int y, int color) {
        int cx = this.f_96543_ / 2;
        int tw = this.f_96547_.m_92852_(text);
        int liy = y + 4;
        gfx.m_280509_(panelLeft, liy, cx - tw / 2 - 5, liy + 1, C_LINE);
        gfx.m_280509_(cx + tw / 2 + 5, liy, panelLeft + panelW, liy + 1, C_LINE);
        gfx.m_280653_(this.f_96547_, text, cx, y, color);
    }

    // ═════════════════════════════════════════════════════════════════
    // Actions
    // ═════════════════════════════════════════════════════════════════

    private void performReset() {
        // Only the fields and labels change; nothing is written to disk until save. Marking the
        // screen dirty makes the unsaved warning appear.
        resetValues();
        dirty = true;
        updateAllLabels();
        setStatus(Component.m_237115_("gui.compactores.config.reset_done").getString(), C_YELLOW);
    }

    private void saveAndApply() {
        // Writes the file first and stops if that fails, so the reload below runs only after the
        // new settings are on disk.
        Path globalCfg = FMLPaths.CONFIGDIR.get().resolve("compactores").resolve("_global.toml");

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("# Compact Ores Port — Global Configuration\n");
            sb.append("# Edited in-game. Changes apply immediately!\n\n");
            // The table name is quoted because it begins with '!'. It matches the "!global" key
            // the cfg helpers read, so a saved file loads back into the same fields.
            sb.append("[\"!global\"]\n");
            sb.append("minRolls = ").append(minRolls).append('\n');
            sb.append("maxRolls = ").append(maxRolls).append('\n');
            sb.append("spawnProbability = ").append(PROB_FMT.format(spawnProbability)).append('\n');
            sb.append("generateTexture = ").append(generateTextures).append('\n');
            sb.append("retrogen = ").append(retrogen).append('\n');
            sb.append("maxOreLayerColorDiff = ").append(maxOreLayerColorDiff).append('\n');
            sb.append("lateGeneration = ").append(lateGeneration).append('\n');
            sb.append("useGetDrops = ").append(useGetDrops).append('\n');

            Files.createDirectories(globalCfg.getParent());
            // This replaces the whole file with only these keys, so any other content in
            // _global.toml is not kept.
            Files.writeString(globalCfg, sb.toString());
            LOGGER.info("Compact Ores Port: Saved _global.toml");
        } catch (Exception e) {
            LOGGER.error("Failed to save config", e);
            setStatus(Component.m_237115_("gui.compactores.config.save_error").getString(), C_RED);
            return;
        }

        try {
            // The ore list comes from ConfigLoader, the mod state is hot-reloaded, and the
            // resource pack is regenerated, in that order, each using the same newOres.
            List<CompactOre> newOres = ConfigLoader.loadOres();
            CompactOres.hotReload(newOres);
            CompactOreResourceGen.generateResourcePack(newOres);
            // Reload resources, then rebuild the creative tab on the client thread
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                // The creative-tab rebuild is chained after the resource reload future finishes
                // and then passed to mc.execute. Any exception it throws is swallowed, so it can't
                // affect the status already shown.
                mc.m_91391_().thenRun(() -> mc.execute(() -> {
                    try { CompactOres.rebuildCreativeTab(); }
                    catch (Exception ignored) {}
                }));
            }

            // Reached only if every step above succeeded. The list is then rebuilt so its entries
            // show the reloaded ores.
            dirty = false;
            setStatus(Component.m_237115_("gui.compactores.config.saved").getString(), C_GREEN);
            LOGGER.info("Compact Ores Port: Hot-reload complete ({} ores)", newOres.size());
            if (oreList != null) oreList.refreshEntries();
        } catch (Exception e) {
            LOGGER.error("Hot-reload failed", e);
            // The exception message is appended straight after the translated prefix. A failure
            // here leaves dirty set even though the file was written.
            setStatus(Component.m_237115_("gui.compactores.config.reload_error").getString() + e.getMessage(), C_RED);
        }
    }

    private void setStatus(String msg, int color) {
        statusMessage = msg;
        statusColor = color;
        statusFadeTime = System.currentTimeMillis() + 5000;
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parentScreen);
    }

    /**
     * Every button edit goes through here, so the field, the dirty flag and all eight labels stay
     * in step.
     */
    private void markDirty() {
        dirty = true;
        updateAllLabels();
    }

    /**
     * Relabels all eight setting buttons, not only the one that changed, because performReset
     * changes every field at once. It must not run before init has created the buttons.
     */
    private void updateAllLabels() {
        minRollsBtn.m_93666_(fmtVal("gui.compactores.config.min_rolls", minRolls));
        maxRollsBtn.m_93666_(fmtVal("gui.compactores.config.max_rolls", maxRolls));
        spawnProbBtn.m_93666_(fmtProb());
        retrogenBtn.m_93666_(fmtToggle("gui.compactores.config.retrogen", retrogen));
        genTexBtn.m_93666_(fmtToggle("gui.compactores.config.gen_textures", generateTextures));
        colorDiffBtn.m_93666_(fmtColorDiff());
        lateGenBtn.m_93666_(fmtToggle("gui.compactores.config.late_gen", lateGeneration));
        useGetDropsBtn.m_93666_(fmtToggle("gui.compactores.config.use_get_drops", useGetDrops));
    }

    private static Component fmtVal(String key, int val) {
        return Component.m_237110_(key, val);
    }

    private Component fmtProb() {
        // Prints a whole percent when the value lies within 0.01 of one, and one decimal
        // otherwise. For example, 0.1f gives pctF 10.000001, which prints "10%", while 0.025f
        // gives "2.5%".
        int pctInt = Math.round(spawnProbability * 100);
        float pctF = spawnProbability * 100f;
        String str = (Math.abs(pctF - pctInt) < 0.01f) ? pctInt + "%" : String.format("%.1f%%", pctF);
        return Component.m_237110_("gui.compactores.config.spawn_prob", str);
    }

    private static Component fmtToggle(String key, boolean on) {
        MutableComponent label = Component.m_237115_(key);
        Component state = on
            ? Component.m_237115_("gui.compactores.config.on").m_130940_(ChatFormatting.GREEN)
            : Component.m_237115_("gui.compactores.config.off").m_130940_(ChatFormatting.RED);
        return label.m_130946_(": ").m_7220_(state);
    }

    private Component fmtColorDiff() {
        // Only -3, -2 and -1 have mode names. Any other value, including the 30 to 120 steps, is
        // shown as its number.
        String modeName = switch (maxOreLayerColorDiff) {
            case -3 -> Component.m_237115_("gui.compactores.textureeditor.detector.shading_aware").getString();
            case -2 -> Component.m_237115_("gui.compactores.textureeditor.detector.auto_rgb_change_diff").getString();
            case -1 -> Component.m_237115_("gui.compactores.textureeditor.detector.exact_match").getString();
            default -> String.valueOf(maxOreLayerColorDiff);
        };
        return Component.m_237110_("gui.compactores.config.color_diff", modeName);
    }

    private static int incClamp(int v, int max) { return Math.min(v + 1, max); }
    private static int decClamp(int v, int min) { return Math.max(v - 1, min); }

    /**
     * Steps must stay in ascending order, because cycleProb and cycleProbBack scan them assuming
     * that.
     */
    private static final float[] PROB_STEPS = {0.01f, 0.02f, 0.05f, 0.10f, 0.15f, 0.20f, 0.25f, 0.30f, 0.40f, 0.50f, 0.75f, 1.00f};

    /**
     * Returns the first step more than 0.001 above c. For example, c 0.10 passes 0.10 itself and
     * returns 0.15, and an off-grid 0.12 also returns 0.15. From 1.00 nothing is larger, so it
     * wraps to 0.01.
     */
    private static float cycleProb(float c) {
        for (float v : PROB_STEPS) if (c < v - 0.001f) return v;
        return PROB_STEPS[0];
    }

    /**
     * Mirror of cycleProb, scanning from the top for the first step more than 0.001 below c. For
     * example, 0.12 returns 0.10, and 0.01 wraps to 1.00.
     */
    private static float cycleProbBack(float c) {
        for (int i = PROB_STEPS.length - 1; i >= 0; i--) if (c > PROB_STEPS[i] + 0.001f) return PROB_STEPS[i];
        return PROB_STEPS[PROB_STEPS.length - 1];
    }

    /**
     * The order here sets both the cycle order and the wrap point: forward from 120 goes to -3,
     * and backward from -3 goes to 120.
     */
    private static final int[] COLOR_DIFF_MODES = {-3, -2, -1, 30, 60, 90, 120};

    private static int cycleColorDiff(int c) {
        for (int i = 0; i < COLOR_DIFF_MODES.length; i++) {
            if (COLOR_DIFF_MODES[i] == c) return COLOR_DIFF_MODES[(i + 1) % COLOR_DIFF_MODES.length];
        }
        return -3;
    }

    /**
     * Adding the length before the modulo keeps the index non-negative. At i = 0 it gives (0 - 1 +
     * 7) % 7 = 6, the last mode.
     */
    private static int cycleColorDiffBack(int c) {
        for (int i = 0; i < COLOR_DIFF_MODES.length; i++) {
            if (COLOR_DIFF_MODES[i] == c) return COLOR_DIFF_MODES[(i - 1 + COLOR_DIFF_MODES.length) % COLOR_DIFF_MODES.length];
        }
        return -3;
    }

    // ═════════════════════════════════════════════════════════════════
    // Ore List Widget
    // ═════════════════════════════════════════════════════════════════

    @OnlyIn(Dist.CLIENT)
    private class OreListWidget extends ObjectSelectionList<OreListWidget.OreEntry> {
        private final int centerX;

        /**
         * Builds its entries straight away from the registry, so the list is filled when init adds
         * it to the screen.
         */
        public OreListWidget(Minecraft mc, int w, int top, int bot, int itemH, int cx) {
            super(mc, w, bot, top, bot, itemH);
            this.centerX = cx;
            this.m_93488_(false);
            this.m_93496_(false);
            refreshEntries();
        }

        /**
         * Clears every entry before adding one per registered ore, so calling it again after a
         * hot-reload leaves no stale or duplicated rows.
         */
        void refreshEntries() {
            this.m_93516_();
            for (CompactOre ore : CompactOreRegistry.getAllOres()) this.m_7085_(new OreEntry(ore));
        }

        @Override
        public int m_5759_() { return Math.min(300, this.f_93388_ - 20); }

        @Override
        protected int m_5756_() { return centerX + m_5759_() / 2 + 4; }

        public int getTop() { return this.f_93390_; }

        @Override
        public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            super.m_88315_(gfx, mouseX, mouseY, partialTick);
            int sw = CompactOresConfigScreen.this.f_96543_;
            int fadeHeight = 12;
            // These bands are drawn after the entries, darkening rows near the top and bottom
            // edges. At the top, alpha falls from 200 at i = 0 to 33 at i = 11. At the bottom, it
            // rises from 16 to 200 toward the edge.
            for (int i = 0; i < fadeHeight; i++) {
                int alpha = (int)(200f * (1f - (float)i / fadeHeight));
                gfx.m_280509_(0, this.f_93390_ + i, sw, this.f_93390_ + i + 1, (alpha << 24) | 0x101010);
            }
            for (int i = 0; i < fadeHeight; i++) {
                int alpha = (int)(200f * ((float)(i + 1) / fadeHeight));
                gfx.m_280509_(0, this.f_93391_ - fadeHeight + i, sw, this.f_93391_ - fadeHeight + i + 1, (alpha << 24) | 0x101010);
            }
            gfx.m_280509_(0, this.f_93390_, sw, this.f_93390_ + 1, 0x50FFAA00);
            gfx.m_280509_(0, this.f_93391_ - 1, sw, this.f_93391_, 0x50FFAA00);
        }

        @OnlyIn(Dist.CLIENT)
        private class OreEntry extends ObjectSelectionList.Entry<OreEntry> {
            private final CompactOre ore;
            private final Component label;

            OreEntry(CompactOre ore) {
                this.ore = ore;
                // Parse off the minecraft: if it's vanilla
                String baseId = ore.getBaseBlockId();
                // The "minecraft:" prefix is stripped only for this short label. The tooltip and
                // m_142172_ still use the full id.
                if (baseId.startsWith("minecraft:")) baseId = baseId.substring("minecraft:".length());
                
                MutableComponent txt = Component.m_237113_(baseId).m_130940_(ChatFormatting.WHITE);
                // The label is built once from the ore's values at construction, so it shows what
                // the registry held at the last refreshEntries.
                txt.m_7220_(Component.m_237113_("  ×" + ore.getMinRolls() + "-" + ore.getMaxRolls()).m_130940_(ChatFormatting.GOLD));
                txt.m_7220_(Component.m_237113_("  " + Math.round(ore.getSpawnProbability() * 100f) + "%").m_130940_(ChatFormatting.GREEN));
                this.label = txt;
            }

            @Override
            public void m_6311_(GuiGraphics gfx, int index, int top, int left, int width, int height,
                                int mouseX, int mouseY, boolean hovered, float partialTick) {
                // A hovered row gets the brightest fill. The others alternate two faint fills by
                // even and odd index.
                int bg = hovered ? 0x30FFFFFF : (index % 2 == 0 ? 0x15FFFFFF : 0x08FFFFFF);
                gfx.m_280509_(left, top, left + width, top + height, bg);
                gfx.m_280509_(left, top, left + 2, top + height, 0x60FFAA00);
                gfx.m_280430_(CompactOresConfigScreen.this.f_96547_, label, left + 6, top + 3, hovered ? C_WHITE : C_LGRAY);

                // The pointer must also lie inside this row's bounds, besides the hovered flag,
                // before a tooltip is built.
                if (hovered
                    && mouseX >= left && mouseX <= left + width
                    && mouseY >= top && mouseY <= top + height) {
                    List<Component> tips = new ArrayList<>();
                    String baseId = ore.getBaseBlockId();
                    tips.add(Component.m_237113_(baseId).m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD));
                    tips.add(Component.m_237119_());
                    tips.add(Component.m_237110_("item.compactores.tooltip.drops", ore.getMinRolls(), ore.getMaxRolls()).m_130940_(ChatFormatting.GOLD));
                    int pct = Math.round(ore.getSpawnProbability() * 100f);
                    tips.add(Component.m_237110_("item.compactores.tooltip.spawn_chance", pct + "%").m_130940_(ChatFormatting.GREEN));
                    tips.add(Component.m_237110_("gui.compactores.config.tooltip.ore_retrogen",
                        ore.isRetrogen() ? Component.m_237115_("gui.compactores.config.on").getString() : Component.m_237115_("gui.compactores.config.off").getString()).m_130940_(ChatFormatting.AQUA));
                    tips.add(Component.m_237110_("gui.compactores.config.tooltip.ore_gen_tex",
                        ore.isGenerateTexture() ? Component.m_237115_("gui.compactores.config.on").getString() : Component.m_237115_("gui.compactores.config.off").getString()).m_130940_(ChatFormatting.AQUA));
                    // The tooltip is stored in the outer screen instead of drawn here, so the
                    // screen can draw it after all widgets and keep it on top.
                    pendingListTooltip = tips;
                    pendingTipX = mouseX;
                    pendingTipY = mouseY;
                }
            }

            @Override
            public Component m_142172_() { return Component.m_237113_(ore.getBaseBlockId()); }
        }
    }
}
