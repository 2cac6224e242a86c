// Stand-in for Minecraft 1.20.1's MutableComponent so the mod can run here; not the game.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANGS = new HashMap<>();

    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    MutableComponent(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        this.color = format;
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public ChatFormatting getColor() { return color; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(translatable ? translate() : text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String translate() {
        // The lang file is chosen by the key's first segment, so "item.minecraft.stick" is looked
        // up only in assets/item/lang/en_us.json, whereas the game merges every namespace's
        // en_us.json into one table.
        String namespace = text.contains(".") ? text.substring(0, text.indexOf('.')) : text;
        String pattern = lang(namespace).get(text);
        if (pattern == null) return text;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        return String.format(pattern, plain);
    }

    private static synchronized Map<String, String> lang(String namespace) {
        return LANGS.computeIfAbsent(namespace, ns -> {
            String path = "assets/" + ns + "/lang/en_us.json";
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
            if (in == null) in = MutableComponent.class.getClassLoader().getResourceAsStream(path);
            if (in == null) return Map.of();
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
            } catch (Exception e) {
                throw new IllegalStateException("Bad lang file " + path, e);
            }
        });
    }
}
