// Stand-in for Minecraft's MutableComponent: text or translation key, arguments, style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131140_(format);
        return this;
    }

    /** withStyle, several formats */
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    /** withStyle, by an operator on the style */
    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append a literal */
    public MutableComponent m_130946_(String literal) {
        return m_7220_(Component.m_237113_(literal));
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** Own text of this part alone, without siblings. */
    private String ownText() {
        if (text != null) return text;
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Component arguments are flattened to plain text, so their own style is lost when
            // visiting; Minecraft's translated text keeps each argument's style.
            resolved[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        return Language.format(key, resolved);
    }

    /** Hands each styled run of text to the visitor, parents' style inherited. */
    public void visit(Style parent, BiConsumer<String, Style> visitor) {
        Style own = style.inherit(parent);
        visitor.accept(ownText(), own);
        for (Component sibling : siblings) {
            if (sibling instanceof MutableComponent m) m.visit(own, visitor);
            else visitor.accept(sibling.getString(), own);
        }
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        visit(Style.EMPTY, (s, st) -> sb.append(s));
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
