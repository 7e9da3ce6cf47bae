// Example host on the stand-in: loads the mod as Forge would on a client, then takes console lines.
package example;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.LoadedMod;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Usage: Host GAME_DIR [MOD_JAR...]. The game folder holds config/ and mods/; the jars named after
 * it are loaded from outside mods/, as a development setup loads a mod.
 */
public class Host {
    private static final String[] VANILLA_ORES = {"coal", "iron", "copper", "gold", "redstone", "lapis", "diamond", "emerald"};
    /**
     * One fixed XP value for every ore. In the game, iron, copper and gold ore and ancient debris
     * give no XP, and the other ores roll their own ranges.
     */
    private static final int ORE_XP = 3;

    private final List<LoadedMod> jarMods = new ArrayList<>();
    private final List<RepositorySource> packSources = new ArrayList<>();
    private final List<Pack> packs = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ServerLevel level = newLevel("overworld");
    private final ServerLevel nether = newLevel("the_nether");
    private final MinecraftServer server = new MinecraftServer(List.of(level, nether), new PlayerList(2));
    private final ServerPlayer player = new ServerPlayer(server, Host::chat,
        new ServerGamePacketListenerImpl(p -> System.out.println("packet to player: " + p)));
    private final Player clientPlayer = new Player(Host::chat);
    private final Level clientLevel = new Level(true);
    private Minecraft mc;
    private int mouseX, mouseY;

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        host.start(Paths.get(args[0]), Arrays.copyOfRange(args, 1, args.length));
        host.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    private static void chat(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    private void start(Path gameDir, String[] extraJars) throws Exception {
        FMLPaths.setGameDir(gameDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        Files.createDirectories(FMLPaths.MODSDIR.get());
        FMLEnvironment.dist = net.minecraftforge.api.distmarker.Dist.CLIENT;

        // The mod on the class path, the built-ins, then the jars in mods/ and those named.
        URL ownToml = Host.class.getClassLoader().getResource("META-INF/mods.toml");
        Path ownRoot = classPathRoot(ownToml);
        Config ownInfo = modInfo(ownToml.openStream());
        LoadedMod own = new LoadedMod(ownInfo.get("modId"), ownInfo.get("version"), ownRoot);
        ModList.get().add(own);
        ModList.get().add(new LoadedMod("minecraft", "1.20.1", null));
        ModList.get().add(new LoadedMod("forge", "47.2.0", null));
        List<Path> jars = new ArrayList<>();
        try (Stream<Path> s = Files.list(FMLPaths.MODSDIR.get())) {
            s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
        for (String extra : extraJars) jars.add(Paths.get(extra).toAbsolutePath());
        for (Path jar : jars) {
            LoadedMod mod = new LoadedMod("?", "?", jar);
            Config info;
            try (InputStream in = Files.newInputStream(mod.findResource("META-INF", "mods.toml"))) {
                info = modInfo(in);
            }
            // The version is used as written, so a ${file.jarVersion} placeholder stays unfilled
            // instead of being read from the jar manifest as Forge does.
            mod = new LoadedMod(info.get("modId"), String.valueOf(info.<Object>get("version")), jar);
            ModList.get().add(mod);
            jarMods.add(mod);
            System.out.println("Loaded mod " + mod.getModId() + " " + mod.getVersion() + " from " + jar.getFileName());
        }
        try (InputStream in = Host.class.getResourceAsStream("/assets/minecraft/lang/en_us.json")) {
            Language.load(in);
        }
        for (IModFileInfo file : ModList.get().getModFiles()) {
            Path lang = file.getFile().findResource("assets", file.moduleName(), "lang", "en_us.json");
            if (Files.exists(lang)) try (InputStream in = Files.newInputStream(lang)) {
                Language.load(in);
            }
        }

        // Construct the mod, as Forge does, with its @Mod.EventBusSubscriber classes on the Forge bus.
        IEventBus modBus = new EventBus();
        new FMLJavaModLoadingContext(modBus);
        ModLoadingContext.get().setActiveModId(own.getModId());
        Class<?> modClass = null;
        for (String name : classNames(own)) {
            Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            // Every client subscriber goes on the Forge bus here, whereas Forge puts a subscriber
            // whose bus is MOD on the mod's own bus.
            if (sub != null && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) MinecraftForge.EVENT_BUS.register(c);
            if (c.isAnnotationPresent(Mod.class)) modClass = c;
        }
        modClass.getConstructor().newInstance();

        registerBlocks();
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCKS));
        registerItems();
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new RegisterEvent(BuiltInRegistries.f_279662_));
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterClientReloadListenersEvent());
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, packSources));
        mc = new Minecraft(this::reloadPacks, this::findResource);
        reloadPacks();
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        ServerLifecycleHooks.setCurrentServer(server);
        player.permissionLevel = 4;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        System.out.println("Host ready");
    }

    private static Config modInfo(InputStream toml) {
        Config config = new TomlParser().parse(toml);
        List<Config> mods = config.get("mods");
        // Only the first [[mods]] entry is read, whereas Forge loads every entry of a mods.toml.
        return mods.get(0);
    }

    private static Path classPathRoot(URL modsToml) throws Exception {
        if (modsToml.getProtocol().equals("jar")) {
            String file = modsToml.getPath();
            return Paths.get(new URL(file.substring(0, file.indexOf("!/"))).toURI());
        }
        return Paths.get(modsToml.toURI()).getParent().getParent();
    }

    private static List<String> classNames(LoadedMod mod) throws IOException {
        Path base = mod.findResource();
        try (Stream<Path> s = Files.walk(base)) {
            Path b = base;
            return s.map(p -> b.relativize(p).toString()).filter(n -> n.endsWith(".class") && !n.contains("module-info"))
                .map(n -> n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.')).sorted().toList();
        }
    }

    // ---- Registries ----

    private static Block block(String id, float strength, boolean needsTool) {
        // Resistance is set equal to hardness, unlike the game, where deepslate ores keep
        // resistance 3 and ancient debris has 1200.
        BlockBehaviour.Properties props = BlockBehaviour.Properties.m_284310_().m_60913_(strength, strength);
        if (needsTool) props.m_60999_();
        Block b = new Block(props);
        ForgeRegistries.BLOCKS.register(new ResourceLocation(id), b);
        return b;
    }

    private void registerBlocks() throws IOException {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("air"), Blocks.f_50016_);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("cave_air"), Blocks.f_50627_);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("void_air"), Blocks.f_50626_);
        block("stone", 1.5f, true);
        block("deepslate", 3.0f, true);
        block("netherrack", 0.4f, true);
        for (String ore : VANILLA_ORES) {
            block(ore + "_ore", 3.0f, true);
            block("deepslate_" + ore + "_ore", 4.5f, true);
        }
        block("nether_gold_ore", 3.0f, true);
        block("nether_quartz_ore", 3.0f, true);
        block("ancient_debris", 30.0f, true);
        for (LoadedMod mod : jarMods) {
            Path states = mod.findResource("assets", mod.getModId(), "blockstates");
            if (!Files.isDirectory(states)) continue;
            try (Stream<Path> s = Files.list(states)) {
                for (Path p : s.sorted().toList()) {
                    String name = p.getFileName().toString();
                    // Every blockstate file of a jar becomes a block of strength 3 that needs a
                    // tool. In Forge, registering a mod's blocks is left to the mod's own code.
                    if (name.endsWith(".json")) block(mod.getModId() + ":" + name.substring(0, name.length() - 5), 3.0f, true);
                }
            }
        }
        // Block tags of the jars, then XP for the ores.
        for (LoadedMod mod : jarMods) {
            Path data = mod.findResource("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> s = Files.walk(data)) {
                for (Path p : s.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                    String[] parts = data.relativize(p).toString().split("/");
                    // Only block tag files directly under tags/blocks are read, so a tag in a
                    // subfolder such as mineable/pickaxe is skipped. Only the jars' tags are
                    // loaded.
                    if (parts.length != 4 || !parts[1].equals("tags") || !parts[2].equals("blocks")) continue;
                    TagKey<Block> tag = TagKey.m_203882_(Registries.f_256747_,
                        new ResourceLocation(parts[0], parts[3].substring(0, parts[3].length() - 5)));
                    JsonObject json = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
                    for (JsonElement v : json.getAsJsonArray("values")) {
                        // Entries must be plain block ids, although the game's tag format also
                        // allows #tag references and objects. An unknown id is dropped here,
                        // whereas a missing required entry fails the game's tag loading.
                        Block b = ForgeRegistries.BLOCKS.getValue(ResourceLocation.m_135820_(v.getAsString()));
                        if (b != null) b.tags.add(tag);
                    }
                }
            }
        }
        TagKey<Block> ores = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores"));
        for (Map.Entry<net.minecraft.resources.ResourceKey<Block>, Block> e : ForgeRegistries.BLOCKS.getEntries()) {
            String path = e.getKey().m_135782_().m_135815_();
            if (path.endsWith("_ore") || path.equals("ancient_debris") || e.getValue().tags.contains(ores)) {
                e.getValue().properties.xp = ORE_XP;
            }
        }
    }

    private void registerItems() {
        for (Map.Entry<net.minecraft.resources.ResourceKey<Block>, Block> e : new ArrayList<>(ForgeRegistries.BLOCKS.getEntries())) {
            Block b = e.getValue();
            if (b == Blocks.f_50016_ || b == Blocks.f_50627_ || b == Blocks.f_50626_) continue;
            if (e.getKey().m_135782_().m_135827_().equals("compactores")) continue;
            ForgeRegistries.ITEMS.register(e.getKey().m_135782_(), new BlockItem(b, new Item.Properties()));
        }
        ForgeRegistries.ITEMS.register(new ResourceLocation("iron_pickaxe"), new PickaxeItem(new Item.Properties()));
    }

    // ---- Packs ----

    private void reloadPacks() {
        packs.clear();
        for (RepositorySource source : packSources) source.loadPacks(packs::add);
    }

    private Optional<Resource> findResource(ResourceLocation loc) {
        for (Pack pack : packs) {
            IoSupplier<InputStream> in = pack.open().m_214146_(PackType.CLIENT_RESOURCES, loc);
            if (in != null) return Optional.of(new Resource(in));
        }
        for (IModFileInfo file : ModList.get().getModFiles()) {
            Path p = file.getFile().findResource("assets", loc.m_135827_(), loc.m_135815_());
            if (Files.isRegularFile(p)) return Optional.of(new Resource(() -> Files.newInputStream(p)));
        }
        return Optional.empty();
    }

    private void printPacks() {
        System.out.println(packs.size() + " pack(s)");
        for (Pack pack : packs) {
            int[] counts = new int[2];
            try (PackResources res = pack.open()) {
                res.m_8031_(PackType.CLIENT_RESOURCES, "compactores", "", (loc, in) -> counts[0]++);
                res.m_8031_(PackType.SERVER_DATA, "compactores", "", (loc, in) -> counts[1]++);
            }
            System.out.println("pack " + pack.getId() + " \"" + pack.getTitle().getString() + "\" (" + pack.getDescription()
                + "): " + counts[0] + " compactores assets, " + counts[1] + " compactores data files");
        }
    }

    // ---- Console ----

    private void console(BufferedReader in) throws Exception {
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            Screen before = mc.f_91080_;
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("[error] " + e);
            }
            runTasks();
            // One client tick runs per console line, whereas the game ticks twenty times a second.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            runTasks();
            if (mc.f_91080_ != before) {
                System.out.println("screen: " + (mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getSimpleName()));
            }
        }
        System.out.println("Host stopped");
    }

    private void runTasks() {
        do {
            mc.runTasks();
        } while (server.runTasks());
    }

    private void command(String line) throws Exception {
        String[] a = line.split(" +");
        Screen screen = mc.f_91080_;
        if (line.startsWith("/")) {
            try {
                dispatcher.execute(line.substring(1), new CommandSourceStack(player));
            } catch (CommandSyntaxException e) {
                System.out.println("[error] " + e.getMessage());
            }
            return;
        }
        switch (a[0]) {
            case "packs" -> printPacks();
            case "op" -> player.permissionLevel = 4;
            case "deop" -> player.permissionLevel = 0;
            case "join" -> {
                if (!level.m_6907_().contains(player)) level.m_6907_().add(player);
                mc.f_91073_ = clientLevel;
                mc.f_91074_ = clientPlayer;
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
                System.out.println("joined");
            }
            case "gamemode" -> {
                player.creative = clientPlayer.creative = a[1].equals("creative");
                System.out.println("gamemode " + a[1]);
            }
            case "hold" -> {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[1]));
                player.mainHand = item == null ? ItemStack.f_41583_ : new ItemStack(item);
                System.out.println("holding " + player.mainHand);
            }
            case "chunk" -> loadChunk(a.length > 4 && a[4].equals("the_nether") ? nether : level,
                Integer.parseInt(a[1]), Integer.parseInt(a[2]), a.length > 3 ? a[3] : null);
            case "break" -> breakBlock(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
            case "tab" -> printTabs();
            case "key" -> {
                int key = a[1].equalsIgnoreCase("backspace") ? 259 : Character.toUpperCase(a[1].charAt(0));
                if (screen != null) screen.keyPressed(key);
                else KeyMapping.click(key);
            }
            case "move" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
            }
            case "click" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                Screen.shiftDown = a.length > 3 && a[3].equals("shift");
                if (screen != null) screen.m_6375_(mouseX, mouseY, 0);
                Screen.shiftDown = false;
            }
            case "type" -> {
                if (screen != null) for (char c : line.substring(5).toCharArray()) screen.charTyped(c);
            }
            case "scroll" -> {
                if (screen != null) screen.mouseScrolled(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Double.parseDouble(a[3]));
            }
            case "window" -> mc.resize(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            case "esc" -> {
                if (screen != null) screen.m_7379_();
            }
            case "screenshot" -> screenshot(Paths.get(a[1]));
            case "modsconfig" -> {
                ConfigScreenHandler.ConfigScreenFactory factory =
                    ModLoadingContext.get().getExtension(a[1], ConfigScreenHandler.ConfigScreenFactory.class);
                if (factory == null) System.out.println("no config screen for " + a[1]);
                else mc.m_91152_(factory.screenFunction().apply(mc, screen));
            }
            default -> System.out.println("unknown command: " + a[0]);
        }
    }

    // ---- World ----

    /** Every level has the world's seed. */
    private static ServerLevel newLevel(String dimension) {
        return new ServerLevel(new ResourceKey<>(new ResourceLocation("dimension"), new ResourceLocation(dimension)), 12345L);
    }

    /** A new chunk with its lowest section full of the block, or with no block the stored chunk, as loaded from disk. */
    private void loadChunk(ServerLevel level, int x, int z, String blockId) {
        LevelChunk chunk = level.m_7726_().m_7131_(x, z);
        if (blockId != null) {
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(blockId));
            chunk = new LevelChunk(new ChunkPos(x, z), 4);
            LevelChunkSection bottom = chunk.m_7103_()[0];
            for (int i = 0; i < 4096; i++) bottom.m_62986_(i & 15, i >> 8, (i >> 4) & 15, block.m_49966_());
            level.m_7726_().add(chunk);
        } else if (chunk == null) {
            System.out.println("no stored chunk at " + x + " " + z);
            return;
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk));
        Map<String, Integer> counts = new TreeMap<>();
        for (LevelChunkSection section : chunk.m_7103_()) {
            for (int i = 0; i < 4096; i++) counts.merge(section.m_62982_(i & 15, i >> 8, (i >> 4) & 15).toString(), 1, Integer::sum);
        }
        System.out.println("chunk " + chunk.m_7697_() + ": " + counts);
    }

    private void breakBlock(BlockPos pos) {
        LevelChunk chunk = level.m_7726_().m_7131_(pos.x() >> 4, pos.z() >> 4);
        // Heights here run from 0 up to 16 per section, whereas the game's overworld starts at y
        // −64.
        if (chunk == null || pos.y() < 0 || pos.y() >= 16 * chunk.m_7103_().length) {
            System.out.println("no loaded chunk at " + pos);
            return;
        }
        LevelChunkSection section = chunk.m_7103_()[pos.y() >> 4];
        BlockState state = section.m_62982_(pos.x() & 15, pos.y() & 15, pos.z() & 15);
        Block block = state.m_60734_();
        level.dropped.clear();
        // Whether the event was cancelled is never checked, so the block breaks and drops anyway,
        // unlike in Forge.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
        int xp = 0;
        if (!player.m_7500_() && ForgeHooks.isCorrectToolForDrops(state, player)) {
            for (ItemStack drop : block.m_49635_(state, new LootParams.Builder(level, pos, player, player.m_21205_()))) {
                Block.m_49840_(level, pos, drop);
            }
            // The XP roll is seeded from the position, so a break at the same position gives the
            // same XP on each run. The game uses the level's random source instead.
            xp = block.getExpDrop(state, level, RandomSource.create(pos.hashCode()), pos, 0, 0);
        }
        section.m_62986_(pos.x() & 15, pos.y() & 15, pos.z() & 15, Blocks.f_50016_.m_49966_());
        float progress = state.m_60625_(player, level, pos);
        System.out.println("broke " + state + " in " + (int) Math.ceil(1 / progress) + " ticks");
        for (ItemStack drop : level.dropped) System.out.println("drop: " + drop);
        System.out.println("xp: " + xp);
    }

    // ---- Client ----

    private void printTabs() {
        Level lvl = mc.f_91073_ != null ? mc.f_91073_ : clientLevel;
        CreativeModeTab.ItemDisplayParameters params =
            new CreativeModeTab.ItemDisplayParameters(lvl.m_246046_(), false, lvl.m_9598_());
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_) {
            tab.m_269498_(params);
            System.out.println("tab " + tab.getTitle().getString() + " (icon " + tab.getIcon() + "): "
                + tab.getDisplayItems().size() + " items");
            for (ItemStack stack : tab.getDisplayItems()) {
                List<Component> tooltip = new ArrayList<>();
                stack.getItem().m_7373_(stack, mc.f_91073_, tooltip, TooltipFlag.NORMAL);
                System.out.println("  " + stack.m_41786_().getString() + " | "
                    + String.join(" | ", tooltip.stream().map(Component::getString).toList()));
            }
        }
    }

    private void screenshot(Path file) throws IOException {
        GuiGraphics g = new GuiGraphics(mc.font, mc.guiWidth(), mc.guiHeight(), 2);
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(g, mouseX, mouseY, 0f);
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(g.image(), "PNG", file.toFile());
        System.out.println("screenshot " + file + ":");
        for (String text : g.texts()) System.out.println("  " + text);
    }
}
