// Stand-in for Minecraft's ResourceLocation: a validated "namespace:path" id.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    /** Parses "namespace:path"; without a colon the namespace is minecraft. Throws if invalid. */
    public ResourceLocation(String id) {
        this(namespaceOf(id), pathOf(id));
    }

    public ResourceLocation(String namespace, String path) {
        // Throws IllegalArgumentException; Minecraft throws ResourceLocationException.
        if (!valid(namespace, "[a-z0-9_.-]*")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!valid(path, "[a-z0-9/._-]*")) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    private static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon >= 0 ? (colon == 0 ? "minecraft" : id.substring(0, colon)) : "minecraft";
    }

    private static String pathOf(String id) {
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    private static boolean valid(String s, String regex) {
        return s.matches(regex);
    }

    /** tryParse: null for an invalid id. */
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        // Orders by the "namespace:path" text; Minecraft orders by path first, then namespace.
        return toString().compareTo(o.toString());
    }
}
