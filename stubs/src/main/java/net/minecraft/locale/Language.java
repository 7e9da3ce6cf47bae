// Stand-in for Minecraft's Language: the en_us translations of the host and of every loaded mod.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    /** Adds the entries of one en_us.json; later files do not replace earlier keys. */
    public static void load(InputStream json) throws IOException {
        Map<String, String> map = new Gson().fromJson(new String(json.readAllBytes(), StandardCharsets.UTF_8),
            new TypeToken<Map<String, String>>(){}.getType());
        if (map != null) map.forEach(TRANSLATIONS::putIfAbsent);
    }

    /** The translation of key with %s and %n$s filled from args, or the key itself if unknown. */
    public static String format(String key, Object[] args) {
        String pattern = TRANSLATIONS.getOrDefault(key, key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            m.appendReplacement(sb, Matcher.quoteReplacement(index < args.length ? String.valueOf(args[index]) : ""));
        }
        m.appendTail(sb);
        return sb.toString().replace("%%", "%");
    }
}
